package org.bramerix.messages.model;

/**
 * Two arrays read side by side: the value of a label is the entry at the label's index.
 */
public class BramerixLabelValue {

	private String[] labels;
	private String[] values;

	public BramerixLabelValue(String[] labels, String[] values) {
		this.labels = labels;
		this.values = values;
	}

	/**
	 * Returns null when the label is not in the list.
	 */
	public String getValueByLabel(String label) {
		String value = null;
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].equals(label)) {
				value = values[i];
				break;
			}
		}
		return value;
	}
}

/*
 * Fetches one random message, by tag or by search words, through the resolver and renders it as
 * HTML in a StringBuffer. A non-empty tag ID takes precedence over the words. With neither, or
 * when nothing is found, an empty buffer is returned.
 */
package org.bramerix.messages;

import android.os.Bundle;

import org.bramerix.messages.orm.MessageResolver;
import org.ixvatra.library.model.Message;

/**
 * mMessageResolver is created in onCreate, so getBramerixMessage must not run before it.
 */
public class BramerixFragment extends org.ixvatra.library.MessageFragment {
	protected MessageResolver mMessageResolver;

	public BramerixFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMessageResolver = new MessageResolver(getActivity());
	}
	
	/**
	 * isFullMessage picks between the whole-message and the excerpt queries and between the two
	 * heading labels. It is unboxed in each test, so it must not be null.
	 */
	protected StringBuffer getBramerixMessage(Boolean isFullMessage, 
			String tagID, String defaultWords) {
		StringBuffer message = new StringBuffer();
		Message messageRandomString = null;
		if (tagID != null && !tagID.isEmpty()) {
			if (isFullMessage) {
				messageRandomString = mMessageResolver.getRandomMessageByTag(tagID);
			}else {
				messageRandomString = mMessageResolver.getRandomStringMessageByTag(tagID);
			}
		}else if (defaultWords != null && !defaultWords.equals("")) {
			if (isFullMessage) {
				messageRandomString = mMessageResolver.getRandomMessageByWords(defaultWords);
			}else {
				messageRandomString = mMessageResolver.getRandomStringMessageByWords(defaultWords);
			}
		}
		if (messageRandomString != null) {
			// Full form: a bold heading, then the text indented by an em space (&#8195;).
			if (isFullMessage) {
				message.append(String.format("<b>"));
				message.append(String.format(getString(R.string.pre_simple_message_label) 
						+ " "
						+ messageRandomString.getDateTitle(getActivity()) + ":"));
				message.append(String.format("</b><br/>"));
				message.append("&#8195;" + messageRandomString.getText());
			}else {
				message.append(String.format("<b>"));
				message.append(String.format(getString(R.string.from_message_label)
						+ " " + messageRandomString.getDateTitle(getActivity()) + ":"));
				message.append(String.format("</b><br/>"));
				// Short form: the excerpt is wrapped in ellipses (&#8230;) to mark that it is
				// partial.
				message.append("&#8195;&#8230;"
						+ messageRandomString.getText()
						+ "&#8230;");
			}
		}
		return message;
	}

}

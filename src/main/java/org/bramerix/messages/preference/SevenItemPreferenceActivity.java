/*
 * Sets up the seven-item settings screen and fills its single tag picker with the tags in local
 * storage, loaded through MessageResolver after the XML is inflated.
 */
package org.bramerix.messages.preference;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;

import org.bramerix.messages.R;
import org.bramerix.messages.orm.MessageResolver;
import org.ixvatra.library.model.Tag;

public class SevenItemPreferenceActivity extends PreferenceActivity {
	protected MessageResolver messageResolver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		messageResolver = new MessageResolver(this);
        addPreferencesFromResource(R.xml.sevenitem_preferences);
		ArrayList<Tag> allTags = messageResolver.getAllTagData();
		
		ListPreference sevenItemTag = (ListPreference) findPreference("sevenitem_tag_preference");
		
		CharSequence[] entries;
		CharSequence[] entryValues;
		if(allTags != null && allTags.size() > 0) {
			entries = new CharSequence[allTags.size() + 1];
			entryValues = new CharSequence[allTags.size() + 1];
			// A dash with an empty value leads the list so that no tag can be chosen. With two
			// tags the arrays have three slots, and the values hold the tag ids as strings.
			entries[0] = " - ";
			entryValues[0] = "";
			int count = 1;
			for(Tag messageTag : allTags) {
				entries[count] = messageTag.getTagName();
				entryValues[count] = "" + messageTag.getId();
				count++;
			}
		}
		else {
			entries = new String[]{ getString(R.string.no_tags)};
        	entryValues = new String[]{ ""};
        	sevenItemTag.setDialogTitle("");
        	// With no tags, the full-message checkbox is also disabled. This lookup is
        	// null-checked, unlike the picker lookup above.
        	CheckBoxPreference fullmessagePreference = (CheckBoxPreference) findPreference("sevenitem_fullmessage_preference");
			if(fullmessagePreference != null)
				fullmessagePreference.setEnabled(false);
		}
        sevenItemTag.setEntries(entries);
        sevenItemTag.setEntryValues(entryValues);
    }

}

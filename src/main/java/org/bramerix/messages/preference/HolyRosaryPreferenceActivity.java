/*
 * Fills the four tag pickers of the rosary settings screen from the tags in local storage. After
 * inflating the preference XML it loads every tag through MessageResolver, builds one pair of
 * label and value arrays, and gives that same pair to all four pickers. When there are no tags,
 * each picker shows one placeholder entry and its dialog title is blanked.
 */
package org.bramerix.messages.preference;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;

import org.bramerix.messages.R;
import org.bramerix.messages.orm.MessageResolver;
import org.ixvatra.library.model.Tag;

public class HolyRosaryPreferenceActivity extends PreferenceActivity {
	protected MessageResolver messageResolver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	String holyrosary_prefix = getString(R.string.holyrosary_prefix);
		messageResolver = new MessageResolver(this);
        // Inflating must come first, because findPreference below only finds keys that have
        // already been added to the screen.
        addPreferencesFromResource(R.xml.holyrosary_preferences);
		ArrayList<Tag> allTags = messageResolver.getAllTagData();
		
		ListPreference joyfulTag = (ListPreference) findPreference(holyrosary_prefix + "1_preference");
        ListPreference sorrowfulTag = (ListPreference) findPreference(holyrosary_prefix + "2_preference");
        ListPreference lightTag = (ListPreference) findPreference(holyrosary_prefix + "3_preference");
        ListPreference gloriousTag = (ListPreference) findPreference(holyrosary_prefix + "4_preference");
		
		CharSequence[] entries;
		CharSequence[] entryValues;
		if(allTags != null && allTags.size() > 0) {
			entries = new CharSequence[allTags.size() + 1];
			entryValues = new CharSequence[allTags.size() + 1];
			// Slot 0 is a dash with an empty value, so the user can choose no tag, and tags fill
			// slots 1 to n. For example, three tags give arrays of length four, and each value is
			// the tag id as text.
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
        	joyfulTag.setDialogTitle("");
        	sorrowfulTag.setDialogTitle("");
        	lightTag.setDialogTitle("");
        	gloriousTag.setDialogTitle("");
		}
        joyfulTag.setEntries(entries);
        joyfulTag.setEntryValues(entryValues);
        sorrowfulTag.setEntries(entries);
        sorrowfulTag.setEntryValues(entryValues);
        lightTag.setEntries(entries);
        lightTag.setEntryValues(entryValues);
        gloriousTag.setEntries(entries);
        gloriousTag.setEntryValues(entryValues);
    }

}

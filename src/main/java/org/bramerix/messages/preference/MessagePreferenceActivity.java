/*
 * Shows the general message settings screen, built only from the preference XML with no changes at
 * runtime.
 */
package org.bramerix.messages.preference;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.bramerix.messages.R;

public class MessagePreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        addPreferencesFromResource(R.xml.message_preferences);
    }

}

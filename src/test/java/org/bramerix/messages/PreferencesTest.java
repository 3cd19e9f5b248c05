/*
 * Changes one list preference at a time through the real preference screen, then checks
 * MainActivity after the return. choose drives the whole round trip. It taps the drawer item,
 * builds the screen from the intent started for a result, and clicks the preference's row to open
 * its dialog. It then clicks the value, finishes the screen and hands RESULT_CANCELED back to
 * MainActivity. firstRow renders row 0 of the message list, so date format and sort order can be
 * read from the row's leading text.
 */
package org.bramerix.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.bramerix.messages.preference.MessagePreferenceActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The preference screen of the drawer: language, date format and sort order take effect on return. */
public class PreferencesTest extends AppTestBase {

	@Test
	public void otherLanguageSwapsTheMessagesAndRestarts() {
		MainActivity main = startMain();
		choose(main, "language_preference", "med_messages_it.zip");
		// Choosing another language finishes MainActivity, starts DispatchActivity and stores
		// entry 1 of feed_urls as the feed URL.
		assertTrue(main.isFinishing());
		assertEquals(DispatchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(main.getResources().getStringArray(R.array.feed_urls)[1],
				PreferenceManager.getDefaultSharedPreferences(context).getString("feed_url", null));

		// A second startMain stands for the restart. waitFor then polls until the summary counts
		// 15 messages.
		MainActivity restarted = startMain();
		// The 12 Italian messages of the bundled database, and the 3 that the server adds in Italian.
		String count = restarted.getResources().getQuantityString(R.plurals.search_summary, 15, 15);
		waitFor(() -> screen(restarted.findViewById(android.R.id.summary)).contains(count));
		assertTrue(firstRow(restarted), firstRow(restarted).contains("in italiano"));
	}

	@Test
	public void dateFormatChangesTheTitles() {
		MainActivity main = startMain();
		assertTrue(firstRow(main).startsWith("18/03/2016"));
		choose(main, "formatdate_preference", "yyyy-MM-dd");
		// The date at the head of the first row changes to the chosen pattern.
		assertTrue(firstRow(main), firstRow(main).startsWith("2016-03-18"));
	}

	@Test
	public void sortOrderChangesTheList() {
		MainActivity main = startMain();
		choose(main, "sort_menulists_preference", "ASC");
		// Ascending order puts the oldest message first.
		assertTrue(firstRow(main), firstRow(main).startsWith("25/01/2010"));
	}

	/** Opens the preference screen from the drawer, picks the value of a list, and comes back. */
	private static void choose(MainActivity main, String key, String value) {
		drawer(main, R.id.preference_drawer_item);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MessagePreferenceActivity.class.getName(), started.intent.getComponent().getClassName());
		PreferenceActivity screen = Robolectric.buildActivity(MessagePreferenceActivity.class, started.intent).setup().get();
		idle();
		ListPreference preference = (ListPreference) screen.findPreference(key);
		ListAdapter rows = screen.getListView().getAdapter();
		// The preference's row is found by identity in the screen's adapter, because its position
		// depends on the preference layout. Clicking the row opens the list dialog.
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == preference) {
				screen.getListView().performItemClick(null, i, i);
			}
		}
		idle();
		// findIndexOfValue maps the value to its position among the entries. Clicking that row of
		// the dialog stores the value.
		ShadowAlertDialog.getLatestAlertDialog().getListView()
				.performItemClick(null, preference.findIndexOfValue(value), 0);
		idle();
		assertEquals(value, preference.getValue());
		screen.finish();
		// RESULT_CANCELED is handed back even though a value changed, and the tests still see each
		// new setting take effect on this return.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		idle();
	}

	/** The texts of the first row of the list. */
	private static String firstRow(MainActivity main) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		return screen(list.getAdapter().getView(0, null, list));
	}
}

/*
 * Drives the prayer screens and information pages under Robolectric, starting each from
 * MainActivity's drawer and checking the text that each page or popup shows. The helpers chain
 * together. drawer taps an item, and next builds whatever activity that tap started. page reads
 * the fragment on the pager's current position, and menu clicks an options item and then idles.
 * preferences and back open a preference screen and return from it, expecting the activity to
 * finish and restart itself. UpShadow takes the place of NavUtils.navigateUpTo so that assertUp
 * can read the Up intent from a static field, which it clears before each click.
 */
package org.bramerix.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.bramerix.messages.orm.MessageResolver;
import org.bramerix.messages.pray.HolyRosaryActivity;
import org.bramerix.messages.pray.JesusRosaryActivity;
import org.bramerix.messages.pray.PrayersActivity;
import org.bramerix.messages.pray.SevenItemActivity;
import org.bramerix.messages.preference.HolyRosaryPreferenceActivity;
import org.bramerix.messages.preference.SevenItemPreferenceActivity;
import org.ixvatra.library.model.Constants;
import org.ixvatra.library.model.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The prayers, the three pagers of prayer and the information pages, each from its drawer item. */
@Config(shadows = PrayersTest.UpShadow.class)
public class PrayersTest extends AppTestBase {

	/** Records where Up (NavUtils.navigateUpTo) leads: the framework's own call does nothing here. */
	@Implements(className = "android.support.v4.app.NavUtils", isInAndroidSdk = false)
	public static class UpShadow {
		/**
		 * Holds the last Up intent until the next call, or until assertUp sets it back to null.
		 */
		static Intent up;

		/**
		 * Robolectric runs this in place of the support library's method, so no navigation happens
		 * and only the intent is kept.
		 */
		@Implementation
		protected static void navigateUpTo(Activity sourceActivity, Intent upIntent) {
			up = upIntent;
		}
	}

	/** Taps the drawer item; returns the activity it starts, created and shown, if one is asked for. */
	private static <T extends Activity> T drawer(MainActivity main, int itemId, Class<T> started) {
		drawer(main, itemId);
		// A null class means the caller only wants the tap, as for the prayers list, which shows
		// inside MainActivity itself.
		return started == null ? null : next(main, started);
	}

	/** Builds the activity that the given one started last. */
	private static <T extends Activity> T next(Activity from, Class<T> started) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each start can be
		// read once. With no new start it returns null, and the next line then fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The component is checked first, so starting the wrong activity fails with a clear
		// class-name mismatch.
		assertEquals(started.getName(), intent.getComponent().getClassName());
		// The started intent is passed on so the new activity sees its extras. setup runs create,
		// start, post-create, resume and visible in turn.
		T activity = Robolectric.buildActivity(started, intent).setup().get();
		idle();
		return activity;
	}

	/** The texts of the pager's current page. */
	private static String page(Activity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Asks the adapter for the item at the current position and reads that fragment's view.
		// The cast relies on the adapter's items being support fragments that already have a view.
		Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		return screen(fragment.getView());
	}

	/**
	 * The shadow dispatches the click to the activity without a real menu. The idle afterwards
	 * lets a page change or a started activity take place before the next check.
	 */
	private static void menu(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	private static String popup() {
		// Reads whichever dialog was shown last, so a check made after a click that showed no new
		// dialog would see an older one.
		return screen(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Up from the activity leads to MainActivity. */
	private static void assertUp(Activity activity, int itemId) {
		// Cleared first so that an Up recorded by an earlier call cannot make this check pass. If
		// the click never reaches navigateUpTo, the assertion below fails on null.
		UpShadow.up = null;
		menu(activity, itemId);
		assertEquals(MainActivity.class.getName(), UpShadow.up.getComponent().getClassName());
	}

	private String string(String name) {
		// Looks a string resource up by its name, so tests can build names such as holyrosary_1_3
		// from counters. getIdentifier returns 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	/**
	 * A tag on message 2 only, stored as MessageListFragment.saveTag stores it; returns its id. The
	 * message's text is given a percent sign, as the server may send one.
	 */
	private String tagMessage2() throws Exception {
		MessageResolver resolver = new MessageResolver(context);
		Message message = resolver.getMessageViaMessageID(2L);
		// The text is changed through updateMessageData so the change lands in the stored data
		// that the rosary and seven-item pages read.
		message.setText("Dear children, give 100% of your hearts to love.");
		resolver.updateMessageData(message);
		// insert returns the new tag's URI. Its last path segment is the row id, which the
		// preference lists use as their value.
		String idTag = resolver.insert("Love").getLastPathSegment();
		// Links the new tag to message 2 only, by the tag id and message id columns.
		ContentValues link = new ContentValues();
		link.put(Constants.KEY_ID_TAG, idTag);
		link.put(Constants.KEY_ID_MES, "2");
		resolver.bulkInsertMessageTagData(new ContentValues[] { link });
		return idTag;
	}

	/** The preference screen that the activity's menu item opens. */
	private static PreferenceActivity preferences(Activity activity, int itemId, Class<? extends PreferenceActivity> screen) {
		menu(activity, itemId);
		// back later takes the same start again with getNextStartedActivityForResult, whose queue
		// this call does not empty.
		return next(activity, screen);
	}

	/** The return from the preference screen: the activity finishes and starts itself again. */
	private static <T extends Activity> T back(Activity activity, Class<T> restarted) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Hands RESULT_OK back as if the preference screen had closed. The activity then finishes
		// and starts a new copy of itself, so callers must use the returned instance from here on.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		return next(activity, restarted);
	}

	@Test
	public void prayersListOpensEachPrayer() {
		MainActivity main = startMain();
		// The prayers list is shown inside MainActivity, so no new activity is expected.
		drawer(main, R.id.prayer_drawer_item, null);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		String[] prayers = main.getResources().getStringArray(R.array.prayers_item);
		assertEquals(prayers.length, list.getAdapter().getCount());
		// The list's empty view stays hidden once the adapter has rows.
		assertFalse(main.findViewById(android.R.id.empty).isShown());
		for (int i = 0; i < prayers.length; i++) {
			// getView with no view to reuse builds a fresh row for position i. The id passed is
			// the position.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			idle();
			// Each prayers_item entry names a pair of string resources, its _title and _pray
			// texts, and the dialog must show both. The popup text serves as the failure message.
			assertTrue(popup(), popup().contains(string(prayers[i] + "_title")) && popup().contains(string(prayers[i] + "_pray")));
			// Closes the dialog before the next row is clicked.
			ShadowDialog.getLatestDialog().dismiss();
		}
		// Up is checked on a PrayersActivity built on its own, without an intent. Its home button
		// must still lead to MainActivity.
		assertUp(Robolectric.buildActivity(PrayersActivity.class).setup().get(), android.R.id.home);
	}

	@Test
	public void holyRosaryPagesThroughTheDaysMysteries() throws Exception {
		MainActivity main = startMain();
		MessageResolver resolver = new MessageResolver(context);
		// The first entry of getLastMessagesData is taken as the latest message. Its text is
		// changed so the rosary's second page can be matched, percent sign included.
		Message latest = resolver.getMessageViaMessageID(Long.valueOf(resolver.getLastMessagesData().get(0).getId()));
		latest.setText("Give 100% of your heart.");
		resolver.updateMessageData(latest);
		HolyRosaryActivity rosary = drawer(main, R.id.holyrosary_drawer_item, HolyRosaryActivity.class);
		// Monday and Saturday joyful (1), Tuesday and Friday sorrowful (2), Thursday light (3), else glorious (4).
		int type = new int[] { 0, 4, 1, 2, 4, 3, 2, 1 }[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
		// The title depends on the day the test runs, so the expected value is computed rather
		// than fixed.
		assertEquals(string("mysteries_label_" + type), rosary.getSupportActionBar().getTitle());
		assertTrue(page(rosary).contains("Sign of the Cross"));
		// onCreateOptionsMenu fills a RoboMenu so the state of the items can be inspected. On the
		// first page Previous is disabled and Finish is hidden.
		Menu menu = new RoboMenu(rosary);
		rosary.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(org.ixvatra.library.R.id.action_previous).isEnabled());
		assertFalse(menu.findItem(org.ixvatra.library.R.id.action_finish).isVisible());
		menu(rosary, org.ixvatra.library.R.id.action_next);
		// The latest message.
		assertTrue(page(rosary), page(rosary).contains(context.getString(R.string.pre_simple_message_label) + " "));
		// The message text sits after an em space (U+2003), below its label.
		assertTrue(page(rosary), page(rosary).contains("\u2003Give 100% of your heart."));
		// Five clicks walk pages three to seven, one for each mystery. Their strings are named
		// holyrosary_<type>_<n>.
		for (int n = 1; n <= 5; n++) {
			menu(rosary, org.ixvatra.library.R.id.action_next);
			assertTrue(page(rosary).contains(string("holyrosary_" + type + "_" + n)));
		}
		menu(rosary, org.ixvatra.library.R.id.action_next);
		// The invocation is the eighth page: sign of the cross, latest message, five mysteries,
		// invocation. That is why the rebuilt menu shows Finish and a counter of 8/8.
		assertTrue(page(rosary).contains(string("holyrosary_invocation_1")));
		menu = new RoboMenu(rosary);
		rosary.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(org.ixvatra.library.R.id.action_finish).isVisible());
		assertEquals("8/8", menu.findItem(org.ixvatra.library.R.id.action_current).getTitle().toString());
		menu(rosary, org.ixvatra.library.R.id.action_previous);
		assertTrue(page(rosary).contains(string("holyrosary_" + type + "_5")));
		// Finish leads Up to MainActivity, like the home button of the other screens.
		assertUp(rosary, org.ixvatra.library.R.id.action_finish);
		// Choosing a set of mysteries from the menu finishes this rosary and starts a new one. Its
		// title then names that set, whatever the day.
		menu(rosary, R.id.glorious_mysteries_item);
		assertTrue(rosary.isFinishing());
		assertEquals(string("mysteries_label_4"), next(rosary, HolyRosaryActivity.class).getSupportActionBar().getTitle());
	}

	@Test
	public void holyRosaryMysteryShowsAMessageOfTheChosenTag() throws Exception {
		// The tag is stored before MainActivity starts so that the preference list can offer it.
		String idTag = tagMessage2();
		HolyRosaryActivity rosary = drawer(startMain(), R.id.holyrosary_drawer_item, HolyRosaryActivity.class);
		// Forces the joyful set, so index 2 (sign of the cross, message, then the first mystery)
		// is the first joyful mystery on any weekday.
		menu(rosary, R.id.joyful_mysteries_item);
		rosary = next(rosary, HolyRosaryActivity.class);
		ViewPager pager = (ViewPager) rosary.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		idle();
		// No tag: a sentence of a message with the mystery's words (humility: message 15).
		assertTrue(page(rosary), page(rosary).contains("From the message of 02/07/2013:\n\u2003…Dear children, humility and simplicity open the way to peace…"));

		PreferenceActivity screen = preferences(rosary, R.id.holyrosary_preference_item, HolyRosaryPreferenceActivity.class);
		ListPreference joyful = (ListPreference) screen.findPreference("holyrosary_1_preference");
		// With one tag, the list holds a placeholder entry followed by the tag's name.
		assertEquals(Arrays.asList(" - ", "Love"), Arrays.asList(joyful.getEntries()));
		// The stored value is the tag id, while the entry shown is the tag's name.
		joyful.setValue(idTag);
		// The return restarts the rosary, so the pager is set again on the new instance.
		rosary = back(rosary, HolyRosaryActivity.class);
		((ViewPager) rosary.findViewById(R.id.pager)).setCurrentItem(2);
		idle();
		// With the tag chosen, the page quotes a sentence from the tagged message, set between
		// ellipses.
		assertTrue(page(rosary), page(rosary).contains("From the message of 25/04/2010:\n\u2003…Dear children, give 100% of your hearts to love…"));

		screen = preferences(rosary, R.id.holyrosary_preference_item, HolyRosaryPreferenceActivity.class);
		((CheckBoxPreference) screen.findPreference("holyrosary_fullmessage_preference")).setChecked(true);
		rosary = back(rosary, HolyRosaryActivity.class);
		((ViewPager) rosary.findViewById(R.id.pager)).setCurrentItem(2);
		idle();
		assertTrue(page(rosary), page(rosary).contains("Message of 25/04/2010:\n\u2003Dear children, give 100% of your hearts to love.\n"));
	}

	@Test
	public void sevenItemPrayerWithItsPopupAndPreferences() throws Exception {
		SevenItemActivity seven = drawer(startMain(), R.id.sevenitem_drawer_item, SevenItemActivity.class);
		// Only the first 20 characters of the introduction are matched, so the check holds
		// whatever follows them.
		assertTrue(page(seven).contains(string("sevenitem_mystery_0").substring(0, 20)));
		menu(seven, org.ixvatra.library.R.id.action_next);
		// The whole page is compared: the heading, then the prayer resource as Html.fromHtml
		// renders it. Any extra text on the page fails the check.
		assertEquals("First Our Father\n" + Html.fromHtml(context.getString(R.string.sevenitem_mystery_pray)) + "\n", page(seven));
		menu(seven, R.id.sevenitem_instruction_item);
		assertTrue(popup().contains(context.getString(R.string.sevenitem_intro_desc)));

		// No tags yet: one placeholder entry, and the full-message choice is off.
		PreferenceActivity screen = preferences(seven, R.id.sevenitem_preference_item, SevenItemPreferenceActivity.class);
		// Without tags, the list's only entry is the no_tags string.
		assertArrayEquals(new CharSequence[] { context.getString(R.string.no_tags) }, ((ListPreference) screen.findPreference("sevenitem_tag_preference")).getEntries());
		// The full-message choice stays disabled while no tag exists.
		assertFalse(screen.findPreference("sevenitem_fullmessage_preference").isEnabled());
		seven = back(seven, SevenItemActivity.class);

		// The tag is made after the first screen has closed. The screen opened next must read the
		// tags again to offer it.
		String idTag = tagMessage2();
		screen = preferences(seven, R.id.sevenitem_preference_item, SevenItemPreferenceActivity.class);
		((ListPreference) screen.findPreference("sevenitem_tag_preference")).setValue(idTag);
		((CheckBoxPreference) screen.findPreference("sevenitem_holysores_preference")).setChecked(true);
		seven = back(seven, SevenItemActivity.class);
		((ViewPager) seven.findViewById(R.id.pager)).setCurrentItem(1);
		idle();
		// The second page begins with its heading and sevenitem_1, followed by the full text of
		// the tagged message.
		assertTrue(page(seven), page(seven).startsWith("First Our Father\n" + context.getString(R.string.sevenitem_1)
				+ "\nMessage of 25/04/2010:\n\u2003Dear children, give 100% of your hearts to love.\n"));
	}

	@Test
	public void jesusRosaryPagesAndPopups() {
		JesusRosaryActivity rosary = drawer(startMain(), R.id.jesusrosary_drawer_item, JesusRosaryActivity.class);
		assertTrue(page(rosary).contains(string("jesusrosary_mystery_0").substring(0, 20)));
		menu(rosary, org.ixvatra.library.R.id.action_next);
		assertTrue(page(rosary), page(rosary).startsWith("First part\n" + string("jesusrosary_1")));
		// Each check reads the latest dialog, so the method check sees its own dialog even though
		// the instruction dialog was never dismissed.
		menu(rosary, R.id.jesusrosary_instruction_item);
		assertTrue(popup().contains(context.getString(R.string.jesusrosary_intro_desc)));
		menu(rosary, R.id.jesusrosary_method_item);
		assertTrue(popup().contains(context.getString(R.string.jesusrosary_method_desc)));
	}

	@Test
	public void informationPagesOpenFromTheDrawer() throws Exception {
		MainActivity main = startMain();
		VisionariesActivity visionaries = drawer(main, R.id.visionaries_drawer_item, VisionariesActivity.class);
		// The first page holds the heading of the first visionary, then the visionary_1 text.
		assertEquals("Mirjana Dragicevic-Soldo\n" + string("visionary_1") + "\n", page(visionaries));
		// Picasso hands the picture over after a delay: the clock goes on while waiting.
		ImageView picture = (ImageView) visionaries.findViewById(R.id.thumb_button);
		// Makes at most 80 rounds. Each round moves the main looper's clock 250 ms and sleeps 50
		// ms of real time, so the loop gives up after about 20 s on the looper and 4 s of wall
		// time.
		for (int i = 0; i < 80 && picture.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(50);
		}
		assertNotNull(picture.getDrawable());
		assertUp(visionaries, android.R.id.home);

		// The same MainActivity serves each drawer tap, and each page starts its own activity.
		ShortHistoryActivity history = drawer(main, R.id.story_drawer_item, ShortHistoryActivity.class);
		assertEquals("The beginning\n" + string("shorthistory_1") + "\n", page(history));
		assertUp(history, android.R.id.home);

		DedicatedToActivity dedicated = drawer(main, R.id.dedicatedto_drawer_item, DedicatedToActivity.class);
		// This page has no pager, so the whole window is searched for the text.
		assertTrue(screen(dedicated.getWindow().getDecorView()).contains(context.getString(R.string.dedicatedto_text)));
		assertUp(dedicated, android.R.id.home);
	}
}

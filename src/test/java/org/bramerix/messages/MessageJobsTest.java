/*
 * Drives MainActivity, BramerixMessageActivity and CollectionMessageActivity under Robolectric
 * through drawer picks, menu items, prompts, taps and list gestures, then checks the summary line,
 * the list rows and the data stored through MessageResolver. Each test builds its own activities.
 * The private helpers at the end either read views (summary, row, shown, page, current) or act on
 * them (drawer by title, menu, answer, open, swipe, search). Each acting helper then runs the main
 * looper, so posted work ends before the next assertion. found(n) turns a count into the same
 * plural text the app's summary shows, so counts are compared as whole strings.
 */
package org.bramerix.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.bramerix.messages.database.MessageProvider;
import org.bramerix.messages.model.BramerixConstants;
import org.bramerix.messages.orm.MessageResolver;
import org.ixvatra.library.MessageActivity;
import org.ixvatra.library.model.ContextMenuItem;
import org.ixvatra.library.model.Message;
import org.ixvatra.library.view.TagsDialogFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The message jobs from MainActivity's drawer, on the bundled database and the 4 new messages. */
public class MessageJobsTest extends AppTestBase {

	@Test
	public void listsShowAllSecretsAndFavouritesAndFilterByText() {
		// With no filter the summary holds only the count; a drawer section puts its label on a
		// line above the count.
		MainActivity main = startMain();
		assertEquals(found(28), summary(main));
		drawer(main, R.id.secrets);
		assertEquals(main.getString(R.string.secret_messages_label) + "\n" + found(3), summary(main));
		for (int i = 0; i < 3; i++) {
			assertTrue(row(main, i).startsWith("Secret"));
		}
		drawer(main, R.id.favorites_messages_item);
		assertEquals(main.getString(R.string.favorites_label) + "\n" + found(0), summary(main));
		drawer(main, R.id.all_messages);
		AMessageListFragment list = shown(main);
		// The search box is the action view of the options menu item, so setting the query without
		// submitting drives the filter as typing would.
		SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.search_item).getActionView();
		search.setQuery("peace", false);
		idle();
		assertEquals(found(5), summary(main));
		assertTrue(row(main, 4).contains("peace"));
		// A quote the search can't read finds nothing, and the list is told that it emptied.
		search.setQuery("\"peace", false);
		idle();
		assertEquals(found(0), summary(main));
		// The ListView itself is also checked, not only the summary, so a stale adapter would show
		// here.
		assertEquals(0, ((ListView) main.findViewById(android.R.id.list)).getCount());
		// Two letters are too few to search: the list empties.
		search.setQuery("pe", false);
		// No idle comes before this check, so the list must empty at once, without waiting for a
		// load.
		assertEquals(found(0), summary(main));
		assertEquals(0, list.messageAdapter.getCount());
	}

	@Test
	public void newMessagesArrivingKeepTheListThatIsShown() throws Exception {
		List<Runnable> tasks = new ArrayList<>();
		// Async tasks are kept in this list instead of being run, so the download of the new
		// messages can be released at a chosen moment.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		MainActivity main = startMain();
		drawer(main, R.id.secrets);
		// The download of the new messages ends while the secrets are shown.
		tasks.forEach(task -> new Thread(task).start());
		MessageResolver resolver = new MessageResolver(main);
		// Polls until the database holds 28 messages, the bundled 24 plus the 4 new ones; a
		// failing count stops the test instead of being polled again.
		waitFor(() -> {
			try {
				return resolver.countMessages(null, null) == 28;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The main looper then delivers the task's result; the secrets filter must still be shown
		// with its 3 rows, not the full list.
		idle();
		assertEquals(main.getString(R.string.secret_messages_label) + "\n" + found(3), summary(main));
		assertEquals(3, shown(main).messageAdapter.getCount());
	}

	@Test
	public void pagingLoadsTheNextAndThePreviousPage() throws Exception {
		// 200 older messages more than the bundled 24 and the 4 new ones: 228, two pages.
		List<Message> old = new ArrayList<>();
		for (int i = 0; i < 200; i++) {
			Message m = new Message();
			// i / 28 gives the month and i % 28 the day, so every date is valid and distinct: i =
			// 0 gives 2009-01-01 and i = 199 gives 2009-08-04.
			m.setDate(String.format("2009-%02d-%02d", 1 + i / 28, 1 + i % 28));
			m.setText("Old message " + i);
			m.setVisionary("Ivan");
			m.setType("1");
			m.setPubDate("2009-01-01 00:00:00");
			old.add(m);
		}
		// Inserted before startMain, so the first load already counts all 228.
		new MessageResolver(context).bulkInsertMessageData(old);
		MainActivity main = startMain();
		assertEquals(found(228), summary(main));
		AMessageListFragment list = shown(main);
		ListView listView = main.findViewById(android.R.id.list);
		// Only 200 of the 228 rows are in the adapter: the first page.
		assertEquals(200, listView.getCount());

		// Down to the last row of the page, then a swipe up: the next page starts 50 rows before.
		listView.setSelection(199);
		idle();
		int first = listView.getFirstVisiblePosition();
		// The last visible row is the 200th, so the list sits at the end of the page.
		assertEquals(200, first + listView.getChildCount());
		String firstText = row(main, first);
		swipe(listView, 400, 100);
		// mOffset is the place in the whole list of the adapter's row 0. With first = 150, for
		// example, the new page starts at 100 and holds 228 - 100 = 128 rows, and the old top row
		// sits at 50.
		assertEquals(first - 50, list.mOffset);
		assertEquals(228 - list.mOffset, listView.getCount());
		assertEquals(firstText, row(main, 50));
		assertEquals(found(228), summary(main));
		// A tap opens the message at its place in the whole list.
		listView.performItemClick(listView.getChildAt(0), 50, 0);
		Intent reading = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(first, reading.getIntExtra(CollectionMessageActivity.ARG_POSITION, -1));

		// Back at the top of this page, a swipe down reloads the first page around the same row.
		listView.setSelection(0);
		idle();
		String top = row(main, 0);
		swipe(listView, 100, 400);
		// The offset goes back to 0 and the page to 200 rows, while the row that was on top stays
		// the first visible.
		assertEquals(0, list.mOffset);
		assertEquals(200, listView.getCount());
		assertEquals(top, row(main, listView.getFirstVisiblePosition()));

		// On the next page a new text filter lists from its first row: a tap opens what it shows.
		listView.setSelection(199);
		idle();
		swipe(listView, 400, 100);
		SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.search_item).getActionView();
		search.setQuery("peace", false);
		idle();
		// After the filter, page position 0 is opened as 0, so the offset of the earlier page is
		// no longer added.
		listView.performItemClick(listView.getChildAt(0), 0, 0);
		reading = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(0, reading.getIntExtra(CollectionMessageActivity.ARG_POSITION, -1));
	}

	@Test
	public void messageScreenShowsTheMessageAndKeepsItsNoteAndTags() throws Exception {
		MessageResolver resolver = new MessageResolver(context);
		// insert creates the tag Peace; the last segment of the returned uri is its id, used below
		// to count the messages that carry it.
		String idTag = resolver.insert("Peace").getLastPathSegment();
		// Message 2 is opened by a VIEW intent on the provider's message uri, with the id as its
		// last segment.
		ActivityController<BramerixMessageActivity> controller = Robolectric.buildActivity(BramerixMessageActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(MessageProvider.CONTENT_URI_MESSAGE, "2"))).setup();
		BramerixMessageActivity screen = controller.get();
		assertEquals(resolver.getMessageViaMessageID(2L).getText(), ((TextView) screen.findViewById(R.id.message)).getText().toString());

		// The note's prompt outlives a rotation; the note typed is stored and gets its tab.
		MessageActivity.PromptFragment.newInstance(R.string.insert_note_label, null, InputType.TYPE_CLASS_TEXT, 3, true, null)
				.show(screen.getSupportFragmentManager(), "note");
		// recreate destroys and rebuilds the activity as a rotation does; the prompt fragment
		// comes back with it, so answer still finds its dialog.
		screen = controller.recreate().get();
		answer("My note.");
		assertEquals("My note.", resolver.getMessageViaMessageID(2L).getNote());
		ActionBar bar = screen.getSupportActionBar();
		// The note's tab is the second-to-last tab of the action bar.
		assertEquals(screen.getString(R.string.note_label), bar.getTabAt(bar.getTabCount() - 2).getText());

		// The same tag picked twice is put on the message, then taken off.
		for (int tagged : new int[] { 1, 0 }) {
			TagsDialogFragment.newInstance(R.string.tags_label, resolver.getAllTagData(), TagsDialogFragment.TYPE_ADD)
					.show(screen.getSupportFragmentManager(), "tags");
			idle();
			// Row 0 of the tag list is picked both times, so both passes act on the same tag.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			idle();
			assertEquals(tagged, resolver.countMessagesByTag(Long.parseLong(idTag)));
		}
	}

	@Test
	public void anOlderDatabaseIsUpgradedWithItsMessagesAndTags() throws Exception {
		// Version 1 had no comment and postid columns; its message 2 was deleted, message 3 tagged.
		context.deleteDatabase("message");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("message"), null);
		old.execSQL("CREATE VIRTUAL TABLE FTSmessage USING fts3 (suggest_text_1, suggest_text_2, seer, type, note, flag_favorites, pub_date)");
		old.execSQL("CREATE TABLE tag (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag_name TEXT, UNIQUE(tag_name))");
		old.execSQL("CREATE TABLE tag_message (id_tag INTEGER, id_message INTEGER, UNIQUE(id_tag, id_message))");
		for (int i = 1; i <= 3; i++) {
			old.execSQL("INSERT INTO FTSmessage VALUES ('2010-01-0" + i + "', 'Message " + i + ".', 'Ivan', '1', null, 'N', '2010-01-0" + i + " 10:00:00')");
		}
		// Removing row 2 leaves a gap in the rowids, so the upgrade has to keep ids: message 3
		// must still be found as 3, and its tag link must still point at it.
		old.execSQL("DELETE FROM FTSmessage WHERE rowid = 2");
		old.execSQL("INSERT INTO tag (tag_name) VALUES ('Kept')");
		old.execSQL("INSERT INTO tag_message VALUES (1, 3)");
		// Version 1 marks the file as older than the app's schema before the resolver opens it.
		old.setVersion(1);
		old.close();

		MessageResolver resolver = new MessageResolver(context);
		assertEquals("Message 3.", resolver.getMessageViaMessageID(3L).getText());
		// Tag 1, Kept, still lists message 3 after the upgrade.
		assertEquals("Message 3.", resolver.findMessagesByTag(1, null).get(0).getText());
	}

	@Test
	public void readerOpenedWithNoMessagesAnswersItsMenu() {
		// ErrorActivity serves only as a host whose started intent is then used to build the
		// reader.
		Activity from = Robolectric.buildActivity(ErrorActivity.class).setup().get();
		// An empty list is handed to the reader, so its menu actions have no current message.
		CollectionMessageActivity.startActivityForResult(from, 0, new ArrayList<Message>(), BramerixConstants.MESSAGE_LIST);
		CollectionMessageActivity reader = Robolectric.buildActivity(CollectionMessageActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		menu(reader, R.id.share_item);
		// Sharing with no message starts nothing, and moving to the next message must not throw
		// either.
		assertNull(shadowOf(reader).getNextStartedActivity());
		menu(reader, R.id.action_next);
	}

	@Test
	public void readingLatestRandomAndAMessageOfTheList() {
		MainActivity main = startMain();
		drawer(main, R.id.last_message);
		assertTrue(screen(main.findViewById(R.id.container)).contains("Sample extra message for March"));
		drawer(main, R.id.random);
		// The random pick puts a MessageFragment in the container, with a non-empty text.
		assertTrue(shown(main) instanceof MessageFragment);
		assertFalse(((TextView) main.findViewById(R.id.my_text)).getText().toString().isEmpty());

		drawer(main, R.id.all_messages);
		CollectionMessageActivity reader = open(main, 1);
		ViewPager pager = reader.findViewById(R.id.pager);
		// open taps row 1, and the pager starts on that same index.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Sample monthly message for February, in English.", page(reader).getText().toString());
		menu(reader, R.id.action_next);
		assertEquals(2, pager.getCurrentItem());
		menu(reader, R.id.action_previous);
		assertEquals(1, pager.getCurrentItem());
		menu(reader, R.id.action_current);
		// The go-to prompt takes a number that starts at 1: typing 5 moves the pager to index 4.
		answer("5");
		assertEquals(4, pager.getCurrentItem());

		// The star of the message marks it; back in the list, the favourites show it.
		String text = page(reader).getText().toString();
		favourite(reader);
		// Delivers the finished reader's result to MainActivity, as when it comes back from the
		// reader.
		shadowOf(main).receiveResult(new Intent(main, CollectionMessageActivity.class), 0, null);
		idle();
		drawer(main, R.id.favorites_messages_item);
		assertEquals(main.getString(R.string.favorites_label) + "\n" + found(1), summary(main));
		reader = open(main, 0);
		assertEquals(text, page(reader).getText().toString());
		favourite(reader);
		shadowOf(main).receiveResult(new Intent(main, CollectionMessageActivity.class), 0, null);
		idle();
		// The favourites list, still shown, drops to 0 after the result, without picking the
		// drawer again.
		assertEquals(main.getString(R.string.favorites_label) + "\n" + found(0), summary(main));
	}

	@Test
	public void advancedSearchBuildsItsFormAndListsTheResults() {
		MainActivity main = startMain();
		drawer(main, R.id.advanced_search_item);
		// With no section the form only tells how to use it.
		search(main);
		assertEquals(main.getString(R.string.advanced_search_desc), ShadowToast.getTextOfLatestToast());

		// Each add item shows one section of the form; once the type section shows, its menu item
		// hides, and the section's remove button brings both back.
		for (int id : new int[] { R.id.add_date_from, R.id.add_search_words, R.id.add_visionary, R.id.add_type }) {
			menu(main, id);
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.type_layout).getVisibility());
		assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.add_type).isVisible());
		main.findViewById(R.id.type_remove).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.type_layout).getVisibility());
		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.add_type).isVisible());

		main.findViewById(R.id.datefrom_popup).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0 in updateDate, so 0 is January; the field shows day/month/year.
		picker.updateDate(2012, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("01/01/2012", ((TextView) main.findViewById(R.id.datefrom_field)).getText().toString());
		((EditText) main.findViewById(R.id.searchwords_field)).setText("peace");
		((Spinner) main.findViewById(R.id.visionary_field)).setSelection(1);
		search(main);

		// Ivanka's messages with "peace" from 2012: 2013-07-02 and 2015-01-02.
		assertEquals(main.getString(R.string.advanced_search_label), main.getSupportActionBar().getTitle());
		assertEquals("Date from: 01/01/2012; Words: peace; Visionaries: Ivanka\n" + found(2), summary(main));
		// Row 0 holds the 2015 message, so the results run newest first.
		assertTrue(row(main, 0).contains("02/01/2015"));
	}

	@Test
	public void advancedSearchJoinsPhraseExclusionTypeAndFavourites() {
		MainActivity main = startMain();
		drawer(main, R.id.advanced_search_item);
		for (int id : new int[] { R.id.add_search_phrase, R.id.add_search_notwords, R.id.add_type, R.id.add_search_favorites }) {
			menu(main, id);
		}
		((EditText) main.findViewById(R.id.searchphrase_field)).setText("love");
		((EditText) main.findViewById(R.id.searchnotwords_field)).setText("pray");
		search(main);
		// Monthly messages not marked as favourites that hold "love" but not the word "pray".
		assertTrue(summary(main), summary(main).endsWith(found(4)));
	}

	@Test
	public void aListSavedAsATagShowsInTheDrawerUntilDeleted() {
		MainActivity main = startMain();
		// Save stays hidden until a search has results to save.
		assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.save_item).isVisible());
		drawer(main, R.id.advanced_search_item);
		menu(main, R.id.add_search_words);
		((EditText) main.findViewById(R.id.searchwords_field)).setText("peace");
		search(main);
		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.save_item).isVisible());
		menu(main, R.id.save_item);
		// A blank name is refused with an error toast, and the prompt can be asked for again.
		answer("  ");
		assertEquals(main.getString(R.string.insert_tag_error), ShadowToast.getTextOfLatestToast());
		menu(main, R.id.save_item);
		answer("Peace");
		assertEquals(main.getString(R.string.insert_tag_notification), ShadowToast.getTextOfLatestToast());
		// The saved name becomes the title, and the same 5 results stay listed.
		assertEquals("Peace", main.getSupportActionBar().getTitle());
		assertEquals(found(5), summary(main));

		ListView drawer = main.findViewById(R.id.navigation_drawer);
		// The Tags heading in the drawer is a section row, with the new tag right below it.
		ContextMenuItem section = (ContextMenuItem) drawer.getAdapter().getItem(position(main, main.getString(R.string.tags_label)));
		assertTrue(section.isSection());
		assertEquals(position(main, main.getString(R.string.tags_label)) + 1, position(main, "Peace"));
		// Leaving first, so that picking Peace loads the tag's list anew instead of keeping the
		// search results.
		drawer(main, R.id.all_messages);
		drawer(main, "Peace");
		assertTrue(shown(main) instanceof MessageTagListFragment);
		assertEquals(found(5), summary(main));
		assertTrue(row(main, 0).contains("peace"));

		// Deleting the shown tag goes back to the full list under the app name; the Tags heading
		// goes too, since no tag is left.
		menu(main, R.id.delete_tag_item);
		assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
		assertEquals(found(28), summary(main));
		assertEquals(-1, position(main, "Peace"));
		assertEquals(-1, position(main, main.getString(R.string.tags_label)));
	}

	@Test
	public void suggestionsAnswerATypedWord() {
		String word = "Peac";
		Uri uri = Uri.withAppendedPath(MessageProvider.CONTENT_URI_MESSAGE.buildUpon().path(SearchManager.SUGGEST_URI_PATH_QUERY).build(), word);
		// The typed word goes both in the suggest path and as the selection argument.
		Cursor cursor = context.getContentResolver().query(uri, null, null, new String[] { word }, null);
		// Each of the 5 rows must hold peace in its second text column and a non-empty id for the
		// intent data.
		assertEquals(5, cursor.getCount());
		do {
			assertTrue(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)).contains("peace"));
			assertFalse(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)).isEmpty());
		} while (cursor.moveToNext());
		cursor.close();
	}

	private String found(int n) {
		// n is both the quantity that picks the plural form and the format argument, so found(1)
		// and found(5) can differ in wording.
		return context.getResources().getQuantityString(R.plurals.search_summary, n, n);
	}

	private static String summary(MainActivity main) {
		return ((TextView) main.findViewById(android.R.id.summary)).getText().toString();
	}

	private static AMessageListFragment shown(MainActivity main) {
		// The cast fails unless the container holds an AMessageListFragment.
		return (AMessageListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** The date and text of a row of the list shown. */
	private static String row(MainActivity main, int position) {
		ListView list = main.findViewById(android.R.id.list);
		// getView with a null convertView builds a fresh row, so rows that are not on screen can
		// be read too.
		return screen(list.getAdapter().getView(position, null, list));
	}

	/**
	 * Linear scan of the drawer rows by title; -1 when none matches, which the tests use to check
	 * that an item is gone.
	 */
	private static int position(MainActivity main, String title) {
		ListAdapter adapter = ((ListView) main.findViewById(R.id.navigation_drawer)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (title.equals(((ContextMenuItem) adapter.getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	private static void drawer(MainActivity main, String title) {
		ListView drawer = main.findViewById(R.id.navigation_drawer);
		int i = position(main, title);
		// The click goes through the drawer's own item click with a fresh view for that row, as a
		// tap would.
		drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getAdapter().getItemId(i));
		idle();
	}

	private static void menu(android.app.Activity activity, int id) {
		// The reader makes its own menu, which Robolectric does not keep: the item goes by its id.
		Menu menu = shadowOf(activity).getOptionsMenu();
		// onMenuItemSelected is called directly, so no menu view is needed; settle then runs what
		// the selection posts.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu == null ? new RoboMenuItem(id) : menu.findItem(id));
		settle();
	}

	/** Types the answer into the prompt shown and presses OK. */
	private static void answer(String text) {
		idle();
		// Takes the latest alert dialog, so the prompt must be the last dialog shown.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.prompt_edit)).setText(text);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A tap on a row of the list, and the reading screen it opens. */
	private static CollectionMessageActivity open(MainActivity main, int position) {
		ListView list = main.findViewById(android.R.id.list);
		// The clicked view comes from the visible children, so position must be on screen.
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		CollectionMessageActivity reader = Robolectric.buildActivity(CollectionMessageActivity.class, intent).setup().get();
		settle();
		return reader;
	}

	private static Fragment current(CollectionMessageActivity reader) {
		ViewPager pager = reader.findViewById(R.id.pager);
		// Asks the adapter for the fragment at the current index, the one whose view the tests
		// read.
		return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	private static TextView page(CollectionMessageActivity reader) {
		return current(reader).getView().findViewById(R.id.my_text);
	}

	private static void favourite(CollectionMessageActivity reader) {
		current(reader).getView().findViewById(R.id.my_favorite_button).performClick();
		// finish ends the reader, so the caller can hand its result to MainActivity.
		reader.finish();
	}

	/** Runs what the next frames bring, such as a menu made again. */
	private static void settle() {
		// Advances the main looper by 100 ms, so posts delayed within that span run as well as
		// those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Presses the form's search button, its last view. */
	private static void search(MainActivity main) {
		// The form is the first child of the fragment's root view and the button is its last
		// child, so the layout order decides what gets pressed.
		ViewGroup form = (ViewGroup) ((ViewGroup) shown(main).getView()).getChildAt(0);
		form.getChildAt(form.getChildCount() - 1).performClick();
		idle();
	}

	/** A finger moving from one height to another and lifting; the list then stops. */
	private static void swipe(ListView listView, float from, float to) {
		// View has no getter for its touch listener, so it is read by reflection from the private
		// mListenerInfo; the events go straight to it, not through dispatch.
		View.OnTouchListener touch = ReflectionHelpers.getField(ReflectionHelpers.getField(listView, "mListenerInfo"), "mOnTouchListener");
		// Down at y = from and up at y = to, with no moves between; from 400 to 100 the finger
		// goes up, which loads the next page, and from 100 to 400 the previous one.
		touch.onTouch(listView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
		touch.onTouch(listView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, to, 0));
		// Reporting the idle scroll state makes the list act on the gesture, as after a real fling
		// ends.
		shadowOf(listView).getOnScrollListener().onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}
}

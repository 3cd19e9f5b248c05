/*
 * Runs the jobs that talk to the server under Robolectric and checks what the screens and the
 * server hold afterwards. The server object inherited from AppTestBase records petitions and
 * registrations and supplies gospel texts. Most waits go through waitFor, because the jobs end on
 * other threads. Where order matters, ShadowPausedAsyncTask.overrideExecutor collects tasks in a
 * list, so the test can cancel a dialog, switch screens or recreate the activity before running
 * them. select taps a drawer row by item id, and errorShown follows a start of ErrorActivity to
 * read its description.
 */
package org.bramerix.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.bramerix.messages.orm.MessageResolver;
import org.bramerix.messages.pray.DailyGospelActivity;
import org.bramerix.messages.rest.BramerixSvc;
import org.ixvatra.library.model.ContextMenuItem;
import org.ixvatra.library.model.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The jobs that talk to the server: download at start, sync of a message, petition, daily gospel. */
public class ServerJobsTest extends AppTestBase {

	@Test
	public void downloadAtStartAddsTheNewMessagesOnlyWhenConnected() throws Exception {
		ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network means offline. The original is kept in network and set back below.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity offline = startMain();
		// Offline there is no event to wait for, so a fixed second lets any start-up work run. The
		// count must stay at the 24 messages already stored.
		Thread.sleep(1000);
		idle();
		assertEquals(count(offline, 24), summary(offline));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		MainActivity main = startMain();
		// Online, the messages the server adds bring the count to 28.
		waitFor(() -> summary(main).equals(count(main, 28)));
		ListView list = main.findViewById(android.R.id.list);
		// Row 0 holds one of the messages the server added.
		assertTrue(screen(list.getAdapter().getView(0, null, list)).contains("Sample extra message for March, in English."));
	}

	@Test
	public void messageWithoutPostIdIsSyncedFromTheServer() throws Exception {
		MainActivity main = startMain();
		ListView list = main.findViewById(android.R.id.list);
		int position = 0;
		// Searches the adapter for the message with id 24, since its position depends on the sort
		// order.
		while (!"24".equals(((Message) list.getAdapter().getItem(position)).getId())) {
			position++;
		}
		list.performItemClick(null, position, 24);
		Intent open = shadowOf(main).getNextStartedActivity();
		Activity collection = Robolectric.buildActivity(CollectionMessageActivity.class, open).setup().get();
		MessageResolver resolver = new MessageResolver(context);
		// Opening the message starts a sync. The lambda polls the stored row until it carries post
		// id 1023, wrapping checked exceptions in AssertionError because the condition cannot
		// throw them.
		waitFor(() -> {
			try {
				return "1023".equals(resolver.getMessageViaMessageID(24L).getPostid());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The comment fetched with the message is shown on the opened screen.
		assertTrue(screen(collection.getWindow().getDecorView()).contains("Sample comment on the October message."));
	}

	@Test
	public void petitionIsSentAndItsRefusalShown() {
		MainActivity main = startMain();
		select(main, R.id.petition_drawer_item);
		((EditText) main.findViewById(R.id.petition_field)).setText("Pray for my family.");
		main.findViewById(R.id.petition_btn).performClick();
		// The fragment tagged Petition appears when the job ends. The server's last petition is
		// then the one just sent.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Petition") != null);
		assertEquals("Pray for my family.", server.getPetitions().get(server.getPetitions().size() - 1).text());
		assertTrue(screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.petition_send)));
		// After the send, the container shows the message list again.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MessageListFragment);

		select(main, R.id.petition_drawer_item);
		main.findViewById(R.id.petition_btn).performClick();
		// An empty field is refused before anything is sent. The refusal is read from the
		// ErrorActivity that is started.
		assertEquals("The petition is empty.", errorShown(main));

		// The user stops waiting and leaves for the list before the answer comes.
		List<Runnable> tasks = new ArrayList<>();
		// From here background tasks are only queued, so the dialog can be cancelled and the
		// screen changed while the petition is still unsent.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		select(main, R.id.petition_drawer_item);
		((EditText) main.findViewById(R.id.petition_field)).setText("Pray for peace.");
		main.findViewById(R.id.petition_btn).performClick();
		ShadowDialog.getLatestDialog().cancel();
		select(main, R.id.all_messages);
		// Running the queued tasks now delivers the petition late. It still reaches the server,
		// and the list stays in place.
		tasks.forEach(Runnable::run);
		idle();
		assertEquals("Pray for peace.", server.getPetitions().get(server.getPetitions().size() - 1).text());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MessageListFragment);
	}

	@Test
	public void dailyGospelShowsTodaysGospel() {
		// Copies the stored gospel to today's date so that a request for today finds it.
		server.copyGospel("en", "20160131", new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
		MainActivity main = startMain();
		select(main, R.id.gospel_drawer_item);
		DailyGospelActivity gospel = Robolectric.buildActivity(DailyGospelActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The fragment appears once the download has ended.
		waitFor(() -> gospel.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
		idle();
		assertTrue(screen(gospel.getWindow().getDecorView()).contains("Text of the gospel."));

		// Turned while the gospel is on its way: the new screen fetches it again and shows it.
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// A new activity is built and then recreated while its fetch waits in the queue, as it
		// would during a rotation.
		ActivityController<DailyGospelActivity> turned = Robolectric.buildActivity(DailyGospelActivity.class).setup();
		turned.recreate();
		// The loop goes by index rather than forEach because running a task can queue more, such
		// as the recreated activity's own fetch. size is read again on each round.
		for (int i = 0; i < tasks.size(); i++) {
			tasks.get(i).run();
			idle();
		}
		assertTrue(screen(turned.get().getWindow().getDecorView()).contains("Text of the gospel."));
	}

	@Test
	public void dailyGospelWithoutAnswerOrConnectionShowsTheError() {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(BramerixSvc.SERVER_URL_PREFERENCE, "http://127.0.0.1:1/").commit();
		Activity noAnswer = Robolectric.buildActivity(DailyGospelActivity.class).setup().get();
		assertEquals(context.getString(R.string.no_connection_error), errorShown(noAnswer));

		// With no network, the same error shows and the activity also finishes.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity offline = Robolectric.buildActivity(DailyGospelActivity.class).setup().get();
		assertEquals(context.getString(R.string.no_connection_error), errorShown(offline));
		assertTrue(offline.isFinishing());
	}

	/** Taps the drawer row of the item. */
	private static void select(MainActivity main, int itemId) {
		ListView drawer = main.findViewById(R.id.navigation_drawer);
		// Matches rows by their ContextMenuItem id rather than by position. An id with no row
		// fails the test.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (((ContextMenuItem) drawer.getAdapter().getItem(i)).getId() == itemId) {
				drawer.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no drawer item " + itemId);
	}

	/** Waits for the activity to start ErrorActivity, opens it and returns the description it shows. */
	private static String errorShown(Activity from) {
		Intent[] started = new Intent[1];
		// The array lets the lambda keep the intent it found, since a captured local must be
		// effectively final. Each poll also takes one intent off the queue.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(ErrorActivity.class.getName(), started[0].getComponent().getClassName());
		Activity error = Robolectric.buildActivity(ErrorActivity.class, started[0]).setup().get();
		return ((TextView) error.findViewById(R.id.error_description)).getText().toString();
	}

	private static String summary(MainActivity main) {
		return ((TextView) main.findViewById(android.R.id.summary)).getText().toString();
	}

	private static String count(MainActivity main, int n) {
		// Picks the plural form of the summary for n and formats n into it.
		return main.getResources().getQuantityString(R.plurals.search_summary, n, n);
	}
}

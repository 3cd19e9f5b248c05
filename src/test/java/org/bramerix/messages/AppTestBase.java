package org.bramerix.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.bramerix.messages.rest.BramerixSvc;
import org.bramerix.stubserver.StubServer;
import org.ixvatra.library.model.ContextMenuItem;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: the local replacement server as the app's server, the start from the launcher,
 * and what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;
	protected Context context;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(BramerixSvc.SERVER_URL_PREFERENCE, "http://127.0.0.1:" + server.getPort() + "/").commit();
	}

	/**
	 * Starts the launcher and lets its splash hand over to MainActivity, then waits for the tasks
	 * that the start runs in the background (registration check, download) to end.
	 */
	protected MainActivity startMain() {
		Activity splash = Robolectric.buildActivity(DispatchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		idle();
		return main;
	}

	/** Taps the drawer row of the item with this id. */
	protected static void drawer(MainActivity main, int id) {
		idle();
		ListView rows = (ListView) main.findViewById(R.id.navigation_drawer);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((ContextMenuItem) rows.getAdapter().getItem(i)).getId() == id) {
				rows.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no drawer item " + id);
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		do {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("condition not met in time");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the views that are not gone, one a line. */
	protected static String screen(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.GONE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.append(((TextView) view).getText()).append('\n');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					out.append(screen(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return out.toString();
	}
}

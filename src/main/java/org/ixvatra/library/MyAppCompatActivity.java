package org.ixvatra.library;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 *
 * Base activity that shows short messages to the user, also for worker threads
 *
 */
public abstract class MyAppCompatActivity extends AppCompatActivity {

	/**
	 * Runs on the main thread. Worker threads send either a string resource id as what, or a
	 * message with what 0 whose data holds the text under "error".
	 */
	public Handler threadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what != 0)
				displayError(getString(msg.what));
			else
				displayError(msg.getData().getString("error"));
		}
	};

	/**
	 * Shows the text in a short Toast. It may be called from any thread: the Toast is always made
	 * on the main thread.
	 */
	public void displayError(final String error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyAppCompatActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

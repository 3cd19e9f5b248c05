package org.bramerix.messages;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.bramerix.messages.fcm.BramerixFCM;
import org.bramerix.messages.model.BramerixConstants;
import org.ixvatra.library.MyAppCompatActivity;
import org.ixvatra.library.util.ConnectionDetector;

/**
 * Dispatch Activity
 *
 * @see android.app.Activity
 */
public class DispatchActivity extends MyAppCompatActivity {

	public static final String TAG = "DispatchActivity";

	private TextView text1;
	private TextView text2;

	private ConnectionDetector cd;
	private BramerixFCM bramerixFCM;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide the action bar
		getSupportActionBar().hide();

		setContentView(R.layout.activity_dispatch);

		// Valorizzo le preference di default da file XML per il primo avvio,
		// nel caso non sia stato usato il settings.xml
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Writes defaults on first launch, when formatdate_preference is still missing. It also
		// adjusts feed_url on every launch.
		setDefaultPreferences(sharedPrefs);

		// Registra for GCM
		bramerixFCM = new BramerixFCM(this);
		// The registration check runs on every launch.
		bramerixFCM.verifyRegid();

		// Android Handler is associated with a thread and with its MessageQueue.
		// So when you send a message to a Handler, the Handler receives the Messages,
		// dequeue every message from its MessageQueue, and handles the execution
		// of the Message based on the message it was passed. Obviously, Handler has
		// to dispatch every message to its target, follow a turn-taking policy : the
		// first in the message queue will be treated first. Ah but that's not all !
		// You can "over" overtake this behavior thanks to the postDelayed method.
		// It allows to execute the action you want after a period that you can specify
		// ( with the millis ). But you "post" your execution and so like a message
		// in the message queue. It will then be dequeued, and processed by turn.
		SplashHandler mHandler = new SplashHandler();

		// Alpha Animation
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bramerix__alpha);
		animation.reset();
		text1 = (TextView) findViewById(R.id.animatedText1);
		text2 = (TextView) findViewById(R.id.animatedText2);
		text1.startAnimation(animation);
		text2.startAnimation(animation);

		Message msg = new Message();
		msg.what = 0;
		// After 3000 ms SplashHandler opens MainActivity. The value of what is not used.
		mHandler.sendMessageDelayed(msg, 3000);
	}

	/**
	 * Determine if all the dependencies are satisfied
	 * @return the status
	 */
	protected int checkPlayServices() {

		// Returns 0 when Play services is available, 1 when a recoverable error dialog was shown,
		// and 2 otherwise.
		int status;

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			status = 0;
		}
		else {
			// Get the error dialog from Google Play services
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
						resultCode,
						this,
						BramerixConstants.PLAY_SERVICES_RESOLUTION_REQUEST);

				// Show the error dialog
				errorDialog.show(); 
				status = BramerixConstants.PLAYSERVICE_WARNING;
			} else {
				status = BramerixConstants.PLAYSERVICE_ERROR;
			}
		}

		return status;

	}

	private boolean setDefaultPreferences(SharedPreferences sharedPrefs) {

		boolean firstExecution = false;
		// A missing formatdate_preference marks a first run. Language and feed default to the
		// first entry of their arrays.
		if(sharedPrefs.getString("formatdate_preference", null)==null){
			// preferenze di default
			firstExecution = true;
			SharedPreferences.Editor prefEditor = sharedPrefs.edit();
			String[] filesName = getResources().getStringArray(R.array.files_name);
			String[] feedUrls = getResources().getStringArray(R.array.feed_urls);
			prefEditor.putString("language_preference", filesName[0]);
			prefEditor.putString("feed_url", feedUrls[0]);
			prefEditor.putString("sort_menulists_preference",getString(R.string.menulists_sort_order));
			prefEditor.putString("formatdate_preference",getString(R.string.sqlite_format_date));
			prefEditor.commit();
		}else if(sharedPrefs.getString("formatdate_preference","").contains("%")){
			SharedPreferences.Editor prefEditor = sharedPrefs.edit();
			prefEditor.putString("formatdate_preference",getString(R.string.sqlite_format_date));
			prefEditor.commit();
		}

		if(sharedPrefs.getString("feed_url", null) != null){
			// valorizzo il redirect=false
			String feedUrl = sharedPrefs.getString ("feed_url", null);
			// The indexOf check stops the suffix from being appended twice. Example: a URL ending
			// "?lang=x" becomes "?lang=x&redirect=false". This also runs right after the first-run
			// defaults are written.
			if(feedUrl.indexOf("redirect")==-1){
				SharedPreferences.Editor prefEditor = sharedPrefs.edit();
				feedUrl  = feedUrl + "&redirect=false";
				prefEditor.putString("feed_url", feedUrl);
				prefEditor.commit();
			}
		}

		// True only when the first-run defaults were written.
		return firstExecution;

	}

	/* Classe per il cambio Activity */
	private class SplashHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// Create an Intent that will start the Main Activity.
			Intent intent = new Intent();
			intent.setClass(DispatchActivity.this, MainActivity.class);
			DispatchActivity.this.startActivity(intent);
			// Finishing removes the splash from the back stack.
			DispatchActivity.this.finish();

		}

	}

}

/*
 * Shows the day's readings. When the device is online, a background task asks the Bramerix service
 * for the gospel of today's date in the app's language. It then hands the result to
 * DailyGospelActivityFragment inside the fragment_container view. The downloaded object is kept in
 * myDailyGospel and saved into the instance state, so a recreated screen shows it without a second
 * request. Having no connection, a thrown error or an empty response each ends in ErrorActivity
 * and closes this screen.
 */
package org.bramerix.messages.pray;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.bramerix.messages.ErrorActivity;
import org.bramerix.messages.R;
import org.bramerix.messages.rest.BramerixSvc;
import org.bramerix.messages.rest.BramerixSvcApi;
import org.bramerix.messages.util.BramerixUtil;
import org.ixvatra.library.MyAppCompatActivity;
import org.ixvatra.library.model.DailyGospel;
import org.ixvatra.library.util.ConnectionDetector;

import retrofit2.Call;
import retrofit2.Response;

public class DailyGospelActivity extends MyAppCompatActivity {
    public final static String TAG = DailyGospelActivity.class.getSimpleName();

	/**
	 * Bundle key under which myDailyGospel is saved and read back in onCreate.
	 */
	public static final String ARG_DAILYGOSPEL = "dailyGospel";

    private ConnectionDetector cd;
    /**
     * Set only after a successful download or a restore. It stays null while the download runs,
     * which is why a screen saved mid-download fetches again.
     */
    private DailyGospel myDailyGospel;

    /**
     * Static entry point. The no-animation flag makes the screen appear without a transition.
     */
    public static void startActivity ( Context context ) {
        Intent intent = new Intent( context, DailyGospelActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
        context.startActivity( intent );
    }

	@Override
	public void onSaveInstanceState( Bundle inst ) {
        // Saves null when nothing has been downloaded yet, and onCreate treats that like a fresh
        // start.
        inst.putParcelable( ARG_DAILYGOSPEL, myDailyGospel );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_container );

        // These three window flags keep the screen lit, wake it and let it show over the lock
        // screen while reading.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );

		cd = new ConnectionDetector( this );
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setDisplayShowTitleEnabled( true );

        // An offline start goes straight to the error screen without creating the download task.
        if ( !cd.isConnectingToInternet() ) {

            startErrorActivity();

        } else if ( findViewById(R.id.fragment_container) != null ) {

			// When restored from a previous state, show the saved gospel
			// instead of downloading it again; one still on its way is downloaded again.
			if ( savedInstanceState != null && savedInstanceState.getParcelable( ARG_DAILYGOSPEL ) != null ) {
				myDailyGospel = savedInstanceState.getParcelable( ARG_DAILYGOSPEL );
				showDailyGospel( myDailyGospel );
                return;
			}

			// A new task is created per start. Its onPostExecute reports back through
			// showDailyGospel or startErrorActivity.
			HttpDownloadDailyGospelTask asynTask = new HttpDownloadDailyGospelTask( this );
			asynTask.execute();
		}
	}

    private void startErrorActivity ( ) {
        // finish removes this screen, so Back from the error screen does not return to an empty
        // one.
        ErrorActivity.startActivity( this, "010", getString( R.string.no_connection_error ) );
        finish();
    }

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.menu_daily_gospel, menu );
		return true;
	}

	private void showDailyGospel ( DailyGospel dailyGospel ) {
		// Uses add rather than replace, so it must run once per created activity; the return after
		// a restore keeps a second add from happening.
		Fragment myLectures = DailyGospelActivityFragment.newInstance( dailyGospel );
		// Add the fragment to the 'fragment_container' FrameLayout
		getSupportFragmentManager().beginTransaction().add( R.id.fragment_container, myLectures ).commit();
	}

	private class HttpDownloadDailyGospelTask extends AsyncTask<Void, Void, DailyGospel> {

        private BramerixSvcApi bramerixService;

        private ProgressDialog progDailog;
        protected Context mContext;

        public HttpDownloadDailyGospelTask( Context context ) {
            mContext = context;
            // The service client is built on the calling thread when the task is created, before
            // execute is called.
            bramerixService = BramerixSvc.init( mContext );
        }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            progDailog = new ProgressDialog( mContext );
            progDailog.setIndeterminate( false );
            progDailog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
            progDailog.setCancelable( true );
            progDailog.show();
		}

		/**
		 * Gives today's date from the device clock and time zone as eight digits: year, month,
		 * day. The English locale keeps the digits from being localized.
		 */
		public String getParamDate() {
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd", Locale.ENGLISH );
            return sdf.format( date );
        }

		@Override
		protected DailyGospel doInBackground( Void... params ) {

			DailyGospel dailyGospel = null;

			try {

                String language = BramerixUtil.getLanguage( mContext );
                String date = getParamDate();
                Call<DailyGospel> itemCall = bramerixService.getDailyGospel( language, date );

                Response<DailyGospel> response;
                // This is a synchronous Retrofit call. It is allowed here because doInBackground
                // runs off the main thread.
                response = itemCall.execute();
                // Retrofit gives a null body for a non-success HTTP status, so such answers are
                // handled like failures.
                dailyGospel = response.body();

            } catch ( Throwable t ) {
            }

			// Null when anything above threw, since the catch leaves the initial null in place.
			return dailyGospel;
		}

		@Override
		protected void onPostExecute( DailyGospel dailyGospelresult ) {
			// A screen destroyed meanwhile (turned) took its dialog with it; its new one downloads
			// again.
			if ( isDestroyed() )
				return;
			progDailog.dismiss();

                // A null result means a network error, a bad status or a missing body, and all
                // three lead to the error screen.
                if ( dailyGospelresult != null ) {
                    myDailyGospel = dailyGospelresult;
                    showDailyGospel(myDailyGospel);
                } else {
                    startErrorActivity();
                }
		}
	}
}

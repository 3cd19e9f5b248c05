/*
 * Hosts the main screen. A navigation drawer decides which fragment fills the container, and the
 * fragment shown is kept in mMessageListFragment so that menu actions, dialog results and button
 * handlers can be forwarded to it when it has the right type. On creation, if a connection is
 * available, a background task fetches messages newer than the latest stored download date, bulk
 * inserts them and reloads the current fragment. Returning from preferences may swap the message
 * database for another language file, update the feed URL and restart through the dispatch
 * activity. Tag, search and petition callbacks replace the content or restore the all-messages
 * list.
 */
package org.bramerix.messages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import org.bramerix.messages.database.MessageDatabase;
import org.bramerix.messages.database.MessageProvider;
import org.bramerix.messages.model.BramerixConstants;
import org.bramerix.messages.model.BramerixLabelValue;
import org.bramerix.messages.orm.MessageResolver;
import org.bramerix.messages.pray.DailyGospelActivity;
import org.bramerix.messages.pray.HolyRosaryActivity;
import org.bramerix.messages.pray.JesusRosaryActivity;
import org.bramerix.messages.pray.SevenItemActivity;
import org.bramerix.messages.preference.MessagePreferenceActivity;
import org.bramerix.messages.rest.BramerixSvc;
import org.bramerix.messages.rest.BramerixSvcApi;
import org.bramerix.messages.util.BramerixUtil;
import org.ixvatra.library.MessageActivity;
import org.ixvatra.library.model.Constants;
import org.ixvatra.library.model.ContextMenuItem;
import org.ixvatra.library.model.Message;
import org.ixvatra.library.model.Tag;
import org.ixvatra.library.util.ConnectionDetector;
import org.ixvatra.library.view.DatePickerFragment;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends MessageActivity 
	implements
		NavigationDrawerFragment.NavigationDrawerCallbacks,
		MessageListFragment.SaveTagCallbacks,
		MessageTagListFragment.DeleteTagCallbacks,
		AdvancedSearchFragment.AdvancedSearchCallbacks,
		PetitionFragment.ActivityCallbacks,
		DatePickerFragment.DatePickerDialogListener {

	/**
	 * Every branch that replaces the container also reassigns this field, so later forwarding and
	 * reloads reach the fragment being shown.
	 */
	private AMessageListFragment mMessageListFragment;
	// Navigation drawer
	private NavigationDrawerFragment mNavigationDrawerFragment;
	// Connection detector
	private ConnectionDetector cd;
	// Current drawer menu
	private ContextMenuItem mMenuItem;
	/**
	 * Cached in onCreate and used for titles by most drawer items and callbacks.
	 */
	private ActionBar actionBar;
	/**
	 * Language file in force when preferences were opened; messageSettings compares the new choice
	 * against it to detect a change.
	 */
	private String languageFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);

		// The drawer fragment must already be in the layout, since setUp is called on it at once
		// together with the drawer layout view.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		// Creating connection detector class instance
		cd = new ConnectionDetector(getApplicationContext());
		// Check for Internet connection
		if (cd.isConnectingToInternet()) {
			// Executing task to get messages from remote server
			new HttpDownloadMessagesTask(MainActivity.this).execute();
		}
	}

	/**
	 * Both PDF items open the same prompt with the PDF input type. The title resource id comes
	 * back as idTitle in doPositiveClick, which is how the two actions are told apart. Other items
	 * return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		DialogFragment promptFrag = null;
		int id = item.getItemId();
		switch (id) {
		case R.id.export_pdf_item:
			promptFrag = MessageActivity.PromptFragment.newInstance(R.string.insert_pdf_num_label, 
						null, Constants.INPUT_TYPE_PDF, 1, true, null);
			promptFrag.show(getSupportFragmentManager(), "export_pdf");
			break;
		case R.id.send_mail_pdf_item:
			promptFrag = MessageActivity.PromptFragment.newInstance(R.string.insert_mail_pdf_num_label, 
					null, Constants.INPUT_TYPE_PDF, 1, true, null);
			promptFrag.show(getSupportFragmentManager(), "mail_pdf");
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * Dispatches on the prompt's title resource id. Both PDF titles pass that id to exportPdf as
	 * typeChoose. The tag title saves a tag only while a MessageListFragment is shown.
	 */
	@Override
	protected void doPositiveClick(int idTitle, String input) {
		switch (idTitle) {
			case R.string.insert_mail_pdf_num_label :
				exportPdf(input, idTitle);
				break;
			case R.string.insert_pdf_num_label :
				exportPdf(input, idTitle);
				break;
			case R.string.insert_tag_label :
				if (mMessageListFragment != null 
						&& mMessageListFragment instanceof MessageListFragment){
					((MessageListFragment)mMessageListFragment).saveTag(input);
				}
				break;
			default:
				break;
		}
	}
	

	/**
	 * Does nothing unless the current content is a MessageFragment.
	 */
	private void exportPdf(String numMessage, int typeChoose) {
		if (mMessageListFragment != null
				&& mMessageListFragment instanceof MessageFragment){
			((MessageFragment)mMessageListFragment).exportPdf(numMessage, typeChoose);
		}
	}

	/**
	 * NavigationDrawerCallbacks
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onNavigationDrawerItemSelected(int position, ContextMenuItem menuItem) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A null item shows the unfiltered list and leaves the title unchanged.
		if (menuItem == null) {
			mMessageListFragment = MessageListFragment
					.newInstance(null, null, null);
			fragmentManager
					.beginTransaction()
					.replace(R.id.container, mMessageListFragment)
					.commit();
		}else {
			switch (menuItem.getId()) {
			case R.id.all_messages:
				// This guard skips rebuilding when the item already shown is chosen again. Random,
				// tag and advanced search have no such guard, so choosing them again rebuilds the
				// content.
				if (mMenuItem == null || menuItem.getId() != mMenuItem.getId()) {
					actionBar.setTitle(getString(R.string.app_name));
					mMessageListFragment = MessageListFragment
							.newInstance(null, null, null);
					fragmentManager
							.beginTransaction()
							.replace(R.id.container, mMessageListFragment)
							.commit();
				}
				break;
			case R.id.visionaries_drawer_item:
				Intent intent = new Intent(this, VisionariesActivity.class);
				startActivity(intent);
				break;
			case R.id.story_drawer_item:
				Intent shortHistoryIntent = new Intent(this, ShortHistoryActivity.class);
				startActivity(shortHistoryIntent);
				break;
			case R.id.last_message:
				if (mMenuItem == null || menuItem.getId() != mMenuItem.getId()) {
					actionBar.setTitle(menuItem.getTitle());
					MessageResolver messageResolver = new MessageResolver(this);
					ArrayList<Message> listLastMessages= messageResolver.getLastMessagesData();
					// Only the first of the last messages is shown. With an empty list the title
					// changes but the previous fragment stays.
					if (!listLastMessages.isEmpty()) {
						mMessageListFragment = new MessageFragment();
						// Argument message data
						Bundle args = new Bundle();
						args.putParcelable("message",
								listLastMessages.get(0));
						mMessageListFragment.setArguments(args);
						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.container, mMessageListFragment)
								.commit();
					}
				}
				break;
			case R.id.random:
				actionBar.setTitle(menuItem.getTitle());
				MessageResolver messageResolver = new MessageResolver(this);
				Message message = messageResolver.getRandomMessageData();
				// With no random message, the title still changes but the previous fragment stays.
				if (message != null) {
					mMessageListFragment = new MessageFragment();
					// Argument message data
					Bundle args = new Bundle();
					args.putParcelable("message", message);
					mMessageListFragment.setArguments(args);
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, mMessageListFragment)
							.commit();
				}
				break;
			case R.id.secrets:
				if (mMenuItem == null || menuItem.getId() != mMenuItem.getId()) {
					actionBar.setTitle(menuItem.getTitle());
					// Secret messages are selected with a MATCH on the S* prefix pattern, in line
					// with the "S" prefix the title code treats as secret.
					mMessageListFragment = MessageListFragment
							.newInstance(getString(R.string.secret_messages_label), 
									"type MATCH ? ",
									new String[] { "S*" });
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, mMessageListFragment)
							.commit();
				}
				break;
			case R.id.favorites_messages_item:
				if (mMenuItem == null || menuItem.getId() != mMenuItem.getId()) {
					actionBar.setTitle(menuItem.getTitle());
					mMessageListFragment = MessageListFragment
							.newInstance(getString(R.string.favorites_label), 
									"flag_favorites MATCH ? ",
									new String[] { "Y" });
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, mMessageListFragment)
							.commit();
				}
				break;
			case R.id.tag_drawer_item:
				actionBar.setTitle(menuItem.getTitle());
				// The tag id is taken from the last path segment of the item URI.
				mMessageListFragment = MessageTagListFragment
						.newInstance(menuItem.getUri().getLastPathSegment());
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container, mMessageListFragment)
						.commit();
				break;	
			case R.id.dedicatedto_drawer_item:
				Intent dedicatedToIntent = new Intent(this, DedicatedToActivity.class);
				startActivity(dedicatedToIntent);
				break;	
			case R.id.prayer_drawer_item :
				if (mMenuItem == null || menuItem.getId() != mMenuItem.getId()) {
					actionBar.setTitle(menuItem.getTitle());
					mMessageListFragment = new PrayerFragment();
					fragmentManager
							.beginTransaction()
							.replace(R.id.container, mMessageListFragment)
						.commit();
				}
				break;
			case R.id.petition_drawer_item:
				if (mMenuItem == null || menuItem.getId() != mMenuItem.getId()) {
					actionBar.setTitle(menuItem.getTitle());
					mMessageListFragment = new PetitionFragment();
					fragmentManager
							.beginTransaction()
							.replace(R.id.container, mMessageListFragment)
							.commit();				
				}
				break;
			case R.id.advanced_search_item:
				actionBar.setTitle(menuItem.getTitle());
				mMessageListFragment = new AdvancedSearchFragment();
				fragmentManager
						.beginTransaction()
						.replace(R.id.container, mMessageListFragment)
						.commit();
				break;
			case R.id.preference_drawer_item:
				// Records the language file before preferences open, defaulting to the first entry
				// of files_name, so that the return can detect a change.
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
				String[] filesName = getResources().getStringArray(R.array.files_name);
				languageFileName = sharedPrefs.getString("language_preference", filesName[0]);
				// Open preference activity
				Intent prefIntent = new Intent(this, MessagePreferenceActivity.class);
				// onActivityResult applies the settings for MESSAGE_SETTINGS and, whatever the result code,
				// rebuilds the content.
				startActivityForResult(prefIntent, BramerixConstants.MESSAGE_SETTINGS);
				break;
			case R.id.sevenitem_drawer_item:
				SevenItemActivity.startSevenItemPray(this);
				break;
			case R.id.holyrosary_drawer_item:
				HolyRosaryActivity.startHolyRosaryPray(this);
				break;
			case R.id.gospel_drawer_item:
				DailyGospelActivity.startActivity(this);
				break;
			case R.id.jesusrosary_drawer_item:
				JesusRosaryActivity.startJesusRosaryPray(this);
				break;
			default:
				break;
			}
		}
		// Stored after handling so the next selection can compare ids. It is also set for items
		// that only start another activity, and set to null for a null item.
		this.mMenuItem  = menuItem;
 	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MESSAGE_SETTINGS is the preference screen: apply its language and date settings.
		if (requestCode == BramerixConstants.MESSAGE_SETTINGS) {
			messageSettings();
		}
		// An attached fragment reloads its data. A detached list, or any list back from the
		// preference screen (its adapter reads the sort order when made), is recreated with the same
		// summary, selection and arguments, and the result is then committed to the container.
		if (mMessageListFragment != null) {
			// Example: returning from preferences with an attached MessageTagListFragment skips
			// reloadData and builds a new fragment with the same tag id.
			if (mMessageListFragment.isAdded() && (requestCode != BramerixConstants.MESSAGE_SETTINGS || !(mMessageListFragment instanceof MessageListFragment
					|| mMessageListFragment instanceof MessageTagListFragment))) {
				mMessageListFragment.reloadData();
			}else if (mMessageListFragment instanceof MessageListFragment){
				mMessageListFragment = MessageListFragment.newInstance(
						((MessageListFragment)mMessageListFragment).getSummary(),
						((MessageListFragment)mMessageListFragment).getSelection(), 
						((MessageListFragment)mMessageListFragment).getSelectionArgs());
			}else {
				mMessageListFragment = MessageTagListFragment
						.newInstance(((MessageTagListFragment)mMessageListFragment).getIdTag());
			}
		}else {
			mMessageListFragment = MessageListFragment.newInstance(null, null,
					null);
		}
		// The container is replaced even when the existing fragment only reloaded its data.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, mMessageListFragment)
				.commit();
	}
	/**
	 * Runs on each return from preferences. A changed language file overrides the database,
	 * through the provider call on Honeycomb and later and directly otherwise. Then feed_url is
	 * updated, and the activity starts DispatchActivity and finishes itself.
	 */
	private void messageSettings() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String[] filesName = getResources().getStringArray(R.array.files_name);
        String newFileName = sharedPrefs.getString("language_preference", filesName[0]);
		String datePattern ;
		boolean goBack = false;
	    if (!newFileName.equals(languageFileName)) {
	    	// Merge db
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    		 getContentResolver().call(MessageProvider.CONTENT_URI_MESSAGE, "overrideDatabase", newFileName, null);
			}else {
				MessageDatabase mDatabase = new MessageDatabase(this);
				mDatabase.overrideDatabase(newFileName);
			}
	        // Update the feed URL
	        SharedPreferences.Editor prefEditor = sharedPrefs.edit();
	        String[] feedUrls = getResources().getStringArray(R.array.feed_urls);
			// The feed URL is looked up by the new file name, with files_name as labels and
			// feed_urls as values.
			prefEditor.putString("feed_url", new BramerixLabelValue(filesName, feedUrls).getValueByLabel(newFileName));
	        // commit writes the preference before the restart begins.
	        prefEditor.commit();
	        goBack = true;
	    }
	    // Date format
	    datePattern = sharedPrefs.getString("formatdate_preference",
	    		getString(R.string.sqlite_format_date));

	 	if (goBack) {
	 		Intent intent = new Intent(this, DispatchActivity.class);
	        startActivity(intent);        
	        finish();
	 	}
 	}
	
	/**
	 * Puts the action bar back in standard navigation mode with its title shown.
	 */
	public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
     }
	
	/**
	 * Date picks are forwarded only while advanced search is shown and are ignored otherwise.
	 */
	@Override
	public void onDatePickerDialogClick(int itemID, Calendar cal) {
		if (mMessageListFragment != null
				&& mMessageListFragment instanceof AdvancedSearchFragment){
			((AdvancedSearchFragment)mMessageListFragment).onDatePickerDialogClick(itemID, cal);
		}
	}
	@Override
	public void onSaveTag(Tag tag) {
		// Calls the drawer fragment's onResume directly, then shows the saved tag's message list,
		// passing the tag id as a string.
		mNavigationDrawerFragment.onResume();
		actionBar.setTitle(tag.getTagName());
		mMessageListFragment = MessageTagListFragment.newInstance(""+tag.getId());
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, mMessageListFragment)
			.commit();
		
	}
	
	@Override
	public void onDeleteTag(String idTag) {
		// open main fragment
		restore();
	}
	

	/**
	 * Search results become a regular MessageListFragment holding the summary, selection and
	 * arguments, so a later return from preferences can rebuild it.
	 */
	@Override
	public void onExecuteQuery(String mSummary, String mSelection, String[] mSelectionArgs) {
		actionBar.setTitle(getString(R.string.advanced_search_label));
		mMessageListFragment = MessageListFragment.newInstance(mSummary, 
				mSelection, mSelectionArgs);
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, mMessageListFragment)
			.commit();		
	}
	
	@Override
	public void onActivityReturn() {
		hideSoftKeyboard();
		// open main fragment
		restore();
	}
	
	/**
	 * Hides the keyboard only when an EditText has focus; with no focused view nothing happens.
	 */
	private void hideSoftKeyboard() {
		if(getCurrentFocus() != null
				&& getCurrentFocus() instanceof EditText){
		    InputMethodManager inputMethodManager =
		        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    inputMethodManager.hideSoftInputFromWindow(
		        getCurrentFocus().getWindowToken(),
		        0
		    );
		}
	}
	
	/**
	 * Rebuilds the all-messages menu item from resource names and stores it in mMenuItem. As a
	 * result, choosing all messages in the drawer afterwards counts as already shown and is
	 * skipped.
	 */
	private void restore() {
		int id = getResources().getIdentifier("all_messages", "id", getPackageName());
		String title = getString(R.string.all_messages_label);
		int icon = getResources().getIdentifier("ic_menu_agenda", "drawable", getPackageName());
		mMenuItem = new ContextMenuItem(id, title, icon);

		mNavigationDrawerFragment.onResume();
		actionBar.setTitle(getString(R.string.app_name));
		mMessageListFragment = MessageListFragment.newInstance(null, null, null);
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, mMessageListFragment)
			.commit();
	}
	
	/**
	 * removeView, showDatePickerDialog and execQuery take a View as click handlers do. Each
	 * forwards only while advanced search is shown.
	 */
	public void removeView(View v) {
		if (mMessageListFragment != null
				&& mMessageListFragment instanceof AdvancedSearchFragment){
			((AdvancedSearchFragment)mMessageListFragment).removeView(v);
		}
	}

	public void showDatePickerDialog(View v) {
		if (mMessageListFragment != null
				&& mMessageListFragment instanceof AdvancedSearchFragment){
			((AdvancedSearchFragment)mMessageListFragment).showDatePickerDialog(v);
		}
	}

	public void execQuery(View v) {
		if (mMessageListFragment != null
				&& mMessageListFragment instanceof AdvancedSearchFragment){
			((AdvancedSearchFragment)mMessageListFragment).execQuery(v);
		}
	}
	
	/**
	 * Async task to download new messages
	 * */
	private  class HttpDownloadMessagesTask extends
			AsyncTask<Void, Void, Collection<Message>> {
		/**
		 * The context is kept for the language lookup in the background. The service and resolver
		 * are built on the calling thread in the constructor.
		 */
		protected Context mContext;
		private BramerixSvcApi bramerixService;
		private MessageResolver messageResolver;
			
		public HttpDownloadMessagesTask(Context context) {
			mContext = context;
			bramerixService = BramerixSvc.init(context);
			messageResolver = new MessageResolver(context); 
		}
	
		@Override
		protected Collection<Message> doInBackground(Void... params) {
			Collection<Message> messageList = null;
			try {
				String language = BramerixUtil.getLanguage(mContext);
				String maxDate = messageResolver.getMaxDownloadDateAsString();
				Call<Collection<Message>> call  = bramerixService.getMessageList(language, maxDate);
				Response<Collection<Message>> response = call.execute();
				messageList = response.body(); 
			} catch (Exception e) {
			}

			return messageList;
		}
		@Override
		protected void onPostExecute(Collection<Message> messages) {
			// A null or empty result changes nothing. An insert failure is printed, and the
			// current fragment is reloaded afterwards.
			if (messages != null && !messages.isEmpty()) {
				try {
					messageResolver.bulkInsertMessageData(messages);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mMessageListFragment.reloadData();
			}		
		}
	}	
}

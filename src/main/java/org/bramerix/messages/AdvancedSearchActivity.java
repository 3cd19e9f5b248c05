/*
 * An Android search form where the user builds a message query out of optional criteria, each held
 * in a layout that starts hidden and is revealed from the options menu. Whether each layout is
 * visible is the state the whole class runs on: it decides which add items the menu offers, it is
 * saved and restored with the field contents, and it decides which criteria execQuery turns into
 * SQL. execQuery collects a WHERE fragment with ? placeholders, a matching argument list and a
 * short readable summary, then opens MessageListActivity with them. Date fields are filled through
 * the DatePickerFragment callback, and removeView needs the menu stored by onPrepareOptionsMenu to
 * show an add item again.
 */
package org.bramerix.messages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import org.ixvatra.library.MyAppCompatActivity;
import org.ixvatra.library.model.MessagesUtil;
import org.ixvatra.library.view.DatePickerFragment;
import org.ixvatra.library.view.PopupFragment;

/**
 * Implements the date picker listener so that a picked date comes back through
 * onDatePickerDialogClick and is written into one of the two date fields.
 */
public class AdvancedSearchActivity extends MyAppCompatActivity
	implements DatePickerFragment.DatePickerDialogListener {

	/**
	 * Bundle keys in pairs, one pair per criterion: each VISIBILITY key holds a View visibility
	 * constant, and each VALUE key holds text, a spinner position or a checkbox state, depending
	 * on the widget.
	 */
	private final String DATEFROM_VISIBILITY = "DATEFROM_VISIBILITY";
	private final String DATEFROM_VALUE = "DATEFROM_VALUE";
	private final String DATETO_VISIBILITY = "DATETO_VISIBILITY";
	private final String DATETO_VALUE = "DATETO_VALUE";
	private final String SEARCHWORDS_VISIBILITY = "SEARCHWORDS_VISIBILITY";
	private final String SEARCHWORDS_VALUE = "SEARCHWORDS_VALUE";
	private final String SEARCHPHRASE_VISIBILITY = "SEARCHPHRASE_VISIBILITY";
	private final String SEARCHPHRASE_VALUE = "SEARCHPHRASE_VALUE";
	private final String SEARCHNOTWORDS_VISIBILITY = "SEARCHNOTWORDS_VISIBILITY";
	private final String SEARCHNOTWORDS_VALUE = "SEARCHNOTWORDS_VALUE";
	private final String VISIONARY_VISIBILITY = "VISIONARY_VISIBILITY";
	private final String VISIONARY_VALUE = "VISIONARY_VALUE";
	private final String TYPE_VISIBILITY = "TYPE_VISIBILITY";
	private final String TYPE_VALUE = "TYPE_VALUE";
	private final String FAVORITES_VISIBILITY = "FAVORITES_VISIBILITY";
	private final String FAVORITES_VALUE = "FAVORITES_VALUE";
	private final String SEARCHNOTES_VISIBILITY = "SEARCHNOTES_VISIBILITY";
	private final String SEARCHNOTES_VALUE = "SEARCHNOTES_VALUE";
	
	/**
	 * Null until the framework first calls onPrepareOptionsMenu; refreshMenuItemTag checks for
	 * null, so removeView can run before the menu exists.
	 */
	private Menu menu;
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Saves visibility and content for all nine criteria; every key written here must be read
		// back under the same key and type in onCreate, or a criterion comes back hidden or empty
		// after rotation.
		savedInstanceState.putInt(DATEFROM_VISIBILITY, findViewById(R.id.datefrom_layout).getVisibility());
		savedInstanceState.putString(DATEFROM_VALUE, ((TextView)findViewById(R.id.datefrom_field)).getText().toString());
		savedInstanceState.putInt(DATETO_VISIBILITY, findViewById(R.id.dateto_layout).getVisibility());
		savedInstanceState.putString(DATETO_VALUE, ((TextView)findViewById(R.id.dateto_field)).getText().toString());
		savedInstanceState.putInt(SEARCHWORDS_VISIBILITY, findViewById(R.id.searchwords_layout).getVisibility());
		savedInstanceState.putString(SEARCHWORDS_VALUE, ((TextView)findViewById(R.id.searchwords_field)).getText().toString());
		savedInstanceState.putInt(SEARCHPHRASE_VISIBILITY, findViewById(R.id.searchphrase_layout).getVisibility());
		savedInstanceState.putString(SEARCHPHRASE_VALUE, ((TextView)findViewById(R.id.searchphrase_field)).getText().toString());
		savedInstanceState.putInt(SEARCHNOTWORDS_VISIBILITY, findViewById(R.id.searchnotwords_layout).getVisibility());
		savedInstanceState.putString(SEARCHNOTWORDS_VALUE, ((TextView)findViewById(R.id.searchnotwords_field)).getText().toString());
		savedInstanceState.putInt(VISIONARY_VISIBILITY, findViewById(R.id.visionary_layout).getVisibility());
		// Spinners are saved by selected position, not by text, so restoring depends on the
		// spinner entries keeping the same order.
		savedInstanceState.putInt(VISIONARY_VALUE, ((Spinner)findViewById(R.id.visionary_field)).getSelectedItemPosition());
		savedInstanceState.putInt(TYPE_VISIBILITY, findViewById(R.id.type_layout).getVisibility());
		savedInstanceState.putInt(TYPE_VALUE, ((Spinner)findViewById(R.id.type_field)).getSelectedItemPosition());
		savedInstanceState.putInt(SEARCHNOTES_VISIBILITY, findViewById(R.id.searchnotes_layout).getVisibility());
		savedInstanceState.putString(SEARCHNOTES_VALUE, ((TextView)findViewById(R.id.searchnotes_field)).getText().toString());
		savedInstanceState.putInt(FAVORITES_VISIBILITY, findViewById(R.id.searchfavorites_layout).getVisibility());
		savedInstanceState.putBoolean(FAVORITES_VALUE, ((CheckBox)findViewById(R.id.searchfavorites_field)).isChecked());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_advanced_search);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		
		// Fills the date-to field with today's date by calling the picker callback directly; this
		// runs before the restore block, so after recreation the saved text replaces it.
		onDatePickerDialogClick(R.id.dateto_field, Calendar.getInstance());
        
		// Only a recreated activity has a bundle; on first launch the layout's default visibility
		// and contents stay as they are.
		if (savedInstanceState != null) {
			findViewById(R.id.datefrom_layout).setVisibility(savedInstanceState.getInt(DATEFROM_VISIBILITY));
			((TextView)findViewById(R.id.datefrom_field)).setText(savedInstanceState.getString(DATEFROM_VALUE));
			findViewById(R.id.dateto_layout).setVisibility(savedInstanceState.getInt(DATETO_VISIBILITY));
			((TextView)findViewById(R.id.dateto_field)).setText(savedInstanceState.getString(DATETO_VALUE));
			findViewById(R.id.searchwords_layout).setVisibility(savedInstanceState.getInt(SEARCHWORDS_VISIBILITY));
			((TextView)findViewById(R.id.searchwords_field)).setText(savedInstanceState.getString(SEARCHWORDS_VALUE));
			findViewById(R.id.searchphrase_layout).setVisibility(savedInstanceState.getInt(SEARCHPHRASE_VISIBILITY));
			((TextView)findViewById(R.id.searchphrase_field)).setText(savedInstanceState.getString(SEARCHPHRASE_VALUE));
			findViewById(R.id.searchnotwords_layout).setVisibility(savedInstanceState.getInt(SEARCHNOTWORDS_VISIBILITY));
			((TextView)findViewById(R.id.searchnotwords_field)).setText(savedInstanceState.getString(SEARCHNOTWORDS_VALUE));
			findViewById(R.id.visionary_layout).setVisibility(savedInstanceState.getInt(VISIONARY_VISIBILITY));
			((Spinner)findViewById(R.id.visionary_field)).setSelection(savedInstanceState.getInt(VISIONARY_VALUE));
			findViewById(R.id.type_layout).setVisibility(savedInstanceState.getInt(TYPE_VISIBILITY));
			((Spinner)findViewById(R.id.type_field)).setSelection(savedInstanceState.getInt(TYPE_VALUE));
			findViewById(R.id.searchnotes_layout).setVisibility(savedInstanceState.getInt(SEARCHNOTES_VISIBILITY));
			((TextView)findViewById(R.id.searchnotes_field)).setText(savedInstanceState.getString(SEARCHNOTES_VALUE));
			findViewById(R.id.searchfavorites_layout).setVisibility(savedInstanceState.getInt(FAVORITES_VISIBILITY));
			((CheckBox)findViewById(R.id.searchfavorites_field)).setChecked(savedInstanceState.getBoolean(FAVORITES_VALUE));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the add items and help item; which add items actually show is decided later in
		// onPrepareOptionsMenu.
		getMenuInflater().inflate(R.menu.advanced_search_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Keeps the menu so that removeView, which runs outside the menu callbacks, can update the
		// add items.
		this.menu = menu;
		refreshMenuItemTag(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Each add item is shown exactly when its layout is not VISIBLE, so GONE and INVISIBLE both
	 * count as hidden. For example, after a restore where the date-from layout is visible,
	 * add_date_from is hidden, so a criterion cannot be added twice.
	 */
	private void refreshMenuItemTag(Menu menu) {
		if (menu!=null) {
			MenuItem dateFrom = menu.findItem(R.id.add_date_from);
			if (findViewById(R.id.datefrom_layout).getVisibility() == View.VISIBLE)
				dateFrom.setVisible(false);
			else
				dateFrom.setVisible(true);
			
			MenuItem dateTo = menu.findItem(R.id.add_date_to);
			if (findViewById(R.id.dateto_layout).getVisibility() == View.VISIBLE)
				dateTo.setVisible(false);
			else
				dateTo.setVisible(true);
			
			MenuItem searchWords = menu.findItem(R.id.add_search_words);
			if (findViewById(R.id.searchwords_layout).getVisibility() == View.VISIBLE)
				searchWords.setVisible(false);
			else
				searchWords.setVisible(true);
			
			MenuItem searchPhrase = menu.findItem(R.id.add_search_phrase);
			if (findViewById(R.id.searchphrase_layout).getVisibility() == View.VISIBLE)
				searchPhrase.setVisible(false);
			else
				searchPhrase.setVisible(true);
			
			MenuItem searchNotWords = menu.findItem(R.id.add_search_notwords);
			if (findViewById(R.id.searchnotwords_layout).getVisibility() == View.VISIBLE)
				searchNotWords.setVisible(false);
			else
				searchNotWords.setVisible(true);
						
			MenuItem visionary = menu.findItem(R.id.add_visionary);
			if (findViewById(R.id.visionary_layout).getVisibility() == View.VISIBLE)
				visionary.setVisible(false);
			else
				visionary.setVisible(true);
			
			MenuItem type = menu.findItem(R.id.add_type);
			if (findViewById(R.id.type_layout).getVisibility() == View.VISIBLE)
				type.setVisible(false);
			else
				type.setVisible(true);	
			
			MenuItem searchNotes = menu.findItem(R.id.add_search_notes);
			if (findViewById(R.id.searchnotes_layout).getVisibility() == View.VISIBLE)
				searchNotes.setVisible(false);
			else
				searchNotes.setVisible(true);
			
			MenuItem searchFavorites = menu.findItem(R.id.add_search_favorites);
			if (findViewById(R.id.searchfavorites_layout).getVisibility() == View.VISIBLE)
				searchFavorites.setVisible(false);
			else
				searchFavorites.setVisible(true);
		}
	}
	
	/**
	 * Each add case reveals its layout and hides the clicked item itself instead of calling
	 * refreshMenuItemTag, so the menu stays in step with the layouts. Returning true marks the
	 * item as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;
	    switch (item.getItemId()) {
			case R.id.help_search_item:
				// The help popup uses the same title and description strings that execQuery uses
				// for its error and the result screen title.
				PopupFragment helpPopup = PopupFragment.newInstance(R.string.advanced_search_label, R.string.advanced_search_desc);
				helpPopup.show(getSupportFragmentManager(), "help_advanced_search");
				result = true;
				break;
			case R.id.add_date_from:
				findViewById(R.id.datefrom_layout).setVisibility(View.VISIBLE);
				item.setVisible(false);
				result = true;
			    break;
			case R.id.add_date_to:
				findViewById(R.id.dateto_layout).setVisibility(View.VISIBLE);
				item.setVisible(false);
				result = true;
			    break;
			case R.id.add_search_words:
				findViewById(R.id.searchwords_layout).setVisibility(View.VISIBLE);
				((EditText)findViewById(R.id.searchwords_field)).setFocusable(true);
			    item.setVisible(false);
				result = true;
			    break;
			case R.id.add_search_phrase:
				findViewById(R.id.searchphrase_layout).setVisibility(View.VISIBLE);
				((EditText)findViewById(R.id.searchphrase_field)).setFocusable(true);
			    item.setVisible(false);
				result = true;
			    break;
			case R.id.add_search_notwords:
				findViewById(R.id.searchnotwords_layout).setVisibility(View.VISIBLE);
				((EditText)findViewById(R.id.searchnotwords_field)).setFocusable(true);
			    item.setVisible(false);
				result = true;
			    break;
			case R.id.add_visionary:
				findViewById(R.id.visionary_layout).setVisibility(View.VISIBLE);
				item.setVisible(false);
				result = true;
			    break;
			case R.id.add_type:
				findViewById(R.id.type_layout).setVisibility(View.VISIBLE);
				item.setVisible(false);
				result = true;
			    break;
			case R.id.add_search_notes:
				findViewById(R.id.searchnotes_layout).setVisibility(View.VISIBLE);
				((EditText)findViewById(R.id.searchnotes_field)).setFocusable(true);
			    item.setVisible(false);
				result = true;
			    break;
			case R.id.add_search_favorites:
				findViewById(R.id.searchfavorites_layout).setVisibility(View.VISIBLE);
			    item.setVisible(false);
				result = true;
			    break;
	        default:
	            // Items not listed here, such as the home button enabled in onCreate, go to the
	            // superclass.
	            result = super.onOptionsItemSelected(item);
	    }
	    
	    return result;
	}
	
	/**
	 * Hides the criterion whose remove view was clicked. GONE also frees the layout's space, but
	 * the field keeps its contents, so adding the criterion again shows the earlier value.
	 */
	public void removeView(View view) {
		switch (view.getId()) {
			case R.id.datefrom_remove:
				View dateFromView = findViewById(R.id.datefrom_layout);
				dateFromView.setVisibility(View.GONE);
				break;
			case R.id.dateto_remove:
				View dateToView = findViewById(R.id.dateto_layout);
				dateToView.setVisibility(View.GONE);
				break;
			case R.id.searchwords_remove:
				View wordsToView = findViewById(R.id.searchwords_layout);
				wordsToView.setVisibility(View.GONE);
				break;
			case R.id.searchphrase_remove:
				View phraseToView = findViewById(R.id.searchphrase_layout);
				phraseToView.setVisibility(View.GONE);
				break;
			case R.id.searchnotwords_remove:
				View notWordsToView = findViewById(R.id.searchnotwords_layout);
				notWordsToView.setVisibility(View.GONE);
				break;
			case R.id.visionary_remove:
				View visionaryView = findViewById(R.id.visionary_layout);
				visionaryView.setVisibility(View.GONE);
				break;
			case R.id.type_remove:
				View typeView = findViewById(R.id.type_layout);
				typeView.setVisibility(View.GONE);
				break;
			case R.id.searchnotes_remove:
				View notesToView = findViewById(R.id.searchnotes_layout);
				notesToView.setVisibility(View.GONE);
				break;
			case R.id.searchfavorites_remove:
				View favoritesToView = findViewById(R.id.searchfavorites_layout);
				favoritesToView.setVisibility(View.GONE);
				break;
		}
		// Runs for every click, even when no case matched, so the add item of the criterion just
		// removed shows again.
		refreshMenuItemTag(menu);
	}	
	
	/**
	 * Builds a query from the visible search fields and opens the message list with it
	 * @param v the clicked view
	 */
	public void execQuery(View v) {
		// Three parallel outputs: selection gets one SQL condition per active criterion, params
		// gets the ? values in the same order as the placeholders, and query gets a readable
		// summary. A new criterion must append to all three in matching order, or the arguments
		// bind to the wrong placeholders.
		StringBuffer selection = new StringBuffer();
		Vector<String> params = new Vector<String>();
		StringBuffer query = new StringBuffer();
		
		/*
		 * Date from
		 */
		int datefromVisibility = findViewById(R.id.datefrom_layout).getVisibility();
		if (datefromVisibility == View.VISIBLE) {
			// Removes dashes on both sides and compares the dates as integers, so "2015-03-25"
			// becomes 20150325 and ordering follows numeric value rather than string comparison.
			selection.append("CAST(REPLACE(suggest_text_1, '-', '') as integer) >= CAST(REPLACE(?, '-', '') as integer)");
			String dateFromField = ((TextView)findViewById(R.id.datefrom_field)).getText().toString();			
			// Turns the displayed date into the form the query expects, using the same pattern
			// resource that onDatePickerDialogClick used to write the field.
			String dateFrom = MessagesUtil.getStringDateForQuery(dateFromField, getString(R.string.simple_format_date));
			params.add(dateFrom);
			// The summary shows the date as displayed on screen, not the converted value bound to
			// the query.
			query.append(getString(R.string.date_from_label)).append(": ").append(dateFromField);
		}
		
		/*
		 * Date to
		 */
		int datetoVisibility = findViewById(R.id.dateto_layout).getVisibility();
		if (datetoVisibility == View.VISIBLE) {
			// A separator is added only when a condition already exists, so the first active
			// criterion never starts with AND; every later block follows this rule.
			if (selection.length() != 0)
				selection.append(" AND ");
			selection.append("CAST(REPLACE(suggest_text_1, '-', '') as integer) <= CAST(REPLACE(?, '-', '') as integer)");
			String dateToField = ((TextView)findViewById(R.id.dateto_field)).getText().toString();
			String dateTo = MessagesUtil.getStringDateForQuery(dateToField, getString(R.string.simple_format_date));
			params.add(dateTo);
			
			if (query.length() != 0)
				query.append("; ");
			query.append(getString(R.string.date_to_label)).append(": ").append(dateToField);
		}
		
		/*
		 * Search words
		 */
		int searchWordsVisibility = findViewById(R.id.searchwords_layout).getVisibility();
		if (searchWordsVisibility == View.VISIBLE) {
			String searchwords = ((EditText)findViewById(R.id.searchwords_field)).getText().toString();
			// Free-text criteria that are visible but empty add nothing to the selection, the
			// arguments or the summary.
			if (searchwords != null && searchwords.length() > 0) {
				if (selection.length() != 0)
					selection.append(" AND ");
				// MATCH is the SQLite full-text operator; the text is bound unchanged, so
				// full-text query syntax in it is interpreted rather than escaped.
				selection.append("suggest_text_2 MATCH ?");
				params.add(searchwords);
				
				if (query.length() != 0)
					query.append("; ");
				// Long inputs are cut in the summary to their first nine characters plus "...", so
				// "annunciation" shows as "annunciat...".
				query.append(getString(R.string.search_words_label)).append(": ")
					.append(searchwords.length() <= 9 ? searchwords : searchwords.substring(0, 9)+"...");
			}
		}		
		
		/*
		 * Search phrase
		 */
		int searchPhraseVisibility = findViewById(R.id.searchphrase_layout).getVisibility();
		if (searchPhraseVisibility == View.VISIBLE) {
			String searchPhrase = ((EditText)findViewById(R.id.searchphrase_field)).getText().toString();
			if (searchPhrase != null && searchPhrase.length() > 0) {
				if (selection.length() != 0) 
					selection.append(" AND "); 
				selection.append("suggest_text_2 LIKE ?");
				// Wraps the phrase in % wildcards so LIKE matches it anywhere in the text: "peace"
				// is bound as "%peace%".
				params.add("%"+searchPhrase+"%");
				
				if (query.length() != 0)
					query.append("; ");
				query.append(getString(R.string.search_phrase_label)).append(": ")
					.append(searchPhrase.length() <= 9 ? searchPhrase : searchPhrase.substring(0, 9)+"...");
			}
		}
		
		/*
		 * Not contains words
		 */
		int searchNotWordsVisibility = findViewById(R.id.searchnotwords_layout).getVisibility();
		if (searchNotWordsVisibility == View.VISIBLE) {
			String searchnotwords = ((EditText)findViewById(R.id.searchnotwords_field)).getText().toString();
			if (searchnotwords != null && searchnotwords.length() > 0) {
				if (selection.length() != 0) 
					selection.append(" AND ");
				// Excludes by subquery: rows whose FTSmessage rowid matches the words are removed
				// by comparing that rowid with _id.
				selection.append("_id NOT IN (SELECT rowid FROM FTSmessage WHERE suggest_text_2 MATCH ?)");
				params.add(searchnotwords);
				
				if (query.length() != 0)
					query.append("; ");
				query.append(getString(R.string.search_notwords_label)).append(": ")
					.append(searchnotwords.length() <= 9 ? searchnotwords : searchnotwords.substring(0, 9)+"...");
			}
		}
		
		/*
		 * Visionary
		 */
		int visionaryVisibility = findViewById(R.id.visionary_layout).getVisibility();
		if (visionaryVisibility == View.VISIBLE) {
			if (selection.length() != 0)
				selection.append(" AND ");
			
			selection.append("seer = ?");
			String visionary = ((Spinner)findViewById(R.id.visionary_field)).getSelectedItem().toString();
			// Only the spinner text before the first space is bound and shown, so an entry "ABC
			// Something" is bound as "ABC".
			params.add(visionary.substring(0, visionary.indexOf(" ")));
			
			if (query.length() != 0)
				query.append("; ");
			query.append(getString(R.string.visionaries_label)+": "+visionary.substring(0, visionary.indexOf(" ")));
		}
		/*
		 * Type
		 */
		int typeVisibility = findViewById(R.id.type_layout).getVisibility();
		if (typeVisibility == View.VISIBLE) {
			if (selection.length() != 0)
				selection.append(" AND ");
			// The summary separator is added before the type is resolved; all three branches below
			// append text, so the separator is always followed by an entry.
			if (query.length() != 0)
				query.append("; ");
			// Compares only the first character of the type column. The label maps to "1" or "2",
			// and any other selection falls through to "S".
			selection.append("SUBSTR(type, 1, 1) = ?");
			String type = ((Spinner)findViewById(R.id.type_field)).getSelectedItem().toString();
			if (type.equals(getString(R.string.monthly_messages_label))) {
				params.add("1");
				query.append(getString(R.string.type_label)+": "+getString(R.string.message_type_1));
			} else if (type.equals(getString(R.string.extra_messages_label))) {
				params.add("2");
				query.append(getString(R.string.type_label)+": "+getString(R.string.message_type_2));
			} else {
				params.add("S");
				query.append(getString(R.string.type_label)+": "+getString(R.string.message_type_S));
			}
		}
		
		/*
		 * Search notes
		 */
		int searchNotesVisibility = findViewById(R.id.searchnotes_layout).getVisibility();
		if (searchNotesVisibility == View.VISIBLE) {
			String searchnotes = ((EditText)findViewById(R.id.searchnotes_field)).getText().toString();
			if (searchnotes != null && searchnotes.length() > 0) {
				if (selection.length() != 0) 
					selection.append(" AND ");
				// Unlike the excluded words above, this subquery keeps only rows whose note column
				// matches the text.
				selection.append("_id IN (SELECT rowid FROM FTSmessage WHERE note MATCH ?)");
				params.add(searchnotes);
				
				if (query.length() != 0)
					query.append("; ");
				query.append(getString(R.string.search_notes_label)).append(": ")
					.append(searchnotes.length() <= 9 ? searchnotes : searchnotes.substring(0, 9)+"...");
			}
		}
		
		/*
		 * Favorites
		 */
		int favoritesVisibility = findViewById(R.id.searchfavorites_layout).getVisibility();
		if (favoritesVisibility == View.VISIBLE) {
			if (selection.length() != 0)
				selection.append(" AND ");
			
			CheckBox chk = (CheckBox)findViewById(R.id.searchfavorites_field);
			selection.append("flag_favorites = ?");
			// A visible favorites criterion always adds a condition: an unchecked box filters for
			// "N" instead of being ignored.
			params.add(chk.isChecked()?"Y":"N");
			
			if (query.length() != 0)
				query.append("; ");
			query.append(getString(R.string.favorites_label)+": "+(chk.isChecked()?"Y":"N"));
		}
		
		// With no condition built, the help description is shown as an error instead of running an
		// empty search; this also happens when only empty text criteria are visible.
		if (selection.length() == 0) {
			displayError(getString(R.string.advanced_search_desc));
		} else {
			// Copies the arguments into an array sized to match the placeholder count, as the list
			// screen expects them.
			String[] argArray = new String[params.size()];
			String[] selectionArgs = params.toArray(argArray);
			
			// Passes the title, summary, selection and arguments to the list screen; this activity
			// does not run the query itself.
			Intent intent = MessageListActivity.getIntent(this, getString(R.string.advanced_search_label),
				query.toString(), selection.toString(), selectionArgs);
			startActivity(intent);
		}
	}
	
	/**
	 * Opens a picker seeded with the field's current text, passing the target field id so the
	 * callback, which writes to findViewById(itemID), fills the right field.
	 */
	public void showDatePickerDialog(View v) {
		switch (v.getId()) {
		case R.id.datefrom_popup:
			String dateFromValue = ((TextView)findViewById(R.id.datefrom_field)).getText().toString();
			DialogFragment fragmentFrom = DatePickerFragment.newInstance(R.string.date_from_label, R.id.datefrom_field, dateFromValue);
		    fragmentFrom.show(getSupportFragmentManager(), "Date from");
		    break;
		case R.id.dateto_popup:
			String dateToValue = ((TextView)findViewById(R.id.dateto_field)).getText().toString();
			DialogFragment fragmentTo = DatePickerFragment.newInstance(R.string.date_to_label, R.id.dateto_field, dateToValue);
		    fragmentTo.show(getSupportFragmentManager(), "Date to");
		    break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes up to MainActivity instead of the previous screen, so a result list opened
		// earlier is not returned to.
		NavUtils.navigateUpTo(this, new Intent(this, MainActivity.class));
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onDatePickerDialogClick(int itemID, Calendar date) {
		// Formats with the pattern resource and a fixed English locale, so the text does not vary
		// with the device language and can be parsed again in execQuery.
		SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.simple_format_date), Locale.ENGLISH);
		String dateValue = dateFormat.format(date.getTime());
		TextView tv = (TextView)findViewById(itemID);
		// itemID must name a TextView in this layout; onCreate and the date picker both call this
		// with one of the two date fields.
		tv.setText(dateValue);
	}
	
}

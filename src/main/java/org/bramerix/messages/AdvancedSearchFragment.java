/*
 * Collects optional message-search criteria from a form of collapsible panels and turns them into
 * an SQL selection with positional values, plus a short readable summary, which it hands to the
 * host activity through a callback. Each criterion has a layout panel that an options-menu item
 * reveals and a remove button hides, and a panel's visibility decides whether its criterion takes
 * part. That visibility is read back from the activity's view hierarchy, not kept in fields. The
 * menu mirrors it by offering only the items whose panels are hidden. Visibility and field
 * contents are carried across recreation in the saved-instance bundle. Date fields are filled from
 * a picker dialog and formatted with the same resource pattern that execQuery uses to convert them
 * for the query.
 */
package org.bramerix.messages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
 * A fragment for allowing the user to input parameters for 
 * an advanced search of messages.
 */
public class AdvancedSearchFragment extends AMessageListFragment {
    
    /**
     * The menu from onCreateOptionsMenu, kept so removeView can later re-show the add item of a
     * panel it hides; it stays null until the menu is created, which refreshMenuItemTag tolerates.
     */
    private Menu menu;
    /**
     * The host context, cast in onAttach; execQuery sends its result here.
     */
    private AdvancedSearchCallbacks mCallbacks;
    
    /**
     * Must be implemented by the host activity, or attaching this fragment fails.
     */
    public interface AdvancedSearchCallbacks {
        /**
         * query is a human-readable summary of the chosen criteria, selection is an SQL condition
         * with one ? per criterion, and values holds the strings to bind to those placeholders, in
         * the same order.
         */
        public void onExecuteQuery(String query, String selection, String[] values);
    }
    
    /**
     * Bundle keys, one pair per panel: the _VISIBILITY key holds the panel's View visibility
     * constant and the _VALUE key holds its field content. That content is text for text fields,
     * the selected position for spinners and a boolean for the checkbox.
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
     * Binds the callback as soon as the fragment joins its host, so that execQuery has a receiver.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        
        try {
            mCallbacks = (AdvancedSearchCallbacks) context;
        }
        catch (ClassCastException e) {
            // Rethrown with a message naming the required interface, so a host that forgets to
            // implement it fails at attach time rather than at the first search.
            throw new ClassCastException("Activity must implement AdvancedSearchCallbacks.");
        }
    }
    
    /**
     * Reads every panel from the activity's view hierarchy, so the fragment's layout must still be
     * attached when this runs. onCreateView reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        
        // save the visibility and the field values
        // of the different advanced search fragments
        
        outState.putInt(DATEFROM_VISIBILITY, getActivity().findViewById(R.id.datefrom_layout).getVisibility());
        outState.putString(DATEFROM_VALUE, ((TextView) getActivity().findViewById(R.id.datefrom_field)).getText().toString());
        
        outState.putInt(DATETO_VISIBILITY, getActivity().findViewById(R.id.dateto_layout).getVisibility());
        outState.putString(DATETO_VALUE, ((TextView) getActivity().findViewById(R.id.dateto_field)).getText().toString());
        
        outState.putInt(SEARCHWORDS_VISIBILITY, getActivity().findViewById(R.id.searchwords_layout).getVisibility());
        outState.putString(SEARCHWORDS_VALUE, ((TextView) getActivity().findViewById(R.id.searchwords_field)).getText().toString());
        
        outState.putInt(SEARCHPHRASE_VISIBILITY, getActivity().findViewById(R.id.searchphrase_layout).getVisibility());
        outState.putString(SEARCHPHRASE_VALUE, ((TextView) getActivity().findViewById(R.id.searchphrase_field)).getText().toString());
        
        outState.putInt(SEARCHNOTWORDS_VISIBILITY, getActivity().findViewById(R.id.searchnotwords_layout).getVisibility());
        outState.putString(SEARCHNOTWORDS_VALUE, ((TextView) getActivity().findViewById(R.id.searchnotwords_field)).getText().toString());
        
        outState.putInt(VISIONARY_VISIBILITY, getActivity().findViewById(R.id.visionary_layout).getVisibility());
        // Spinners are saved by selected position, not by text, so restoring relies on the same
        // item list being in place.
        outState.putInt(VISIONARY_VALUE, ((Spinner) getActivity().findViewById(R.id.visionary_field)).getSelectedItemPosition());
        
        outState.putInt(TYPE_VISIBILITY, getActivity().findViewById(R.id.type_layout).getVisibility());
        outState.putInt(TYPE_VALUE, ((Spinner) getActivity().findViewById(R.id.type_field)).getSelectedItemPosition());
        
        outState.putInt(SEARCHNOTES_VISIBILITY, getActivity().findViewById(R.id.searchnotes_layout).getVisibility());
        outState.putString(SEARCHNOTES_VALUE, ((TextView) getActivity().findViewById(R.id.searchnotes_field)).getText().toString());
        
        outState.putInt(FAVORITES_VISIBILITY, getActivity().findViewById(R.id.searchfavorites_layout).getVisibility());
        // The favorites checkbox is saved as a boolean; its panel's visibility is saved
        // separately, just like the others.
        outState.putBoolean(FAVORITES_VALUE, ((CheckBox) getActivity().findViewById(R.id.searchfavorites_field)).isChecked());

    }
    
    /**
     * Inflates the form and, on recreation, puts back each panel's visibility and field content
     * from the bundle written by onSaveInstanceState.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The views are looked up on rootView here, not through the activity, because the inflated
        // layout is not attached to the activity yet.
        View rootView = inflater.inflate(R.layout.activity_advanced_search, container, false);
        
        // restore saved advanced search fragment visibility
        // and field values
        if (savedInstanceState != null) {
            // The stored int is passed straight to setVisibility, so a panel that was visible
            // reappears visible and its menu item will be hidden by refreshMenuItemTag.
            rootView.findViewById(R.id.datefrom_layout).setVisibility(savedInstanceState.getInt(DATEFROM_VISIBILITY));
            ((TextView) rootView.findViewById(R.id.datefrom_field)).setText(savedInstanceState.getString(DATEFROM_VALUE));
            
            rootView.findViewById(R.id.dateto_layout).setVisibility(savedInstanceState.getInt(DATETO_VISIBILITY));
            ((TextView) rootView.findViewById(R.id.dateto_field)).setText(savedInstanceState.getString(DATETO_VALUE));
            
            rootView.findViewById(R.id.searchwords_layout).setVisibility(savedInstanceState.getInt(SEARCHWORDS_VISIBILITY));
            ((TextView) rootView.findViewById(R.id.searchwords_field)).setText(savedInstanceState.getString(SEARCHWORDS_VALUE));
            
            rootView.findViewById(R.id.searchphrase_layout).setVisibility(savedInstanceState.getInt(SEARCHPHRASE_VISIBILITY));
            ((TextView) rootView.findViewById(R.id.searchphrase_field)).setText(savedInstanceState.getString(SEARCHPHRASE_VALUE));
            
            rootView.findViewById(R.id.searchnotwords_layout).setVisibility(savedInstanceState.getInt(SEARCHNOTWORDS_VISIBILITY));
            ((TextView) rootView.findViewById(R.id.searchnotwords_field)).setText(savedInstanceState.getString(SEARCHNOTWORDS_VALUE));
            
            rootView.findViewById(R.id.visionary_layout).setVisibility(savedInstanceState.getInt(VISIONARY_VISIBILITY));
            ((Spinner) rootView.findViewById(R.id.visionary_field)).setSelection(savedInstanceState.getInt(VISIONARY_VALUE));
            
            rootView.findViewById(R.id.type_layout).setVisibility(savedInstanceState.getInt(TYPE_VISIBILITY));
            ((Spinner) rootView.findViewById(R.id.type_field)).setSelection(savedInstanceState.getInt(TYPE_VALUE));
            
            rootView.findViewById(R.id.searchnotes_layout).setVisibility(savedInstanceState.getInt(SEARCHNOTES_VISIBILITY));
            ((TextView) rootView.findViewById(R.id.searchnotes_field)).setText(savedInstanceState.getString(SEARCHNOTES_VALUE));

            rootView.findViewById(R.id.searchfavorites_layout).setVisibility(savedInstanceState.getInt(FAVORITES_VISIBILITY));
            ((CheckBox) rootView.findViewById(R.id.searchfavorites_field)).setChecked(savedInstanceState.getBoolean(FAVORITES_VALUE));
            
        }
        
        return rootView;
    }
    
    /**
     * Inflates the add and help items, remembers the menu, and hides the add item of each panel
     * that is already showing, for instance one restored as visible after a rotation.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.advanced_search_menu, menu);
        this.menu = menu;
        
        // This reads the panels through getActivity(), so the form must already be in the
        // activity's view hierarchy when the menu is built.
        refreshMenuItemTag(menu);
        
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * Keeps the menu in step with the form. For each of the nine panels, its add item is hidden
     * while the panel is VISIBLE and shown otherwise, including INVISIBLE as well as GONE. A null
     * menu (not built yet) makes this a no-op.
     */
    private void refreshMenuItemTag(Menu menu){
        if(menu != null){
            
            // for each menu items, hide them if the corresponding
            // advanced search fragment is visible
            
            MenuItem itemDateFrom = menu.findItem(R.id.add_date_from);
            // Each block compares against VISIBLE only, so any other visibility value counts as
            // hidden and brings the add item back.
            if (getActivity().findViewById(R.id.datefrom_layout).getVisibility() == View.VISIBLE) {
                itemDateFrom.setVisible(false);
            }
            else {
                itemDateFrom.setVisible(true);
            }
            
            MenuItem itemDateTo = menu.findItem(R.id.add_date_to);
            if (getActivity().findViewById(R.id.dateto_layout).getVisibility() == View.VISIBLE) {
                itemDateTo.setVisible(false);
            }
            else {
                itemDateTo.setVisible(true);
            }

            MenuItem itemSearchWords = menu.findItem(R.id.add_search_words);
            if (getActivity().findViewById(R.id.searchwords_layout).getVisibility() == View.VISIBLE) {
                itemSearchWords.setVisible(false);
            }
            else {
                itemSearchWords.setVisible(true);
            }
            
            MenuItem itemSearchPhrase = menu.findItem(R.id.add_search_phrase);
            if (getActivity().findViewById(R.id.searchphrase_layout).getVisibility() == View.VISIBLE) {
                itemSearchPhrase.setVisible(false);
            }
            else {
                itemSearchPhrase.setVisible(true);
            }
            
            MenuItem itemSearchNotWords = menu.findItem(R.id.add_search_notwords);
            if (getActivity().findViewById(R.id.searchnotwords_layout).getVisibility() == View.VISIBLE) {
                itemSearchNotWords.setVisible(false);
            }
            else {
                itemSearchNotWords.setVisible(true);
            }
            
            MenuItem itemVisionary = menu.findItem(R.id.add_visionary);
            if (getActivity().findViewById(R.id.visionary_layout).getVisibility() == View.VISIBLE) {
                itemVisionary.setVisible(false);
            }
            else {
                itemVisionary.setVisible(true);
            }
            
            MenuItem itemType = menu.findItem(R.id.add_type);
            if (getActivity().findViewById(R.id.type_layout).getVisibility() == View.VISIBLE) {
                itemType.setVisible(false);
            }
            else {
                itemType.setVisible(true);
            }
            
            MenuItem itemSearchNotes = menu.findItem(R.id.add_search_notes);
            if (getActivity().findViewById(R.id.searchnotes_layout).getVisibility() == View.VISIBLE) {
                itemSearchNotes.setVisible(false);
            }
            else {
                itemSearchNotes.setVisible(true);
            }
            
            MenuItem itemSearchFavorites = menu.findItem(R.id.add_search_favorites);
            if (getActivity().findViewById(R.id.searchfavorites_layout).getVisibility() == View.VISIBLE) {
                itemSearchFavorites.setVisible(false);
            }
            else {
                itemSearchFavorites.setVisible(true);
            }
        }
    }
    
    /**
     * Each add item makes its panel VISIBLE and hides itself, so a criterion cannot be added
     * twice. The help item opens a popup, and unknown ids go to the superclass, whose answer is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the add view buttons shall make the corresponding part of the advanced search form visible
        boolean res = false;
        
        switch (item.getItemId()) {
            case R.id.help_search_item:
                // launch the popup
                PopupFragment helpPopup = PopupFragment.newInstance(R.string.advanced_search_label,
                        R.string.advanced_search_desc);
                // The tag lets the fragment manager tell this dialog apart from the date pickers
                // shown by showDatePickerDialog.
                helpPopup.show(getFragmentManager(), "help_advanced_search");
                
                res = true;
                break;
            // Revealing a date panel leaves its field text as it was, so a date typed before the
            // panel was removed comes back.
            case R.id.add_date_from:
                getActivity().findViewById(R.id.datefrom_layout).setVisibility(View.VISIBLE);
                item.setVisible(false);
                
                res = true;
                break;
            case R.id.add_date_to:
                getActivity().findViewById(R.id.dateto_layout).setVisibility(View.VISIBLE);
                item.setVisible(false);
                
                res = true;
                break;
            case R.id.add_search_words:
                // Text panels also make their EditText focusable when shown; the spinner, date and
                // checkbox panels skip this step.
                getActivity().findViewById(R.id.searchwords_layout).setVisibility(View.VISIBLE);
                ((EditText) getActivity().findViewById(R.id.searchwords_field)).setFocusable(true);

                item.setVisible(false);
                
                res = true;
                break;
            case R.id.add_search_phrase:
                getActivity().findViewById(R.id.searchphrase_layout).setVisibility(View.VISIBLE);
                ((EditText) getActivity().findViewById(R.id.searchphrase_field)).setFocusable(true);
                item.setVisible(false);
                
                res = true;
                break;
            case R.id.add_search_notwords:
                getActivity().findViewById(R.id.searchnotwords_layout).setVisibility(View.VISIBLE);
                ((EditText) getActivity().findViewById(R.id.searchnotwords_field)).setFocusable(true);
                item.setVisible(false);
                
                res = true;
                break;
            case R.id.add_visionary:
                getActivity().findViewById(R.id.visionary_layout).setVisibility(View.VISIBLE);
                item.setVisible(false);
                
                res = true;            
                break;
            case R.id.add_type:
                getActivity().findViewById(R.id.type_layout).setVisibility(View.VISIBLE);
                item.setVisible(false);
                
                res = true;
                break;
            case R.id.add_search_notes:
                getActivity().findViewById(R.id.searchnotes_layout).setVisibility(View.VISIBLE);
                ((EditText) getActivity().findViewById(R.id.searchnotes_field)).setFocusable(true);
                item.setVisible(false);
                
                res = true;
                break;
            case R.id.add_search_favorites:
                getActivity().findViewById(R.id.searchfavorites_layout).setVisibility(View.VISIBLE);
                item.setVisible(false);
                
                res = true;
                break;
            default:
                // Items this fragment does not handle are passed on so the superclass can still
                // process them.
                res = super.onOptionsItemSelected(item);
        }
        
        return res;
    }
    
    /**
     * Handler for the remove buttons: hides the matching panel with GONE, which excludes its
     * criterion from execQuery, but keeps its field content. Any other view id changes nothing,
     * though the menu is still refreshed.
     */
    public void removeView(View v) {
        // the remove buttons close the associated advanced search form fragment
        switch (v.getId()) {
            case R.id.datefrom_remove:
                View dateFromView = (View) getActivity().findViewById(R.id.datefrom_layout);
                dateFromView.setVisibility(View.GONE);
                break;
            case R.id.dateto_remove:
                View dateToView = (View) getActivity().findViewById(R.id.dateto_layout);
                dateToView.setVisibility(View.GONE);
                break;
            case R.id.searchwords_remove:
                View wordsToView = (View) getActivity().findViewById(R.id.searchwords_layout);
                wordsToView.setVisibility(View.GONE);
                break;
            case R.id.searchphrase_remove:
                View phraseToView = (View) getActivity().findViewById(R.id.searchphrase_layout);
                phraseToView.setVisibility(View.GONE);
                break;
            case R.id.searchnotwords_remove:
                View notWordsToView = (View) getActivity().findViewById(R.id.searchnotwords_layout);
                notWordsToView.setVisibility(View.GONE);
                break;
            case R.id.visionary_remove:
                View visionaryView = (View) getActivity().findViewById(R.id.visionary_layout);
                visionaryView.setVisibility(View.GONE);
                break;
            case R.id.type_remove:
                View typeView = (View) getActivity().findViewById(R.id.type_layout);
                typeView.setVisibility(View.GONE);
                break;
            case R.id.searchnotes_remove:
                View notesToView = (View) getActivity().findViewById(R.id.searchnotes_layout);
                notesToView.setVisibility(View.GONE);
                break;
            case R.id.searchfavorites_remove:
                View favoritesToView = (View) getActivity().findViewById(R.id.searchfavorites_layout);
                favoritesToView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        
        // Refreshing here re-shows the add item for the panel just hidden, since
        // onOptionsItemSelected had hidden it.
        refreshMenuItemTag(menu);
    }
    
    /**
     * Build the SQL query from the parameters provided in the form.
     */
    public void execQuery(View v) {
        // build the SQL-query
        StringBuffer selection = new StringBuffer();
        // Holds one bound value per ? appended to selection. Each block below appends to selection
        // and params together, so their order always matches.
        Vector <String> params = new Vector<String>();
        
        // The readable summary: "label: value" entries joined with "; ", built alongside the
        // selection.
        StringBuffer query = new StringBuffer();
        
        // handle the date from and to parameters
        int dateFromVisibility = getActivity().findViewById(R.id.datefrom_layout).getVisibility();
        // Date criteria apply whenever their panel is visible, even if the field is empty; the
        // text criteria further down are skipped when their field is empty.
        if (dateFromVisibility == View.VISIBLE){
            // Dashes are removed from both the stored suggest_text_1 and the bound value, and both
            // are cast to integers. Ordering therefore follows the date only when both use the
            // same digit layout, such as zero-padded year, month, day.
            selection.append("CAST(REPLACE(suggest_text_1, '-', '') as integer) >= CAST(REPLACE(?, '-', '') as integer)");
            String dateFromField = ((TextView) getActivity().findViewById(R.id.datefrom_field)).getText().toString();
            // The field text is converted with the same pattern resource that
            // onDatePickerDialogClick uses to write it, so text set by the picker matches what is
            // parsed here.
            String dateFrom = MessagesUtil.getStringDateForQuery(dateFromField, getString(R.string.simple_format_date));
            params.add(dateFrom);
            
            query.append(getString(R.string.date_from_label) + ": " + dateFromField);
        }
        
        int dateToVisibility = getActivity().findViewById(R.id.dateto_layout).getVisibility();
        if (dateToVisibility == View.VISIBLE){
            // Every criterion after the first is joined with " AND ", so all selected conditions
            // must hold at once.
            if (selection.length() != 0) {
                selection.append(" AND ");
            }
            
            selection.append("CAST(REPLACE(suggest_text_1, '-', '') as integer) <= CAST(REPLACE(?, '-', '') as integer)");
            String dateToField = ((TextView) getActivity().findViewById(R.id.dateto_field)).getText().toString();
            String dateTo = MessagesUtil.getStringDateForQuery(dateToField, getString(R.string.simple_format_date));
            params.add(dateTo);
        
            if (query.length() != 0) {
                query.append("; ");
            }
            
            query.append(getString(R.string.date_to_label) + ": " + dateToField);
        }
        
        // handle the search words parameter
        int wordsVisibility = getActivity().findViewById(R.id.searchwords_layout).getVisibility();
        // A visible panel with an empty field adds nothing, so it neither restricts the search nor
        // counts as a criterion for the empty check at the end.
        if (wordsVisibility == View.VISIBLE){
            String words = ((EditText) getActivity().findViewById(R.id.searchwords_field)).getText().toString();
            
            if (words != null && words.length() > 0){
                if (selection.length() != 0) {
                    selection.append(" AND ");
                }
                
                // MATCH is SQLite full-text search, so the words are read with FTS query syntax
                // rather than as a literal string.
                selection.append("suggest_text_2 MATCH ?");
                
                params.add(words);
                
                if (query.length() != 0) {
                    query.append("; ");
                }

                // Long input is shortened in the summary only: text longer than 9 characters keeps
                // its first 9 plus "...", so 11 characters "abcdefghijk" shows as "abcdefghi...",
                // while a 9-character entry is shown whole. The bound parameter keeps the full
                // text.
                query.append(getString(R.string.search_words_label) + ": " + (words.length() > 9 ? (words.substring(0, 9) + "...") : words));
            }
        }
        
        // handle the search phrase parameter
        int phraseVisibility = getActivity().findViewById(R.id.searchphrase_layout).getVisibility();
        if (phraseVisibility == View.VISIBLE){
            String phrase = ((EditText) getActivity().findViewById(R.id.searchphrase_field)).getText().toString();
            
            if (phrase != null && phrase.length() > 0){
                if (selection.length() != 0) {
                    selection.append(" AND ");
                }
                
                // LIKE with the value wrapped in % finds the phrase anywhere in suggest_text_2.
                // Any % or _ typed by the user still acts as a LIKE wildcard.
                selection.append("suggest_text_2 LIKE ?");
                
                params.add("%" + phrase + "%");
                
                if (query.length() != 0) {
                    query.append("; ");
                }
                
                query.append(getString(R.string.search_phrase_label) + ": " + (phrase.length() > 9 ? (phrase.substring(0, 9) + "...") : phrase));
            }
        }
        
        // handle the "should not contain words" parameter
        int notWordsVisibility = getActivity().findViewById(R.id.searchnotwords_layout).getVisibility();
        if (notWordsVisibility == View.VISIBLE){
            String words = ((EditText) getActivity().findViewById(R.id.searchnotwords_field)).getText().toString();
            
            if (words != null && words.length() > 0) {
                if (selection.length() != 0) {
                    selection.append(" AND ");
                }
                
                // Excludes rows whose _id equals the rowid of an FTSmessage entry matching the
                // words, so the condition relates the two tables through that id.
                selection.append("_id NOT IN (SELECT rowid FROM FTSmessage WHERE suggest_text_2 MATCH ?)");
                
                params.add(words);
                
                if (query.length() != 0) {
                    query.append("; ");
                }
                
                query.append(getString(R.string.search_notwords_label) + ": " + (words.length() > 9 ? (words.substring(0, 9) + "...") : words));
            }
        }
        
        // handle the visionaries parameter
        int visionaryVisibility = getActivity().findViewById(R.id.visionary_layout).getVisibility();
        if (visionaryVisibility == View.VISIBLE){
            if (selection.length() != 0) {
                selection.append(" AND ");
            }
            
            selection.append("seer = ?");
            
            String visionarySelected = ((Spinner) getActivity().findViewById(R.id.visionary_field)).getSelectedItem().toString();
            // Only the text before the first space of the selected spinner entry is bound and
            // shown, so "abc def" becomes "abc". Entries are therefore expected to contain a
            // space.
            params.add(visionarySelected.substring(0, visionarySelected.indexOf(" ")));
            
            if (query.length() != 0) {
                query.append("; ");
            }
            
            query.append(getString(R.string.visionaries_label) + ": " + visionarySelected.substring(0, visionarySelected.indexOf(" ")));
        }
        
        // handle the type parameter
        int typeVisibility = getActivity().findViewById(R.id.type_layout).getVisibility();
        if (typeVisibility == View.VISIBLE){
            if (selection.length() != 0) {
                selection.append(" AND ");
            }
            
            if (query.length() != 0) {
                query.append("; ");
            }
            
            // Compares only the first character of the type column, against "1", "2" or "S".
            selection.append("SUBSTR(type, 1, 1) = ?");
            
            String typeSelected = ((Spinner) getActivity().findViewById(R.id.type_field)).getSelectedItem().toString();
            
            // The choice is found by comparing the spinner text with label resources. Any entry
            // other than the monthly and extra labels falls through to "S".
            if (typeSelected.equals(getString(R.string.monthly_messages_label))){
                params.add("1");
                query.append(getString(R.string.type_label) + ": " + getString(R.string.message_type_1));
            }
            else if(typeSelected.equals(getString(R.string.extra_messages_label))){
                params.add("2");
                query.append(getString(R.string.type_label) + ": " + getString(R.string.message_type_2));
            }
            else {
                params.add("S");
                query.append(getString(R.string.type_label) + ": " + getString(R.string.message_type_S));
            }
        }
        
        // handle the search inside the notes parameter
        int notesVisibility = getActivity().findViewById(R.id.searchnotes_layout).getVisibility();
        if (notesVisibility == View.VISIBLE){            
            String notes = ((EditText) getActivity().findViewById(R.id.searchnotes_field)).getText().toString();
            
            // add FTS-query
            if (notes != null && notes.length() > 0){
                if (selection.length() != 0) {
                    selection.append(" AND ");
                }
                
                selection.append("_id IN (SELECT rowid FROM FTSmessage WHERE note MATCH ?)");
                
                params.add(notes);
                
                if (query.length() != 0) {
                    query.append("; ");
                }
                
                query.append(getString(R.string.search_notes_label) + ": " + (notes.length() > 9 ? (notes.substring(0, 9) + "...") : notes));
            }

        }
        
        // handle the favorite parameter
        int favoritesVisibility = getActivity().findViewById(R.id.searchfavorites_layout).getVisibility();
        if (favoritesVisibility == View.VISIBLE){
            if (selection.length() != 0) {
                selection.append(" AND ");
            }
            
            CheckBox checkBox = (CheckBox) getActivity().findViewById(R.id.searchfavorites_field);
            
            selection.append("flag_favorites = ?");
            // A visible favorites panel always adds a condition: checked binds "Y", unchecked
            // binds "N", so leaving it unchecked searches for non-favorites rather than ignoring
            // the flag.
            params.add(checkBox.isChecked() ? "Y" : "N");
            
            if (query.length() != 0) {
                query.append("; ");
            }
            
            query.append(getString(R.string.favorites_label) + ": " + (checkBox.isChecked() ? "Y" : "N"));
        }
        
        // An empty selection means no panel added a condition, either because all panels are
        // hidden or because the only visible ones are empty text fields.
        if (selection.length() == 0){
            // no criteria given: display the error message on the page
            MyAppCompatActivity activity = (MyAppCompatActivity) getActivity();
            // Requires the host to be a MyAppCompatActivity; the error text shown is the same
            // description the help popup uses.
            activity.displayError(getString(R.string.advanced_search_desc));
        }
        else {
            // query is filled in, send back the parameters to the activity
            String[] values = new String[params.size()];
            // The array is sized to params, so toArray fills and returns that same array in order.
            values = params.toArray(values);
            
            // The query is sent only when a callback is bound; otherwise the built selection is
            // dropped without notice.
            if (mCallbacks != null){
                mCallbacks.onExecuteQuery(query.toString(), selection.toString(), values);
            }
        }
    }
    
    /**
     * Display popup to select new value for date from / to parameter.
     */
    public void showDatePickerDialog(View v) {
        // Opens a date picker for whichever date panel's button was pressed, passing the title
        // label, the id of the field to fill and the field's current text. Other view ids are
        // ignored.
        switch (v.getId()) {
            case R.id.datefrom_popup:
                String dateFrom = ((TextView) getActivity().findViewById(R.id.datefrom_field)).getText().toString();
                // The field id given to the picker is the id that onDatePickerDialogClick later
                // receives and writes into.
                DialogFragment dateFromFragment = DatePickerFragment.newInstance(R.string.date_from_label, R.id.datefrom_field, dateFrom);
                dateFromFragment.show(getFragmentManager(), "Date from");
                break;
            case R.id.dateto_popup:
                String dateTo = ((TextView) getActivity().findViewById(R.id.dateto_field)).getText().toString();
                DialogFragment dateToFragment = DatePickerFragment.newInstance(R.string.date_to_label, R.id.dateto_field, dateTo);
                dateToFragment.show(getFragmentManager(), "Date to");
                break;
            default:
                break;
        }
    }
    
    /**
     * Handle the new value for the date from or to parameter.
     */
    @SuppressLint("SimpleDateFormat")
    public void onDatePickerDialogClick(int id, Calendar date){
        // The date pattern comes from resources and the locale is fixed to English, so
        // locale-dependent parts such as month names do not change with the device language;
        // execQuery parses the field with this same pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.simple_format_date), Locale.ENGLISH);
        String newDate = sdf.format(date.getTime());
        
        // The id is looked up in the activity, so it must name a TextView present there, such as
        // datefrom_field or dateto_field.
        TextView textView = (TextView) getActivity().findViewById(id);
        textView.setText(newDate);
    }
}

/*
 * Shows one stored message, loaded by the id at the end of the intent's data URI, in a single
 * TextView whose content is switched by action bar tabs for text, intentions, note and details.
 * refreshView reloads the message's tags, sets the icon beside the date and redraws the details or
 * note tab after each change. Note, favourite and tag edits write through the content resolver and
 * then rebuild tabs or refresh, so the in-memory message and tag list stay in step with the stored
 * rows. Zoom buttons step the text size in pixels between fixed bounds, and that size is carried
 * across recreation in the saved state bundle.
 */
package org.bramerix.messages;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import java.util.ArrayList;

import org.bramerix.messages.database.MessageProvider;
import org.bramerix.messages.orm.MessageResolver;
import org.ixvatra.library.model.Message;
import org.ixvatra.library.model.Tag;
import org.ixvatra.library.view.TagsDialogFragment;

public class BramerixMessageActivity extends BramerixActivity implements TagsDialogFragment.TagsDialogListener, ActionBar.TabListener {

	/**
	 * Upper bound in pixels, compared against getTextSize, which reports pixels.
	 */
	private static final int MAX_TEXT_SIZE = 40;
	
	private static final int MIN_TEXT_SIZE = 14;
	
	/**
	 * Pixels added or removed per zoom click.
	 */
	private static final int UPDATE_TEXT_SIZE = 1;
	
	private Uri uri;

	private Message bramerixMessage;
	
	private ArrayList<Tag> tagsMessage;
	
	private TextView date;
	
	private TextView message;

	private ZoomControls zoomControl;
	
	/**
	 * Bundle key for the text size in pixels, written in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private final String TEXT_SIZE_VALUE = "TEXT_SIZE_VALUE";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// getTextSize is in pixels, so the restore in onCreate uses COMPLEX_UNIT_PX to avoid
		// scaling the value by display density a second time.
		float size = message.getTextSize();
		outState.putFloat(TEXT_SIZE_VALUE, size);	
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bramerix__activity_message);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		uri = getIntent().getData();

		date = (TextView) findViewById(R.id.date);

		message = (TextView) findViewById(R.id.message);
		zoomControl = (ZoomControls) findViewById(R.id.zoom_control);
		
		// Controls start hidden; touches on the message and every tab change hide them again.
		zoomControl.hide();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		try {
			// The id is the URI's last path segment; a RemoteException leaves bramerixMessage
			// null, which sends control to the placeholder branch below.
			bramerixMessage = new MessageResolver(this).getMessageViaMessageID(Long.valueOf(uri.getLastPathSegment()));
		} catch (RemoteException e) {
		}
		if (bramerixMessage != null) {
			// Tabs must exist before refreshView, which reads the selected tab; adding the first
			// tab selects it, so onTabSelected fills in the message text here.
			createTabs(bramerixMessage);
			date.setText(getSimpleMessageTitle(bramerixMessage));
			refreshView();
		} else {
			// Placeholder built from the raw id; no tabs are created and tagsMessage stays
			// unloaded in this case.
			bramerixMessage = new Message(uri.getLastPathSegment());
		}
		
		// Restored after the tabs are built, because setTextAppearance in onTabSelected resets the
		// size and would otherwise overwrite the saved one.
		if (savedInstanceState != null) {
			float size = savedInstanceState.getFloat(TEXT_SIZE_VALUE);
			message.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		zoomControl.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: at 39px a click gives 40, which is applied and disables zoom in; the
				// next click computes 41, fails the check and changes nothing. A fractional size
				// never equals 40 exactly, so the button stays enabled but the guard still stops
				// growth.
				float size = message.getTextSize() + UPDATE_TEXT_SIZE;
				if (MAX_TEXT_SIZE >= size) {
					message.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
					zoomControl.setIsZoomOutEnabled(true);
					zoomControl.setIsZoomInEnabled(size == MAX_TEXT_SIZE ? false : true);
				}
			}
		});

		zoomControl.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: at 15px a click gives 14, which is applied and disables zoom out; below
				// 14 the check fails and nothing changes.
				float size = message.getTextSize() - UPDATE_TEXT_SIZE;
				if (MIN_TEXT_SIZE <= size) {
					message.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
					zoomControl.setIsZoomInEnabled(true);
					zoomControl.setIsZoomOutEnabled(size == MIN_TEXT_SIZE ? false : true);
				}

			}
		});
		
		// Returning false leaves the touch unconsumed, so the TextView's own touch handling still
		// runs after the controls are hidden.
		message.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case android.view.MotionEvent.ACTION_DOWN:
					if (zoomControl.isShown())
						zoomControl.hide();
					break;
				}
				
				return false;
			}
		});
		
	}

	/**
	 * Rebuilds the tabs from scratch: intentions and note tabs appear only when those fields are
	 * non-null, and the tab selected before the rebuild is reselected by matching its label text.
	 */
	private void createTabs(Message message) {
		ActionBar.Tab selected = null;
		ActionBar.Tab comment = null;
		ActionBar.Tab note = null;
		// A NullPointerException here is treated as having no previous selection.
		try {
			selected = getSupportActionBar().getSelectedTab();
			getSupportActionBar().removeAllTabs();
		} catch (NullPointerException e) {
			selected = null;
		}

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ActionBar.Tab messageTab = getSupportActionBar().newTab();
		messageTab.setText(R.string.message_label);
		messageTab.setTabListener(this);
		getSupportActionBar().addTab(messageTab);

		if (message.getIntentions() != null) {
			comment = getSupportActionBar().newTab();
			comment.setText(R.string.action_intentions);
			comment.setTabListener(this);
			getSupportActionBar().addTab(comment);
		}

		if (message.getNote() != null) {
			note = getSupportActionBar().newTab();
			note.setText(R.string.note_label);
			note.setTabListener(this);
			getSupportActionBar().addTab(note);
		}
		
		ActionBar.Tab detail = getSupportActionBar().newTab();
		detail.setText(R.string.details_label);
		detail.setTabListener(this);
		getSupportActionBar().addTab(detail);

		// If the old tab no longer exists, for example the note tab after the note was cleared, no
		// branch matches and the first tab added stays selected.
		if (selected != null) {
			if (selected.getText().equals(getString(R.string.message_label))) {
				getSupportActionBar().selectTab(messageTab);
			} else if (selected.getText().equals(getString(R.string.action_intentions)) && (comment != null)) {
				getSupportActionBar().selectTab(comment);
			} else if (selected.getText().equals(getString(R.string.note_label)) && (note != null)) {
				getSupportActionBar().selectTab(note);
			} else if (selected.getText().equals(getString(R.string.details_label))) {
				getSupportActionBar().selectTab(detail);
			}
		}

	}

	/**
	 * Reloads tags from storage on every call so the icon and details reflect the latest link
	 * rows.
	 */
	private void refreshView() {
		
		if (zoomControl.isShown())
			zoomControl.hide();
		
		// The message id string is parsed as a long for the tag lookup.
		tagsMessage = new MessageResolver(this).getTagsByViaMessageID(Long.parseLong(bramerixMessage.getId()));
		setMessageIcon(tagsMessage, bramerixMessage.getFavorites());
		
		ActionBar.Tab tab = getSupportActionBar().getSelectedTab();
		
		// Only details and note depend on tag or note edits; the message and intentions tabs keep
		// their current text.
		if (tab.getText().equals(getString(R.string.details_label))) {
			
			message.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			message.setText(getMessageDetails(bramerixMessage, tagsMessage));
			
		} else if (tab.getText().equals(getString(R.string.note_label))) {
			
			message.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			message.setText(bramerixMessage.getNote());
			
		} 
	}

	/**
	 * Toggles a tag link: if the id is already in tagsMessage the link row is deleted, otherwise
	 * one is inserted. Relies on tagsMessage having been loaded by refreshView.
	 */
	private void updateTag(int idTag) {
		boolean delete = false;
				
		for (Tag messTag : tagsMessage) {
			if (messTag.getId() == idTag) {
				delete = true;
				break;
			}
		}
		
		if (delete) {
			// Matching on both ids removes only this message's link, leaving the tag and its links
			// to other messages.
			getContentResolver().delete(MessageProvider.CONTENT_URI_MESSAGE_TAG, "id_tag = ? AND id_message = ?", new String[] { idTag + "", bramerixMessage.getId() });
			displayError(getString(R.string.delete_tag_message_notification));
		} else {
			ContentValues messagesTagValue = new ContentValues();
			messagesTagValue.put("id_tag", idTag);
			messagesTagValue.put("id_message", bramerixMessage.getId());
			
			getContentResolver().insert(MessageProvider.CONTENT_URI_MESSAGE_TAG, messagesTagValue);
			displayError(getString(R.string.insert_tag_message_notification));
		}
		
		refreshView();
	}

	/**
	 * Dispatches on the dialog's title resource id; any other title is ignored.
	 */
	@Override
	protected void doPositiveClick(int title, String value) {
		switch (title) {
		case R.string.insert_note_label:
			updateNote(value);
			break;
		case R.string.insert_tag_label:
			saveTag(value);
			break;
		}
	}
	
	private void updateFavorites() {
		// Any stored value other than "Y" is treated as not favourite and becomes "Y".
		if (bramerixMessage.getFavorites().equals("Y")) {
			bramerixMessage.setFavorites("N");
			displayError(getString(R.string.del_favorite_notification));
		} else {
			bramerixMessage.setFavorites("Y");
			displayError(getString(R.string.add_favorite_notification));
		}

		ContentValues values = new ContentValues();
		values.put("flag_favorites", bramerixMessage.getFavorites());
		// Written to the message's own URI, so only this message's row is updated.
		getContentResolver().update(uri, values, null, null);
		refreshView();
	}
	
	/**
	 * Picks the date icon from two facts, favourite and has-tags; padding is cleared first so only
	 * the no-icon case keeps a left indent. Example: fav "N" with no tags, or any value other than
	 * "Y"/"N", falls to the last branch.
	 */
	private void setMessageIcon(ArrayList<Tag> tag, String fav) {
		
		boolean isTags = !(tag == null || tag.isEmpty());
		int leftPadding;
		
		date.setPadding(0, 0, 0, 0);

		if (fav.equals("Y") && !isTags) {
			date.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bramerix__favorite, 0, 0, 0);
		} else if (fav.equals("Y") && isTags) {
			date.setCompoundDrawablesWithIntrinsicBounds(R.drawable.favorites_tag, 0, 0, 0);
		} else if (fav.equals("N") && isTags) {
			date.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag, 0, 0, 0);
		} else {
			date.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			leftPadding = (int) getResources().getDimension(R.dimen.title_padding);
			date.setPadding(leftPadding, 0, 0, 0);
		}
		
	}
	
	private void saveTag(String tagInput) {

		// Blank or whitespace-only names are rejected before anything is stored.
		if (tagInput == null || tagInput.trim().length() == 0) {
			displayError(getString(R.string.insert_tag_error));
		} else {
			ContentValues tagValue = new ContentValues();
			tagValue.put("tag_name", tagInput);

			Uri uriNewTag = getContentResolver().insert(MessageProvider.CONTENT_URI_TAG, tagValue);
			// The new tag's id is the last segment of the URI returned by the insert, and is used
			// to link the tag to this message.
			String idTag = uriNewTag.getLastPathSegment();

			ContentValues messagesTagValue = new ContentValues();
			messagesTagValue.put("id_tag", idTag);
			messagesTagValue.put("id_message", bramerixMessage.getId());

			getContentResolver().insert(MessageProvider.CONTENT_URI_MESSAGE_TAG, messagesTagValue);

			displayError(getString(R.string.insert_tag_notification));
			refreshView();
		}
	}

	/**
	 * Null or blank input stores null, which clears the note; createTabs then drops the note tab
	 * because getNote returns null.
	 */
	private void updateNote(final String noteInput) {
		
		String content = null;
		if (noteInput != null && noteInput.trim().length() > 0) {
			content = noteInput;
			displayError(getString(R.string.insert_note_notification));
		} else {
			displayError(getString(R.string.delete_note_notification));
		}
			
		ContentValues values = new ContentValues();
		values.put("note", content);
		getContentResolver().update(uri, values, null, null);
		// Set before createTabs so the rebuilt tab set reflects the new note.
		bramerixMessage.setNote(content);
		
		createTabs(bramerixMessage);
		refreshView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.bramerix__message_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onTagsDialogClick(TagsDialogFragment dialog) {
		dialog.dismiss();
		// A null tag from the dialog leaves the links unchanged.
		Tag tag = dialog.getTagMessage();
		if (tag != null) {
			updateTag(tag.getId());
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		
		if (zoomControl.isShown())
			zoomControl.hide();
		
		// Both buttons are re-enabled because setTextAppearance below resets the size, so neither
		// bound may still be reached.
		zoomControl.setIsZoomInEnabled(true);
		zoomControl.setIsZoomOutEnabled(true);
		
		if (tab.getText().equals(getString(R.string.action_intentions))) {
			
			message.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			message.setText(bramerixMessage.getIntentions());
			
		} else if (tab.getText().equals(getString(R.string.note_label))) {
			
			message.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			message.setText(bramerixMessage.getNote());
			
		} else if (tab.getText().equals(getString(R.string.details_label))) {
			
			message.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			message.setText(getMessageDetails(bramerixMessage, tagsMessage));
			
		} else {
			
			message.setTextAppearance(this, android.R.style.TextAppearance_Large);
			message.setText(bramerixMessage.getText());
			
		}
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

}

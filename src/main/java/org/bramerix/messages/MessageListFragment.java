package org.bramerix.messages;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.bramerix.messages.orm.MessageAdapter;
import org.bramerix.messages.orm.MessageResolver;
import org.ixvatra.library.MessageActivity;
import org.ixvatra.library.MyAppCompatActivity;
import org.ixvatra.library.model.Constants;
import org.ixvatra.library.model.Message;
import org.ixvatra.library.model.Tag;

/**
 * The messages that match a selection, all of them when it is null. The summary describes the
 * selection to the user and is shown above the count.
 */
public class MessageListFragment extends AMessageListFragment {

	private static final String ARG_SUMMARY = "summary";
	private static final String ARG_SELECTION = "selection";
	private static final String ARG_SELECTIONARGS = "selectionArgs";

	/**
	 * Null when the host does not implement SaveTagCallbacks.
	 */
	private SaveTagCallbacks mCallbacks;

	public interface SaveTagCallbacks {
		/**
		 * Called after the tag was stored and linked to the listed messages.
		 */
		public void onSaveTag(Tag tag);
	}

	public static MessageListFragment newInstance(String summary, String selection, String[] selectionArgs) {
		MessageListFragment fragment = new MessageListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SUMMARY, summary);
		args.putString(ARG_SELECTION, selection);
		args.putStringArray(ARG_SELECTIONARGS, selectionArgs);
		fragment.setArguments(args);
		return fragment;
	}

	public String getSummary() {
		return getArguments().getString(ARG_SUMMARY);
	}

	public String getSelection() {
		return getArguments().getString(ARG_SELECTION);
	}

	public String[] getSelectionArgs() {
		return getArguments().getStringArray(ARG_SELECTIONARGS);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// MessageListActivity hosts this list too, without listening for saved tags.
		if (context instanceof SaveTagCallbacks) {
			mCallbacks = (SaveTagCallbacks) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base class needs the loaded adapter when it creates the view.
		MessageAdapter adapter = new MessageAdapter(mContext);
		adapter.updateMessageData(getSelection(), getSelectionArgs());
		messageAdapter = adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		showSummary();
		return rootView;
	}

	@Override
	public void reloadData() {
		super.reloadData();
		if (isAdded()) {
			showSummary();
		}
	}

	/**
	 * Puts the summary, when there is one, before the count the base class has just written.
	 */
	private void showSummary() {
		if (!TextUtils.isEmpty(getSummary())) {
			summaryView.setText(getSummary() + "\n" + summaryView.getText());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// MessageListActivity inflates this menu itself and handles its items first.
		if (menu.findItem(R.id.save_item) == null) {
			inflater.inflate(R.menu.message_list, menu);
			// As in MessageListActivity, only the results of an advanced search can be saved.
			CharSequence title = getActionBar().getTitle();
			if (title != null && title.equals(getString(R.string.advanced_search_label))) {
				menu.findItem(R.id.save_item).setVisible(true);
			}
		}
		// The search box of the menu filters the list while the user types.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search_item));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				updateData(newText);
				return true;
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.save_item) {
			// The name comes back through the host's doPositiveClick, which calls saveTag.
			if (messageAdapter.getCount() > 0) {
				DialogFragment newFragment = MessageActivity.PromptFragment.newInstance(R.string.insert_tag_label,
						null, Constants.INPUT_TYPE_TAG, 1, true, filter);
				newFragment.show(getFragmentManager(), "new_tag");
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the tag, or finds it when the name is taken, and links every message of the list to
	 * it. A blank name only shows an error.
	 */
	public void saveTag(String name) {
		MyAppCompatActivity activity = (MyAppCompatActivity) getActivity();
		if (name == null || name.trim().length() == 0) {
			activity.displayError(getString(R.string.insert_tag_error));
		} else {
			MessageResolver messageResolver = new MessageResolver(mContext);
			try {
				Uri uriNewTag = messageResolver.insert(name);
				// The tag id is the last segment of the returned URI.
				String idTag = uriNewTag.getLastPathSegment();

				ArrayList<Message> messages = messageAdapter.findMessageIDs();
				ContentValues[] values = new ContentValues[messages.size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = new ContentValues();
					values[i].put(Constants.KEY_ID_TAG, idTag);
					values[i].put(Constants.KEY_ID_MES, messages.get(i).getId());
				}
				messageResolver.bulkInsertMessageTagData(values);

				activity.displayError(getString(R.string.insert_tag_notification));
				if (mCallbacks != null) {
					mCallbacks.onSaveTag(new Tag(Integer.parseInt(idTag), name));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}

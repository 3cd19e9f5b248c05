package org.bramerix.messages;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.bramerix.messages.orm.MessageResolver;
import org.bramerix.messages.orm.MessageTagAdapter;

/**
 * The messages of one tag, which can be deleted from here. The host activity must implement
 * DeleteTagCallbacks.
 */
public class MessageTagListFragment extends AMessageListFragment {

	private static final String ARG_ID_TAG = "idTag";

	private DeleteTagCallbacks mCallbacks;

	public interface DeleteTagCallbacks {
		/**
		 * Called after the tag and its links to the messages were deleted.
		 */
		public void onDeleteTag(String idTag);
	}

	/**
	 * The id is the tag's database id as text, as the drawer Uri carries it.
	 */
	public static MessageTagListFragment newInstance(String idTag) {
		MessageTagListFragment fragment = new MessageTagListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ID_TAG, idTag);
		fragment.setArguments(args);
		return fragment;
	}

	public String getIdTag() {
		return getArguments().getString(ARG_ID_TAG);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mCallbacks = (DeleteTagCallbacks) context;
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement DeleteTagCallbacks.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter loads the tag's first page when it is built.
		messageAdapter = new MessageTagAdapter(mContext, getIdTag());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.message_tag_list, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_tag_item) {
			try {
				new MessageResolver(mContext).deleteTagWithTagID(getIdTag());
				mCallbacks.onDeleteTag(getIdTag());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

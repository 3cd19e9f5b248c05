package org.bramerix.messages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.bramerix.messages.view.DrawableListAdapter;
import org.ixvatra.library.model.ContextMenuItem;

/**
 * The navigation drawer: the items of the drawer menu, with one row per tag under the tag
 * section. The host activity must implement NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		/**
		 * A null item is the first selection at start, before any tap.
		 */
		public void onNavigationDrawerItemSelected(int position, ContextMenuItem item);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawableListAdapter mAdapter;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mCallbacks = (NavigationDrawerCallbacks) context;
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer,
				container, false);
		mAdapter = new DrawableListAdapter(getActivity(), R.menu.drawer_menu);
		drawerListView.setAdapter(mAdapter);
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A section only heads the rows under it.
				ContextMenuItem item = (ContextMenuItem) mAdapter.getItem(position);
				if (!item.isSection()) {
					mDrawerLayout.closeDrawer(mFragmentContainerView);
					mCallbacks.onNavigationDrawerItemSelected(position, item);
				}
			}
		});
		return drawerListView;
	}

	/**
	 * Called by the host once its content view and action bar are ready: it then receives the
	 * first selection, a null item.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mCallbacks.onNavigationDrawerItemSelected(AdapterView.INVALID_POSITION, null);
	}

	/**
	 * Also called by the host after a tag was saved or deleted: the menu and the tags are read
	 * again, and the list is redrawn.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mAdapter.updateMessageData();
	}
}

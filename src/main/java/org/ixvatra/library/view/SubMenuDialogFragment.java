package org.ixvatra.library.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListAdapter;

import org.ixvatra.library.R;
import org.ixvatra.library.model.ContextMenuItem;

/**
 * Builds a dialog listing the items of a menu resource.
 */
public class SubMenuDialogFragment extends DialogFragment {
	
	public static final String ARG_TITLE = "title";
	public static final String ARG_RESID = "resId";
		
	SubMenuDialogListener mListener; // Use this instance of the interface to deliver action events
    
	// The activity that creates an instance of this dialog fragment must
    // implement this interface in order to receive event callbacks.
	public interface SubMenuDialogListener {
	    /**
	     * Receives the id of the chosen menu item, not its list position.
	     */
	    public void onSubMenuDialogClick(int id);
	}
	
	// Instantiate a new SubMenuDialogFragment given a title as an integer and return it
	public static SubMenuDialogFragment newInstance(int title, int resId) {
		
		SubMenuDialogFragment frag = new SubMenuDialogFragment();

		// Supply title as an argument.
		Bundle args = new Bundle();
		args.putInt(ARG_TITLE, title);
		args.putInt(ARG_RESID, resId);
		// The values travel in the arguments Bundle, so they survive re-creation of the fragment.
		frag.setArguments(args);

		return frag;
	}
	
	// Override the Fragment.onAttach() method to instantiate the SubMenuDialogListener
    @Override
    public void onAttach(Activity activity) {
    	
        // Attaching to an activity that does not implement SubMenuDialogListener fails with
        // ClassCastException.
        super.onAttach(activity);
        
        // Verify that the host activity implements the callback interface.
        try {
            // Instantiate the SubMenuDialogListener so we can send events to the host (when done)
        	mListener = (SubMenuDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement SubMenuDialogListener");
        }
    }
	
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
    	// Use the Builder class for convenient dialog construction
    	int title = getArguments().getInt(ARG_TITLE);
    	// resID is a menu resource, and its items fill the list. Passing 0 to setSingleChoiceItems
    	// below shows the first item as checked when the dialog opens.
    	int resID = getArguments().getInt(ARG_RESID);

		// Retrieve contex_menu_options
		final ListAdapter adapter = getContextMenu(resID);

		// Create the AlertDialog object and return it
		return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher)
				.setTitle(title)
				.setSingleChoiceItems(adapter, 0,
							new DialogInterface.OnClickListener() {
								
								// The dialog is dismissed before the host is called. The item is
								// looked up through the same adapter that was built for this
								// dialog, so "which" indexes its items.
								@Override
								public void onClick(DialogInterface dialog, int which) {

									//Dismiss before handler
									getDialog().dismiss();
									
									// Retrieve the MenuItem clicked
									ContextMenuItem menuItem = (ContextMenuItem) adapter.getItem(which);

									// Call onSubMenuDialogClick() in the Activity that implements
									// SubMenuDialogFragment.SubMenuDialogListener
									mListener.onSubMenuDialogClick(menuItem.getId());
								}

							}
				).create();
	}

    /**
     * Retrieve overflow menu items given a resource
     * 
     * @param menuId @menu id
     * @return ListAdapter
     */
	private ListAdapter getContextMenu(int menuId) {

		// Create a ContextMenu
		SubMenuDialogAdapter menu = new SubMenuDialogAdapter(
				this.getActivity(), menuId);

		// Populate the menu
		menu.updateMessageData();

		// The adapter is filled before it is returned, so the list is complete when the dialog is
		// built.
		return menu;
	}

}

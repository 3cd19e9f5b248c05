package org.ixvatra.library.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.ixvatra.library.R;
import org.ixvatra.library.model.Tag;

/**
 * Lists tags. When one is clicked, it stores that tag and passes this fragment to the host, which
 * reads the tag through getTagMessage().
 */
public class TagsDialogFragment extends DialogFragment {
	
	public static final String ARG_TITLE = "title";
	public static final String ARG_TAGS = "tags";
	public static final String ARG_TYPE = "type";
	
	/**
	 * These values are also the drawable name prefixes that TagDialogAdapter appends 1 to 3 to.
	 */
	public static final String TYPE_SHOW = "tag_show";
	public static final String TYPE_DEL = "tag_del";
	public static final String TYPE_ADD = "tag_add";
	
	TagsDialogListener mListener; // Use this instance of the interface to deliver action events
	
	/**
	 * Null until an item is clicked.
	 */
	private Tag tagMessage;
	
	/* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
	public interface TagsDialogListener {
	    /**
	     * The fragment is passed rather than the tag. The host reads the choice with
	     * getTagMessage().
	     */
	    public void onTagsDialogClick(TagsDialogFragment dialog);
	}
	
	public Tag getTagMessage() {
		return tagMessage;
	}

	// Instantiate a new TagsDialogFragment given a title as an integer and return it
	public static TagsDialogFragment newInstance(int title, ArrayList<Tag> tags, String type) {
		
		TagsDialogFragment frag = new TagsDialogFragment();
		
		// Supply title as an argument.
		Bundle args = new Bundle();
		args.putInt(ARG_TITLE, title);
		// Tag is Parcelable, so the list travels in the arguments. The dialog shows unparcelled
		// copies of the list as it was at creation.
		args.putParcelableArrayList(ARG_TAGS, tags);
		args.putString(ARG_TYPE, type);
		frag.setArguments(args);

		return frag;
	}
	
	// Override the Fragment.onAttach() method to instantiate the TagsDialogListener
    @Override
    public void onAttach(Activity activity) {
        // Attaching to an activity that does not implement TagsDialogListener fails with
        // ClassCastException.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface.
        try {
            // Instantiate the TagsDialogListener so we can send events to the host (when done)
        	mListener = (TagsDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement TagsDialogListener");
        }
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Use the Builder class for convenient dialog construction
    	int title = getArguments().getInt(ARG_TITLE);
    	// Read back from the arguments every time the dialog is built, including after
    	// re-creation.
    	ArrayList<Tag> tags = getArguments().getParcelableArrayList(ARG_TAGS);
    	String type = getArguments().getString(ARG_TYPE);
    	final ListAdapter adapter = getTagListAdapter(tags, type);
		
		// Create the AlertDialog object and return it
		return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher)
				.setTitle(title)
				.setSingleChoiceItems(adapter, 0,
						new DialogInterface.OnClickListener() {

							// tagMessage is set before the host is called, so getTagMessage()
							// returns the clicked tag during the callback. Passing 0 to
							// setSingleChoiceItems shows the first tag as checked when the dialog
							// opens.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								//Dismiss before handler
								getDialog().dismiss();
								
								// Retrieve the Tag clicked
								tagMessage = (Tag) adapter.getItem(which);

								// Call onTagsDialogClick() in the Activity that implements
								// TagsDialogFragment.TagsDialogListener
								mListener.onTagsDialogClick(TagsDialogFragment.this);
							}

				}
				).create();
		
	}
	
	private ListAdapter getTagListAdapter(List<Tag> tags, String type) {
		// Crea l'adapter per l'elenco di tag
		TagDialogAdapter mAdapter = new TagDialogAdapter(getActivity(), tags, type);
		return mAdapter;
	}
}

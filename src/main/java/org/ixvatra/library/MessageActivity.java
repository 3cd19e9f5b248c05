/*
 * Base activity that asks the user for text in a dialog and receives the answer through
 * doPositiveClick. PromptFragment keeps its settings in its arguments bundle. onCreateDialog reads
 * them to build an AlertDialog from the prompts layout. OK casts the host activity to
 * MessageActivity and passes back the title resource id with the field's text, so the subclass can
 * tell which prompt answered. Cancel only closes the dialog.
 */
package org.ixvatra.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 *
 * Class for manage activity messages
 *
 */
public abstract class MessageActivity extends MyAppCompatActivity{
	
	public static class PromptFragment extends DialogFragment {
		/**
		 * Assigned in onCreateDialog and read later by the OK listener.
		 */
		EditText mEditText;
		
		public static PromptFragment newInstance(int title, CharSequence description,
				int inputType, int maxLines, boolean isEdit, CharSequence suggest){
			PromptFragment frag = new PromptFragment();
			Bundle args = new Bundle();
			args.putInt("title", title);
			args.putCharSequence("description", description);
			args.putInt("inputType", inputType);
			args.putInt("maxLines", maxLines);
			args.putBoolean("isEdit", isEdit);
			// A null suggestion is stored as an empty string.
			args.putString("suggest", suggest == null? "" : suggest.toString());
			frag.setArguments(args);
			return frag;
		}
		
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		    .setPositiveButton(R.string.ok,
		            new DialogInterface.OnClickListener() {
		                // Fails with a cast error if the hosting activity is not a
		                // MessageActivity.
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    ((MessageActivity)getActivity()).doPositiveClick(
		                    		getArguments().getInt("title"),
		                    		mEditText.getText().toString());
		                }
		            }
		    ).setNegativeButton(R.string.cancel,
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    dialog.cancel();
		                }
		            }
	    	);
	    	
	    	// No root is passed because builder.setView attaches the view to the dialog.
	    	View view = getActivity().getLayoutInflater().inflate(R.layout.prompts, null);
	    	boolean isEdit = getArguments().getBoolean("isEdit");
	    	mEditText = (EditText)view.findViewById(R.id.prompt_edit);
			// Without isEdit the field is hidden, and the dialog shows only the label with OK and
			// Cancel.
			if(!isEdit)
				mEditText.setVisibility(View.GONE);
			else {
				mEditText.setInputType(getArguments().getInt("inputType"));
				mEditText.setText(getArguments().getString("suggest"));
				mEditText.setMaxLines(getArguments().getInt("maxLines"));
			}
			TextView label = (TextView)view.findViewById(R.id.prompt_label);
			CharSequence description = getArguments().getCharSequence("description");
			// With no description, the label falls back to the title string resource.
			if(description == null)
				label.setText(getArguments().getInt("title"));
			else
				label.setText(description);
			builder.setView(view);
			
	    	return builder.create();
	    }

	}
	
	/**
	 * Receives the prompt's title resource id and the text in the field when OK is pressed.
	 */
	protected abstract void doPositiveClick(int title, String input);
}

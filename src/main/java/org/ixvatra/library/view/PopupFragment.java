/*
 * Shows a one-button alert whose body is either a string resource or supplied text. Each factory
 * stores the title and content in the fragment arguments together with an isText flag, and
 * onCreateDialog reads that flag back to pick the content, so the choice survives the fragment
 * being recreated.
 */
package org.ixvatra.library.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.ixvatra.library.R;

public class PopupFragment extends DialogFragment {
	
	public static final String ARG_TITLE = "title";
	public static final String ARG_RESID = "resId";
	public static final String ARG_TEXT = "text";
	public static final String ARG_ISTEXT = "isText";

	public static PopupFragment newInstance(int title, int resId) {

		PopupFragment frag = new PopupFragment();

		// Supply title as an argument.
		Bundle args = new Bundle();
		args.putInt(ARG_TITLE, title);
		args.putInt(ARG_RESID, resId);
		args.putBoolean(ARG_ISTEXT, false);
		frag.setArguments(args);

		return frag;
	}
	
	public static PopupFragment newInstance(int title, CharSequence text) {

		PopupFragment frag = new PopupFragment();

		// Supply title as an argument.
		Bundle args = new Bundle();
		args.putInt(ARG_TITLE, title);
		args.putCharSequence(ARG_TEXT, text);
		args.putBoolean(ARG_ISTEXT, true);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		int title = getArguments().getInt(ARG_TITLE);
		LayoutInflater li = LayoutInflater.from(getActivity());
		View popupView = li.inflate(R.layout.dialog_popup, null);
		TextView text = (TextView) popupView.findViewById(R.id.message_text);
		// The default true applies only when the flag is missing; both factories set it.
		if(getArguments().getBoolean(ARG_ISTEXT, true)){
			text.setText(getArguments().getCharSequence(ARG_TEXT));
		} else {
			// setText with an int treats it as a string resource id, so resId must name a string.
			text.setText(getArguments().getInt(ARG_RESID));
		}
		
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setIcon(R.mipmap.ic_launcher)
				.setTitle(title).setView(popupView)
				.setPositiveButton(R.string.amen,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {							
								// The only button just closes the dialog; nothing is reported back
								// to the host.
								getDialog().dismiss();
							}
				}).create();

		// Create the AlertDialog object and return it
		return dialog;
	}

}

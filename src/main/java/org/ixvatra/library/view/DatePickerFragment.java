package org.ixvatra.library.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.ixvatra.library.R;

/**
 * Shows a date picker. It hands the picked date, together with the resId it was created with, to
 * the host activity.
 */
public class DatePickerFragment extends DialogFragment 
	implements DatePickerDialog.OnDateSetListener {
	
	public static final String ARG_TITLE = "title";
	public static final String ARG_RESID = "resId";
	public static final String ARG_DATE = "date";
		
	DatePickerDialogListener mListener; // Use this instance of the interface to deliver action events
	
	private int resID;
	/* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks. */
	public interface DatePickerDialogListener {
	    public void onDatePickerDialogClick(int resId, Calendar c);
	}
	
	// Instantiate a new DatePickerFragment given a title as an integer and return it
	public static DialogFragment newInstance(int title, int resId, String date) {
		// The values travel in the arguments Bundle, so they are still there when the fragment is
		// re-created.
		DialogFragment frag = new DatePickerFragment();
		
		// Supply title as an argument.
		Bundle args = new Bundle();
		args.putInt(ARG_TITLE, title);
		args.putInt(ARG_RESID, resId);
		args.putString(ARG_DATE, date);
		frag.setArguments(args);
		
		return frag;
	}
	
	// Override the Fragment.onAttach() method to instantiate the DatePickerDialogListener
    @Override
    public void onAttach(Activity activity) {
        // Attaching to an activity that does not implement DatePickerDialogListener fails with
        // ClassCastException.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface.
        try {
            // Instantiate the DatePickerDialogListener so we can send events to the host (when done)
        	mListener = (DatePickerDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement DatePickerDialogListener");
        }
    }
    
    @SuppressLint("SimpleDateFormat") @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Retrieve aguments
    	int title = getArguments().getInt(ARG_TITLE);
    	String dateArgs = getArguments().getString(ARG_DATE);
    	// Kept in a field so that onDateSet can return it. It is set only here.
    	resID = getArguments().getInt(ARG_RESID);

        Calendar c = Calendar.getInstance(); 
        // The date argument must match R.string.simple_format_date. If it cannot be parsed, the
        // picker opens on today.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getActivity().getString(R.string.simple_format_date));
		try {
			c.setTime(dateFormat.parse(dateArgs));
		} catch (ParseException e) {
			c = Calendar.getInstance(); 
		}
		
		// Retrieve (retrieve calendar Obj from string)
		int year = c.get(Calendar.YEAR);
        // This stays zero-based, because DatePickerDialog takes zero-based months.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it
		DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this, year, month, day);
		datePicker.setTitle(title);
		return datePicker;
        
	}
	
	// Override onDateSet methond to implement DatePickerDialog.OnDateSetListener interface.
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
    	// The Calendar keeps the current time of day. Only year, month (zero-based) and day are
    	// replaced.
    	Calendar c = Calendar.getInstance();
    	c.set(year, month, day);
    	// Call onDatePickerDialogClick() in the Activity that implements DatePickerDialogListener
    	mListener.onDatePickerDialogClick(resID, c);
    }
            
}

package net.valvaren.lib.android.ui.dialogfragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * DatePickerFragment is a dialog fragment that represents SDK DatePickerDialog. It takes everything
 * that the parents have. They are used in the same way.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	Calendar mCalendar;
    DatePickerDialog.OnDateSetListener mListener;

    /**
     * Default constructor.
     */
    public DatePickerFragment() {
    	// Without a date, the dialog opens on the current date.
    	mCalendar = Calendar.getInstance();
    }

    /**
     * An constructor that takes a DatePickerDialog.OnDateSetListener as a param.
     * @param listener A DatePickerDialog.OnDateSetListener
     */
    public DatePickerFragment(DatePickerDialog.OnDateSetListener listener) {
    	mListener = listener;
    	mCalendar = Calendar.getInstance();
    }

    /**
     * An constructor that takes a DatePickerDialog.OnDateSetListener as a first param
     * and a date as a second param.
     * @param listener A DatePickerDialog.OnDateSetListener
     * @param date The date shown initially
     */
    public DatePickerFragment(DatePickerDialog.OnDateSetListener listener, Date date) {
    	mListener = listener;
    	mCalendar = Calendar.getInstance();
    	// A null date here would make setTime fail.
    	mCalendar.setTime(date);
    }
		
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int year = mCalendar.get(Calendar.YEAR);
        // The month is zero-based, as Calendar and DatePickerDialog both expect.
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        
        // Rebuilt by the system (e.g. after a rotation), the fragment has lost its listener; the
        // host activity, when it is one, then receives the date the dialog restores
        if (mListener == null && getActivity() instanceof DatePickerDialog.OnDateSetListener)
        	mListener = (DatePickerDialog.OnDateSetListener) getActivity();

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), mListener, year, month, day);
    }

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		// Not used; the dialog reports to mListener
	}    
}

package net.valvaren.lib.android.ui.dialogfragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * TimePickerFragment is a dialog fragment that represents SDK TimePickerDialog. It takes everything
 * that the parents have. They are used in the same way.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
	Date mTime;
	TimePickerDialog.OnTimeSetListener mListener;

    /**
     * Default constructor.
     */
    public TimePickerFragment() {
    	// Without a time, the dialog opens on the current time.
    	mTime = new Date();
    }

    /**
     * Constructor that takes a Date as a param.
     * @param time The time shown initially
     */
    public TimePickerFragment(Date time) {
    	mTime = time;
    }

    /**
     * Constructor that takes a TimePickerDialog.OnTimeSetListener as a param.
     * @param listener A TimePickerDialog.OnTimeSetListener
     */
    public TimePickerFragment(TimePickerDialog.OnTimeSetListener listener) {
    	mListener = listener;
    	mTime = new Date();
    }

    /**
     * Constructor that takes a TimePickerDialog.OnTimeSetListener as first param
     * and a Date as a second param.
     * @param listener A TimePickerDialog.OnTimeSetListener
     * @param time The time shown initially
     */
    public TimePickerFragment(TimePickerDialog.OnTimeSetListener listener, Date time) {
    	mListener = listener;
    	mTime = time;
    }
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Date is read through a Calendar in the default time zone to get the local hour and
        // minute.
        Calendar c = Calendar.getInstance();
        c.setTime(mTime);
        
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Rebuilt by the system (e.g. after a rotation), the fragment has lost its listener; the
        // host activity, when it is one, then receives the time the dialog restores
        if (mListener == null && getActivity() instanceof TimePickerDialog.OnTimeSetListener)
        	mListener = (TimePickerDialog.OnTimeSetListener) getActivity();

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), mListener, hourOfDay, minute,
				DateFormat.is24HourFormat(getActivity()));
    }

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Not used; the dialog reports to mListener
    }
}

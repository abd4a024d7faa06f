/*
 * Shows a dialog for choosing a whole number of seconds, starting from a given value. The value
 * can be typed into a text field or stepped by one or five with four buttons. The same object
 * listens to the step buttons and to the dialog's Save and Cancel buttons. Only Save reports the
 * field's current value to the OnTimeSelected listener, and Cancel closes without a callback.
 * Construct it, then call show to open it.
 */
package net.valvaren.lightcontrol.app.moods;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.EventListener;

import net.valvaren.lightcontrol.R;

public class MoodTimedSelectTimeDialog implements
        DialogInterface.OnClickListener,
        View.OnClickListener {
    /**
     * Built once in the constructor and reused by show.
     */
    final AlertDialog dialog;
    final OnTimeSelected mListener;
    EditText mEditSeconds;
    Button mButtonSecondsUp5;
    Button mButtonSecondsUp;
    Button mButtonSecondsDown5;
    Button mButtonSecondsDown;

    /**
     * Receives the chosen seconds, and only when Save is pressed.
     */
    public interface OnTimeSelected extends EventListener {
        public abstract void OnTimeSelected(int seconds);
    }

    /**
     * initialTime is shown as given, with no range check.
     */
    public MoodTimedSelectTimeDialog(Context context, OnTimeSelected listener,
            int initialTime) {
        mListener = listener;
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_mood_timed_select_time, null);
        // Initialize buttons
        mButtonSecondsUp = (Button) view.findViewById(
                R.id.dmt_select_time_s_up);
        // All four step buttons share onClick(View), which tells them apart by view id.
        mButtonSecondsUp.setOnClickListener(this);
        mButtonSecondsUp5 = (Button) view.findViewById(
                R.id.dmt_select_time_s_up_5);
        mButtonSecondsUp5.setOnClickListener(this);
        mButtonSecondsDown = (Button) view.findViewById(
                R.id.dmt_select_time_s_down);
        mButtonSecondsDown.setOnClickListener(this);
        mButtonSecondsDown5 = (Button) view.findViewById(
                R.id.dmt_select_time_s_down_5);
        mButtonSecondsDown5.setOnClickListener(this);

        // Initialize edit text
        mEditSeconds = (EditText) view.findViewById(
                R.id.dmt_select_time_seconds);
        // Boxed so toString can render it, so 30 is shown as "30".
        Integer seconds = initialTime;
        mEditSeconds.setText(seconds.toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Both dialog buttons share this listener, and onClick(DialogInterface, int) tells them
        // apart by which.
        builder.setNegativeButton(context.getText(R.string.button_cancel_text), this);

        builder.setPositiveButton(context.getText(R.string.button_save_text), this);

        dialog = builder.create();

        // Zero spacing lets the inflated layout fill the dialog body.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setTitle(context.getText(R.string.dialog_mood_timed_select_time_title));
    }

    public void show() {
        dialog.show();
    }

    /** The field's whole seconds; an empty or unreadable field counts as 0. */
    private int getSeconds() {
        try {
            return Integer.parseInt(mEditSeconds.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // The field is read when Save is pressed, so typed edits count, and unreadable text
            // reports 0.
            case DialogInterface.BUTTON_POSITIVE:
                // Get the value and set it on the callback method
                mListener.OnTimeSelected(getSeconds());
                break;

            default:
                // Other cases (negative button and list) are ignored.
        }
    }

    @Override
    public void onClick(View v) {
        Integer seconds;

        switch (v.getId()) {
            case R.id.dmt_select_time_s_up:
                seconds = getSeconds();
                // Stepping up starts from the parsed value, so an empty field goes from 0 to 1.
                // The up buttons have no upper limit.
                seconds++;
                mEditSeconds.setText(seconds.toString());
                break;

            case R.id.dmt_select_time_s_up_5:
                seconds = getSeconds();
                seconds += 5;
                mEditSeconds.setText(seconds.toString());
                break;

            case R.id.dmt_select_time_s_down:
                seconds = getSeconds();
                // Down by one stops at 0, and a negative typed value is left as it is.
                if (seconds > 0) {
                    seconds--;
                }
                mEditSeconds.setText(seconds.toString());
                break;

            case R.id.dmt_select_time_s_down_5:
                seconds = getSeconds();
                // For example, 3 becomes -2 and is then clamped to 0, and 12 becomes 7. A negative
                // typed value skips the subtraction and is also raised to 0.
                if (seconds > 0) {
                    seconds -= 5;
                }
                if (seconds < 0) {
                    seconds = 0;
                }
                mEditSeconds.setText(seconds.toString());
                break;

            default:
                break;
        }
    }
}

/*
 * Shows a single 24-hour time picker seeded with the hour and minute of a given reminder and
 * returns the chosen hour and minute through the listener; cancel reports a negative choice. Both
 * buttons then dismiss.
 */
package com.lannera.challenges.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.lannera.challenges.R;
import com.lannera.challenges.entities.Reminder;

import java.util.Calendar;

public class ReminderTimeDialogFragment extends DialogFragment {

    private ReminderTimeDialogListener listener;
    private Reminder reminder;
    private TimePicker timePicker;

    public interface ReminderTimeDialogListener {
        public void onPositiveButtonClicked(int hour, int minute);

        public void onNegativeButtonClicked();
    }

    public ReminderTimeDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Reminder and listener are held in fields, not arguments. onCreateView needs a reminder with a
     * date-time; without one it closes the dialog.
     */
    public static ReminderTimeDialogFragment newInstance(Reminder reminder, ReminderTimeDialogListener listener) {
        ReminderTimeDialogFragment fragment = new ReminderTimeDialogFragment();
        fragment.reminder = reminder;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system, on rotation say, the dialog has lost its reminder and listener,
        // so it goes without showing
        if (reminder == null) {
            // Turning off dialog mode first stops the fragment from showing its dialog window, and
            // the null view leaves nothing to display.
            setShowsDialog(false);
            dismiss();
            return null;
        }

        // Inflated without a parent, so the layout's root parameters are not applied.
        View rootView = inflater.inflate(R.layout.fragment_reminder_time_dialog, null);

        timePicker = (TimePicker) rootView.findViewById(R.id.reminderTimeTime);

        timePicker.setIs24HourView(true);

        getDialog().setTitle(R.string.time);

        final Button cancel = (Button) rootView.findViewById(R.id.reminderTimeCancel);
        final Button ok = (Button) rootView.findViewById(R.id.reminderTimeOk);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(reminder.getDateTime());
        // A reminder at 07:45 opens the picker at hour 7 and minute 45; only the time of day is
        // taken from it.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        // No setCancelable(false) here, so back press closes the dialog without either listener
        // call.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNegativeButtonClicked();
                }

                dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Only hour and minute leave this dialog; combining them with a date is up to
                    // the listener.
                    listener.onPositiveButtonClicked(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }

                dismiss();
            }
        });

        return rootView;
    }
}

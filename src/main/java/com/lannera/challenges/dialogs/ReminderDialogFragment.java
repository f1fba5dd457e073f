/*
 * Lets the user pick a reminder moment in two steps on one ViewFlipper: a date page, then a time
 * page. Next and cancel change meaning with the page shown: next advances and then finishes,
 * cancel leaves the dialog or steps back. Every date or time change rebuilds the dialog title from
 * both pickers through getCalendar, and finishing passes the picked moment, moved into the future
 * when needed, to the listener.
 */
package com.lannera.challenges.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.lannera.challenges.R;
import com.lannera.challenges.entities.Challenge;
import com.lannera.challenges.helperclasses.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReminderDialogFragment extends DialogFragment implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    /**
     * Child indexes of the flipper: the date page must be child 0 and the time page child 1 for
     * the button logic to match.
     */
    private final static int DATE = 0;
    private final static int TIME = 1;
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Set only in newInstance, so a system-recreated fragment has no listener and its buttons only
     * flip pages or close.
     */
    private ReminderDialogListener listener;

    public interface ReminderDialogListener {
        public void onPositiveButtonClicked(Date date);

        public void onNegativeButtonClicked();
    }

    public ReminderDialogFragment() {
        // Required empty public constructor
    }

    public static ReminderDialogFragment newInstance(Challenge challenge, ReminderDialogListener listener) {
        ReminderDialogFragment fragment = new ReminderDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters are not applied.
        View rootView = inflater.inflate(R.layout.fragment_reminder_dialog, null);

        final ViewFlipper flipper = (ViewFlipper) rootView.findViewById(R.id.reminderFlipper);
        datePicker = (DatePicker) rootView.findViewById(R.id.reminderDate);
        timePicker = (TimePicker) rootView.findViewById(R.id.reminderTime);

        timePicker.setIs24HourView(true);
        // Time changes call onTimeChanged, which refreshes the title; date changes reach
        // onDateChanged through init below.
        timePicker.setOnTimeChangedListener(this);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        // The date page starts on today; init also registers this fragment as the date listener.
        datePicker.init(year, month, day, this);

        final Button cancel = (Button) rootView.findViewById(R.id.reminderCancel);
        final Button next = (Button) rootView.findViewById(R.id.reminderNext);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the date page cancel ends the dialog with onNegativeButtonClicked; on the
                // time page it only returns to the date page and restores the button labels.
                if (flipper.getDisplayedChild() == DATE) {
                    if (listener != null) {
                        listener.onNegativeButtonClicked();
                    }
                    dismiss();
                } else if (flipper.getDisplayedChild() == TIME) {
                    flipper.setDisplayedChild(DATE);
                    next.setText(R.string.next);
                    cancel.setText(R.string.cancel_lower_case);
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flipper.getDisplayedChild() == DATE) {
                    // From the date page next shows the time page and relabels the buttons as done
                    // and back.
                    flipper.setDisplayedChild(TIME);
                    next.setText(R.string.done);
                    cancel.setText(R.string.back);
                } else if (flipper.getDisplayedChild() == TIME) {
                    // The picked moment, built from both pickers, is compared with the current
                    // instant to catch a choice already past.
                    Date date = new Date();
                    date.setTime(getCalendar().getTimeInMillis());
                    Date now = new Date();

                    // A chosen moment already past is moved forward. At 10:00, picking today 09:00
                    // gives tomorrow 09:00; picking an earlier day at 14:00 gives today 14:00 with
                    // the time kept, and at 09:00 tomorrow 09:00.
                    if (date.before(now)) {
                        Calendar calendarNow = Calendar.getInstance();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);

                        if (DateUtils.isToday(date)) {
                            calendar.add(Calendar.DAY_OF_YEAR, 1);
                        } else {
                            calendar.set(Calendar.DAY_OF_YEAR, calendarNow.get(Calendar.DAY_OF_YEAR));
                            calendar.set(Calendar.YEAR, calendarNow.get(Calendar.YEAR));
                            calendar.set(Calendar.MONTH, calendarNow.get(Calendar.MONTH));
                            if (calendar.getTime().before(now)) {
                                calendar.add(Calendar.DAY_OF_YEAR, 1);
                            }
                        }

                        date.setTime(calendar.getTimeInMillis());
                    }

                    // With no listener the dialog still closes and the picked date is dropped.
                    if (listener != null) {
                        listener.onPositiveButtonClicked(date);
                    }
                    dismiss();
                }
            }
        });

        // Sets the first title; the null check inside updateTitle lets this run whether or not the
        // dialog exists yet.
        updateTitle();

        return rootView;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        updateTitle();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        updateTitle();
    }

    /*
     * Update the dialog title when the date or time changes.
     */
    private void updateTitle() {
        // The pattern gives day, short month name, year and 24-hour time in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
        Calendar calendar = getCalendar();

        if (getDialog() != null) {
            getDialog().setTitle(dateFormat.format(calendar.getTime()));
        }
    }

    /**
     * Starts from now and overwrites day, month, year, hour and minute, zeroing seconds while
     * milliseconds stay from now. The Calendar resolves the set fields together on getTime, so
     * setting the day before the month does not clamp it: day 31 set while the current month has
     * 30 days is kept once the month becomes one with 31.
     */
    private Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }
}

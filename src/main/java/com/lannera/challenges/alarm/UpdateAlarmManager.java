/*
 * Draws one random moment in an early-morning window and registers two daily repeating RTC_WAKEUP
 * alarms at that same moment, one starting each check service.
 */
package com.lannera.challenges.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lannera.challenges.services.CheckChallengeService;
import com.lannera.challenges.services.CheckExerciseService;

import java.util.Calendar;
import java.util.Random;

/**
 * Schedules the two daily check services. Both fire at the same random moment between 02:00 and
 * 05:00, today or, once that moment has passed, tomorrow.
 */
public class UpdateAlarmManager {

    public static void setAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Both PendingIntents use request code 0 but stay distinct because their Intents name
        // different service classes; a later call matches the earlier ones, so setRepeating
        // replaces those alarms rather than adding more.
        Intent intentForChallengeService = new Intent(context, CheckChallengeService.class);
        PendingIntent pendingIntentForChallenges = PendingIntent.getService(context, 0, intentForChallengeService, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentForExerciseService = new Intent(context, CheckExerciseService.class);
        PendingIntent pendingIntentForExercises = PendingIntent.getService(context, 0, intentForExerciseService, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only the hour changes, so minutes and seconds stay from now: at 14:37:12 the window is
        // 02:37:12 to 05:37:12 today.
        calendar.set(Calendar.HOUR_OF_DAY, 2);
        long valueFrom = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        long valueTo = calendar.getTimeInMillis();
        long time = getRandomLongBetweenTwoValues(valueFrom, valueTo);
        // A moment already gone moves a day on, e.g. 03:10 drawn at 14:37 becomes 03:10 tomorrow.
        if (time < System.currentTimeMillis())
            time += AlarmManager.INTERVAL_DAY;

        am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntentForChallenges);
        am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntentForExercises);
    }

    private static long getRandomLongBetweenTwoValues(long start, long end) {
        Random r = new Random();
        // nextDouble lies in [0, 1), so the result is in [start, end).
        return (long) (r.nextDouble() * (end - start)) + start;
    }
}

package com.lannera.challenges.helperclasses;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lannera.challenges.ReminderNotificationReceiver;
import com.lannera.challenges.entities.Reminder;

/**
 * Sets and cancels the one alarm of each reminder. The reminder id is the request code, so every
 * reminder keeps its own PendingIntent to ReminderNotificationReceiver.
 */
public class ReminderController {

	public static void setAlarm(Reminder reminder, Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The receiver moves the reminder a day on and calls this again, so one alarm is enough.
		am.set(AlarmManager.RTC_WAKEUP, reminder.getDateTime().getTime(), getPendingIntent(reminder, context));
	}

	public static void stopAlarm(Reminder reminder, Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getPendingIntent(reminder, context));
	}

	private static PendingIntent getPendingIntent(Reminder reminder, Context context) {
		Intent intent = new Intent(context, ReminderNotificationReceiver.class);
		intent.putExtra("reminder_id", (int) reminder.getId());
		return PendingIntent.getBroadcast(context, (int) reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}

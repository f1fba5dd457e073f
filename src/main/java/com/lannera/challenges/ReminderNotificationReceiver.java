package com.lannera.challenges;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.Reminder;
import com.lannera.challenges.helperclasses.ReminderController;

import java.util.Calendar;

/**
 * Shows the reminder's notification, moves the reminder to the same time tomorrow, saves it and
 * schedules the next alarm.
 */
public class ReminderNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//Create or open db
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		
		//Get its corresponding reminder ID
		int reminderId = intent.getIntExtra("reminder_id", -1);
		
		// If an error occur, return so that the process stops
		if(reminderId == -1) return;
		
		//Retrieve the reminder
		Reminder reminder = dbHelper.getReminder(reminderId);
		
		// A missing or inactive reminder stops here, so no further alarm is scheduled and the
		// chain ends.
		if(reminder == null || !reminder.isActive()) return;
		
		showNotification(context, reminder);
		
		//Create calendar
		Calendar calendar = Calendar.getInstance();
		
		//Store the old day and change date for tomorrow
		int dayOfTheYear = calendar.get(Calendar.DAY_OF_YEAR);
		int year = calendar.get(Calendar.YEAR);
		// Keeps the reminder's time of day but moves it to today's day and year. Example:
		// stored 08:00 on day 95, fired on day 120, gives 08:00 on day 121.
		calendar.setTime(reminder.getDateTime());
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.DAY_OF_YEAR, dayOfTheYear);
		
		//Add one day to the schedule
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		
		//Set the new date for the reminder
		reminder.setDateTime(calendar.getTime());
		// Saved before rescheduling, so the stored time matches the new alarm.
		dbHelper.updateReminder(reminder);
		
		//Create a new scheduler for this service
		ReminderController.setAlarm(reminder, context);
	}

	private void showNotification(Context context, Reminder reminder){
		Intent i =  new Intent(context, MainActivity.class);
		
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// The reminder id is both the request code and the notification id. Each reminder keeps
		// its own PendingIntent and replaces only its own earlier notification.
		PendingIntent pendingIntent
		    = PendingIntent.getActivity(context, (int)reminder.getId(), i, 0);
		
		NotificationCompat.Builder mBuilde =
		        new NotificationCompat.Builder(context)
		        	.setAutoCancel(true)
			        .setSmallIcon(R.drawable.ic_launcher)
			        .setContentTitle(context.getString(R.string.app_name));
		mBuilde.setContentIntent(pendingIntent);
		mBuilde.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		
		// The title is appended directly to the localized prefix.
		mBuilde.setContentText(context.getString(R.string.time_to_do_the) + reminder.getTitle());

		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Builds the notification and issues it.
		mNotifyMgr.notify((int)reminder.getId(), mBuilde.build());
		
		
	}
}

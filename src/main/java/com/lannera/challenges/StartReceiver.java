package com.lannera.challenges;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.entities.Reminder;
import com.lannera.challenges.helperclasses.ReminderController;

import java.util.List;

/**
 * Rebuilds the alarm of every active reminder from the database. An empty list schedules nothing.
 */
public class StartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		//Create or open db
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		
		//Get all the active reminders for the user
		List<Reminder> reminders = dbHelper.getActiveReminders();
		
		//Set an alarm for each active reminder
		for(Reminder r: reminders){
			ReminderController.setAlarm(r, context);
		}
		
	}
}

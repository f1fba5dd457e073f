/*
 * Shows the saved reminders in a list and lets the user retime them, switch them on or off, and
 * delete them. onCreateView loads the reminders from DatabaseHelper into one list that the adapter
 * also holds, so any change made through that list is what the ListView redraws after
 * notifyDataSetChanged. A tap opens the time dialog, and a long press marks at most one row as
 * selected. selectedPosition decides whether onCreateOptionsMenu adds the edit and remove items.
 * Every change is written back through dbHelper and, where timing is affected, passed to
 * ReminderController to set or stop the alarm.
 */
package com.lannera.challenges.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lannera.challenges.R;
import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.dialogs.ReminderTimeDialogFragment;
import com.lannera.challenges.entities.Reminder;
import com.lannera.challenges.helperclasses.ReminderController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * This fragment displays any Reminders a user has set. If there are none,
 * then a message to that effect is shown.
 *
 */
public class RemindersFragment extends Fragment {
	
	/**
	 * Means no row is selected; list positions start at 0, so -1 never matches a real row.
	 */
	private static final int NON_SELECTED_POSITION = -1;
	private ReminderAdapter adapter;
	private List<Reminder> reminders;
	private ListView remindersList;
	private TextView remindersListEmpty;
	/**
	 * Index into reminders of the one selected row, kept in step with each Reminder's own selected
	 * flag, which the adapter reads to colour the row.
	 */
	private int selectedPosition = NON_SELECTED_POSITION;
	private DatabaseHelper dbHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.reminders, container, false);
		setHasOptionsMenu(true);
		
		dbHelper = DatabaseHelper.getInstance(getActivity());
		
		remindersList = (ListView) rootView.findViewById(R.id.remindersList);
		remindersListEmpty = (TextView) rootView.findViewById(R.id.remindersListEmpty);
		
		reminders = new ArrayList<Reminder>();
		// The loaded reminders are copied into a list owned by this fragment, from which the
		// remove handler later deletes entries.
		reminders.addAll(dbHelper.getReminders());
		
		adapter = new ReminderAdapter(getActivity(), reminders);
		remindersList.setAdapter(adapter);
		
		// The empty message shows only when nothing was loaded; the remove handler repeats this
		// check after each deletion.
		if (reminders.isEmpty()){
			remindersListEmpty.setVisibility(View.VISIBLE);
		} else {
			remindersListEmpty.setVisibility(View.GONE);
		}
		
		remindersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// The position indexes reminders directly because the adapter shows that same list
		    	// in the same order.
		    	showTimeDialog(reminders.get(position));
		    }
		});
		
		remindersList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				
				//toggle selection of the long-pressed item and update the edit and remove options
				if (selectedPosition != NON_SELECTED_POSITION){
					// Long-pressing the selected row again clears the selection, and pressing
					// another row moves it: with row 2 selected, a long press on row 5 unflags row
					// 2 and flags row 5.
					if (selectedPosition == pos){
						selectedPosition = NON_SELECTED_POSITION;
						reminders.get(pos).setSelected(false);
					} else {
						if (selectedPosition != NON_SELECTED_POSITION){
							reminders.get(selectedPosition).setSelected(false);
						}
						selectedPosition = pos;
						reminders.get(pos).setSelected(true);
					}
				} else {
					selectedPosition = pos;
					reminders.get(pos).setSelected(true);
				}
				adapter.notifyDataSetChanged();
				// Rebuilds the menu so that onCreateOptionsMenu shows or hides edit and remove for
				// the new selection.
				getActivity().supportInvalidateOptionsMenu();
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(android.view.Menu menu,
			MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Edit and remove are offered only while a row is selected, and the handlers below rely on
		// this when they index reminders with selectedPosition.
		if (selectedPosition != NON_SELECTED_POSITION){
			inflater.inflate(R.menu.remove_edit, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_edit){
			showTimeDialog(reminders.get(selectedPosition));
			// After the dialog opens, the selection is cleared the same way a back press clears
			// it.
			onBackPressed();
		} else if (item.getItemId() == R.id.menu_remove){
			// The alarm is stopped and the database row removed before the list entry is dropped,
			// since both calls need the Reminder; the selection then resets because the index no
			// longer points at it.
			ReminderController.stopAlarm(reminders.get(selectedPosition), getActivity());
			dbHelper.removeReminder(reminders.get(selectedPosition));
			reminders.remove(selectedPosition);
			adapter.notifyDataSetChanged();
			selectedPosition = NON_SELECTED_POSITION;
			
			if (reminders.isEmpty()){
				remindersListEmpty.setVisibility(View.VISIBLE);
			} else {
				remindersListEmpty.setVisibility(View.GONE);
			}
			
			getActivity().supportInvalidateOptionsMenu();
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clears the current selection, if any.
	 * @return true if the back press was handled
	 */
	public boolean onBackPressed(){
		// Returns false when nothing was selected, so the caller can tell that the back press was
		// not consumed.
		boolean handled = false;
		if (selectedPosition != NON_SELECTED_POSITION){
			reminders.get(selectedPosition).setSelected(false);
			adapter.notifyDataSetChanged();
			selectedPosition = NON_SELECTED_POSITION;
			getActivity().supportInvalidateOptionsMenu();
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Brings up a time dialog for the given reminder and saves the chosen time.
	 * @param reminder the reminder to edit
	 */
	private void showTimeDialog(final Reminder reminder){
		
		ReminderTimeDialogFragment dialog = ReminderTimeDialogFragment.newInstance(reminder, new ReminderTimeDialogFragment.ReminderTimeDialogListener(){
			
			@Override
			public void onPositiveButtonClicked(int hour, int minute) {

				// Builds today's date with the chosen hour and minute and the seconds zeroed. For
				// example, at 18:00 choosing 07:30 gives today at 07:30, which is already past, so
				// a day is added and the reminder fires tomorrow at 07:30; choosing 19:00 keeps
				// today.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, 0);
				
				//ensure that the selected time is not in the past, and set for tomorrow rather than today if necessary
				Date now = new Date();
				if (calendar.getTime().before(now)){
					calendar.add(Calendar.DAY_OF_YEAR, 1);
				}
				reminder.setDateTime(calendar.getTime());
				
				dbHelper.updateReminder(reminder);
				adapter.notifyDataSetChanged();
				
				// Only an active reminder gets its alarm rescheduled; an inactive one is saved
				// with the new time but stays off.
				if (reminder.isActive()){
					ReminderController.setAlarm(reminder, getActivity());
				}
			}

			@Override
			public void onNegativeButtonClicked() {
				
			}
			
		});
		dialog.show(getChildFragmentManager(), "");
	}

	public class ReminderAdapter extends BaseAdapter{

		/**
		 * After construction this holds the fragment's own reminders list, so getCount and getItem
		 * follow its removals.
		 */
		private List<Reminder> mItems = new ArrayList<Reminder>();
		private LayoutInflater mInflater = null;

		public ReminderAdapter(Activity activity, List<Reminder> items){
			mItems = items;
			mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Reminder getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so a row's id changes when a row above it is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a view is inflated only when none is passed in, and the
			// ViewHolder tag avoids repeating the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.reminders_list_item,null);
				holder.title = ((TextView) convertView.findViewById(R.id.textViewReminderTitle));
				holder.time = ((TextView) convertView.findViewById(R.id.textViewReminderTime));
				holder.active = ((ToggleButton) convertView.findViewById(R.id.toggleButton1));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Reminder reminder = mItems.get(position);
			
			// The background follows the Reminder's selected flag, which the long-press handler
			// sets.
			if (reminder.isSelected()){
				convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.green_list_background));
			} else {
				convertView.setBackgroundColor(getActivity().getResources().getColor(android.R.color.background_light));
			}
			
			//detach the listener of a recycled row so it does not fire for the previous reminder
			holder.active.setOnCheckedChangeListener(null);
			// The checked state is set while no listener is attached, so redrawing a row never
			// switches an alarm on or off.
			holder.active.setChecked(reminder.isActive());
			holder.title.setText(reminder.getTitle());
			holder.active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Toggling moves the stored time to today's date at the same hour and minute,
					// and to tomorrow if that moment has passed, so a reminder that is switched on
					// points at its next occurrence.
					reminder.setActive(isChecked);
					Date reminderTime = reminder.getDateTime();
					
					Calendar calendarNow = Calendar.getInstance();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(reminderTime);
					calendar.set(Calendar.YEAR, calendarNow.get(Calendar.YEAR));
					
					//set the correct day of year and month
					calendar.set(Calendar.DAY_OF_YEAR, calendarNow.get(Calendar.DAY_OF_YEAR));
					calendar.set(Calendar.MONTH, calendarNow.get(Calendar.MONTH));
					
					//ensure that the selected time is not in the past, and set for tomorrow rather than today if necessary
					Date now = new Date();
					if (calendar.getTime().before(now)){
						calendar.add(Calendar.DAY_OF_YEAR, 1);
					}
					
					// The Date obtained from the reminder is overwritten with the new time and
					// handed back through setDateTime.
					reminderTime.setTime(calendar.getTimeInMillis());
					reminder.setDateTime(reminderTime);
					
					if (reminder.isActive()){
						ReminderController.setAlarm(reminder, getActivity());
					} else {
						ReminderController.stopAlarm(reminder, getActivity());
					}
					
					dbHelper.updateReminder(reminder);
				}
			});
			
			// Shows the time in 24-hour form, for example 07:30.
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			holder.time.setText(dateFormat.format(reminder.getDateTime()));
			
			return convertView;
		}

		class ViewHolder{
			TextView title;
			TextView time;
			ToggleButton active;
		}
	}
}

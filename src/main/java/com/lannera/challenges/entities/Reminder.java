/*
 * Plain data object; ChallengeDetailsActivity builds an active one titled after the challenge with
 * the picked date, stores it through DatabaseHelper and then sets its alarm.
 */
package com.lannera.challenges.entities;

import java.util.Date;

/**
 * A daily reminder; selected marks the row picked in the reminders list.
 */
public class Reminder {

	/**
	 * A primitive long, so it reads 0 until set.
	 */
	private long id;
	private Date dateTime;
	private boolean active;
	private String title;
	private boolean selected;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

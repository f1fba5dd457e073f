package com.lannera.challenges.entities;

import java.io.Serializable;

/**
 * Progress in an active challenge: current day and the chex ids completed on it.
 */
public class ProgressChallenge implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String day;
	private String[] completed_chex_ids;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String[] getCompleted_chex_ids() {
		return completed_chex_ids;
	}

	public void setCompleted_chex_ids(String[] completed_chex_ids) {
		this.completed_chex_ids = completed_chex_ids;
	}
}

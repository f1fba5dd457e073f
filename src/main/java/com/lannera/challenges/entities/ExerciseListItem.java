/*
 * Serializable row for one exercise in a day's list. It carries the title, completion flag, timing
 * fields, day, image URL, chex_id and a rest-day flag. ChallengeFragment reads chex_id to track
 * completion, and reads is_duration to choose between the duration and repeats text.
 */
package com.lannera.challenges.entities;

import java.io.Serializable;

public class ExerciseListItem implements Serializable {

	/**
	 * The fixed version id keeps stored or bundled instances loadable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -2864424494602704533L;
	
	private int id;
	private String is_complete;
	private String title;
	private String duration;
	/**
	 * ChallengeFragment shows the duration in seconds only when this is exactly "1"; any other
	 * non-null value shows repeats. A null value makes that comparison throw.
	 */
	private String is_duration;
	private String day;
	private String repeats;
	private String imageUrl;
	private String chex_id;
	private boolean restDay;
	
	/**
	 * Leaves every field at its default: null strings, zero id and restDay false.
	 */
	public ExerciseListItem (){
		
	}

	/**
	 * Sets only the id and the day; the title, timing fields and chex_id stay null until their
	 * setters run.
	 */
	public ExerciseListItem (int id, String day){
		this.id = id;
		this.day = day;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public String getIs_complete() {
		return is_complete;
	}

	public void setIs_complete(String is_complete) {
		this.is_complete = is_complete;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public String getIs_duration() {
		return is_duration;
	}

	public void setIs_duration(String is_duration) {
		this.is_duration = is_duration;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
	public String getRepeats() {
		return repeats;
	}

	public void setRepeats(String repeats) {
		this.repeats = repeats;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getChex_id() {
		return chex_id;
	}

	public void setChex_id(String chex_id) {
		this.chex_id = chex_id;
	}

	public boolean isRestDay() {
		return restDay;
	}

	public void setRestDay(boolean restDay) {
		this.restDay = restDay;
	}


}

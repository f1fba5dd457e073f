/*
 * Plain data object; being Serializable, it travels whole as an intent extra, which is how
 * ChallengeDetailsActivity reads it under "challenge".
 */
package com.lannera.challenges.entities;

import java.io.Serializable;

/**
 * A catalogue challenge with its day-by-day exercises; category ids as strings.
 */
public class Challenge implements Serializable {

	/**
	 * A fixed id, so serialized copies stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String description;
	private String image;
	private String completed_image;
	private String[] category_ids;
	/**
	 * Each exercise carries its day; ChallengeDetailsActivity takes the highest day as the number
	 * of days, so a day with no exercise still gets its header up to that one.
	 */
	private ChallengeExercise[] exercises;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCompleted_image() {
		return completed_image;
	}

	public void setCompleted_image(String completed_image) {
		this.completed_image = completed_image;
	}

	public String[] getCategory_ids() {
		return category_ids;
	}

	public void setCategory_ids(String[] category_ids) {
		this.category_ids = category_ids;
	}

	public ChallengeExercise[] getExercises() {
		return exercises;
	}

	public void setExercises(ChallengeExercise[] exercises) {
		this.exercises = exercises;
	}
}

package com.lannera.challenges.entities;

/**
 * Exercise catalogue reply (bundled asset or server sync).
 */
public class GetExercisesResponse {

	private Exercise[] exercises;

	public Exercise[] getExercises() {
		return exercises;
	}

	public void setExercises(Exercise[] exercises) {
		this.exercises = exercises;
	}
}

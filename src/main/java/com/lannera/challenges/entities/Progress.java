/*
 * Wraps an array of ProgressChallenge entries behind a plain getter and setter, keeping the passed
 * array itself.
 */
package com.lannera.challenges.entities;

public class Progress {
	private ProgressChallenge[] challenges;

	public ProgressChallenge[] getChallenges() {
		return challenges;
	}

	public void setChallenges(ProgressChallenge[] challenges) {
		this.challenges = challenges;
	}

}

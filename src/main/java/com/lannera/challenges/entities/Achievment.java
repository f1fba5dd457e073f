/*
 * Holds an array of AchievementChallenge entries behind a plain getter and setter, keeping the
 * array reference as passed.
 */
package com.lannera.challenges.entities;

public class Achievment {
	private AchievementChallenge[] challenges;

	public AchievementChallenge[] getChallenges() {
		return challenges;
	}

	public void setChallenges(AchievementChallenge[] achievementChallenges) {
		this.challenges = achievementChallenges;
	}


}

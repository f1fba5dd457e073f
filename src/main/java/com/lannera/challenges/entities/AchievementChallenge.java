package com.lannera.challenges.entities;

/**
 * Completion counter of one challenge; achievement holds the count as text.
 */
public class AchievementChallenge {

	private String id;
	private String achievement;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAchievement() {
		return achievement;
	}

	public void setAchievement(String achievement) {
		this.achievement = achievement;
	}
}

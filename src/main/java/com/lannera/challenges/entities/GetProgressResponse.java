/*
 * Response body that pairs a status code and description with Progress and Achievment payloads.
 * Every field is a plain property with no checks, so callers must test status_code and null
 * payloads themselves.
 */
package com.lannera.challenges.entities;

public class GetProgressResponse {
	/**
	 * The status code is kept as a string, so compare it as text and not as a number.
	 */
	private String status_code;
	private Progress progress;
	private String status_description;
	private Achievment achievements;
	
	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public Progress getProgress() {
		return progress;
	}

	public void setProgress(Progress progress) {
		this.progress = progress;
	}

	public String getStatus_description() {
		return status_description;
	}

	public void setStatus_description(String status_description) {
		this.status_description = status_description;
	}

	public Achievment getAchievements() {
		return achievements;
	}

	public void setAchievements(Achievment achievements) {
		this.achievements = achievements;
	}
}

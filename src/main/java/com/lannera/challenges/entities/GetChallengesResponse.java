package com.lannera.challenges.entities;

/**
 * Challenge catalogue reply (bundled asset or server sync).
 */
public class GetChallengesResponse {

	private Challenge[] challenges;

	public Challenge[] getChallenges() {
		return challenges;
	}

	public void setChallenges(Challenge[] challenges) {
		this.challenges = challenges;
	}
}

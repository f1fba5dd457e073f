package com.lannera.challenges.entities;

/**
 * One numbered tip of an exercise.
 */
public class Tip {

	private String tipNo;
	private String text;

	public String getTipNo() {
		return tipNo;
	}

	public String getText() {
		return text;
	}
}

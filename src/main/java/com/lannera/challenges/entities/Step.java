/*
 * Immutable; the constructor takes the text before the step number, the opposite of the field
 * order.
 */
package com.lannera.challenges.entities;

/**
 * One numbered step of an exercise.
 */
public class Step {

	private String stepNo;
	private String text;

	public Step(String text, String stepNo) {
		this.text = text;
		this.stepNo = stepNo;
	}

	public String getStepNo() {
		return stepNo;
	}

	public String getText() {
		return text;
	}
}

// Plain stand-in for Google Play in-app billing: the outcome of a billing call.
package com.lannera.challenges.util;

public class IabResult {
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;

	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}

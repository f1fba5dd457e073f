// Stand-in for the Facebook SDK's Session (sign-in service, not rebuilt): open after SimpleFacebook's login.
package com.facebook;

public class Session {

	private boolean opened;

	public Session(boolean opened) {
		this.opened = opened;
	}

	public boolean isOpened() {
		return opened;
	}

	public void closeAndClearTokenInformation() {
		opened = false;
	}
}

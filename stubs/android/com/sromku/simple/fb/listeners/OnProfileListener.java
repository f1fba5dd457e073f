// Stand-in for SimpleFacebook's OnProfileListener (Facebook sign-in, not rebuilt).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener {
	void onComplete(Profile profile);

	void onException(Throwable throwable);

	void onFail(String reason);
}

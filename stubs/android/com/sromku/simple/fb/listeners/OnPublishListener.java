// Stand-in for SimpleFacebook's publish callback (Facebook sharing, not rebuilt).
package com.sromku.simple.fb.listeners;

public interface OnPublishListener {
	void onComplete(String postId);
}

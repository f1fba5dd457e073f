// Stand-in for SimpleFacebook's PictureAttributes (Facebook sign-in, not rebuilt).
package com.sromku.simple.fb.utils;

public class PictureAttributes {

	public enum PictureType {
		NORMAL
	}

	public void setType(PictureType type) {
	}
}

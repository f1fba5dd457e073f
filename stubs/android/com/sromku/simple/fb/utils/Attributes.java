// Stand-in for SimpleFacebook's Attributes (Facebook sign-in, not rebuilt).
package com.sromku.simple.fb.utils;

public class Attributes {

	public static PictureAttributes createPictureAttributes() {
		return new PictureAttributes();
	}
}

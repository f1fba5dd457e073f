// Stand-in for SimpleFacebook's Profile (Facebook sign-in, not rebuilt).
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.PictureAttributes;

public class Profile {

	private String picture;

	public Profile(String picture) {
		this.picture = picture;
	}

	public String getPicture() {
		return picture;
	}

	public static class Properties {

		public static class Builder {

			/**
			 * Ignores both arguments, while SimpleFacebook's builder records each requested
			 * property.
			 */
			public Builder add(String property, PictureAttributes attributes) {
				return this;
			}

			public Properties build() {
				return new Properties();
			}
		}
	}
}

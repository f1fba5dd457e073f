package com.lannera.challenges.util;

/**
 * Maps an image URL to its copy bundled under assets/images, for loading while offline.
 */
public class CachedImageUtils {

	private static final String ASSET_IMAGES = "file:///android_asset/images/";

	/*
	 * getAssetString(String url)
	 * The bundled copy of the image: the last path segment of the url under assets/images
	 */
	public static String getAssetString(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		return ASSET_IMAGES + name;
	}
}

package com.lannera.challenges.helperclasses;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads JSON text bundled under assets/.
 */
public class JsonUtils {

	/**
	 * Returns the whole asset as UTF-8 text, or null when it cannot be read.
	 */
	public static String loadJSONFromAsset(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			byte[] buffer = new byte[is.available()];
			int read = 0;
			while (read < buffer.length) {
				int n = is.read(buffer, read, buffer.length - read);
				if (n < 0) break;
				read += n;
			}
			is.close();
			return new String(buffer, 0, read, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}

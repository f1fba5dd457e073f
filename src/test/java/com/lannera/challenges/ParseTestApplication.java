package com.lannera.challenges;

import java.lang.reflect.Method;

/**
 * The tests' application (robolectric.properties). Robolectric makes a new application for every
 * test in one JVM, but Parse.initialize may run once per process: Parse's plugins are reset first.
 */
public class ParseTestApplication extends AppApplication {
	@Override
	public void onCreate() {
		try {
			Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
			reset.setAccessible(true);
			reset.invoke(null);
			Class<?> core = Class.forName("com.parse.ParseCorePlugins");
			Method instance = core.getDeclaredMethod("getInstance");
			Method coreReset = core.getDeclaredMethod("reset");
			instance.setAccessible(true);
			coreReset.setAccessible(true);
			coreReset.invoke(instance.invoke(null));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		super.onCreate();
	}
}

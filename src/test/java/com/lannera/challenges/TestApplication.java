package com.lannera.challenges;

import android.support.v4.content.LocalBroadcastManager;

import com.lannera.challenges.database.DatabaseHelper;
import com.lannera.challenges.database.DatabaseUpgradeHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The tests' application (robolectric.properties). Robolectric makes a new application for every
 * test in one JVM, but singletons outlive it: Parse (whose initialize may run once per process),
 * the database helpers and the LocalBroadcastManager, with earlier tests' receivers, are reset first.
 */
public class TestApplication extends AppApplication {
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
			for (Class<?> c : new Class<?>[] {DatabaseHelper.class, DatabaseUpgradeHelper.class,
					LocalBroadcastManager.class}) {
				Field singleton = c.getDeclaredField("mInstance");
				singleton.setAccessible(true);
				singleton.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		super.onCreate();
	}
}

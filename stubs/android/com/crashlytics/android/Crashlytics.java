// Stand-in for the Crashlytics crash-reporting kit (no registry serves it): a kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

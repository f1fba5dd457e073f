// Stand-in for Fabric (no registry serves it): starts no kit and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Kit... kits) {
	}
}

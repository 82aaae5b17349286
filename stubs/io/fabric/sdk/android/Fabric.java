/*
 * Stand-in for Fabric's entry point: Fabric.with sets up the kits the app hands it. The stand-in
 * kits need no set-up.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static Fabric with(Context context, Kit... kits) {
		return new Fabric();
	}
}

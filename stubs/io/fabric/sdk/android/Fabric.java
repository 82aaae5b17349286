/*
 * Stand-in for Fabric's entry point: Fabric.with sets up the kits the app hands it. The stand-in
 * kits need no set-up, so it only keeps them.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

	private static Fabric singleton;

	private final List<Kit> kits;

	private Fabric(Kit[] kits) {
		this.kits = Arrays.asList(kits);
	}

	public static synchronized Fabric with(Context context, Kit... kits) {
		singleton = new Fabric(kits);
		return singleton;
	}
}

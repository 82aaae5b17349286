/*
 * Stand-in for the Facebook SDK's CallbackManager. In the SDK, login results come back through
 * the activity result and this object hands them to the registered callbacks. The stand-in's
 * login opens no activity and reports to the callback itself (see LoginManager), so no activity
 * result belongs to it.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}

/*
 * Stand-in for the Facebook SDK's callback manager (a sign-in service, not served as a jar).
 * The stand-in LoginButton reports to its callback directly, so no activity result is consumed here.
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

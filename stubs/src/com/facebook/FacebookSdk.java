/*
 * Stand-in for the Facebook SDK (a sign-in service, not served as a jar): initialisation is accepted.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	public static void sdkInitialize(Context context) {
	}
}

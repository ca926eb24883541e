/* Stand-in for Google Play services analytics (not served by any registry): screen views are accepted and dropped. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}
}

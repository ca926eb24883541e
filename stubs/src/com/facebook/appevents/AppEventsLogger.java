/*
 * Stand-in for the Facebook SDK's app events (not served as a jar): events are accepted and dropped.
 */
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
	}
}

/*
 * Robolectric tests of push messaging. The first test runs the two started services in order
 * (token first, then registration at the push server) and waits until the backend stores the
 * token. The second test delivers a message to GcmMessageHandler and checks which screen the
 * notification opens. That screen depends on the shared static New_Landing_Page.currentStore.
 */
package com.velterel.awfar.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.velterel.awfar.AppDriver;
import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.MainActivity;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.RegisterPsuhServerNotifucation;
import com.velterel.awfar.SplashActivity;

import arg.awfar.model.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** Runs the service the app started last, as Android would. */
	private static void runStartedService(Class<? extends android.app.Service> expected) {
		// The next service the app started is taken from Robolectric's queue; the assertion fails
		// if the app started a different one first.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the service is built and started
		// here with the same intent.
		Robolectric.buildService(expected, intent).create().startCommand(0, 1);
	}

	/**
	 * Scans the backend's push_subscriptions for the token and returns the user it is stored
	 * under, or null if it is not there yet.
	 */
	private static String subscriber(String token) {
		for (JsonElement subscription : Backend.state().data.getAsJsonArray("push_subscriptions"))
			if (subscription.getAsJsonObject().get("token").getAsString().equals(token))
				return subscription.getAsJsonObject().get("user").getAsString();
		return null;
	}

	@Test
	public void theAppsTokenIsSubscribedAtThePushServiceUnderTheCustomer() {
		AppDriver.startApp();
		runStartedService(RegistrationIntentService.class);
		AppDriver.idleUntil("a token", () -> !AwfarApp.pushNotificationToken.isEmpty());
		// Registration at the push server runs only after the token has been set, since it sends
		// AwfarApp.pushNotificationToken.
		runStartedService(RegisterPsuhServerNotifucation.class);
		String token = AwfarApp.pushNotificationToken;
		AppDriver.idleUntil("the subscription", () -> subscriber(token) != null);
		assertEquals("0", subscriber(token));
	}

	private static Notification deliver(String message) {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), GcmMessageHandler.class);
		push.putExtra("from", "sender");
		push.putExtra("message", message);
		Robolectric.buildService(GcmMessageHandler.class, push).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the handler's fixed id, so it is the one this delivery
		// just posted.
		return shadowOf(manager).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID);
	}

	private static String opens(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void aMessageIsNotifiedAndOpensTheStoreWhenOneIsChosen() {
		// With no store chosen, the notification leads to the splash screen; with one chosen, it
		// leads to MainActivity.
		New_Landing_Page.currentStore = null;
		Notification notification = deliver("Your order is on its way");
		assertEquals("Your order is on its way", shadowOf(notification).getContentText());
		assertEquals(SplashActivity.class.getName(), opens(notification));

		New_Landing_Page.currentStore = new Store();
		assertEquals(MainActivity.class.getName(), opens(deliver("Offers today")));
		// currentStore is static and outlives this test, so it is reset to null.
		New_Landing_Page.currentStore = null;
	}
}

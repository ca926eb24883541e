/*
 * Tests for start-up through SplashActivity and the landing page. They cover the offers page,
 * refreshing or signing out a saved customer, and splash behaviour without a server or network.
 * They also cover retries, turning or leaving the splash mid-download, the update prompt, the
 * language switch and the guest sign-in prompt. offline points the app's shared HTTP client at a
 * proxy on port 1 of the backend host and can also clear the active network; online removes that
 * proxy again. Tests edit the stub backend's JSON through config() and Backend.state() and put it
 * back in finally blocks.
 */
package com.velterel.awfar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velterel.awfar.Landing_pages.Offers_Page;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.params.ConnRouteParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import stubs.backend.Backend;

/** Start-up (J1), the update prompt (J2), the language switch (J3) and the first-run sign-in prompt (J4). */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	static AwfarApp app() {
		return (AwfarApp) RuntimeEnvironment.getApplication();
	}

	/** Connections fail as on a device without network; the system still reports a network or reports none. */
	public static void offline(boolean networkReported) {
		// Every request now goes through this proxy, so the backend cannot be reached while the
		// system may still report a network.
		ConnRouteParams.setDefaultProxy(AwfarApp.client.getParams(), new HttpHost(System.getProperty("backend.address"), 1));
		if (!networkReported)
			shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The server can be reached again. */
	public static void online() {
		// Removing the proxy parameter lets requests go straight to the backend again.
		AwfarApp.client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
	}

	static Intent nextStarted() {
		// Robolectric removes the intent it returns, so each call yields the next start, or null
		// when none is left.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The splash screen as the launcher starts it (its animation runs frame by frame). */
	static SplashActivity splash() {
		return splashController().get();
	}

	static ActivityController<SplashActivity> splashController() {
		Backend.start();
		// With the Choreographer paused, the splash animation only moves when the looper is idled,
		// not on its own.
		ShadowChoreographer.setPaused(true);
		// setup runs create, start and resume, so the splash's downloads begin here.
		return Robolectric.buildActivity(SplashActivity.class).setup();
	}

	/** Presses a dialog button; its listener runs from the main looper. */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The click's listener is posted, so the looper runs 100 ms to let it act before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static JsonObject config() {
		Backend.start();
		return Backend.state().data.getAsJsonObject("config");
	}

	@Test
	public void offerOfTheDayAddsTheOffersPage() {
		// With the backend's offer present, page 1 of the landing pager is the offers page.
		assertTrue(AppDriver.startApp().pageAdapter.getItem(1) instanceof Offers_Page);
		JsonElement offer = Backend.state().data.remove("offer");
		try {
			New_Landing_Page landing = AppDriver.startApp();
			// Without the offer the pager keeps 2 pages and none of them is the offers page.
			assertEquals(2, landing.pageAdapter.getCount());
			assertFalse(landing.pageAdapter.getItem(1) instanceof Offers_Page);
		} finally {
			Backend.state().data.add("offer", offer);
		}
	}

	@Test
	public void savedCustomerIsRefreshedAndARefusedOneSignedOut() {
		// A stored customer id and api key make the app start as that signed-in customer.
		app().editSharePrefrences.putInt("currentUserId", 1).putString("currentUserApiKey", "seed-api-key-sara").commit();
		New_Landing_Page landing = AppDriver.startApp();
		// The customer is fetched again from the backend, so the phone number comes from the
		// server.
		assertEquals("01001234567", New_Landing_Page.currentCustomer.getTelephone());
		assertTrue(landing.findViewById(R.id.landing_track_orders).getVisibility() == View.VISIBLE);
		assertNull("no sign-in prompt", nextStarted());

		app().editSharePrefrences.putString("currentUserApiKey", "stale-key").commit();
		landing = AppDriver.startApp();
		// A key the backend refuses is cleared: the id becomes 0, the key empty, order tracking is
		// hidden and the sign-in prompt opens.
		assertEquals(0, app().sharedPreferences.getInt("currentUserId", -1));
		assertEquals("", app().sharedPreferences.getString("currentUserApiKey", null));
		assertEquals(View.GONE, landing.findViewById(R.id.landing_track_orders).getVisibility());
		AppDriver.next(RegisterLoginActivity.class);
	}

	@Test
	public void failedDownloadsShowServerErrorThenNoNetworkBackground() {
		// The network is reported but the server is unreachable, so the splash shows its server
		// error text.
		offline(true);
		SplashActivity splash = splash();
		View error = splash.findViewById(R.id.serverConnectionError);
		AppDriver.idleUntil("the server error text", () -> error.getVisibility() == View.VISIBLE);

		offline(false);
		AppDriver.idleUntil("the no-network background", () -> splash.layout.getBackground() != null
				&& shadowOf(splash.layout.getBackground()).getCreatedFromResId() == R.drawable.no_network);
		// Once the network is gone, resuming the splash finishes it and starts a new splash.
		splash.onResume();
		assertTrue(splash.isFinishing());
		assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void refusedStoreAnswerIsRetriedWithTheServerErrorShown() {
		JsonElement sorts = config().remove("product_sort_criterias"); // the server answers {"result":false}
		SplashActivity refused;
		try {
			refused = splash();
			View error = refused.findViewById(R.id.serverConnectionError);
			AppDriver.idleUntil("the server error text", () -> error.getVisibility() == View.VISIBLE);
		} finally {
			// The config is put back before the landing page is awaited, so the splash's retry
			// succeeds and it moves on.
			config().add("product_sort_criterias", sorts);
		}
		AppDriver.next(New_Landing_Page.class);
		assertTrue(refused.isFinishing());
	}

	@Test
	public void offerWithoutNetworkIsNotFetchedAgainAndAgain() {
		offline(false);
		SplashActivity splash = splash();
		AppDriver.idleUntil("the no-network background", () -> splash.layout.getBackground() != null
				&& shadowOf(splash.layout.getBackground()).getCreatedFromResId() == R.drawable.no_network);
		waitAMoment();
		// Within a second without any network the offer is requested once, not again on each timer
		// tick.
		assertEquals(1, ShadowLog.getLogsForTag("splash").stream().filter(l -> l.msg.startsWith("GetProductOffer: ")).count());
	}

	@Test
	public void unreachableOfferIsTriedThreeTimesThenLeftOut() {
		offline(true);
		SplashActivity splash = splash();
		// isCompleteOfferDownload turns true even though every attempt failed.
		AppDriver.idleUntil("the offer given up", () -> splash.isCompleteOfferDownload);
		waitAMoment();
		assertEquals(3, ShadowLog.getLogsForTag("splash").stream().filter(l -> l.msg.startsWith("GetProductOffer: ")).count());
		assertEquals(View.VISIBLE, splash.serverConnectionError.getVisibility());
		online();
		// After three tries the offer is left out, so once online the landing page has 2 pages and
		// no offers page.
		assertEquals(2, AppDriver.next(New_Landing_Page.class).pageAdapter.getCount());
	}

	/** Lets the splash's timer (every 600 ms) and downloads go on for a second. */
	static void waitAMoment() {
		// Wall-clock time rather than looper time, so the wait lasts a real second.
		long since = System.currentTimeMillis();
		AppDriver.idleUntil("a second", () -> System.currentTimeMillis() > since + 1000);
	}

	@Test
	public void splashTurnedBeforeItsDownloadsEndStillGoesOn() {
		Bundle state = new Bundle(); // Android recreates it from its saved state
		// Saving state and then destroying the splash is what a rotation does to it.
		splashController().saveInstanceState(state).pause().stop().destroy();
		SplashActivity turned = Robolectric.buildActivity(SplashActivity.class).setup(state).get();
		AppDriver.next(New_Landing_Page.class);
		// The recreated splash still reaches the landing page and finishes.
		assertTrue(turned.isFinishing());
	}

	@Test
	public void splashLeftBeforeItsDownloadsEndOpensNothing() {
		ActivityController<SplashActivity> controller = splashController();
		SplashActivity left = controller.get();
		left.finish();
		controller.pause().stop().destroy();
		// The downloads of a finished, destroyed splash still run to their end.
		AppDriver.idleUntil("its downloads", () -> left.isCompleteStoreDownload && left.isCompleteOfferDownload);
		waitAMoment();
		// Once they end, nothing is started.
		assertNull(nextStarted());
	}

	/**
	 * The last splash from updatePrompt, kept so the forced-update test can check that it
	 * finishes.
	 */
	private SplashActivity splash;

	private AlertDialog updatePrompt(boolean force) {
		JsonObject android = config().getAsJsonObject("version").getAsJsonObject("android");
		// A backend version code of 2 makes the splash offer an update; code 1 and no force are
		// put back in finally.
		android.addProperty("code", 2);
		android.addProperty("force_update", force);
		// The dialog from before is kept so the wait can tell by identity when a new prompt
		// appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		try {
			splash = splash();
			AppDriver.idleUntil("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		} finally {
			android.addProperty("code", 1);
			android.addProperty("force_update", false);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update is available, Do you want to update", shadowOf(dialog).getMessage().toString());
		// A forced update cannot be cancelled, and an optional one can.
		assertEquals(!force, shadowOf(dialog).isCancelable());
		return dialog;
	}

	@Test
	public void updatePromptOpensTheStoreOrGoesOn() {
		click(updatePrompt(false), AlertDialog.BUTTON_POSITIVE);
		// Updating opens the app's market page.
		assertEquals("market://details?id=com.velterel.awfar", nextStarted().getDataString());

		click(updatePrompt(false), AlertDialog.BUTTON_NEGATIVE);
		// Declining an optional update goes on to the landing page.
		assertEquals(New_Landing_Page.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void forcedUpdateCancelClosesTheApp() {
		click(updatePrompt(true), AlertDialog.BUTTON_NEGATIVE);
		// Cancelling a forced update starts nothing and finishes the splash.
		assertNull(nextStarted());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void languageSwitchRestartsTheLandingPageInTheOtherLanguage() {
		New_Landing_Page landing = AppDriver.startApp();
		assertEquals("من نحن", ((TextView) landing.findViewById(R.id.landing_about_us_text)).getText().toString());
		// Earlier starts are cleared so only the starts after the switch are seen.
		shadowOf(app()).clearNextStartedActivities();
		landing.findViewById(R.id.loginLanguage).performClick();
		assertTrue(landing.isFinishing());
		landing = AppDriver.next(New_Landing_Page.class);
		// The chosen language is stored in preferences, and the new landing page shows English
		// texts.
		assertEquals("en", app().sharedPreferences.getString("lang", null));
		assertEquals("About us", ((TextView) landing.findViewById(R.id.landing_about_us_text)).getText().toString());
		assertEquals("عربى", ((TextView) landing.findViewById(R.id.loginLanguage)).getText().toString());
		// The restarted landing page does not offer sign-in a second time.
		assertNull("no second sign-in prompt", nextStarted());

		landing.findViewById(R.id.loginLanguage).performClick();
		landing = AppDriver.next(New_Landing_Page.class);
		// Switching again stores Arabic and labels the button English.
		assertEquals("ar", app().sharedPreferences.getString("lang", null));
		assertEquals("English", ((TextView) landing.findViewById(R.id.loginLanguage)).getText().toString());
	}

	@Test
	public void guestIsOfferedSignInAndMaySkipIt() {
		New_Landing_Page landing = AppDriver.startApp();
		RegisterLoginActivity prompt = AppDriver.next(RegisterLoginActivity.class);
		assertEquals(View.VISIBLE, prompt.findViewById(R.id.skipLogin).getVisibility());
		prompt.findViewById(R.id.skipLogin).performClick();
		assertTrue(prompt.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(prompt).getResultCode());
		// The prompt's result is handed to the landing page by hand; the landing page stays open
		// and starts nothing more.
		shadowOf(landing).receiveResult(prompt.getIntent(), Activity.RESULT_CANCELED, null);
		assertFalse(landing.isFinishing());
		assertNull(nextStarted());
	}
}

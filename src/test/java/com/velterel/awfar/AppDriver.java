package com.velterel.awfar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/** Runs the app under Robolectric the way Android does, against the backend replacement (stubs/backend). */
public final class AppDriver {

	private AppDriver() {
	}

	/**
	 * Runs the main looper a frame (16 ms of the app's clock) at a time, letting AsyncTasks and timers on real threads
	 * go on, until the condition holds (30 s at most). Frames wait for the clock, since the splash animates for ever.
	 */
	public static void idleUntil(String what, BooleanSupplier condition) {
		ShadowChoreographer.setPaused(true);
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the next activity the app asked for once it is of the expected class, as Android would. */
	public static <T extends Activity> T next(Class<T> expected) {
		final Intent[] started = new Intent[1];
		idleUntil(expected.getSimpleName(), () -> {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null
					&& intent.getComponent().getClassName().equals(expected.getName()))
				started[0] = intent;
			return started[0] != null;
		});
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** The device turns: Android saves the activity's state, destroys it and starts a new instance from that state. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T turn(T activity) {
		Bundle state = new Bundle();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnSaveInstanceState(activity, state);
		instrumentation.callActivityOnStop(activity);
		instrumentation.callActivityOnDestroy(activity);
		return Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state).get();
	}

	private static final List<Runnable> held = new ArrayList<>();

	/** From now on the background work of AsyncTasks waits, as on a slow network, until release(). */
	public static void hold() {
		held.clear();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
	}

	/** Runs the held background work here, and AsyncTasks run as usual again; their results come with the next idle. */
	public static void release() {
		ShadowPausedAsyncTask.reset();
		held.forEach(Runnable::run);
		held.clear();
	}

	/** Starts the backend replacement and the app from its launcher activity, up to the landing page. */
	public static New_Landing_Page startApp() {
		Backend.start();
		ShadowChoreographer.setPaused(true);
		Robolectric.buildActivity(SplashActivity.class).setup();
		return next(New_Landing_Page.class);
	}

	/** A customer signed in earlier, as the app keeps it (its prefs), and the language chosen ("en"/"ar"); before startApp(). */
	public static void signIn(int customerId, String apiKey, String lang) {
		RuntimeEnvironment.getApplication().getSharedPreferences(AwfarApp.USER_FILE_NAME, 0).edit().putInt("currentUserId", customerId)
				.putString("currentUserApiKey", apiKey).putString("lang", lang).commit();
	}

	/** A new customer registered at the backend replacement (the app's own register call): its record there. */
	public static com.google.gson.JsonObject newCustomer() {
		Backend.start();
		String email = "customer" + System.nanoTime() + "@example.com";
		arg.awfar.dataFetch.CustomerFetch.register("https://android.shop.example/register", "Nadia", "Kamal", "01000000000", email, "secret1", 1);
		for (com.google.gson.JsonElement c : Backend.state().data.getAsJsonArray("customers"))
			if (c.getAsJsonObject().get("email").getAsString().equals(email))
				return c.getAsJsonObject();
		throw new AssertionError("not registered: " + email);
	}

	/** The texts on screen below the view, a line each. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView && view.isShown())
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	/** How many views with this id are on screen. */
	public static int shown(View view, int id) {
		int count = view.getId() == id && view.isShown() ? 1 : 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				count += shown(((ViewGroup) view).getChildAt(i), id);
		return count;
	}
}

/*
 * Robolectric tests build SurveyActivity directly against the stub backend, find its rating bars
 * and comment fields by id anywhere in the view tree, rate with single synthetic touches, and
 * check what the backend's surveys array holds after the rate button. The first test checks that
 * an incomplete survey is refused and a full one sent; the second, that touches past either edge
 * of a bar clamp to the end ratings.
 */
package com.velterel.awfar.Survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velterel.awfar.AppDriver;
import com.velterel.awfar.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** The order survey (J41) on its sample survey; nothing in the app starts it, so it is started as Android would. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

	/**
	 * Depth-first from the given view, the view itself included, so found keeps tree order and
	 * bars.get(0) is the first question; a plain view just adds itself or nothing.
	 */
	static void views(View view, int id, List<View> found) {
		if (view.getId() == id)
			found.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			views(((ViewGroup) view).getChildAt(i), id, found);
	}

	/** A touch at this fraction of the bar's width, as a finger gives it. */
	static void touch(RatingBar bar, float at) {
		// A single ACTION_DOWN, with no move or up, at x equal to width times the fraction and y
		// 5; on these five-star bars 0.7 rates 4.
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * at, 5, 0));
	}

	@Test
	public void sendsTheAnswersOnlyOnceEveryQuestionIsRated() {
		Backend.start();
		JsonArray surveys = Backend.state().data.getAsJsonArray("surveys");
		int before = surveys.size();
		SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
		View root = survey.getWindow().getDecorView();
		List<View> bars = new ArrayList<>(), comments = new ArrayList<>();
		views(root, R.id.rate, bars);
		views(root, R.id.question_answer, comments);
		// The bars must have a width first, since touch scales by it; at width 0 every touch lands
		// at x 0.
		AppDriver.idleUntil("the survey laid out", () -> bars.get(0).getWidth() > 0);
		assertEquals("26852", survey.order_num.getText().toString());
		assertEquals("لولو هايبرماركت", survey.store_name.getText().toString());
		assertEquals(2, bars.size());
		assertEquals(1, comments.size());

		touch((RatingBar) bars.get(0), 0.7f);
		assertEquals(4, ((RatingBar) bars.get(0)).getRating(), 0);
		survey.rate_button.performClick();
		assertEquals("قم بتقييم جميع الاسئلة", ShadowToast.getTextOfLatestToast());
		// The refused survey adds nothing to the backend.
		assertEquals(before, surveys.size());

		touch((RatingBar) bars.get(1), 0.1f);
		((EditText) comments.get(0)).setText("  Fresh, and on time ");
		survey.rate_button.performClick();
		AppDriver.idleUntil("the survey sent", survey::isFinishing);
		assertEquals("تم التقييم بنجاح", ShadowToast.getTextOfLatestToast());
		JsonObject stored = surveys.get(surveys.size() - 1).getAsJsonObject();
		// Ratings and comments are sent as separate JSON objects keyed by number.
		assertEquals("{\"1\":4,\"2\":1}", stored.get("rates").toString());
		assertEquals("{\"3\":\"Fresh, and on time\"}", stored.get("comments").toString());
		assertTrue(stored.get("order_id").getAsString().equals("26852") && stored.get("customer_id").getAsString().equals("2"));
	}

	@Test
	public void aFingerDraggedPastEitherEdgeRatesFiveOrOneStar() {
		Backend.start();
		JsonArray surveys = Backend.state().data.getAsJsonArray("surveys");
		SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
		List<View> bars = new ArrayList<>();
		views(survey.getWindow().getDecorView(), R.id.rate, bars);
		AppDriver.idleUntil("the survey laid out", () -> bars.get(0).getWidth() > 0);
		// 1.3 of the width lies past the right edge and rates 5, and -0.5 lies past the left edge
		// and rates 1.
		touch((RatingBar) bars.get(0), 1.3f);
		touch((RatingBar) bars.get(1), -0.5f);
		// The toast count is taken before the click, so the wait ends on the answer's toast and
		// not on an older one.
		int toasts = ShadowToast.shownToastCount();
		survey.rate_button.performClick();
		AppDriver.idleUntil("the answer", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("تم التقييم بنجاح", ShadowToast.getTextOfLatestToast());
		assertEquals("{\"1\":5,\"2\":1}", surveys.get(surveys.size() - 1).getAsJsonObject().get("rates").toString());
	}
}

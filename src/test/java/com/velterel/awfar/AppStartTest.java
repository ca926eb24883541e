package com.velterel.awfar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView && view.isShown())
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	/** How many views with this id are on screen. */
	static int shown(View view, int id) {
		int count = view.getId() == id && view.isShown() ? 1 : 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				count += shown(((ViewGroup) view).getChildAt(i), id);
		return count;
	}

	@Test
	public void guestReachesLandingPageWithCountries() {
		New_Landing_Page landing = AppDriver.startApp();
		View root = landing.getWindow().getDecorView();
		AppDriver.idleUntil("the stores of the first area", () -> texts(root).contains("المعادي"));
		String shown = texts(root);
		// the guest's first run is in Arabic: the first country, its first city and area, and that area's two stores
		assertTrue(shown, shown.contains("مصر") && shown.contains("القاهرة"));
		assertEquals(2, shown(root, R.id.storeImage) + shown(root, R.id.storeImage2));
	}
}

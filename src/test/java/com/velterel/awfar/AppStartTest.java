package com.velterel.awfar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void guestReachesLandingPageWithCountries() {
		New_Landing_Page landing = AppDriver.startApp();
		View root = landing.getWindow().getDecorView();
		AppDriver.idleUntil("the stores of the first area", () -> AppDriver.texts(root).contains("المعادي"));
		String shown = AppDriver.texts(root);
		// the guest's first run is in Arabic: the first country, its first city and area, and that area's two stores
		assertTrue(shown, shown.contains("مصر") && shown.contains("القاهرة"));
		assertEquals(2, AppDriver.shown(root, R.id.storeImage) + AppDriver.shown(root, R.id.storeImage2));
	}
}

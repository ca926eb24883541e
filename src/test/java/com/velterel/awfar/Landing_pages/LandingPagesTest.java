/*
 * Robolectric tests of the landing page's pager fragments (Stores_Page, Offers_Page, Search_Page)
 * and of Landing_Search_Activity, all run in English. They cover the country, city and area
 * spinners, location detection fed by simulated GPS fixes, the offer of the day, and search
 * results that open a store. start launches the app and fills the landing and root fields, which
 * page, settle and search depend on, so start comes first in each test. settle waits for a text to
 * appear and for layout to finish. locate delivers a fix to the shadow LocationManager. logos
 * counts the visible store images, and shownProduct reads the product that ProductDetailsActivity
 * was started with.
 */
package com.velterel.awfar.Landing_pages;

import static com.velterel.awfar.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.model.Customer;
import arg.awfar.model.Product;

import com.velterel.awfar.AppDriver;
import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.DownlaodCategoryActivity;
import com.velterel.awfar.Landing_Search_Activity;
import com.velterel.awfar.MainActivity;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.ProductDetailsActivity;
import com.velterel.awfar.R;
import com.velterel.awfar.StartUpTest;

import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** Choosing a store, detecting the area, the offer of the day and the landing search (jobs J5-J9). */
@RunWith(RobolectricTestRunner.class)
public class LandingPagesTest {

	/**
	 * Set by start; page() reads its fragment manager, so it is null until start has run.
	 */
	New_Landing_Page landing;
	View root;

	/** Spinners as on Android: a listener hears of a selection after layout, and only when it changes. */
	@Before
	public void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void robolectricSpinners() {
		// Cleared after each test, so the real-selection setting does not carry over into other
		// test classes.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void storeLogoOpensTheStoreWithItsSavedCart() {
		start("Maadi");
		// The saved cart is stored under "cart_2", and the checks below find it as store 2's cart
		// once store 2 opens.
		prefs().putString("cart_2", "{\"products\":[{\"product_id\":202,\"name\":\"Dish soap 1L\",\"cart_product_quantity\":2,"
				+ "\"price\":35,\"cart_product_price\":35}]}").commit();
		View stores = page(Stores_Page.class).getView();
		// Maadi is served by two stores, so two logos show.
		assertEquals(2, logos(stores));
		stores.findViewById(R.id.storeImage).performClick(); // the page's second logo: Home Plus
		// The download screen comes first and then MainActivity, the order AppDriver.next must
		// take them in.
		AppDriver.next(DownlaodCategoryActivity.class);
		MainActivity main = AppDriver.next(MainActivity.class);
		AppDriver.idleUntil("the store's home", () -> texts(main.getWindow().getDecorView()).contains("Non-stick pan 28cm"));
		assertEquals(2, New_Landing_Page.currentStore.getStoreId());
		assertEquals("Dish soap 1L", New_Landing_Page.currentStore.getStoreCart().getProducts().get(0).getName());
	}

	@Test
	public void areaWithoutStoreIsRefused() {
		start("Maadi");
		View stores = page(Stores_Page.class).getView();
		Spinner city = stores.findViewById(R.id.landing_city);
		city.setSelection(2); // Giza: its one area, Dokki, has no store
		AppDriver.idleUntil("the toast", () -> ShadowToast.showedToast("No store services this area"));
		// The area picker falls to Giza's only area, and no logo remains.
		settle(root, "Dokki");
		assertEquals(0, logos(stores));
		// the same after a later area of Cairo, whose position Giza's list does not have
		city.setSelection(0);
		settle(root, "Maadi");
		((Spinner) stores.findViewById(R.id.landing_area)).setSelection(1);
		settle(root, "Zamalek");
		// Clears earlier toasts, so showedToast below can only match the toast from the second
		// switch to Giza.
		ShadowToast.reset();
		city.setSelection(2);
		AppDriver.idleUntil("the toast", () -> ShadowToast.showedToast("No store services this area"));
		settle(root, "Dokki");
		assertEquals(0, logos(stores));
		city.setSelection(0); // the pickers still work, back at Zamalek
		settle(root, "Zamalek");
		// Back in Cairo, the area picker returns to Zamalek and both stores show again.
		assertEquals(2, logos(stores));
	}

	@Test
	public void detectedLocationMovesThePickers() {
		start("Maadi");
		View stores = page(Stores_Page.class).getView();
		stores.findViewById(R.id.detectlocation).performClick();
		// Android asks the user, then answers the landing page
		ShadowActivity.PermissionsRequest asked = shadowOf(landing).getLastRequestedPermission();
		// Granted in the shadow application before the result is delivered, so the landing page's
		// own permission checks pass.
		allowLocation();
		// Robolectric answers no permission request, so the result is delivered by hand with one
		// grant for each of the two permissions.
		landing.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals("Obtaining your location", ShadowToast.getTextOfLatestToast());
		locate(30.0566, 31.3301); // Nasr City, the last area of Cairo
		settle(root, "Nasr City");
		// The first three texts are the country, city and area pickers, now moved to the detected
		// area.
		assertTrue(texts(stores), texts(stores).startsWith("Egypt\nCairo\nNasr City\n"));
		assertEquals(1, logos(stores));
	}

	@Test
	public void locationNoStoreServesIsSaidOnBothPages() {
		start("Maadi");
		allowLocation();
		page(Stores_Page.class).getView().findViewById(R.id.detectlocation).performClick();
		page(Offers_Page.class).getView().findViewById(R.id.gain_offer).performClick();
		// A fix far from any served area; both pages react to this one fix.
		locate(10, 10);
		AppDriver.idleUntil("both answers", () -> ShadowToast.showedToast(
				"Sorry no store serving this area, you can choose your nearest area manual")
				&& ShadowToast.showedToast("Sorry the offer does not available in this Area"));
		// The pickers stay on Maadi after the refusal.
		settle(root, "Maadi");
	}

	@Test
	public void countryWhoseCitiesCannotLoadIsSaidAndLeft() {
		start("Maadi");
		View stores = page(Stores_Page.class).getView();
		// offline(false) makes the city lookup end in the "No Internet" alert.
		StartUpTest.offline(false);
		((Spinner) stores.findViewById(R.id.landing_country)).setSelection(1); // the United Arab Emirates: cities not loaded yet
		AppDriver.idleUntil("the alert", () -> "No Internet".equals(alertTitle()));
		settle(root, "Maadi");
		// The country picker goes back to Egypt, keeping the earlier city and area.
		assertTrue(texts(stores), texts(stores).startsWith("Egypt\nCairo\nMaadi\n"));
	}

	@Test
	public void cityWhoseAreasCannotLoadIsSaidAndLoadsLater() {
		start("Maadi");
		View stores = page(Stores_Page.class).getView();
		Spinner city = stores.findViewById(R.id.landing_city);
		// offline(true) makes the area lookup fail with the server error once its retries run out.
		StartUpTest.offline(true);
		city.setSelection(2); // Giza: areas not loaded yet
		AppDriver.idleUntil("the alert after three retries", () -> "Server Connection Error".equals(alertTitle()));
		// Giza's areas never loaded, so the area picker is empty.
		assertEquals(0, ((Spinner) stores.findViewById(R.id.landing_area)).getCount());
		StartUpTest.online();
		// Leaving Giza and choosing it again, now online, loads its areas.
		city.setSelection(0);
		settle(root, "Maadi");
		city.setSelection(2);
		settle(root, "Dokki");
	}

	@Test
	public void locationUpdatesEndWithTheLandingPage() {
		start("Maadi");
		allowLocation();
		page(Stores_Page.class).getView().findViewById(R.id.detectlocation).performClick();
		page(Offers_Page.class).getView().findViewById(R.id.gain_offer).performClick();
		List<android.location.LocationListener> listening = shadowOf(locationManager()).getLocationUpdateListeners();
		// Both fragments register themselves as location listeners once detection starts on each
		// page.
		assertTrue(listening.contains(page(Stores_Page.class)) && listening.contains(page(Offers_Page.class)));
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(landing);
		// Destroying the landing activity must unregister every listener, its fragments' included.
		assertEquals(0, shadowOf(locationManager()).getLocationUpdateListeners().size());
	}

	@Test
	public void defaultAddressPreselectsItsArea() {
		Backend.start();
		// The nanoTime suffix keeps the email and id unique, so repeated runs against the same
		// backend do not reuse an account.
		long fresh = System.nanoTime();
		Customer lina = CustomerFetch.loginWithFacebook("https://api.store.example/login/facebook", "Lina", "Adel",
				"lina" + fresh + "@example.com", String.valueOf(fresh), "1992-03-04", "1").user;
		CustomerFetch.addAddress("https://android.shop.example/users/" + lina.getCustomerId() + "/address_book", lina.getApiKey(),
				"Lina", "Adel", "7", "Baniyas Rd", "4", "2", "21", "", "1", "25.2697", "55.3095", 2, "0501234567");
		// Storing the user's id and API key makes the app start signed in as Lina, which brings in
		// her default address.
		prefs().putInt(AwfarApp.CURRENT_USER_ID, lina.getCustomerId()).putString(AwfarApp.CURRENT_USER_API_KEY, lina.getApiKey()).commit();
		start("Deira"); // the last area of Dubai
		View stores = page(Stores_Page.class).getView();
		assertTrue(texts(stores), texts(stores).startsWith("United Arab Emirates\nDubai\nDeira\n"));
		// The default address's area is preselected, and one store serves it.
		assertEquals(1, logos(stores));
	}

	@Test
	public void offerOfTheDayInItsAreaOpensTheProduct() {
		start("Maadi");
		View offer = page(Offers_Page.class).getView();
		// A filled day count shows the offer has loaded before its text is checked.
		AppDriver.idleUntil("the countdown", () -> text(offer, R.id.days).length() > 0);
		assertTrue(texts(offer), texts(offer).startsWith("Fresh Market\nCheddar cheese 200g\n60.0\n45.0 EGP\n"));
		assertEquals("Save EGP15", text(offer, R.id.save_money));
		assertEquals("it ends tonight", "0", text(offer, R.id.days));
		// Permission is granted in advance, so tapping gain_offer goes straight to waiting for a
		// fix.
		allowLocation();
		offer.findViewById(R.id.gain_offer).performClick();
		locate(29.9602, 31.2569); // Maadi, one of the offer's areas
		// Once the fix falls in one of the offer's areas, the button turns into an add-to-cart
		// action.
		AppDriver.idleUntil("the offer granted", () -> text(offer, R.id.gain_offer).equals("Add to Cart Now"));
		offer.findViewById(R.id.gain_offer).performClick();
		// The store is opened with type "offer", and the store screen then shows the offer's
		// product.
		assertEquals("offer", AppDriver.next(DownlaodCategoryActivity.class).getIntent().getStringExtra("type"));
		MainActivity main = AppDriver.next(MainActivity.class);
		assertEquals(1, New_Landing_Page.currentStore.getStoreId());
		AppDriver.idleUntil("the offer's section", () -> texts(main.getWindow().getDecorView()).contains("Offer of the day\n"));
		// shownProduct reads the details screen started from the offer's section.
		assertEquals(109, shownProduct().getProductId());
	}

	@Test
	public void offerLookupThatFailsOnlineIsRetriedFromTheFix() {
		start("Maadi");
		View offer = page(Offers_Page.class).getView();
		allowLocation();
		offer.findViewById(R.id.gain_offer).performClick();
		// Goes offline after detection starts but before the fix, so only the offer lookup for
		// that fix fails.
		StartUpTest.offline(true);
		locate(29.9602, 31.2569); // Maadi
		AppDriver.idleUntil("the alert after three retries", () -> "Server Connection Error".equals(alertTitle()));
		StartUpTest.online();
		// The positive button, tapped once back online, repeats the lookup for the same fix
		// without a new locate.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil("the offer granted", () -> text(offer, R.id.gain_offer).equals("Add to Cart Now"));
	}

	@Test
	public void offerIsRefusedOutsideItsAreas() {
		start("Maadi");
		View offer = page(Offers_Page.class).getView();
		allowLocation();
		offer.findViewById(R.id.gain_offer).performClick();
		locate(31.2156, 29.9553); // Smouha: served, but not by the offer
		AppDriver.idleUntil("the refusal", () -> ShadowToast.showedToast("Sorry the offer is not available in this Area"));
		// The refusal also replaces the button's text.
		assertEquals("Sorry the offer is not available in this Area", text(offer, R.id.gain_offer));
	}

	@Test
	public void landingSearchFindsAcrossTheAreasStoresAndOpensOne() {
		Landing_Search_Activity search = search("1L");
		View list = search.getWindow().getDecorView();
		settle(list, "Dish soap 1L");
		// Results from more than one store in the area are listed, each product followed by its
		// price and store.
		assertTrue(texts(list), texts(list).contains("Full cream milk 1L\n25.0  EGP\nFresh Market\nLow fat milk 1L"));
		((View) withText(list, "Dish soap 1L").getParent()).performClick(); // Home Plus's product
		// The row passes the product's id to the download screen, and the store screen then shows
		// that product in its search section.
		assertEquals(202, AppDriver.next(DownlaodCategoryActivity.class).getIntent().getLongExtra("product_id", -1));
		MainActivity main = AppDriver.next(MainActivity.class);
		assertEquals(2, New_Landing_Page.currentStore.getStoreId());
		AppDriver.idleUntil("the search's section", () -> texts(main.getWindow().getDecorView()).contains("Your search\n"));
		assertEquals(202, shownProduct().getProductId());
	}

	@Test
	public void detectedAreaWithoutMatchSaysSo() {
		Landing_Search_Activity search = search("soap");
		View list = search.getWindow().getDecorView();
		settle(list, "Dish soap 1L");
		allowLocation();
		// Detection on the search screen re-runs the search for the detected area.
		search.findViewById(R.id.detectlocation).performClick();
		locate(30.0566, 31.3301); // Nasr City, the last area of Cairo: its one store sells no soap
		AppDriver.idleUntil("the toast", () -> ShadowToast.showedToast("Sorry No Result found"));
		settle(list, "Nasr City");
		// The pickers move to Nasr City and the earlier soap result is gone.
		assertTrue(texts(list), texts(list).startsWith("Egypt\nCairo\nNasr City\n") && !texts(list).contains("Dish soap"));
	}

	@Test
	public void landingSearchCountryWhoseCitiesCannotLoadIsSaidAndLeft() {
		Landing_Search_Activity search = search("1L");
		View list = search.getWindow().getDecorView();
		settle(list, "Dish soap 1L");
		StartUpTest.offline(true);
		((Spinner) search.findViewById(R.id.landing_country)).setSelection(1);
		AppDriver.idleUntil("the alert after three retries", () -> "Server Connection Error".equals(alertTitle()));
		settle(list, "Maadi");
		// The country change is undone, and the pickers return to Egypt, Cairo and Maadi.
		assertTrue(texts(list), texts(list).startsWith("Egypt\nCairo\nMaadi\n"));
	}

	@Test
	public void landingSearchCityWhoseAreasCannotLoadIsSaid() {
		Landing_Search_Activity search = search("1L");
		settle(search.getWindow().getDecorView(), "Dish soap 1L");
		StartUpTest.offline(false);
		((Spinner) search.findViewById(R.id.landing_city)).setSelection(2); // Giza
		AppDriver.idleUntil("the alert", () -> "No Internet".equals(alertTitle()));
		// The area picker stays empty when Giza's areas fail to load.
		assertEquals(0, ((Spinner) search.findViewById(R.id.landing_area)).getCount());
	}

	@Test
	public void landingSearchLocationUpdatesEndWithIt() {
		Landing_Search_Activity search = search("1L");
		allowLocation();
		search.findViewById(R.id.detectlocation).performClick();
		// The search activity registers itself as the listener.
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().contains(search));
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(search);
		// Destroying the search activity must leave no listener registered.
		assertEquals(0, shadowOf(locationManager()).getLocationUpdateListeners().size());
	}

	/** Starts the app in English up to the landing page, once its pickers have settled on an area. */
	void start(String area) {
		// Committed before startApp so the app starts in English.
		prefs().putString("lang", "en").commit();
		landing = AppDriver.startApp();
		root = landing.getWindow().getDecorView();
		settle(root, area);
	}

	/** Searches from the landing page's last page. */
	Landing_Search_Activity search(String text) {
		start("Maadi");
		// The first tap moves the pager to the offer page, and the second, made only after that
		// move ends, moves it to the search page.
		landing.findViewById(R.id.down).performClick();
		AppDriver.idleUntil("the offer page", () -> landing.viewPager.getCurrentItem() == 1);
		landing.findViewById(R.id.down).performClick();
		// The fragment and its view may not exist right after the move, so both are waited for.
		AppDriver.idleUntil("the search page", () -> page(Search_Page.class) != null && page(Search_Page.class).getView() != null);
		View page = page(Search_Page.class).getView();
		((EditText) page.findViewById(R.id.landing_search_text)).setText(text);
		page.findViewById(R.id.landing_search).performClick();
		return AppDriver.next(Landing_Search_Activity.class);
	}

	static void settle(View root, String text) {
		// Waiting for layout to settle as well as for the text lets the spinner listeners, which
		// under real spinner selection hear only after layout, finish their passes.
		AppDriver.idleUntil(text, () -> texts(root).contains(text) && !root.isLayoutRequested());
	}

	static android.content.SharedPreferences.Editor prefs() {
		// Mode 0 is Context.MODE_PRIVATE; each call returns a fresh editor, and callers must
		// commit it.
		return RuntimeEnvironment.getApplication().getSharedPreferences(AwfarApp.USER_FILE_NAME, 0).edit();
	}

	<T extends Fragment> T page(Class<T> type) {
		// Returns the first fragment of the given class, or null if the landing page has none yet.
		for (Fragment f : landing.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
	}

	static void allowLocation() {
		// Both fine and coarse location are granted, which covers either check the code makes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	static String alertTitle() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert exists or the latest one is dismissed, so waits on it end only while
		// a matching alert is showing.
		return alert != null && alert.isShowing() ? String.valueOf(shadowOf(alert).getTitle()) : null;
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The device's next location fix. */
	static void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix carries the current time and the GPS provider.
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the listeners registered on the shadow
		// LocationManager.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** The product whose details the store screen went on to show. */
	@SuppressWarnings("unchecked")
	static Product shownProduct() {
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The next started activity must be the product details screen, or the test fails here.
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		// "index" selects from the "products" list; if the extra is missing, index -1 makes get
		// throw.
		return ((List<Product>) details.getSerializableExtra("products")).get(details.getIntExtra("index", -1));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static TextView withText(View view, String text) {
		// Depth-first search for the first visible TextView whose text matches exactly; null if
		// there is none.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text))
			return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** How many store logos are on screen. */
	static int logos(View view) {
		// Views with either store image id count, and only while shown, so hidden logos add
		// nothing to the recursive sum.
		int count = (view.getId() == R.id.storeImage || view.getId() == R.id.storeImage2) && view.isShown() ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			count += logos(((ViewGroup) view).getChildAt(i));
		return count;
	}
}

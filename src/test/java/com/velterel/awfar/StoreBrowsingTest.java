/*
 * Robolectric tests drive the app from the landing page into the first listed store and check its
 * screens against the stub backend. The helpers chain together: landingWithStores waits for the
 * store logos, openStore clicks the first logo and steps through the loading screen to
 * MainActivity, and listShown waits until the product list fragment holds a given number of
 * products. Each test then clicks through the UI and asserts on views, on the fields of activities
 * and fragments, and on toasts and dialogs. Tests that edit the JSON in Backend.state() undo the
 * edit in a finally block, so the seeded data comes back whatever the outcome.
 */
package com.velterel.awfar;

import static com.velterel.awfar.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.apache.commons.codec.digest.DigestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** Inside a store (Fresh Market, store 1): opening it, home sections, categories, product lists, search and quick add. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreBrowsingTest {

	/** The landing page with the first area's store logos; the first logo is Fresh Market. */
	static View landingWithStores() {
		// The decor view is the root of the whole window, so callers can find the logo by id
		// anywhere on the page.
		View landing = AppDriver.startApp().getWindow().getDecorView();
		// Logos arrive asynchronously, so at least one storeImage2 must be shown before any caller
		// clicks it; clicking earlier would find nothing to open.
		AppDriver.idleUntil("the store logos", () -> AppDriver.shown(landing, R.id.storeImage2) > 0);
		return landing;
	}

	/** Landing page, Fresh Market's logo, DownlaodCategoryActivity, then MainActivity with its home sections. */
	static MainActivity openStore() {
		landingWithStores().findViewById(R.id.storeImage2).performClick();
		// The loading screen is consumed before MainActivity is asked for, in the order the two
		// screens open.
		AppDriver.next(DownlaodCategoryActivity.class);
		return AppDriver.next(MainActivity.class);
	}

	/** Waits until the shown product list has loaded at least count products, and returns what the screen shows. */
	static String listShown(MainActivity main, int count) {
		// The fragment's data and the grid's adapter are checked separately, so the screen text is
		// read only once the grid has caught up with the loaded data. The count is a minimum: a
		// page of 10 also satisfies a count of 2.
		AppDriver.idleUntil(count + " products", () -> main.productsGroupFragment.products.size() >= count
				&& main.productsGroupFragment.productsGridView.getCount() >= count);
		return texts(main.getWindow().getDecorView());
	}

	@Test
	public void openingAStoreLoadsItsDataThenShowsItsHome() {
		landingWithStores().findViewById(R.id.storeImage2).performClick();
		DownlaodCategoryActivity download = AppDriver.next(DownlaodCategoryActivity.class);
		// The indicator must already be up as soon as the loading screen appears, before any
		// answer arrives.
		assertTrue(download.loadingIndicator.isShowing());
		MainActivity main = AppDriver.next(MainActivity.class);
		// Reaching MainActivity finishes the loading screen, so back from the store does not land
		// on it.
		assertTrue(download.isFinishing());
		// The seeded store has three categories, which the loading screen stores on
		// New_Landing_Page.currentStore before handing over.
		assertEquals(3, New_Landing_Page.currentStore.getStoreCategories().size());
		String shown = texts(main.getWindow().getDecorView());
		assertTrue(shown, shown.contains("أفضل العروض") && shown.contains("وصل حديثا"));
	}

	@Test
	public void aStoreTheServerFailsOnGetsTheAlertAfterThreeRetriesAndOkTriesAgain() {
		View landing = landingWithStores();
		JsonObject store = Backend.state().data.getAsJsonArray("stores").get(0).getAsJsonObject();
		// The id is reset to 1 in the finally block even if the wait fails, so later clicks reach
		// a store the backend answers.
		store.addProperty("store_id", -1); // store_data answers {"result":false}
		DownlaodCategoryActivity download;
		try {
			landing.findViewById(R.id.storeImage2).performClick();
			download = AppDriver.next(DownlaodCategoryActivity.class);
			AppDriver.idleUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			store.addProperty("store_id", 1);
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(alert.getWindow().getDecorView()).contains("مشكلة فى السيرفر"));
		// The alert appears only after the third failed attempt, never on the first error.
		assertEquals(3, download.serverConnectionErrorCount);
		assertFalse(download.loadingIndicator.isShowing());
		// The store id is valid again by now, so the retry behind OK loads the data and opens
		// MainActivity.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.next(MainActivity.class);
	}

	@Test
	public void backAfterTheNoNetworkDialogIsClosedLeavesTheStore() {
		View landing = landingWithStores();
		StartUpTest.offline(false);
		landing.findViewById(R.id.storeImage2).performClick();
		DownlaodCategoryActivity download = AppDriver.next(DownlaodCategoryActivity.class);
		AppDriver.idleUntil("the no-network dialog", () -> download.internetConnectionErrorDialog.isShowing());
		// Back first closes the dialog; only the second back, on the activity, leaves the store.
		download.internetConnectionErrorDialog.onBackPressed();
		download.onBackPressed();
		assertTrue(download.isFinishing());
		assertFalse(download.loadingIndicator.isShowing());
	}

	@Test
	public void aStoreTurnedWhileItsDataLoadsOpensOnce() {
		View landing = landingWithStores();
		// The store data stays pending between hold and release, so the screen turns in the middle
		// of the load.
		AppDriver.hold();
		landing.findViewById(R.id.storeImage2).performClick();
		DownlaodCategoryActivity turned = AppDriver.turn(AppDriver.next(DownlaodCategoryActivity.class));
		AppDriver.release();
		AppDriver.next(MainActivity.class);
		// The screen that was turned away must end, not linger behind the store.
		assertTrue(turned.isFinishing());
		// Every intent still queued is drained and none may start MainActivity again, so the one
		// consumed by next is the only store screen opened.
		for (Intent more; (more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			assertNotEquals(MainActivity.class.getName(), more.getComponent().getClassName());
	}

	@Test
	public void homeShowsAStripPerSectionAndMoreListsTheWholeSection() {
		MainActivity main = openStore();
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
		// The seeded home has two sections, and the first section's grid shows four products.
		assertEquals(2, home.gridProductsAdaptersList.size());
		assertEquals(4, home.gridProductsAdaptersList.get(0).getCount());
		// the header of the first section: its title, then "More"
		ViewGroup header = (ViewGroup) home.linearLayout.getChildAt(0);
		assertEquals("أفضل العروض", texts(header).split("\n")[0]);
		// Child 1 of a header is its More button, which opens the whole section in the product
		// list fragment.
		header.getChildAt(1).performClick();
		String shown = listShown(main, 4);
		assertTrue(shown, shown.contains("جبنة فيتا (بالكيلو)") && shown.contains("عيش بلدي ٥ أرغفة"));
		assertEquals("أفضل العروض", main.productsGroupFragment.title.getText().toString());
		// A section's list hides the sort button, unlike a search result list.
		assertEquals(View.GONE, main.productsGroupFragment.sortProductButton.getVisibility());
	}

	@Test
	public void leftMenuListsCategoriesAndOpensTheirProducts() {
		MainActivity main = openStore();
		main.barLeftButton.performClick();
		AppDriver.idleUntil("the categories", () -> !texts(main.leftSlidingMenu).isEmpty());
		// texts ends each entry with a newline, so this string pins all three top categories and
		// their order.
		assertEquals("ألبان\nفاكهة وخضروات\nمخبوزات\n", texts(main.leftSlidingMenu));
		main.categoryExpandableListView.performItemClick(null, 0, 0); // Dairy expands
		AppDriver.idleUntil("the subcategories", () -> texts(main.leftSlidingMenu).contains("جبن\n"));
		// Positions in the expandable list are flat: Dairy 0, its two subcategories 1 and 2, then
		// the other top categories, with Bakery at 4 while Dairy stays expanded.
		main.categoryExpandableListView.performItemClick(null, 2, 0); // its second subcategory, Cheese
		String shown = listShown(main, 2);
		// Picking a category closes the sliding menu.
		assertFalse(main.leftSlidingMenu.isMenuShowing());
		assertTrue(shown, shown.contains("جبنة فيتا") && shown.contains("جبنة شيدر") && !shown.contains("لبن كامل"));
		main.barLeftButton.performClick();
		main.categoryExpandableListView.performItemClick(null, 4, 0); // Bakery, without subcategories
		AppDriver.idleUntil("the bakery", () -> "مخبوزات".equals(main.productsGroupFragment.title.getText().toString()));
		shown = listShown(main, 2);
		assertTrue(shown, shown.contains("عيش بلدي") && shown.contains("تورتة عيد ميلاد"));
	}

	@Test
	public void productListLoadsPagesOfTenAsTheGridScrollsUpToNoMoreProducts() {
		JsonArray products = Backend.state().data.getAsJsonArray("products");
		List<JsonObject> added = new ArrayList<>();
		// Nine copies of a bread product with ids 190 to 198 join the two seeded bakery products,
		// for 11 in all: one full page of 10 plus one.
		for (int i = 0; i < 9; i++) { // Bakery then holds 11 products
			JsonObject bread = products.get(5).getAsJsonObject().deepCopy();
			bread.addProperty("product_id", 190 + i);
			products.add(bread);
			added.add(bread);
		}
		try {
			MainActivity main = openStore();
			main.barLeftButton.performClick();
			// Dairy is collapsed in a freshly opened store, so Bakery sits at position 2 here.
			main.categoryExpandableListView.performItemClick(null, 2, 0); // Bakery
			listShown(main, 10);
			ProductsGroupFragment list = main.productsGroupFragment;
			assertEquals(10, list.products.size());
			assertEquals(View.GONE, list.noMoreData.getVisibility());
			// Scrolling to the tenth item asks for the next page, from offset 10, which brings the
			// eleventh product.
			list.productsGridView.setSelection(9);
			listShown(main, 11);
			list.productsGridView.setSelection(10);
			// The end message shows only once a page comes back short of ten, here when the list
			// reaches its last item.
			AppDriver.idleUntil("the end of the list", () -> texts(list.getView()).contains("لا يوجد منتجات اخرى"));
			assertEquals(11, list.products.size());
		} finally {
			// The copies are removed from the shared product array even if an assertion fails.
			added.forEach(products::remove);
		}
	}

	@Test
	public void sortAndFilterReloadTheListAndAListWithNothingShowsTheEmptyBackground() {
		MainActivity main = openStore();
		main.barLeftButton.performClick();
		main.categoryExpandableListView.performItemClick(null, 0, 0);
		main.categoryExpandableListView.performItemClick(null, 1, 0); // Milk: full cream 25, low fat 21
		String shown = listShown(main, 2);
		// Unsorted, full cream milk at 25 comes before low fat at 21; sorting by price reverses
		// them.
		assertTrue(shown, shown.indexOf("لبن كامل") < shown.indexOf("لبن قليل"));
		ProductsGroupFragment list = main.productsGroupFragment;
		list.sortProductButton.performClick();
		// The sort dialog offers five choices, and item 0 is price from low to high.
		assertEquals(5, list.sortProductsDialogListView.getAdapter().getCount());
		assertEquals("السعر: من الأقل للأعلى", list.sortProductsDialogListView.getAdapter().getItem(0));
		list.sortProductsDialogListView.performItemClick(null, 0, 0);
		shown = listShown(main, 2);
		assertTrue(shown, shown.indexOf("لبن قليل") < shown.indexOf("لبن كامل"));
		// filters of categories/11/filters: Low fat, Organic; only the full cream milk is organic
		AppDriver.idleUntil("the filter button", () -> list.filterProductButton.getVisibility() == View.VISIBLE);
		list.filterProductButton.performClick();
		assertTrue(texts(list.filtersLayout).contains("عضوي"));
		// The view with id 1 is the filter control this click checks; applying it reloads the
		// list.
		list.filtersLayout.findViewById(1).performClick();
		list.applyFilters.performClick();
		// Waiting for loading to stop as well as for one row keeps the test from matching a
		// half-rebuilt grid.
		AppDriver.idleUntil("the organic milk", () -> !list.isLoadingData && list.productsGridView.getCount() == 1);
		// Product 101 is the only product left after the filter.
		assertEquals(101, list.products.get(0).getProductId());
		// the next list is not narrowed by this list's filter
		main.searchEditText.setText("جبنة");
		main.searchButton.performClick();
		// Two cheeses listed shows the new search is not narrowed by the filter picked on the milk
		// list.
		listShown(main, 2);
		main.searchEditText.setText("zzzz");
		main.searchButton.performClick();
		// A search with no match ends the data without products and puts the no_item drawable
		// behind the grid.
		AppDriver.idleUntil("the empty list", () -> main.productsGroupFragment.isDataEnd);
		assertEquals(R.drawable.no_item,
				shadowOf(main.productsGroupFragment.productsGridView.getBackground()).getCreatedFromResId());
	}

	/** Opens the Milk list (full cream 25, then low fat 21) and runs the fragment's start at once: its first page is asked for. */
	static ProductsGroupFragment milkAskedFor(MainActivity main) {
		main.barLeftButton.performClick();
		main.categoryExpandableListView.performItemClick(null, 0, 0);
		main.categoryExpandableListView.performItemClick(null, 1, 0);
		// Running the pending transaction now lets the fragment start and ask for its first page,
		// so callers act before that page has come back.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.productsGroupFragment;
	}

	/** The store screen turns; its list fragment, made again from the saved state. */
	static ProductsGroupFragment turn(MainActivity main) {
		// The fragment is looked up in the recreated activity, since the old reference belongs to
		// the screen that was destroyed.
		return (ProductsGroupFragment) AppDriver.turn(main).getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	@Test
	public void aSortPickedWhileThePageLoadsShowsOnlyTheSortedPage() {
		MainActivity main = openStore();
		ProductsGroupFragment list = milkAskedFor(main);
		list.sortProductButton.performClick();
		list.sortProductsDialogListView.performItemClick(null, 0, 0); // price, low to high
		String shown = listShown(main, 2);
		assertTrue(shown, shown.indexOf("لبن قليل") < shown.indexOf("لبن كامل"));
		// Two products, not four: the unsorted page asked for before the sort must not be appended
		// to the sorted one.
		assertEquals(2, list.products.size());
	}

	@Test
	public void aPageAskedForWhenTheScreenTurnsIsShownByTheTurnedScreen() {
		MainActivity main = openStore();
		milkAskedFor(main);
		ProductsGroupFragment list = turn(main);
		// The turned fragment must show the page asked for before the turn and mark the data as
		// ended, with no second copy.
		AppDriver.idleUntil("the milk", () -> list.productsGridView.getCount() == 2 && list.isDataEnd);
		assertEquals(2, list.products.size());
	}

	@Test
	public void theFiltersOfATurnedScreenAreListedOnce() {
		MainActivity main = openStore();
		ProductsGroupFragment before = milkAskedFor(main);
		// The filters are waited for before the turn, so they exist in the state the new fragment
		// is rebuilt from.
		AppDriver.idleUntil("the filters", () -> before.filtersLayout.getChildCount() > 0);
		ProductsGroupFragment list = turn(main);
		AppDriver.idleUntil("the filters", () -> list.filtersLayout.getChildCount() > 0);
		// Two filter views, not four, shows the turned screen lists the filters once.
		assertEquals(2, list.filtersLayout.getChildCount()); // low fat, organic
	}

	@Test
	public void aGridCellShowsOnlyTheCartControlsOfTheProductItShowsNow() {
		MainActivity main = openStore();
		main.barLeftButton.performClick();
		main.categoryExpandableListView.performItemClick(null, 0, 0);
		main.categoryExpandableListView.performItemClick(null, 2, 0); // Cheese: feta by weight, then cheddar
		listShown(main, 2);
		ProductsGroupFragment list = main.productsGroupFragment;
		// Cheddar, at cell 1, goes straight to the cart; feta is sold by weight, so its button
		// opens its details instead.
		list.productsGridView.getChildAt(1).findViewById(R.id.productAddToCart).performClick();
		list.productsGridView.getChildAt(0).findViewById(R.id.productAddToCart).performClick(); // feta's details
		// The store screen is paused and resumed by hand around the details screen, as a real
		// switch between activities would do, so resuming refreshes the grid's cart controls.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		ProductDetailsActivity feta = AppDriver.next(ProductDetailsActivity.class);
		feta.findViewById(R.id.addToCart).performClick();
		feta.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppDriver.idleUntil("feta's weight button", () -> list.productsGridView.getChildAt(0).findViewById(R.id.productUpdateWeight).isShown());
		list.sortProductButton.performClick();
		list.sortProductsDialogListView.performItemClick(null, 0, 0); // price, low to high: cheddar first
		AppDriver.idleUntil("the sorted list", () -> texts(list.productsGridView.getChildAt(0)).contains("جبنة شيدر"));
		// After sorting, the cells are reused with the products swapped: cell 0 now holds cheddar
		// and must not keep feta's weight button, and cell 1 holds feta and must not keep
		// cheddar's plus and minus buttons.
		assertEquals(View.GONE, list.productsGridView.getChildAt(0).findViewById(R.id.productUpdateWeight).getVisibility());
		assertEquals(View.GONE, list.productsGridView.getChildAt(1).findViewById(R.id.productPlusMinus).getVisibility());
	}

	@Test
	public void aListFetchedWithinTheHourComesFromTheDiskCacheAndAnOlderOneFromTheServer() throws Exception {
		MainActivity main = openStore();
		main.barLeftButton.performClick();
		main.categoryExpandableListView.performItemClick(null, 0, 0);
		main.categoryExpandableListView.performItemClick(null, 1, 0); // Milk
		listShown(main, 2);
		// The URL is built the way the fragment builds it, first page of 10, so it matches the
		// cache key of the list just shown.
		String url = main.productsGroupFragment.intentUrl + "start=0&limit=10&language_id=2";
		JsonObject milk = Backend.state().data.getAsJsonArray("products").get(0).getAsJsonObject();
		String name = milk.get("name_ar").getAsString();
		milk.addProperty("name_ar", "لبن طازج");
		try {
			main.categoryExpandableListView.performItemClick(null, 1, 0);
			// The backend name has changed, but a list fetched moments ago still shows the old
			// one.
			assertTrue(listShown(main, 2).contains(name));
			// The key is the MD5 digest of the URL, turned into a String the same way the cache
			// key is made.
			String key = new String(DigestUtils.md5(url));
			Map<String, Serializable> expired = new HashMap<>();
			expired.put("time", System.currentTimeMillis() - 1);
			// The entry is stored again with its time set to a moment already past, so the next
			// open counts it as too old and asks the server.
			main.context.dataCache.put(key, main.context.dataCache.getString(key).getString(), expired);
			main.categoryExpandableListView.performItemClick(null, 1, 0);
			assertTrue(listShown(main, 2).contains("لبن طازج"));
		} finally {
			milk.addProperty("name_ar", name);
		}
	}

	@Test
	public void searchingOneTextListsItsProductsAndSeveralTextsShowAStripEach() {
		MainActivity main = openStore();
		main.searchEditText.setText("جبنة");
		main.searchButton.performClick();
		String shown = listShown(main, 2);
		assertTrue(shown, shown.contains("جبنة فيتا") && shown.contains("جبنة شيدر"));
		assertEquals("جبنة", main.productsGroupFragment.title.getText().toString());
		// The Arabic comma splits the text into three searches; zzzz matches nothing.
		main.searchEditText.setText("لبن، عيش، zzzz");
		main.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppDriver.idleUntil("the strips", () -> main.currentFragment == MainActivity.MULTI_SEARCH_FRAGMENT
				&& main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MultiSearchFragment);
		MultiSearchFragment multi = (MultiSearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
		// Only two strips are built, because a text that finds nothing gets no strip.
		assertEquals(2, multi.gridProductsAdaptersList.size()); // no strip for the text that finds nothing
		assertEquals(2, multi.gridProductsAdaptersList.get(0).getCount());
		// Each strip takes two children, a header and then its grid, so child 2 is the second
		// strip's header.
		ViewGroup breadHeader = (ViewGroup) multi.linearLayout.getChildAt(2);
		assertEquals("عيش", texts(breadHeader).split("\n")[0]);
		breadHeader.getChildAt(1).performClick();
		assertTrue(listShown(main, 1).contains("عيش بلدي"));
		// A list opened from a search strip keeps the sort button, unlike a home section's list.
		assertEquals(View.VISIBLE, main.productsGroupFragment.sortProductButton.getVisibility());
		main.searchEditText.setText("zzzz, yyyy");
		main.searchButton.performClick();
		// When every text finds nothing, a toast says so rather than an empty screen of strips.
		AppDriver.idleUntil("the toast", () -> "عفوا لا توجد نتائج".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void quickAddFromAGridFliesToTheBasketAndKeepsTheQuantityWithinItsMaximum() {
		MainActivity main = openStore();
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
		// Headers and grids alternate in linearLayout, so child 1 is the first section's grid and
		// child 3 the second's.
		ViewGroup offers = (ViewGroup) home.linearLayout.getChildAt(1);
		AppDriver.idleUntil("the strips", () -> offers.getChildCount() > 1);
		View milk = offers.getChildAt(0); // low fat milk, 21 EGP, at most 6
		milk.findViewById(R.id.productAddToCart).performClick();
		View flying = main.findViewById(R.id.imageToAnimate);
		assertEquals(View.VISIBLE, flying.getVisibility());
		// The product image is animated towards the basket on a quick add.
		assertNotNull(flying.getAnimation());
		assertEquals(View.VISIBLE, milk.findViewById(R.id.productPlusMinus).getVisibility());
		assertEquals(1, main.basketListview.getAdapter().getCount());
		assertEquals("21.00 EGP", main.subTotalValue.getText().toString());
		// Six presses from a quantity of 1 try for 7; the cap keeps it at 6 and shows the toast,
		// and 6 times 21 gives 126.00.
		for (int i = 0; i < 6; i++)
			milk.findViewById(R.id.plusQuantity).performClick();
		assertEquals("العدد المسموح من هذا المنتج هو 6", ShadowToast.getTextOfLatestToast());
		EditText quantity = milk.findViewById(R.id.gridProductQuantity);
		assertEquals("6", quantity.getText().toString());
		assertEquals("126.00 EGP", main.subTotalValue.getText().toString());
		// typed, more than the maximum gives the maximum, and a cleared field puts back the quantity
		quantity.setText("9");
		quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("6", quantity.getText().toString());
		assertEquals("126.00 EGP", main.subTotalValue.getText().toString());
		quantity.setText("");
		quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("6", quantity.getText().toString());
		quantity.setText("2");
		quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("42.00 EGP", main.subTotalValue.getText().toString());
		// Two presses take the quantity from 2 to 0, which removes the product from the basket and
		// brings back the add button.
		milk.findViewById(R.id.minusQuantity).performClick();
		milk.findViewById(R.id.minusQuantity).performClick();
		assertEquals(View.VISIBLE, milk.findViewById(R.id.productAddToCart).getVisibility());
		assertEquals(0, main.basketListview.getAdapter().getCount());
		// a weighted product (apples) and one with options (the cake) open their details instead
		offers.getChildAt(1).findViewById(R.id.productAddToCart).performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details screen gets the product's position in its strip, 1 for the apples.
		assertEquals(1, details.getIntExtra("index", -1));
		ViewGroup arrivals = (ViewGroup) home.linearLayout.getChildAt(3);
		arrivals.getChildAt(0).findViewById(R.id.productAddToCart).performClick();
		details = shadowOf(main).getNextStartedActivity();
		// The cake opens its details with its section's product URL, and neither product goes into
		// the basket.
		assertEquals("https://api.shop.example/stores/1/sections/2/products?", details.getStringExtra("url"));
		assertEquals(0, main.basketListview.getAdapter().getCount());
	}
}

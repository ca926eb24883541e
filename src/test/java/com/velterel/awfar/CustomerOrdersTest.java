/*
 * Tests the signed-in customer's order history, reorder screen and credit screen, each reached by
 * signing in, entering store 1 and opening the profile from the main screen's customer header.
 * history() and view() lead from the history list into ReorderActivity, and row() finds list rows
 * by text, including rows that are not on screen. Tests that change backend products restore them
 * in finally blocks, and the credit tests use a fresh customer from AppDriver.newCustomer so the
 * seed customer's data stays unchanged.
 */
package com.velterel.awfar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** The signed-in customer's order history with its reorder (J38) and credit (J40), reached from the profile in store 1. */
@RunWith(RobolectricTestRunner.class)
public class CustomerOrdersTest {

	/**
	 * The seed key of customer 1, the same one CartCheckoutTest.openStore uses.
	 */
	static final String SARA_KEY = "seed-api-key-sara";

	/** Signs the customer in (English), opens store 1 (Fresh Market) and the profile from the basket menu's header. */
	static CustomerProfileActivity profile(int customerId, String apiKey) {
		AppDriver.signIn(customerId, apiKey, "en");
		View landing = AppDriver.startApp().getWindow().getDecorView();
		AppDriver.idleUntil("the stores", () -> AppDriver.shown(landing, R.id.storeImage2) > 0);
		landing.findViewById(R.id.storeImage2).performClick();
		AppDriver.next(DownlaodCategoryActivity.class);
		AppDriver.next(MainActivity.class).findViewById(R.id.customerHeader).performClick();
		return AppDriver.next(CustomerProfileActivity.class);
	}

	/** The row of the list whose text view textId reads text. */
	static View row(ListView list, int textId, String text) {
		// Rows are built from the adapter with no recycled view, so rows off screen are found too;
		// if none matches, the test fails with an AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(textId)).getText().toString().equals(text))
				return row;
		}
		throw new AssertionError("no row " + text);
	}

	/** Views the order from the history: the app loads users/{id}/orders/{oid} and opens ReorderActivity. */
	static ReorderActivity view(CustomerOrderHistoryActivity history, String orderId) {
		row((ListView) history.findViewById(R.id.orderHistoryListView), R.id.orderId, orderId).findViewById(R.id.viewOrder).performClick();
		return AppDriver.next(ReorderActivity.class);
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static CustomerOrderHistoryActivity history() {
		// Opens the history of seed customer 1, whose orders 1001 to 1004 the tests use.
		profile(1, SARA_KEY).findViewById(R.id.customerViewOrderHistory).performClick();
		return AppDriver.next(CustomerOrderHistoryActivity.class);
	}

	@Test
	public void reordersAllOfAnOrderAndOneLineOfAnotherAtTodaysPrices() {
		CustomerOrderHistoryActivity history = history();
		View delivered = row((ListView) history.findViewById(R.id.orderHistoryListView), R.id.orderId, "1001");
		assertEquals("Delivered", ((TextView) delivered.findViewById(R.id.orderStatus)).getText().toString());

		// 1001 was paid with apples at 37 a kilo, now 35: the old subtotal is struck through beside today's
		ReorderActivity reorder = view(history, "1001");
		// The old subtotal is struck through beside today's: 102.75 − 101.25 = 1.50 less at
		// today's prices.
		assertEquals("102.75 EGP", text(reorder, R.id.orderSubTotal));
		assertTrue((reorder.orderSubTotal.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("101.25 EGP", text(reorder, R.id.reorderSubTotal));
		// Reordering the whole order adds its three lines to the cart and opens the basket menu.
		reorder.findViewById(R.id.reorderOrder).performClick();
		assertTrue(reorder.rightSlidingMenu.isMenuShowing());
		assertEquals(3, reorder.basketListview.getAdapter().getCount());

		// one line of 1002: the cake goes in once, the second time it is already there
		reorder = view(history, "1002");
		ListView lines = (ListView) reorder.findViewById(R.id.OrderHistoryProducts);
		View cake = row(lines, R.id.reorderProductName, "Birthday cake");
		cake.findViewById(R.id.reorderProduct).performClick();
		assertEquals("Product added", ShadowToast.getTextOfLatestToast());
		// A line already in the cart is refused, so the cart holds the three earlier lines plus
		// the cake.
		cake.findViewById(R.id.reorderProduct).performClick();
		assertEquals("Product Already Exists", ShadowToast.getTextOfLatestToast());
		assertEquals(4, New_Landing_Page.currentStore.getStoreCart().getProducts().size());
	}

	@Test
	public void theScreenKeepsItsOrientationWhileAnOrderLoads() {
		CustomerOrderHistoryActivity history = history();
		row((ListView) history.findViewById(R.id.orderHistoryListView), R.id.orderId, "1001").findViewById(R.id.viewOrder).performClick();
		// While the order loads, the screen's orientation stays locked, and it is released once
		// ReorderActivity opens.
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, history.getRequestedOrientation());
		AppDriver.next(ReorderActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, history.getRequestedOrientation());
	}

	@Test
	public void refusesAnOrderOfAnotherStoreAndOneWithNothingAvailable() {
		CustomerOrderHistoryActivity history = history();
		// 1003 is of Home Plus (store 2): no way to reorder it here
		ReorderActivity other = view(history, "1003");
		// For another store's order, both the whole-order button and each line's button are
		// hidden.
		assertEquals(View.GONE, other.findViewById(R.id.reorderOrder).getVisibility());
		ListView lines = (ListView) other.findViewById(R.id.OrderHistoryProducts);
		assertEquals(View.GONE, lines.getAdapter().getView(0, null, lines).findViewById(R.id.reorderProduct).getVisibility());

		// 1004's only product (102) is no longer sold
		JsonObject milk = null;
		// Product 102 is found directly in the backend data; setting its status to false withdraws
		// it until the finally block removes the flag.
		for (JsonElement p : Backend.state().data.getAsJsonArray("products"))
			if (p.getAsJsonObject().get("product_id").getAsInt() == 102)
				milk = p.getAsJsonObject();
		milk.addProperty("status", false);
		try {
			ReorderActivity unavailable = view(history, "1004");
			unavailable.findViewById(R.id.reorderOrder).performClick();
			assertEquals("Products unavailable", ShadowToast.getTextOfLatestToast());
			assertFalse(unavailable.rightSlidingMenu.isMenuShowing());
			// Nothing is added, and the basket stays closed.
			assertEquals(0, New_Landing_Page.currentStore.getStoreCart().getProducts().size());
		} finally {
			milk.remove("status");
		}
	}

	@Test
	public void showsTheCreditAndItsTransactions() {
		JsonObject customer = AppDriver.newCustomer();
		JsonArray transactions = customer.getAsJsonArray("transactions");
		// The transactions of 60.00 and −10.00 are expected to add up to the 50.0 credit asserted
		// below.
		transactions.add(JsonParser.parseString("{\"date_added\":\"2024-04-01 10:00:00\",\"amount\":\"60.00\",\"description\":\"Refund\",\"code\":\"EGP\"}"));
		transactions.add(JsonParser.parseString("{\"date_added\":\"2024-04-02 10:00:00\",\"amount\":\"-10.00\",\"description\":\"Used\",\"code\":\"EGP\"}"));
		profile(customer.get("customer_id").getAsInt(), customer.get("api_key").getAsString())
				.findViewById(R.id.customerViewCredit).performClick();
		CustomerCreditActivity credit = AppDriver.next(CustomerCreditActivity.class);
		View root = credit.getWindow().getDecorView();
		ListView list = (ListView) credit.findViewById(R.id.creditTransactionListView);
		AppDriver.idleUntil("the transactions", () -> list.getAdapter() != null);
		assertTrue(AppDriver.texts(root), AppDriver.texts(root).contains("50.0 EGP"));
		assertEquals("-10.00 EGP", ((TextView) row(list, R.id.transactionDescription, "Used").findViewById(R.id.transactionAmount)).getText());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(50.0, New_Landing_Page.currentCustomer.getCredit(), 0);
	}

	@Test
	public void showsTheServersMessageWhenItRefusesTheCredit() {
		JsonObject customer = AppDriver.newCustomer();
		CustomerProfileActivity profile = profile(customer.get("customer_id").getAsInt(), customer.get("api_key").getAsString());
		// The key is revoked after the profile has opened, so only the credit request is refused.
		customer.addProperty("api_key", "revoked"); // signed in elsewhere since
		profile.findViewById(R.id.customerViewCredit).performClick();
		AppDriver.next(CustomerCreditActivity.class);
		// The wait lasts until the latest dialog is no longer the loading dialog, meaning the
		// server's error has replaced it.
		AppDriver.idleUntil("the error", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals("invalid api key", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}

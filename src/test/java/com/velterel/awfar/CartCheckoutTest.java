/*
 * Drives the app under Robolectric through the basket, the checkout checks, the order summary,
 * coupons, address and delivery-slot choice and placing an order, against the in-process stub
 * backend whose JSON data the tests read and edit directly. openStore writes the signed-in user
 * and language to shared preferences, starts the app and walks from the landing page into
 * MainActivity. fillCart and toSummary build on it, and chooseAddressAndSlot steps through
 * AddressActivity and DeliveryActivity. Robolectric does not pass activity results back, so
 * handBack passes each one back. Tests that change shared backend data restore it in finally
 * blocks, and most tests make a fresh copy of customer 1 so new orders and credit stay apart from
 * the seed customer.
 */
package com.velterel.awfar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import arg.awfar.model.Cart;
import arg.awfar.model.Delivery_day;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velterel.awfar.Address.AddressActivity;
import com.velterel.awfar.DeliveryFees.DeliveryActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** The basket, the checkout button, the order summary, the coupon and placing the order (jobs J18-J24). */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {

	/**
	 * Set by fillCart; summary is set by toSummary, and later helpers such as chooseAddressAndSlot
	 * and handBack rely on both being filled first.
	 */
	MainActivity main;
	TotalSummaryActivity summary;

	/**
	 * Starts the stub backend on every access and returns its live JSON data, so edits to the
	 * returned objects change what the app's later requests get.
	 */
	static JsonObject data() {
		Backend.start();
		return Backend.state().data;
	}

	/**
	 * Linear search of data[list] for the first object whose key holds id as an int; returns null
	 * when nothing matches, so a caller that uses the result unchecked fails with a
	 * NullPointerException.
	 */
	static JsonObject byId(String list, String key, int id) {
		for (JsonElement e : data().getAsJsonArray(list))
			if (e.getAsJsonObject().get(key).getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	/** A new customer like the seed's Sara: her two addresses, her 50 EGP credit, one past order. */
	static int freshSara() {
		JsonArray customers = data().getAsJsonArray("customers"), orders = data().getAsJsonArray("orders");
		// Deep copies keep the seed customer 1 and the first seed order unchanged while the copies
		// are edited into a new customer with one past order.
		JsonObject sara = byId("customers", "customer_id", 1), c = sara.deepCopy(), order = orders.get(0).getAsJsonObject().deepCopy();
		// The new id is the last listed customer's id plus one, for example 3 gives 4; this
		// assumes the last entry holds the highest id.
		int id = customers.get(customers.size() - 1).getAsJsonObject().get("customer_id").getAsInt() + 1;
		c.addProperty("customer_id", id);
		// The key follows the "key-" + id rule that openStore uses for every id other than 0 and
		// 1, so the new customer can be signed in.
		c.addProperty("api_key", "key-" + id);
		c.addProperty("email", "sara" + id + "@example.com");
		c.add("transactions", new JsonArray());
		// Only the first two of customer 1's transactions are carried over into the new customer's
		// fresh list.
		for (int i = 0; i < 2; i++)
			c.getAsJsonArray("transactions").add(sara.getAsJsonArray("transactions").get(i));
		customers.add(c);
		// The copied order gets the next order id after the last one and is reassigned to the new
		// customer.
		order.addProperty("order_id", orders.get(orders.size() - 1).getAsJsonObject().get("order_id").getAsInt() + 1);
		order.addProperty("customer_id", id);
		orders.add(order);
		return id;
	}

	/** Signed in as the app keeps it (or a guest), in English; from the landing page into the first store of area 1. */
	static MainActivity openStore(int customerId) {
		// Mode 0 is MODE_PRIVATE; commit() rather than apply() writes synchronously, so the app
		// sees the user before it starts.
		SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AwfarApp.USER_FILE_NAME, 0).edit();
		// Id 0 is a guest with an empty key, id 1 is the seed customer with its seed key, and any
		// other id uses the key that freshSara gave it.
		String key = customerId == 0 ? "" : customerId == 1 ? "seed-api-key-sara" : "key-" + customerId;
		prefs.putInt(AwfarApp.CURRENT_USER_ID, customerId).putString(AwfarApp.CURRENT_USER_API_KEY, key).putString("lang", "en").commit();
		View root = AppDriver.startApp().getWindow().getDecorView();
		// storeImage2 is the view these tests click to enter store 1; waiting for it ensures the
		// stores have loaded before the click.
		AppDriver.idleUntil("the stores", () -> AppDriver.shown(root, R.id.storeImage2) > 0);
		root.findViewById(R.id.storeImage2).performClick();
		// The category download screen comes before the store's MainActivity, so each activity is
		// taken in turn.
		AppDriver.next(DownlaodCategoryActivity.class);
		MainActivity main = AppDriver.next(MainActivity.class);
		// The home strips count as loaded once the milk product's text is shown.
		AppDriver.idleUntil("the home strips", () -> find(main.getWindow().getDecorView(), "Low fat milk 1L") != null);
		return main;
	}

	/**
	 * Depth-first search for the first shown TextView whose text starts with text; a prefix match
	 * lets "Baladi bread" find "Baladi bread, 5 loaves". Returns null if none is found.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Clicks the view with this id nearest around the shown text. */
	static void click(View root, String text, int id) {
		View v = find(root, text);
		// Climbs from the matched text to the nearest ancestor that contains a view with this id,
		// which reaches the button in the same product row or card; throws if the text is missing.
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		v.findViewById(id).performClick();
		// An always-true condition, used here to let pending UI work settle before the next step.
		AppDriver.idleUntil("a frame", () -> true);
	}

	static String dialogTexts() {
		StringBuilder out = new StringBuilder();
		// Robolectric keeps dialogs that were dismissed, so only those still showing add their
		// texts.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				out.append(AppDriver.texts(d.getWindow().getDecorView()));
		return out.toString();
	}

	/** Hands the finished activity's result back to the one that started it, as Android does. */
	static void handBack(Activity from, Activity to) {
		// The activity must have set its result before finishing; waiting for isFinishing ensures
		// the result code and data read next are final.
		AppDriver.idleUntil(from.getClass().getSimpleName() + " to finish", from::isFinishing);
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	static String texts(Activity activity) {
		return AppDriver.texts(activity.getWindow().getDecorView());
	}

	/** Milk and bread from the home strips, half a kilo of apples through its details; the basket open. */
	void fillCart(int customerId, int milk, int bread) {
		// Each product is added once with add-to-cart, and the loops start at 1 for the added
		// unit; milk = 2 gives one plus click, and 0 or 1 both leave one unit.
		main = openStore(customerId);
		View root = main.getWindow().getDecorView();
		click(root, "Low fat milk 1L", R.id.productAddToCart);
		for (int i = 1; i < milk; i++)
			click(root, "Low fat milk 1L", R.id.plusQuantity);
		click(root, "Baladi bread", R.id.productAddToCart);
		for (int i = 1; i < bread; i++)
			click(root, "Baladi bread", R.id.plusQuantity);
		// Apples are added from their details screen, which the tests expect to put half a kilo
		// into the cart.
		click(root, "Red apples (per kg)", R.id.productAddToCart);
		ProductDetailsActivity details = AppDriver.next(ProductDetailsActivity.class);
		details.findViewById(R.id.addToCart).performClick();
		details.finish();
		// After finishing the details screen, main is resumed by hand so it redraws with the new
		// cart; barRightButton then opens the basket menu.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		main.barRightButton.performClick();
	}

	void toSummary(int customerId, int milk, int bread) {
		fillCart(customerId, milk, bread);
		// Checkout from the basket starts TotalSummaryActivity when the cart passes its checks.
		main.checkout.performClick();
		summary = AppDriver.next(TotalSummaryActivity.class);
	}

	/** The slot'th slot of the day'th day listed, picked in the DeliveryActivity that the address choice opened. */
	static void pick(DeliveryActivity delivery, int day, int slot) {
		ListView days = delivery.findViewById(R.id.list_view);
		// A ListView holds children only for visible rows, so the row's child index is day minus
		// the first visible position; for example day 1 with row 0 on top is child 1. The wait
		// lasts until that row exists.
		AppDriver.idleUntil("the day " + day, () -> days.getChildCount() > day - days.getFirstVisiblePosition());
		ViewGroup slots = days.getChildAt(day - days.getFirstVisiblePosition()).findViewById(R.id.linear_day);
		slots.getChildAt(slot).findViewById(R.id.radio_button).performClick();
	}

	static RadioGroup addresses(AddressActivity address, int count) {
		RadioGroup group = address.findViewById(R.id.checkoutAddressesRadioGroup);
		// The group counts as loaded when it holds two child views per address, for example 4 for
		// two addresses.
		AppDriver.idleUntil(count + " addresses", () -> group.getChildCount() == 2 * count);
		return group;
	}

	void chooseAddressAndSlot(int address, int day, int slot) {
		AddressActivity addressActivity = AppDriver.next(AddressActivity.class);
		// Choosing an address finishes AddressActivity; once its result reaches the summary, the
		// summary opens DeliveryActivity for the slot.
		addresses(addressActivity, 2).check(address);
		handBack(addressActivity, summary);
		DeliveryActivity delivery = AppDriver.next(DeliveryActivity.class);
		pick(delivery, day, slot);
		handBack(delivery, summary);
	}

	static int background(View row) {
		// Throws ClassCastException if the row's background is not a plain ColorDrawable.
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	@Test
	public void basketShowsLinesTotalsAndSavingAndKeepsThemPerStore() {
		// Customer 1 with two milks, one bread and half a kilo of apples from fillCart.
		fillCart(1, 2, 1);
		AppDriver.idleUntil("the basket", () -> main.basketListview.getChildCount() == 3);
		String basket = AppDriver.texts(main.rightSlidingMenu);
		// 21.0 × 2 = 42.00 EGP for the milk line.
		assertTrue(basket, basket.contains("Low fat milk 1L\n21.0 EGP\n x \n2\n = \n42.00 EGP"));
		// The apples are counted as 1 unit of 0.5 kg: 35.0 × 0.5 = 17.50 EGP.
		assertTrue(basket, basket.contains("Red apples (per kg)\n35.0 EGP\n x \n1(0.5 kg)\n = \n17.50 EGP"));
		// 64.50 is 42.00 + 17.50 + 5.00 for the bread, and the 8.50 saving is 6.00 on the milk
		// plus 2.50 on the apples.
		assertTrue(basket, basket.contains("Subtotal: \n64.50 EGP\nYou Saved  8.50 EGP"));
		assertFalse(basket, basket.contains("Minimum order"));

		click(main.rightSlidingMenu, "Baladi bread, 5 loaves", R.id.itemDelete);
		click(main.rightSlidingMenu, "Low fat milk 1L", R.id.itemDelete);
		basket = AppDriver.texts(main.rightSlidingMenu);
		// With only the apples left, the 17.50 subtotal is below the 50 EGP minimum, so the
		// minimum line appears.
		assertTrue(basket, basket.contains("Minimum order: \n50EGP\nSubtotal: \n17.50 EGP\nYou Saved  2.50 EGP"));
		main.basketListview.performItemClick(main.basketListview.getChildAt(0), 0, 0);
		assertTrue(texts(AppDriver.next(ProductDetailsActivity.class)).contains("Red apples (per kg)"));

		// the app stops, its memory goes, it starts again: the store's cart comes back from cart_1
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		// Emptying the in-memory cart ensures that whatever the reopened store shows came back
		// from saved storage and not from memory.
		New_Landing_Page.currentStore.setStoreCart(new Cart());
		MainActivity again = openStore(1);
		again.barRightButton.performClick();
		AppDriver.idleUntil("the basket", () -> again.basketListview.getChildCount() == 1);
		assertTrue(AppDriver.texts(again.rightSlidingMenu).contains("Red apples (per kg)\n35.0 EGP\n x \n1(0.5 kg)\n = \n17.50 EGP"));
	}

	@Test
	public void checkoutMarksChangedAndGoneItemsThenGoesOnToTheSummary() {
		fillCart(freshSara(), 2, 1);
		// Products 102 and 106 are the milk and the bread in the cart; they are changed on the
		// server after the cart was filled.
		JsonObject milk = byId("products", "product_id", 102), bread = byId("products", "product_id", 106);
		// With special set to 0, the milk is expected at its regular 24.0, and setting the bread's
		// status to false withdraws it; the finally block restores both.
		milk.addProperty("special", 0);
		bread.addProperty("status", false);
		try {
			main.checkout.performClick();
			AppDriver.idleUntil("the update dialog", () -> dialogTexts().contains("Some products in your cart were updated."));
			AppDriver.idleUntil("a frame", () -> true);
			String basket = AppDriver.texts(main.rightSlidingMenu);
			assertTrue(basket, basket.contains("Low fat milk 1L\n24.0 EGP\n x \n2\n = \n48.00 EGP"));
			// 48.00 for the milk plus 17.50 for the apples gives 65.50, with the withdrawn bread
			// left out.
			assertTrue(basket, basket.contains("Subtotal: \n65.50 EGP"));
			// The changed milk row and the removed bread row are marked with different colours
			// until the next checkout.
			assertEquals(Color.rgb(255, 233, 206), background(main.basketListview.getChildAt(0)));
			assertEquals(Color.rgb(255, 153, 153), background(main.basketListview.getChildAt(1)));
			ShadowDialog.getLatestDialog().findViewById(R.id.cartUpdateDialogOk).performClick();

			// The second checkout finds no further changes, so it goes on to the summary.
			main.checkout.performClick();
			summary = AppDriver.next(TotalSummaryActivity.class);
		} finally {
			milk.addProperty("special", 21);
			bread.remove("status");
		}
		assertFalse(AppDriver.texts(main.rightSlidingMenu).contains("Baladi bread"));
		assertEquals(Color.WHITE, background(main.basketListview.getChildAt(0)));
		assertTrue(texts(summary).contains("65.50  EGP"));
	}

	@Test
	public void checkoutRefusesEmptyCartMinimumMaximumAndSendsAGuestToSignIn() {
		JsonObject store = byId("stores", "store_id", 1);
		// The maximum is read while the store opens, so it is set just around openStore and
		// restored right after.
		store.addProperty("max_charge", 70);
		try {
			main = openStore(0);
		} finally {
			store.addProperty("max_charge", 5000);
		}
		View root = main.getWindow().getDecorView();
		main.checkout.performClick();
		// The empty-cart check comes first, before any charge limit.
		assertEquals("Cart is Empty", ShadowToast.getTextOfLatestToast());
		click(root, "Baladi bread", R.id.productAddToCart);
		for (int i = 1; i < 10; i++)
			click(root, "Baladi bread", R.id.plusQuantity);
		main.checkout.performClick();
		assertEquals("Minimum Charge is 50.00", ShadowToast.getTextOfLatestToast());
		// Taking bread at 5.00 as in the basket test, ten loaves plus one milk is 50 + 21 = 71,
		// over the 70 maximum; one loaf fewer gives 66, which passes, and the guest is then sent
		// to sign in.
		click(root, "Low fat milk 1L", R.id.productAddToCart);
		main.checkout.performClick();
		assertEquals("Max Charge is 70.00", ShadowToast.getTextOfLatestToast());
		click(root, "Baladi bread", R.id.minusQuantity);
		main.checkout.performClick();
		AppDriver.next(RegisterLoginActivity.class);
	}

	@Test
	public void summaryShowsAddressSlotFeesCreditAndTotal() {
		toSummary(freshSara(), 6, 1);
		String shown = texts(summary);
		// The subtotal 148.50 is 6 × 21 + 5 + 17.50; the 50 EGP credit is taken off the total.
		assertTrue(shown, shown.contains("148.50  EGP\nDelivery fee (details)\n5  EGP\nTotal: \n163.50  EGP\nCredit: \n - 50.00EGP\nFinal total: \n113.50  EGP"));
		// Address 1, day 1 (tomorrow) and its third slot, whose fee of 20 replaces the first fee
		// shown: 148.50 + 20 = 168.50, less 50 credit leaves 118.50.
		chooseAddressAndSlot(1, 1, 2);
		shown = texts(summary);
		assertTrue(shown, shown.contains(LocalDate.now().plusDays(1) + "\nDelivery time: \n06:00 PM - 08:00 PM\nAddress: \n26th of July St, 5, 1, 2"));
		assertTrue(shown, shown.contains("148.50  EGP\nDelivery fee (details)\n20\nTotal: \n168.50  EGP\nCredit: \n - 50.00EGP\nFinal total: \n118.50  EGP"));
	}

	@Test
	public void couponAppliesChangesTotalsAndRefusesInvalidOrEmptyCodes() {
		toSummary(freshSara(), 6, 2);
		AppDriver.idleUntil("the coupon field", () -> summary.couponLayout.isShown());
		// An empty code is refused on the field itself.
		summary.applyCouponButton.performClick();
		assertEquals("Please enter coupon code", summary.customerCouponEditText.getError().toString());
		// Each entry holds a code, the expected message and the expected totals. TENOFF takes 10%
		// of 168.50 (16.85), leaving 168.50 − 16.85 − 50 = 101.65. FREESHIP sets the fee to 0,
		// which gives a total of 153.50 and 103.50 after credit.
		String[][] tries = {{"NOPE", "Coupon is invalid", "168.50  EGP\nCredit: \n - 50.00EGP\nFinal total: \n118.50  EGP"},
				{"TENOFF", "Success: Your coupon discount has been applied!", "5  EGP\nTotal: \n168.50  EGP\nCoupon: \n - 16.85EGP\nCredit: \n - 50.00EGP\nFinal total: \n101.65  EGP"},
				{"FREESHIP", "Success: Your coupon discount has been applied!", "0.0  EGP\nTotal: \n153.50  EGP\nCoupon: \n - 0.00EGP\nCredit: \n - 50.00EGP\nFinal total: \n103.50  EGP"}};
		for (String[] t : tries) {
			summary.customerCouponEditText.setText(t[0]);
			summary.applyCouponButton.performClick();
			// The loop waits until the message and the totals both appear, since the coupon check
			// answers asynchronously.
			AppDriver.idleUntil(t[0], () -> texts(summary).contains(t[1]) && texts(summary).contains(t[2]));
		}
	}

	@Test
	public void failedCouponChecksLeaveNoProgressDialogBehind() {
		fillCart(freshSara(), 6, 2);
		main.checkout.performClick();
		// The loop waits until the summary is started but not yet created, so the backend goes
		// offline before the summary's first request.
		AppDriver.idleUntil("the summary", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		StartUpTest.offline(true); // the summary's check whether coupons are on fails, and each retry too
		try {
			summary = AppDriver.next(TotalSummaryActivity.class);
			AppDriver.idleUntil("the server error", () -> dialogTexts().contains("Server Connection Error"));
		} finally {
			StartUpTest.online();
		}
		// A failed request must dismiss its progress dialog, so no ProgressDialog may still be
		// showing.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void changingAddressAndTimeThenBackingOutAsksForATimeAgain() {
		toSummary(freshSara(), 2, 1);
		chooseAddressAndSlot(0, 1, 0);
		// Changing the time reopens the address choice; backing out of it is expected to clear the
		// chosen slot, so continuing is refused with a toast.
		summary.change_time.performClick();
		AddressActivity address = AppDriver.next(AddressActivity.class);
		address.onBackPressed();
		handBack(address, summary);
		summary.findViewById(R.id.continueCheckout).performClick();
		assertEquals("please, select Delivery time", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressChoiceRefusesOneWithoutAreaAndAddsANewOne() {
		int id = freshSara();
		// A copy of the first address with a new id, area 0 and another street becomes a third
		// address that the app must refuse.
		JsonObject noArea = byId("customers", "customer_id", id).getAsJsonArray("addresses").get(0).getAsJsonObject().deepCopy();
		noArea.addProperty("address_id", 99);
		noArea.addProperty("area_id", 0);
		noArea.addProperty("street", "Nowhere St");
		byId("customers", "customer_id", id).getAsJsonArray("addresses").add(noArea);
		toSummary(id, 2, 1);
		AddressActivity address = AppDriver.next(AddressActivity.class);
		// Choosing the third address, the one with area 0, shows a toast and leaves
		// AddressActivity open.
		addresses(address, 3).check(2);
		assertEquals("Please Add New Address", ShadowToast.getTextOfLatestToast());
		assertFalse(address.isFinishing());

		address.findViewById(R.id.checkoutAddAddress).performClick();
		CustomerAddressActivity form = AppDriver.next(CustomerAddressActivity.class);
		// The form can be saved only once the area spinner has loaded and selected an item.
		AppDriver.idleUntil("the areas", () -> form.areaSpinner.getSelectedItem() != null);
		form.street.setText("Nile St");
		form.buildingNumber.setText("4");
		form.save.performClick();
		handBack(form, address);
		addresses(address, 4).check(3);
		handBack(address, summary);
		assertTrue(texts(summary).contains("Nile St, 4"));
		DeliveryActivity delivery = AppDriver.next(DeliveryActivity.class);
		// The new address takes the spinner's first selected area, and DeliveryActivity receives
		// that area's id.
		assertEquals(1, delivery.getIntent().getIntExtra("area_id", -1));
	}

	@Test
	public void deliveryDaysLoadAsTheListScrollsAndOnlyAvailableSlotsArePicked() {
		toSummary(freshSara(), 2, 1);
		AddressActivity address = AppDriver.next(AddressActivity.class);
		addresses(address, 2).check(0);
		JsonObject bookings = data().getAsJsonObject("bookings");
		// A bookings key built from 1, today's date and 3; setting it to 1 makes that slot
		// unavailable, and the finally block restores any earlier value.
		String full = "1/" + LocalDate.now() + "/3";
		JsonElement before = bookings.get(full);
		bookings.addProperty(full, 1);
		DeliveryActivity delivery;
		try {
			handBack(address, summary);
			delivery = AppDriver.next(DeliveryActivity.class);
			// Picking day 0, slot 2, which is now full, is refused, so DeliveryActivity stays
			// open.
			pick(delivery, 0, 2);
		} finally {
			bookings.remove(full);
			if (before != null)
				bookings.add(full, before);
		}
		assertFalse(delivery.isFinishing());
		ListView days = delivery.findViewById(R.id.list_view);
		AppDriver.idleUntil("seven days", () -> {
			// Days load as the list scrolls, so the wait keeps selecting the last row until all
			// seven days are loaded.
			days.setSelection(days.getCount() - 1);
			return DeliveryActivity.delivery_days.size() == 7;
		});
		AppDriver.idleUntil("a frame", () -> true);
		String shown = texts(delivery);
		// The day six days ahead is labelled with its weekday and shows the 10–12 slot with a 10
		// EGP fee.
		assertTrue(shown, shown.contains(LocalDate.now().plusDays(6).getDayOfWeek() + "\n10:00 AM  -  12:00 PM\n10 EGP"));
		days.setSelection(0);
		pick(delivery, 1, 0);
		handBack(delivery, summary);
		assertTrue(texts(summary).contains(LocalDate.now().plusDays(1) + "\nDelivery time: \n10:00 AM - 12:00 PM"));
	}

	/** The delivery days of the screen reached from the summary, all seven loaded by scrolling, as their day numbers. */
	static String loadAllDays(DeliveryActivity delivery) {
		ListView days = delivery.findViewById(R.id.list_view);
		AppDriver.idleUntil("seven days", () -> {
			days.setSelection(days.getCount() - 1);
			// The condition is >= 7 rather than == 7, so a reload that appends days a second time
			// still ends the wait and shows up in the returned order.
			return DeliveryActivity.delivery_days.size() >= 7;
		});
		AppDriver.idleUntil("a frame", () -> true);
		StringBuilder order = new StringBuilder();
		// Concatenates each loaded day's number in list order; a full fresh load gives "1234567".
		for (Delivery_day d : DeliveryActivity.delivery_days)
			order.append(d.getDay());
		return order.toString();
	}

	@Test
	public void aDayWithoutSlotsIsLeftOutAndEveryOtherDayShows() {
		toSummary(freshSara(), 2, 1);
		AddressActivity address = AppDriver.next(AddressActivity.class);
		addresses(address, 2).check(0);
		JsonObject store = byId("stores", "store_id", 1);
		JsonArray closed = new JsonArray();
		// Closing tomorrow removes all of its slots; the key is removed again once the days have
		// loaded.
		closed.add(LocalDate.now().plusDays(1).toString());
		store.add("closed_dates", closed);
		DeliveryActivity delivery;
		try {
			handBack(address, summary);
			delivery = AppDriver.next(DeliveryActivity.class);
			loadAllDays(delivery);
		} finally {
			store.remove("closed_dates");
		}
		ListView days = delivery.findViewById(R.id.list_view);
		StringBuilder shown = new StringBuilder();
		// Only visible rows exist, so the loop scrolls each position to the top and collects the
		// texts shown at each step.
		for (int first = 0; first < days.getCount(); first++) {
			days.setSelection(first);
			AppDriver.idleUntil("a frame", () -> true);
			shown.append(texts(delivery));
		}
		// The prefixed newline makes "Tomorrow" match only as a whole line, not inside "After
		// Tomorrow".
		assertFalse(shown.toString(), ("\n" + shown).contains("\nTomorrow\n"));
		for (int i = 2; i < 7; i++)
			assertTrue(i + "\n" + shown, shown.toString().contains(i == 2 ? "After Tomorrow" : LocalDate.now().plusDays(i).getDayOfWeek().toString()));
	}

	@Test
	public void deliveryDaysStartAgainFromTodayWhenTheScreenIsRecreated() {
		toSummary(freshSara(), 2, 1);
		AddressActivity address = AppDriver.next(AddressActivity.class);
		addresses(address, 2).check(0);
		handBack(address, summary);
		DeliveryActivity delivery = AppDriver.next(DeliveryActivity.class);
		loadAllDays(delivery);
		// After the screen is recreated, the days must load again from today once each, not
		// continue or repeat the earlier list.
		assertEquals("1234567", loadAllDays(AppDriver.turn(delivery)));
	}

	void toCheckout(int customerId) {
		toSummary(customerId, 2, 1);
		// Address 0, today's first slot, then continue, which opens CheckoutActivity.
		chooseAddressAndSlot(0, 0, 0);
		summary.findViewById(R.id.continueCheckout).performClick();
	}

	@Test
	public void placingTheOrderStoresItEmptiesTheCartAndLeadsBackToTheStore() {
		int id = freshSara();
		toCheckout(id);
		CheckoutActivity checkout = AppDriver.next(CheckoutActivity.class);
		AppDriver.idleUntil("the payment methods", () -> checkout.paymentMethodRadioGroup.getChildCount() == 2);
		String shown = texts(checkout);
		assertTrue(shown, shown.contains("Road 9, 12, 3, 7, Near the metro station") && shown.contains("74.50  EGP"));
		assertTrue(shown, shown.contains("Cash on delivery\nCard on delivery"));
		// Position 1 is card on delivery, which reaches the server as card_on_delivery.
		checkout.paymentMethodRadioGroup.check(1);
		checkout.requireCsCall.setChecked(true);
		checkout.comment.setText("Ring twice");
		checkout.completeCheckout.performClick();
		handBack(checkout, summary);
		// The checkout's result goes back to the summary, and the summary's result goes back to
		// the store.
		handBack(summary, main);

		JsonArray orders = data().getAsJsonArray("orders");
		JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
		assertEquals(id, order.get("customer_id").getAsInt());
		assertEquals("card_on_delivery", order.get("payment_code").getAsString());
		assertEquals(1, order.get("require_cs_call").getAsInt());
		assertEquals("Ring twice", order.get("comment").getAsString());
		// The three cart lines are milk, bread and apples.
		assertEquals(3, order.getAsJsonArray("products").size());
		assertEquals(24.5, order.get("total").getAsDouble(), 0.001);
		// Placing the order empties the store's cart and puts the new order first in the
		// customer's history.
		assertTrue(New_Landing_Page.currentStore.getStoreCart().isEmbptyCart());
		assertEquals(order.get("order_id").getAsInt(), New_Landing_Page.currentCustomer.getHistoryOrders().get(0).getOrderId());

		AppDriver.next(SuccessActivity.class);
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains("Order sent successfully"))
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.next(MainActivity.class);
		AppDriver.idleUntil("the refreshed customer", () -> !main.updateCustomerInfoProgressbarIsLoading);
		assertEquals(order.get("order_id").getAsInt(), New_Landing_Page.currentCustomer.getHistoryOrders().get(0).getOrderId());
	}

	@Test
	public void aRefusedCustomerRefreshAfterTheOrderStillFreesTheStore() {
		int id = freshSara();
		toCheckout(id);
		CheckoutActivity checkout = AppDriver.next(CheckoutActivity.class);
		AppDriver.idleUntil("the payment methods", () -> checkout.paymentMethodRadioGroup.getChildCount() == 2);
		checkout.completeCheckout.performClick();
		handBack(checkout, summary);
		// Revoking the key after the order but before the store gets the result makes the store's
		// customer refresh fail; checkout must still be enabled afterwards.
		byId("customers", "customer_id", id).addProperty("api_key", "revoked"); // signed in elsewhere since
		handBack(summary, main);
		AppDriver.idleUntil("the refresh to end", () -> !main.updateCustomerInfoProgressbarIsLoading);
		assertTrue(main.checkout.isEnabled());
	}

	@Test
	public void checkoutRecreatedKeepsItsPaymentMethods() {
		toCheckout(freshSara());
		CheckoutActivity first = AppDriver.next(CheckoutActivity.class);
		AppDriver.idleUntil("the payment methods", () -> first.paymentMethodRadioGroup.getChildCount() == 2);
		// The method is chosen before the screen is recreated, and the placed order is expected to
		// still use card on delivery.
		first.paymentMethodRadioGroup.check(1);
		CheckoutActivity checkout = AppDriver.turn(first);
		assertTrue(texts(checkout), texts(checkout).contains("Cash on delivery\nCard on delivery"));
		checkout.completeCheckout.performClick();
		handBack(checkout, summary);
		JsonArray orders = data().getAsJsonArray("orders");
		assertEquals("card_on_delivery", orders.get(orders.size() - 1).getAsJsonObject().get("payment_code").getAsString());
	}

	@Test
	public void checkoutRefusesBadTelephonesAndGivesTheReplacementsErrors() {
		int id = freshSara();
		toCheckout(id);
		CheckoutActivity checkout = AppDriver.next(CheckoutActivity.class);
		AppDriver.idleUntil("the payment methods", () -> checkout.paymentMethodRadioGroup.getChildCount() == 2);
		EditText phone = checkout.telephone;
		// An empty number and a ten-digit number are refused on the field; the eleven-digit number
		// set afterwards passes the check.
		String[][] phones = {{"", "please enter telephone"}, {"0100123456", "invalid phone number format"}};
		for (String[] p : phones) {
			phone.setText(p[0]);
			checkout.completeCheckout.performClick();
			assertEquals(p[1], phone.getError().toString());
		}
		phone.setText("01001234567");

		JsonObject bookings = data().getAsJsonObject("bookings"), address = byId("customers", "customer_id", id)
				.getAsJsonArray("addresses").get(0).getAsJsonObject(), store = byId("stores", "store_id", 1);
		String slot = "1/" + LocalDate.now() + "/1";
		JsonElement before = bookings.get(slot);
		try {
			// Filling today's first slot makes the server refuse the order with a slot message;
			// the booking is then restored.
			bookings.addProperty(slot, 5);
			checkout.completeCheckout.performClick();
			AppDriver.idleUntil("300", () -> dialogTexts().contains("Sorry, Selected delivery time become not available now"));
			bookings.remove(slot);
			if (before != null)
				bookings.add(slot, before);
			// Moving the address to area 4 makes the store refuse the area, and a disabled store
			// then ends checkout and sends the result back to the store screen, where its message
			// appears.
			address.addProperty("area_id", 4);
			checkout.completeCheckout.performClick();
			AppDriver.idleUntil("305", () -> dialogTexts().contains("Sorry, This store doesn't serve this area"));
			store.addProperty("enabled", false);
			checkout.completeCheckout.performClick();
			handBack(checkout, summary);
			handBack(summary, main);
			AppDriver.idleUntil("304", () -> dialogTexts().contains("Sorry Fresh Market is not available now Please wait new offers"));
		} finally {
			store.addProperty("enabled", true);
		}
	}
}

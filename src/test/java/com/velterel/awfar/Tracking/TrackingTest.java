/*
 * Tests sign in, open order tracking from the landing menu, and check how the list and the order
 * detail screen show seeded orders. Rows are built by calling the adapter's getView directly
 * rather than reading laid-out children, so every order is reachable whatever the scroll. texts
 * collects visible text, doneSteps counts completed step icons by comparing bitmaps, and row and
 * position find a row by its order number. Further tests cover a backend that cannot be reached, a
 * customer with no orders, and the screen's VolleyConnection called on its own with a callback
 * that records each answer.
 */
package com.velterel.awfar.Tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arg.awfar.ConnectionHandler.ServiceCallback;
import arg.awfar.ConnectionHandler.VolleyConnection;

import com.google.gson.JsonObject;
import com.velterel.awfar.AppDriver;
import com.velterel.awfar.Custom_Widget.HorizontalStepView;
import com.velterel.awfar.R;
import com.velterel.awfar.StartUpTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Order tracking (J39) from the landing menu, and following one order in TrackingOrder. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	static TrackingActivity tracking(int customerId, String apiKey) {
		// Signing in before the app starts lets the landing page open with the customer already
		// known.
		AppDriver.signIn(customerId, apiKey, "en");
		AppDriver.startApp().findViewById(R.id.landing_track_orders).performClick();
		return AppDriver.next(TrackingActivity.class);
	}

	/** The texts a row shows (its visible text views). */
	static String texts(View view) {
		// A hidden view contributes nothing, and neither do its children, so text in gone sections
		// is left out.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// Each TextView adds its text and a newline, depth-first in child order.
		StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	/** How many steps of the row's step view show the "completed" icon. */
	static int doneSteps(View row) {
		HorizontalStepView steps = (HorizontalStepView) row.findViewById(R.id.step_view);
		// The completed icon is loaded as a bitmap, and each step's icon is compared to it pixel
		// by pixel with sameAs.
		Bitmap done = ((BitmapDrawable) ContextCompat.getDrawable(row.getContext(), R.drawable.complted)).getBitmap();
		int count = 0;
		for (int i = 0; i < steps.getChildCount(); i++) {
			// Each step child is a group whose first child is a group holding the icon at index 1.
			ImageView icon = (ImageView) ((ViewGroup) ((ViewGroup) steps.getChildAt(i)).getChildAt(0)).getChildAt(1);
			count += ((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(done) ? 1 : 0;
		}
		return count;
	}

	static View row(ListView list, String orderId) {
		// A null convertView makes getView build a fresh row every time, so the row never depends
		// on earlier calls.
		return list.getAdapter().getView(position(list, orderId), null, list);
	}

	static int position(ListView list, String orderId) {
		// Each candidate row is built fresh and matched on its order number text; a missing order
		// fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.order_num)).getText().toString().equals(orderId))
				return i;
		}
		throw new AssertionError("no order " + orderId);
	}

	@Test
	public void showsEachOrderAtItsStepAndFollowsTheOpenOnes() {
		TrackingActivity tracking = tracking(1, "seed-api-key-sara");
		ListView list = (ListView) tracking.findViewById(R.id.tracking_list_view);
		AppDriver.idleUntil("the orders", () -> list.getAdapter() != null);

		View onTheWay = row(list, "1004"), delivered = row(list, "1001");
		// The order on its way shows four completed steps and the delivered one all five.
		assertEquals(4, doneSteps(onTheWay));
		assertEquals(5, doneSteps(delivered));
		assertTrue(texts(onTheWay), texts(onTheWay).contains("Delivery Time :10:00 AM - 12:00 PM"));
		View cancelled = row(list, "1003"), refunded = row(list, "1002");
		// A cancelled order shows its reason in place of the step view and has no follow button.
		assertEquals("order has been cancelled, Customer asked to cancel\n", texts(cancelled.findViewById(R.id.cancelled)));
		assertEquals(View.GONE, cancelled.findViewById(R.id.step_view).getVisibility());
		assertEquals(View.GONE, cancelled.findViewById(R.id.follow_order).getVisibility());
		assertTrue(texts(refunded), texts(refunded).contains("Refund\nOrder Refund, Customer refunded for the missing cake\n"));
		assertEquals(View.GONE, refunded.findViewById(R.id.follow_order).getVisibility());

		// Each entry holds the order id, its status, the driver line, the shopper's name, and one
		// item as name, quantity and price.
		String[][] follow = { { "1004", "On the way", "Hany Fouad  01110000022", "Nour Samir", "Low fat milk 1L\n4\n21.0" },
				{ "1001", "Delivered", "Karim Said  01110000021", "Mona Ali", "Red apples (per kg)\n1\n37.0" } };
		for (String[] order : follow) {
			row(list, order[0]).findViewById(R.id.follow_order).performClick();
			TrackingOrder detail = AppDriver.next(TrackingOrder.class);
			// orderStatus is set once the order's details have loaded, so the screen text is read
			// only after that.
			AppDriver.idleUntil("the order's status", () -> detail.orderStatus != null);
			String shown = texts(detail.getWindow().getDecorView());
			assertTrue(shown, shown.contains("Order : " + order[0] + "\nStatus : " + order[1] + "\nDriver : " + order[2]));
			assertTrue(shown, detail.shopper.getText().toString().contains(order[3]));
			assertTrue(shown, shown.contains(order[4]));
		}
	}

	@Test
	public void aRowOfACancelledOrderReusedForAnOpenOneShowsItsStepsAndFollowButton() {
		TrackingActivity tracking = tracking(1, "seed-api-key-sara");
		ListView list = (ListView) tracking.findViewById(R.id.tracking_list_view);
		AppDriver.idleUntil("the orders", () -> list.getAdapter() != null);
		// The cancelled order's row is passed in as convertView, so the adapter must show again
		// the step view and follow button it hid for that order, and hide the reason.
		View reused = list.getAdapter().getView(position(list, "1004"), row(list, "1003"), list);
		assertEquals("1004", ((TextView) reused.findViewById(R.id.order_num)).getText().toString());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.step_view).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.follow_order).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.cancelled).getVisibility());
	}

	@Test
	public void saysTheServerFailedRatherThanThatThereAreNoOrders() {
		AppDriver.signIn(1, "seed-api-key-sara", "en");
		View landing = AppDriver.startApp().getWindow().getDecorView();
		// The landing page must finish loading the stores while the server can still be reached.
		AppDriver.idleUntil("the stores", () -> AppDriver.shown(landing, R.id.storeImage2) > 0);
		// the server cannot be reached, though the device reports a network
		StartUpTest.offline(true);
		try {
			landing.findViewById(R.id.landing_track_orders).performClick();
			AppDriver.next(TrackingActivity.class);
			// A ProgressDialog is also an AlertDialog, so the wait skips the loading dialog and
			// ends on the message.
			AppDriver.idleUntil("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
			assertEquals("Try again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			StartUpTest.online();
		}
	}

	@Test
	public void tellsACustomerWithoutOrdersSo() {
		// A freshly made customer has no orders.
		JsonObject customer = AppDriver.newCustomer();
		TrackingActivity tracking = tracking(customer.get("customer_id").getAsInt(), customer.get("api_key").getAsString());
		AppDriver.idleUntil("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals("there is no orders for you", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the message closes the tracking screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil("the screen to close", tracking::isFinishing);
	}

	/** The Volley connection of the screen: a GET sends its parameters, and a refused or failed request reaches onFail alone. */
	@Test
	public void theVolleyConnectionSendsItsParamsAndReportsFailures() {
		TrackingActivity tracking = tracking(1, "seed-api-key-sara");
		// Index 0 holds the last success response and index 1 the last failure message.
		String[] answer = new String[2];
		ServiceCallback callback = new ServiceCallback() {
			@Override
			public void onSuccess(String response) {
				answer[0] = response;
			}

			@Override
			public void onFail(String message) {
				answer[1] = message;
			}
		};
		tracking.volleyConnection.SendRequest("https://android.store.example/index.php/ordertrack", VolleyConnection.GET,
				Map.of("customer_id", "1", "api_key", "wrong"), callback);
		AppDriver.idleUntil("the refusal", () -> answer[1] != null);
		// A wrong API key reaches onFail with the backend's message, and onSuccess is never
		// called.
		assertEquals("invalid api key", answer[1]);
		assertNull(answer[0]);
		// The failure slot is cleared, so the wait after the third request can only end on a new
		// failure.
		answer[1] = null;
		tracking.volleyConnection.getTrackingOrder(1, 10, callback);
		AppDriver.idleUntil("the orders", () -> answer[0] != null);
		assertTrue(answer[0] + answer[1], answer[0].contains("1004"));
		// Nothing answers on port 1, so the request fails and reaches onFail.
		tracking.volleyConnection.SendRequest("https://android.store.example:1/", VolleyConnection.GET, new HashMap<>(), callback);
		AppDriver.idleUntil("the failure", () -> answer[1] != null);
	}
}

/*
 * Robolectric tests of the wish list, driven through the app's screens against the backend. Each
 * test opens the store as a signed-in customer or as a guest, clicks views by id, and reads the
 * outcome from the latest toast. Changes reach the backend only after a screen is left, so the
 * tests wait with AppDriver.idleUntil until the customer's stored wish_list matches. That value is
 * a JSON object of product id arrays keyed by store id, and its order matters because it is
 * compared as a string.
 */
package com.velterel.awfar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J35, the wish list; Sara wishes for 101 (full cream milk) and 104 (apples, weighed) in store 1. */
@RunWith(RobolectricTestRunner.class)
public class WishListTest extends ListsDriver {

	@Test
	public void heartAndWishListScreenReachTheBackendAndFillTheCart() {
		MainActivity main = openStore(true);
		ProductDetailsActivity milk = details(main, "Low fat milk 1L");
		milk.findViewById(R.id.addRemoveWishList).performClick();
		assertEquals("Added to wishList", ShadowToast.getTextOfLatestToast());
		leave(milk);
		// The product just hearted is appended after the two ids already wished, giving 101, 104,
		// 102.
		AppDriver.idleUntil("the wish list sent", () -> sara().get("wish_list").toString().equals("{\"1\":[101,104,102]}"));

		profile(main).findViewById(R.id.customerViewWishList).performClick();
		CustomerWishListActivity wishes = AppDriver.next(CustomerWishListActivity.class);
		View list = wishes.productsListview;
		// Three rows are expected: the two wished before this test plus the one just added.
		AppDriver.idleUntil("the wished products", () -> AppDriver.shown(list, R.id.wishListProductName) == 3);
		String shown = AppDriver.texts(list);
		assertTrue(shown, shown.contains("Full cream milk 1L\n25 EGP") && shown.contains("Red apples (per kg)\n35 EGP")
				&& shown.contains("Low fat milk 1L\n21 EGP"));
		View cream = row(list, 0, "Full cream milk 1L").findViewById(R.id.wishListProductAddToCart);
		cream.performClick();
		assertEquals("product is added to cart", ShadowToast.getTextOfLatestToast());
		// A second click on the same row is refused with its own toast, so the cart still holds
		// one product.
		cream.performClick();
		assertEquals("product is already exist in cart", ShadowToast.getTextOfLatestToast());
		assertEquals(1, New_Landing_Page.currentStore.getStoreCart().getProducts().size());
		// A weighed product is not put in the cart from this screen; it opens its details page
		// instead, and the cart size stays at one.
		row(list, 0, "Red apples").findViewById(R.id.wishListProductAddToCart).performClick(); // weighed: details
		assertEquals(104, AppDriver.next(ProductDetailsActivity.class).product.getProduct_id());
		assertEquals(1, New_Landing_Page.currentStore.getStoreCart().getProducts().size());

		row(list, 0, "Low fat milk 1L").findViewById(R.id.wishListProductRemove).performClick();
		leave(wishes);
		// The removal is sent only after leaving the list screen, which brings the stored list
		// back to 101, 104.
		AppDriver.idleUntil("the wish list sent", () -> sara().get("wish_list").toString().equals("{\"1\":[101,104]}"));
		assertFalse(AppDriver.texts(list).contains("Low fat milk"));
	}

	/** Sara's wish list screen, its products loaded. */
	private static View wishes() {
		profile(openStore(true)).findViewById(R.id.customerViewWishList).performClick();
		View list = AppDriver.next(CustomerWishListActivity.class).productsListview;
		// Nothing is added here, so only the two products already wished are shown.
		AppDriver.idleUntil("the wished products", () -> AppDriver.shown(list, R.id.wishListProductName) == 2);
		return list;
	}

	@Test
	public void rowOfARemovedProductShowsTheNextProductsOwnStars() {
		View list = wishes();
		// The row shown first after the removal must show the apples' own rating (0), not the 5
		// stars of the milk row it replaces.
		assertEquals(5, stars(row(list, 0, "Full cream milk 1L")));
		row(list, 0, "Full cream milk 1L").findViewById(R.id.wishListProductRemove).performClick();
		AppDriver.idleUntil("the milk gone", () -> AppDriver.shown(list, R.id.wishListProductName) == 1);
		assertEquals(0, stars(row(list, 0, "Red apples")));
	}

	@Test
	public void listDraggedRightAfterAProductIsRemovedScrolls() {
		View list = wishes();
		row(list, 0, "Red apples").findViewById(R.id.wishListProductRemove).performClick();
		// The list is dragged before it has settled after the removal; the test passes if nothing
		// throws and one row remains.
		drag(list);
		AppDriver.idleUntil("the apples gone", () -> AppDriver.shown(list, R.id.wishListProductName) == 1);
	}

	@Test
	public void heartTurnedAgainAfterTheListWasSentIsSentToo() {
		ProductDetailsActivity milk = details(openStore(true), "Low fat milk 1L");
		milk.findViewById(R.id.addRemoveWishList).performClick();
		leave(milk);
		AppDriver.idleUntil("the wish list sent", () -> sara().get("wish_list").toString().equals("{\"1\":[101,104,102]}"));
		// The details screen is resumed after being left, so the heart is clicked a second time on
		// the same activity; that change must be sent as well.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(milk);
		milk.findViewById(R.id.addRemoveWishList).performClick();
		assertEquals("Removed from wishList", ShadowToast.getTextOfLatestToast());
		leave(milk);
		AppDriver.idleUntil("the wish list sent again", () -> sara().get("wish_list").toString().equals("{\"1\":[101,104]}"));
	}

	@Test
	public void guestIsAskedToSignInBeforeWishingOrListing() {
		ProductDetailsActivity milk = details(openStore(false), "Low fat milk 1L");
		milk.findViewById(R.id.addRemoveWishList).performClick();
		assertEquals("please login first", ShadowToast.getTextOfLatestToast());
		// The toast is cleared so the next assertion cannot pass on the first "please login
		// first".
		ShadowToast.reset();
		milk.findViewById(R.id.detailsAddtoList).performClick();
		assertEquals("please login first", ShadowToast.getTextOfLatestToast());
		assertFalse(milk.shoppingListDialog.isShowing());
		// Neither button changed the local wish list for a guest.
		assertEquals(0, New_Landing_Page.currentCustomer.getWishList().size());
	}
}

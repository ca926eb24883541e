/*
 * Tests for a signed-in customer's shopping lists, with the store opened through ListsDriver. They
 * add a product to a list from its details, create, rename and delete lists, and check that blank
 * and duplicate names are refused. They also open a list's products to add them to the cart or
 * remove them. Changes reach the stub backend only after the screen is left, so the tests poll
 * lists() for the JSON it holds, where product ids keep their list order. The last tests cover
 * turning the screen while products load, stars on rows after a removal, and dragging right after
 * a removal.
 */
package com.velterel.awfar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J36, shopping lists of a customer in store 1; Sara starts with "Weekly basics" (101, 106, 105). */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest extends ListsDriver {

	@Test
	public void productGoesIntoAListOnceAndTheListReachesTheBackend() {
		MainActivity main = openStore(true);
		ProductDetailsActivity milk = details(main, "Low fat milk 1L");
		ListView dialog = milk.shoppingListView;
		// The same list is picked twice: the first pick adds the milk and the second is refused.
		for (int i = 0; i < 2; i++) {
			milk.findViewById(R.id.detailsAddtoList).performClick();
			AppDriver.idleUntil("the dialog's lists", () -> dialog.getChildCount() == 1);
			dialog.performItemClick(dialog.getChildAt(0), 0, 0);
		}
		assertEquals("Product is already exist", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("Product added to Weekly basics"));
		leave(milk);
		// The milk, 102, is appended after the three products the list already held.
		AppDriver.idleUntil("the lists sent", () -> lists().contains("\"products\":[101,106,105,102]"));

		CustomerShoppingListActivity mine = myLists(main);
		popup(mine.shoppingListView, "Weekly basics", R.id.openShoppingList);
		ShoppingListProductsActivity basics = AppDriver.next(ShoppingListProductsActivity.class);
		View list = basics.shoppingListProductsListView;
		AppDriver.idleUntil("the list's products", () -> AppDriver.shown(list, R.id.wishListProductName) == 4);
		String shown = AppDriver.texts(list);
		assertTrue(shown, shown.contains("Baladi bread, 5 loaves") && shown.contains("Tomatoes (per kg)") && shown.contains("Low fat milk 1L"));
		row(list, 0, "Baladi bread").findViewById(R.id.wishListProductAddToCart).performClick();
		assertEquals("product is added to cart", ShadowToast.getTextOfLatestToast());
		// Adding from the list puts the bread, 106, first in the store's cart.
		assertEquals(106, New_Landing_Page.currentStore.getStoreCart().getProducts().get(0).getProduct_id());
		row(list, 0, "Full cream milk 1L").findViewById(R.id.wishListProductRemove).performClick();
		leave(basics);
		// Removing the full cream milk drops 101 and keeps the order of the rest.
		AppDriver.idleUntil("the lists sent", () -> lists().contains("\"products\":[106,105,102]"));
		assertFalse(AppDriver.texts(list).contains("Full cream milk"));
	}

	@Test
	public void listIsMadeFromTheDetailsRenamedAndDeletedAndBadNamesAreRefused() {
		MainActivity main = openStore(true);
		ProductDetailsActivity milk = details(main, "Low fat milk 1L");
		milk.findViewById(R.id.detailsAddtoList).performClick();
		milk.createNewList.performClick();
		CreateListActivity create = AppDriver.next(CreateListActivity.class);
		EditText name = create.shoppingListNameEditText;
		// A name of only whitespace counts as empty.
		name.setText(" ");
		create.doneShoppingList.performClick();
		assertEquals("Please Enter List Name", name.getError().toString());
		name.setText("Weekly basics");
		create.doneShoppingList.performClick();
		assertEquals("Name exist", name.getError().toString());
		// A refused name keeps the creation screen open.
		assertFalse(create.isFinishing());
		name.setText("Party");
		create.doneShoppingList.performClick();
		// Finishing the creation returns to the details, which then adds the milk to the new list.
		back(create, milk);
		assertEquals("Product added to Party", ShadowToast.getTextOfLatestToast());
		leave(milk);
		// A list saved without a reminder has notify type and time 0; it gets request code 2 and
		// holds only 102.
		AppDriver.idleUntil("the lists sent", () -> lists().contains("{\"name\":\"Party\",\"notify_type\":0,\"notify_time\":0,"
				+ "\"request_code\":2,\"products\":[102]}"));

		CustomerShoppingListActivity mine = myLists(main);
		popup(mine.shoppingListView, "Party", R.id.editShoppingList);
		CreateListActivity edit = AppDriver.next(CreateListActivity.class);
		assertEquals("Party", edit.shoppingListNameEditText.getText().toString());
		edit.shoppingListNameEditText.setText("Weekly basics");
		edit.doneShoppingList.performClick();
		// Renaming to an existing name is refused just as when creating a list.
		assertEquals("Name exist", edit.shoppingListNameEditText.getError().toString());
		edit.shoppingListNameEditText.setText("Picnic");
		edit.doneShoppingList.performClick();
		back(edit, mine);
		String shown = AppDriver.texts(mine.shoppingListView);
		assertTrue(shown, shown.contains("Picnic") && !shown.contains("Party"));

		popup(mine.shoppingListView, "Picnic", R.id.removeShoppingList);
		leave(mine);
		// After the new list is deleted, the backend's lists are back to the seed's lists for
		// customer 1.
		AppDriver.idleUntil("the lists sent", () -> lists().equals(seedLists()));
		assertEquals("Weekly basics\n", AppDriver.texts(mine.shoppingListView));
	}

	/** Weekly basics opened from the customer's lists, its products loaded. */
	private static View basics() {
		popup(myLists(openStore(true)).shoppingListView, "Weekly basics", R.id.openShoppingList);
		View list = AppDriver.next(ShoppingListProductsActivity.class).shoppingListProductsListView;
		AppDriver.idleUntil("the list's products", () -> AppDriver.shown(list, R.id.wishListProductName) == 3);
		return list;
	}

	@Test
	public void listTurnedWhileItsProductsLoadStillShowsThem() {
		CustomerShoppingListActivity mine = myLists(openStore(true));
		// The list is opened between hold and release so it can be turned before its products
		// arrive.
		AppDriver.hold();
		popup(mine.shoppingListView, "Weekly basics", R.id.openShoppingList);
		ShoppingListProductsActivity turned = AppDriver.turn(AppDriver.next(ShoppingListProductsActivity.class));
		AppDriver.release();
		View list = turned.shoppingListProductsListView;
		AppDriver.idleUntil("the list's products", () -> AppDriver.shown(list, R.id.wishListProductName) == 3);
		// The turned activity holds all three products, not just a screen showing them.
		assertEquals(3, turned.shoppingListProducts.size());
	}

	@Test
	public void rowOfARemovedProductShowsTheNextProductsOwnStars() {
		View list = basics();
		assertEquals(5, stars(row(list, 0, "Full cream milk 1L")));
		row(list, 0, "Full cream milk 1L").findViewById(R.id.wishListProductRemove).performClick();
		AppDriver.idleUntil("the milk gone", () -> AppDriver.shown(list, R.id.wishListProductName) == 2);
		// The bread's row shows its own 0 stars, not the 5 stars of the row removed before it.
		assertEquals(0, stars(row(list, 0, "Baladi bread")));
	}

	@Test
	public void listDraggedRightAfterAProductIsRemovedScrolls() {
		View list = basics();
		row(list, 0, "Tomatoes").findViewById(R.id.wishListProductRemove).performClick();
		// The drag comes right after the removal; the test passes once the tomatoes row has gone.
		drag(list);
		AppDriver.idleUntil("the tomatoes gone", () -> AppDriver.shown(list, R.id.wishListProductName) == 2);
	}

	@Test
	public void listsDraggedRightAfterAListIsRemovedScroll() {
		CustomerShoppingListActivity mine = myLists(openStore(true));
		popup(mine.shoppingListView, "Weekly basics", R.id.removeShoppingList);
		drag(mine.shoppingListView);
		AppDriver.idleUntil("the list gone", () -> AppDriver.shown(mine.shoppingListView, R.id.shoppingListName) == 0);
	}

	private String seedLists() {
		// The seed's shopping lists are keyed by customer id as a string.
		return seed.getAsJsonObject("shopping_lists").get("1").toString();
	}
}

/*
 * Checks the Customer and Product model without any screen: a guest's per-store shopping and wish
 * lists and their JSON, a Gson round trip of a saved customer, null list fields read back as
 * empty, and which name a product shows for the current language. The Product test changes the
 * static New_Landing_Page.lang, so the class records that value and puts it back after each test.
 */
package arg.awfar.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.velterel.awfar.New_Landing_Page;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerListsTest {

	/**
	 * JUnit builds a new instance for each test, so this holds the language as it was before that
	 * test, and restoreLanguage returns the static to it for later tests.
	 */
	private final int lang = New_Landing_Page.lang;

	@After
	public void restoreLanguage() {
		New_Landing_Page.lang = lang;
	}

	@Test
	public void guestListsAreLiveSharedAndGiveUniqueRequestCodes() {
		Customer guest = new Customer();
		// For a store never touched, the wish-list JSON is the empty string, not "[]"; an emptied
		// list below gives "[]" instead.
		assertTrue(guest.getStoreShoppingLists(3).isEmpty());
		assertEquals("", guest.productsWishListIdsToJson(3));

		// getStoreShoppingLists hands back the list held in the customer's map, so this add shows
		// through getShoppingLists().get(3).
		guest.getStoreShoppingLists(3).add(new ShoppingList("Weekly", 2, 3, 7));
		guest.getStoreShoppingLists(5).add(new ShoppingList("Monthly", 1, 15, 2));
		assertSame(guest.getStoreShoppingLists(3), guest.getShoppingLists().get(3));
		// The codes in use are 7 and 2, and the next one is 8, one past the largest, as with the
		// saved customer below, whose only code 4 gives 5.
		assertEquals(8, guest.getUniqueRequestCode());

		guest.getShoppingLists().get(3).get(0).getProducts().add(12);
		assertEquals("[12]", guest.productsShoppingListIdsToJson(3, 0));
		assertEquals("[{\"name\":\"Weekly\",\"notify_type\":2,\"notify_time\":3,\"request_code\":7,\"products\":[12]}]",
				guest.shoppingListIdsToJson(3));

		guest.addToWishList(3, 12);
		guest.addToWishList(3, 15);
		// Adding 12 a second time keeps a single copy in its first place, so the JSON stays
		// [12,15].
		guest.addToWishList(3, 12);
		assertEquals("[12,15]", guest.productsWishListIdsToJson(3));
		guest.removeFromWishList(3, 12);
		guest.removeFromWishList(3, 15);
		assertEquals("[]", guest.productsWishListIdsToJson(3));
	}

	@Test
	public void savedCustomerKeepsItsPerStoreListsAndNullListsComeBackEmpty() {
		// The maps are keyed by the store id written as a string, and the int accessors still find
		// store 3.
		Customer customer = new Gson().fromJson("{\"customer_id\":5,\"wish_list\":{\"3\":[12,15]},"
				+ "\"shopping_lists\":{\"3\":[{\"name\":\"Weekly\",\"request_code\":4,\"products\":[9]}]}}", Customer.class);
		// Writing the customer with Gson and reading it back must keep its per-store lists.
		Customer again = new Gson().fromJson(new Gson().toJson(customer), Customer.class);
		assertTrue(again.getStoreWishList(3).contains(15));
		assertEquals(5, again.getUniqueRequestCode());
		// The only product in this list is 9, so isExist(12) answers -1.
		assertEquals(-1, again.getStoreShoppingLists(3).get(0).isExist(12));

		// Explicit nulls for all three collections come back as empty collections, here for store
		// 1, which no field mentions.
		Customer nulls = new Gson().fromJson("{\"wish_list\":null,\"shopping_lists\":null,\"order_history\":null}", Customer.class);
		assertTrue(nulls.getStoreWishList(1).isEmpty() && nulls.getStoreShoppingLists(1).isEmpty() && nulls.getHistoryOrders().isEmpty());
	}

	@Test
	public void productNameFallsBackToTheOnlyNameItHas() {
		Product milk = new Product();
		milk.setName("Milk");
		// With lang 2 and only the English name set, that name is shown; once an Arabic name is
		// set, lang 2 shows it and lang 1 goes back to the English one.
		New_Landing_Page.lang = 2;
		assertEquals("Milk", milk.getLocaleName());
		milk.setNameArabic("لبن");
		assertEquals("لبن", milk.getLocaleName());
		New_Landing_Page.lang = 1;
		assertEquals("Milk", milk.getLocaleName());
	}
}

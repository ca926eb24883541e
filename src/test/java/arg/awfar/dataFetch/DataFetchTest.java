/*
 * Robolectric tests that run each data fetcher against the stub backend started before every test.
 * Each fetcher is checked for three cases: a good answer, a refusal or empty answer, and a refused
 * connection. The expected result is usually a value, an empty list or false, and null. They also
 * check cache metadata, how store_data is shared by several fetchers, and a full round trip for a
 * new customer: registration, lists, address and checkout.
 */
package arg.awfar.dataFetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import arg.awfar.model.Cart;
import arg.awfar.model.Customer;
import arg.awfar.model.Order;
import arg.awfar.model.Product;
import arg.awfar.model.ShoppingList;

import com.google.gson.Gson;
import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.ProductsGroupFragment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

/** Each fetcher's reading of a good answer, a refusal or empty answer, and a failed connection, against stubs/backend. */
@RunWith(RobolectricTestRunner.class)
public class DataFetchTest {

	static final String API = "https://api.shop.example/";
	/** Nothing listens there: the connection is refused at once. */
	static final String DOWN = "https://api.shop.example:1/";

	AwfarApp app;

	@Before
	public void setUp() {
		// Started before each test so every test finds the backend running.
		Backend.start();
		app = (AwfarApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void productListsAreCachedForTheListScreenAndUpdatesTellWhatChanged() throws Exception {
		String url = API + "stores/1/products?products_ids=[101,109]";
		List<Product> products = ProductsGroupFragment.downloadProducts(url, app);
		assertEquals(2, products.size());
		Map<String, ?> meta = app.dataCache.getString(new String(DigestUtils.md5(url))).getMetadata();
		// The "time" metadata is an expiry instant about CACHE_TIME ahead; the minute of slack
		// absorbs the time the download took.
		assertTrue((Long) meta.get("time") > System.currentTimeMillis() + AwfarApp.CACHE_TIME - 60000);
		// An unknown list gives an empty list, but a failed connection or an empty text to parse
		// gives null, so callers can tell "nothing" from "no answer".
		assertEquals(0, ProductFetch.getProducts(API + "no/such/list", app).size());
		assertNull(ProductFetch.getProducts(DOWN + "stores/1/products", app));
		assertNull(ProductFetch.productsJsonParse(""));

		// 109 is the offer of the day (45 instead of 60), 999 does not exist any more
		Map<Integer, ProductUpdatesResult> updates = ProductFetch
				.checkProductsUpdates(API + "products/checkUpdates?products=[101,109,999]&store_id=1");
		// Only ids the backend knows come back, keyed by product id; 101 has no special price and
		// 109 has 45.
		assertEquals(2, updates.size());
		assertNull(updates.get(101).getSpecialPrice());
		assertEquals(45, updates.get(109).getSpecialPrice(), 0);
		assertTrue(ProductFetch.checkProductsUpdates(API + "products/checkUpdates?store_id=1").isEmpty());
		assertNull(ProductFetch.checkProductsUpdates(DOWN + "products/checkUpdates"));

		// The backend's refusal comes back as false and the failed connection as null, so the
		// result is a Boolean that may be null.
		assertFalse(ProductFetch.rateProduct(API + "review", 101, 1, "Sara Hassan", "x", 0));
		assertNull(ProductFetch.rateProduct(DOWN + "review", 101, 1, "Sara Hassan", "x", 5));
	}

	@Test
	public void storeDataSlotsAndPaymentMethods() {
		StoreDataResult data = StoreFetch.getStoreData(API + "stores/1/store_data");
		assertTrue(data.isResult());
		assertFalse(data.getCategories().get(0).getSubCategories().isEmpty());
		assertFalse(data.getCustomSections().get(0).getProducts().isEmpty());
		// An unknown store answers with a negative result, and the category and section fetchers
		// turn that answer into empty lists.
		assertFalse(StoreFetch.getStoreData(API + "stores/99/store_data").isResult());
		assertNull(StoreFetch.getStoreData(DOWN + "stores/1/store_data"));

		// the same store_data carries what CategoryFetch and CustomSectionFetch read
		assertEquals(data.getCategories().size(), CategoryFetch.getCategories(API + "stores/1/store_data", app).size());
		assertTrue(CategoryFetch.getCategories(API + "stores/99/store_data", app).isEmpty());
		assertNull(CategoryFetch.getCategories(DOWN + "stores/1/store_data", app));
		assertEquals(data.getCustomSections().size(), CustomSectionFetch.getCustomSections(app, API + "stores/1/store_data").size());
		assertTrue(CustomSectionFetch.getCustomSections(app, API + "stores/99/store_data").isEmpty());
		assertNull(CustomSectionFetch.getCustomSections(app, DOWN + "stores/1/store_data"));

		List<?> slots = StoreFetch.getAvailableDeliveryTime(API + "stores/1/deliveryTimes?delivery_date=2030-01-01&day=7");
		// The delivery slots are checked to be an ArrayList with three entries for that store and
		// day.
		assertTrue(slots instanceof ArrayList);
		assertEquals(3, slots.size());
		assertTrue(StoreFetch.getAvailableDeliveryTime(API + "no/such/slots").isEmpty());
		assertNull(StoreFetch.getAvailableDeliveryTime(DOWN + "stores/1/deliveryTimes"));
		assertEquals("cod", StoreFetch.getPaymentMethods(API + "payment_method").get(0).getCode());
	}

	@Test
	public void ordersSurveysAndMultiSearchFailures() throws Exception {
		List<?> orders = OrderFetch.getTrackingOrder(API + "index.php/ordertrack?customer_id=1&api_key=seed-api-key-sara");
		assertTrue(orders instanceof ArrayList);
		assertTrue(orders.stream().anyMatch(o -> "1004".equals(((Order) o).order_id)));
		// A wrong API key yields an empty order list rather than null; null is kept for a failed
		// connection.
		assertTrue(OrderFetch.getTrackingOrder(API + "index.php/ordertrack?customer_id=1&api_key=wrong").isEmpty());
		assertNull(OrderFetch.getTrackingOrder(DOWN + "index.php/ordertrack"));
		assertFalse(OrderFetch.addSurvey(API + "addsurvey?questions_ids_rate=1,2&rates=5&customer_id=1&order_id=1001"));
		assertNull(OrderFetch.addSurvey(DOWN + "addsurvey"));

		// an answer that is not an array is no result, and nothing is cached for it
		String url = API + "no/such/multi?texts=x";
		assertNull(MultiSearchFetch.getMultiSearch(app, url));
		// The key is built as MainActivity builds it, so the multi-search lookup could never find
		// a cached failure.
		assertNull(app.dataCache.getString(new String(Hex.encodeHex(DigestUtils.md5(url)))));
		assertNull(MultiSearchFetch.getMultiSearch(app, DOWN + "multi"));
	}

	@Test
	public void accountAnswersOfTheSeedCustomers() {
		String sara = API + "users/1/";
		// An order id that this customer's history does not return gives null instead of an order.
		assertEquals(1001, CustomerFetch.getOrderHistory(sara + "orders/1001", "seed-api-key-sara").getOrderId());
		assertNull(CustomerFetch.getOrderHistory(sara + "orders/1005", "seed-api-key-sara"));
		assertFalse(CustomerFetch.getCustomerTransactions(sara + "transactions?api_key=seed-api-key-sara").isError());
		// Omar has no address book yet, and nobody has this email
		assertNull(CustomerFetch.getCustomerAddresses(API + "users/2/address_book?api_key=seed-api-key-omar"));
		// forgetPassword answers 2 for an email no account has.
		assertEquals(2, (int) CustomerFetch.forgetPassword(API + "users/reset", "nobody@example.com", 1));
	}

	/** A new customer's lists travel as the JSON the app sends and come back into the same places. */
	@Test
	public void newCustomerListsRoundTripAndOrder() {
		Customer before = New_Landing_Page.currentCustomer;
		// register stores the new customer in New_Landing_Page.currentCustomer, so the global is
		// swapped for a blank Customer and put back right after. The nanoTime email keeps every
		// run unique, so the first registration gives 1 and the repeat with the same email gives
		// 2.
		New_Landing_Page.currentCustomer = new Customer();
		String email = "fetch" + System.nanoTime() + "@example.com";
		assertEquals(1, CustomerFetch.register(API + "register", "Mona", "Ali", "0500000000", email, "pw123456", 1));
		assertEquals(2, CustomerFetch.register(API + "register", "Mona", "Ali", "0500000000", email, "pw123456", 1));
		Customer me = New_Landing_Page.currentCustomer;
		New_Landing_Page.currentCustomer = before;
		String users = API + "users/" + me.getCustomerId();

		me.addToWishList(4, 401);
		me.addToWishList(4, 403);
		ShoppingList list = new ShoppingList("Weekly", 2, 3, me.getUniqueRequestCode());
		list.getProducts().add(402);
		me.getStoreShoppingLists(4).add(list);
		// The wish list and shopping list go up as the JSON the customer model builds, and the
		// re-read customer must give back the same ids and the list's request code.
		assertTrue(CustomerFetch.updateWishList(users + "/wishlist", 4, me.productsWishListIdsToJson(4), me.getApiKey()));
		assertTrue(CustomerFetch.updateShoppingList(users + "/shoppingLists", 4, me.shoppingListIdsToJson(4), me.getApiKey()));
		assertFalse(CustomerFetch.updateWishList(users + "/wishlist", 4, "[401]", "wrong"));

		Customer back = CustomerFetch.getCustomerById(users, me.getApiKey(), app).user;
		assertEquals(Arrays.asList(401, 403), back.getStoreWishList(4));
		ShoppingList saved = back.getStoreShoppingLists(4).get(0);
		assertEquals(Arrays.asList(402), saved.getProducts());
		assertEquals(list.getRequestCode(), saved.getRequestCode());
		// A wrong password comes back as message 2, and a failed connection as a null result.
		assertEquals(2, CustomerFetch.login(API + "login", email, "wrong").message);
		assertNull(CustomerFetch.login(DOWN + "login", email, "pw123456"));

		// an order to Dubai Fresh (store 4, area 6) at its first slot in three days
		assertEquals(1, (int) CustomerFetch.addAddress(users + "/address_book", me.getApiKey(), "Mona", "Ali", "6", "Road 1", "2",
				"3", "4", "", "1", "25.2", "55.3", 2, "0500000000"));
		// The address just added becomes the default, and its id is the checkout address.
		String address = String.valueOf(CustomerFetch.getCustomerAddresses(users + "/address_book?api_key=" + me.getApiKey())
				.getDefaultAddressId());
		Product product = new Product();
		product.setProductId(401);
		product.setQuantity(2);
		Cart cart = new Cart();
		cart.addToCart(product);
		String date = LocalDate.now().plusDays(3).toString();
		CheckoutResult placed = Checkout.checkout(API + "checkout", 4, me.getCustomerId(), address, "0500000000", email, "", date, "7",
				new Gson().toJson(cart), me.getApiKey(), 1, 0, "cod", "Cash on delivery", null, "0");
		assertTrue(placed.isResult());
		assertTrue(placed.getOrderId() > 0);
		CheckoutResult refused = Checkout.checkout(API + "checkout", 4, me.getCustomerId(), address, "", email, "", date, "7",
				new Gson().toJson(cart), "wrong", 1, 0, "cod", "Cash on delivery", null, "0");
		// The same checkout with a wrong API key is refused with message 401 instead of an order
		// id.
		assertEquals(401, refused.getMessage());
		assertNull(Checkout.checkout(DOWN + "checkout", 4, 0, address, "", email, "", date, "7", "{}", "", 1, 0, "cod", "", null, "0"));
		assertNull(Checkout.checkoutParseJson(""));
	}
}

/*
 * Robolectric tests that drive the app from the landing page into a store's home grid and then
 * into one product's details screen. They check required options, quantity and weight limits, the
 * basket, sharing, previous and next, discount labels and posting a rating. openStore and
 * openProduct chain the screens through AppDriver and wait until the views they need are shown.
 * find walks the view tree to locate a cell by id and text. The cart is read from the landing
 * page's static current store, so every assertion on it sees what any activity added.
 */
package com.velterel.awfar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import arg.awfar.model.Product;
import stubs.backend.Backend;

/** Product details (J16) and rating a product (J17), reached from a cell of the first store's home grid. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

	/**
	 * Display names matched verbatim against the texts the screens show; they must equal the
	 * backend's product names exactly or find returns null.
	 */
	static final String CAKE = "تورتة عيد ميلاد", APPLES = "تفاح أحمر (بالكيلو)";

	/** Landing page -> first store -> its home grid (MainActivity). */
	static MainActivity openStore() {
		// The landing activity's decor view is the root that find searches.
		View landing = AppDriver.startApp().getWindow().getDecorView();
		// Store images appear only after their download, so the click waits until one is shown;
		// with an empty text only the id and visibility decide the match.
		AppDriver.idleUntil("the stores", () -> find(landing, R.id.storeImage2, "") != null);
		find(landing, R.id.storeImage2, "").performClick();
		// The store tap starts DownlaodCategoryActivity first and MainActivity after it, and they
		// are taken in that order.
		AppDriver.next(DownlaodCategoryActivity.class);
		MainActivity main = AppDriver.next(MainActivity.class);
		// The grid counts as loaded once the cake's cell is shown.
		AppDriver.idleUntil("the home grid", () -> find(main.getWindow().getDecorView(), R.id.productInfoLayout, CAKE) != null);
		return main;
	}

	/** Taps the grid cell showing this name and waits for the details and their related products. */
	static ProductDetailsActivity openProduct(MainActivity main, String name) {
		find(main.getWindow().getDecorView(), R.id.productInfoLayout, name).performClick();
		ProductDetailsActivity details = AppDriver.next(ProductDetailsActivity.class);
		// The details screen counts as ready only when its related-products strip shows at least
		// one cell, so later tests can use that strip.
		AppDriver.idleUntil("related products", () -> AppDriver.shown(details.relatedProductsLayout, R.id.productInfoLayout) > 0);
		return details;
	}

	/** The first shown view with this id whose texts hold the text. */
	static View find(View view, int id, String text) {
		// Pre-order search: a parent that matches wins over its children, and a view that is not
		// shown is not returned, though its children are still visited.
		if (view.isShown() && view.getId() == id && AppDriver.texts(view).contains(text))
			return view;
		// The instanceof test sits in the loop condition, so a plain view ends the loop before any
		// cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id, text);
			if (found != null)
				return found;
		}
		return null;
	}

	static String shown(View view) {
		return AppDriver.texts(view);
	}

	static List<Product> cart() {
		// The cart belongs to the static current store, so it is shared by every activity and
		// outlives the screen that filled it.
		return New_Landing_Page.currentStore.getStoreCart().getProducts();
	}

	static View openBasket(BaseActivity activity, String line) {
		// The bar's right button toggles the basket, so callers click it again to close it.
		activity.findViewById(R.id.barRightButton).performClick();
		View basket = activity.findViewById(R.id.cartItems);
		AppDriver.idleUntil("the basket line", () -> shown(basket).contains(line));
		return basket;
	}

	@Test
	public void cakeWithRequiredOptionGoesToTheBasket() {
		ProductDetailsActivity details = openProduct(openStore(), CAKE);
		View root = details.getWindow().getDecorView();
		String text = shown(root);
		// Name, price and the related product (the bread) all show in one text dump of the screen.
		assertTrue(text, text.contains(CAKE) && text.contains("250.0 EGP") && text.contains("عيش بلدي"));
		assertTrue(text, text.contains("Size") && text.contains("كبير  60.0") && text.contains("Message on the cake"));

		root.findViewById(R.id.detailsImageLayout).performClick();
		Dialog gallery = ShadowDialog.getLatestDialog();
		assertTrue(gallery.isShowing());
		// The gallery pager holds the cake's three images.
		assertEquals(3, ((ViewPager) gallery.findViewById(R.id.additionalImagesPager)).getAdapter().getCount());
		gallery.findViewById(R.id.closeImageDialog).performClick();

		details.findViewById(R.id.addToCart).performClick();
		// Adding with a required option still empty is refused with a toast, and nothing reaches
		// the cart.
		assertEquals("يوجد  خيار ناقص", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cart().size());

		View options = details.findViewById(R.id.optionsFrame);
		find(options, 1, "كبير").performClick();
		((CheckBox) find(options, 0, "شموع")).setChecked(true);
		((EditText) options.getTouchables().stream().filter(v -> v instanceof EditText).findFirst().get()).setText("Happy birthday");
		details.findViewById(R.id.addToCart).performClick();
		details.findViewById(R.id.plusQuantity).performClick();
		details.findViewById(R.id.plusQuantity).performClick();
		// The first plus raises the quantity to 2, and the second is refused with a toast that
		// gives the limit of 2.
		assertEquals("العدد المسموح من هذا المنتج هو 2", ShadowToast.getTextOfLatestToast());

		details.findViewById(R.id.productCommentLayout).performClick();
		AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) comment.findViewById(R.id.productCommentEditText)).setText("no nuts");
		AppDriver.idleUntil("the comment dialog", () -> comment.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
		comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Product line = cart().get(0);
		assertEquals(1, cart().size());
		// Option values are stored in the order they were chosen: the size, then the checkbox,
		// then the typed message.
		assertEquals("[Large, Candles, Happy birthday]", line.getCartOption().stream().map(o -> o.getOptionValue()).toList().toString());
		assertEquals("no nuts", line.getProductComment());
		assertEquals("no nuts", ((TextView) details.findViewById(R.id.productCommentTextView)).getText().toString());
		// Total 500.00 is the 250.0 price times the quantity of 2.
		String basket = shown(openBasket(details, "500.00 EGP"));
		assertTrue(basket, basket.contains(CAKE) && basket.contains("250.0 EGP\n x \n2\n"));
		details.findViewById(R.id.barRightButton).performClick();

		details.findViewById(R.id.detailsShareProduct).performClick();
		// Sharing starts a chooser whose EXTRA_INTENT carries the product link as EXTRA_TEXT.
		Intent share = shadowOf(details).getNextStartedActivity();
		assertEquals("http://retail-app.example/product/107",
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		details.findViewById(R.id.previousProduct).performClick();
		// The cake is opened at index 0, so previous has nothing before it; next starts details at
		// index 1.
		assertEquals("لا يوجد منتجات اخرى", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.nextProduct).performClick();
		assertEquals(1, shadowOf(details).getNextStartedActivity().getIntExtra("index", -1));
	}

	@Test
	public void weightStepsStayAtOrAboveTheMinimum() {
		ProductDetailsActivity details = openProduct(openStore(), APPLES);
		View weight = details.findViewById(R.id.productEditWeight);
		EditText typed = (EditText) details.findViewById(R.id.productWeightEditText);
		details.findViewById(R.id.addToCart).performClick();
		// Adding puts in the 0.5 kg minimum at 17.50, which is 35 per kg.
		assertEquals("0.5\n17.50 LE\n", shown(weight));
		details.findViewById(R.id.plusWeight).performClick();
		// One plus step adds 0.25 kg: 0.75 × 35 = 26.25.
		assertEquals("0.75\n26.25 LE\n", shown(weight));
		assertTrue(shown(openBasket(details, "26.25 EGP")).contains("1(0.75 kg)"));
		details.findViewById(R.id.barRightButton).performClick();

		// 600 g less a 250 g step is below the 500 g minimum: the minimum, not one step
		typed.setText("0.6");
		typed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		details.findViewById(R.id.minusWeight).performClick();
		assertEquals("0.5\n17.50 LE\n", shown(weight));
		typed.setText("0.1");
		typed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("0.5\n17.50 LE\n", shown(weight));
		// The cart keeps the weight in grams, so 0.5 kg is stored as 500.
		assertEquals(500, cart().get(0).getCartWeight());
		// a cleared field puts the weight back
		typed.setText("");
		typed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("0.5\n17.50 LE\n", shown(weight));

		// Minus at the minimum weight removes the line from the cart and brings the add button
		// back.
		details.findViewById(R.id.minusWeight).performClick();
		assertEquals(0, cart().size());
		assertTrue(details.findViewById(R.id.addToCart).isShown());
	}

	@Test
	public void aClearedQuantityPutsBackTheQuantityInTheCart() {
		ProductDetailsActivity details = openProduct(openStore(), "لبن قليل الدسم");
		details.findViewById(R.id.addToCart).performClick();
		details.findViewById(R.id.plusQuantity).performClick();
		EditText quantity = (EditText) details.findViewById(R.id.detailsProductQuantity);
		quantity.setText("");
		quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The cleared field is restored to the last quantity, 2, and the cart keeps 2.
		assertEquals("2", quantity.getText().toString());
		assertEquals(2, cart().get(0).getQuantity());
	}

	@Test
	public void price100WithSpecial85Is15PercentOffInTheGridTheRelatedStripAndTheDetails() {
		Backend.start();
		// The backend's sixth product is the bread; its JSON is edited in place before the app
		// downloads it.
		JsonObject bread = Backend.state().data.getAsJsonArray("products").get(5).getAsJsonObject();
		bread.addProperty("price", 100);
		bread.addProperty("special", 85);
		try {
			MainActivity main = openStore();
			String cell = shown(find(main.getWindow().getDecorView(), R.id.productInfoLayout, "عيش بلدي"));
			// (100 − 85) / 100 gives the 15% label.
			assertTrue(cell, cell.contains("15%"));
			ProductDetailsActivity cake = openProduct(main, CAKE); // the bread is its related product
			View related = find(cake.relatedProductsLayout, R.id.productInfoLayout, "عيش بلدي");
			assertTrue(shown(related), shown(related).contains("15%"));
			related.performClick();
			assertEquals("15%", AppDriver.next(ProductDetailsActivity.class).detailsProductDiscountValue.getText().toString());
		} finally {
			// The finally block sets back price 5 and no special even when an assertion fails.
			bread.addProperty("price", 5);
			bread.addProperty("special", 0);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void basketRowOfAnotherProductOpensIt() {
		MainActivity main = openStore();
		View grid = main.getWindow().getDecorView();
		// milk and bread go in from their grid cells; then the apples, second in their section, are opened
		for (String name : new String[] { "لبن قليل الدسم", "عيش بلدي" })
			((View) find(grid, R.id.productInfoLayout, name).getParent()).findViewById(R.id.productAddToCart).performClick();
		ProductDetailsActivity details = openProduct(main, APPLES);
		ListView basket = (ListView) openBasket(details, "عيش بلدي");
		// Drains every start queued so far, so the next started intent can only come from the
		// basket row.
		while (shadowOf(details).getNextStartedActivity() != null)
			; // the landing page's login offer and others before
		// the bread's row (second, like the apples' place in their list) opens the bread
		basket.performItemClick(basket.getChildAt(1), 1, 1);
		Intent opened = shadowOf(details).getNextStartedActivity();
		assertEquals(1, opened.getIntExtra("index", -1));
		// The intent carries the whole basket as the product list, and its second entry is the
		// bread, id 106.
		assertEquals(106, ((List<Product>) opened.getSerializableExtra("products")).get(1).getProduct_id());
	}

	@Test
	public void ratingDialogPostsStarsAndTextToTheBackend() {
		ProductDetailsActivity details = openProduct(openStore(), "لبن قليل الدسم");
		// nanoTime makes the text unique, so a review left from another run cannot match.
		String text = "Fresh every time " + System.nanoTime();
		details.findViewById(R.id.detailsRatingLayout).performClick();
		Dialog rating = ShadowDialog.getLatestDialog();
		rating.findViewById(R.id.dialogRating4).performClick();
		((EditText) rating.findViewById(R.id.reviewEditText)).setText(text);
		rating.findViewById(R.id.postRating).performClick();
		assertFalse(rating.isShowing());
		// A one-element array lets the lambda hand back the review it finds.
		JsonElement[] stored = new JsonElement[1];
		AppDriver.idleUntil("the stored review", () -> {
			for (JsonElement review : Backend.state().data.getAsJsonArray("reviews"))
				if (review.getAsJsonObject().get("text").getAsString().equals(text))
					stored[0] = review;
			return stored[0] != null;
		});
		// The review is stored against the milk's id, 102, with the four stars tapped.
		assertEquals(102, stored[0].getAsJsonObject().get("product_id").getAsInt());
		assertEquals(4, stored[0].getAsJsonObject().get("rating").getAsInt());
	}
}

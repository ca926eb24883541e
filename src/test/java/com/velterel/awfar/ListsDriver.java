package com.velterel.awfar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import stubs.backend.Backend;

/** Drives the wish list, shopping list and reminder screens of store 1 (Fresh Market); Sara's lists are put back after each test. */
public abstract class ListsDriver {

	JsonObject seed;

	@Before
	public void keepSarasLists() {
		Backend.start();
		seed = sara().deepCopy();
	}

	@After
	public void restoreSarasLists() {
		sara().add("wish_list", seed.get("wish_list"));
		sara().add("shopping_lists", seed.get("shopping_lists"));
	}

	static JsonObject sara() {
		return Backend.state().data.getAsJsonArray("customers").get(0).getAsJsonObject();
	}

	/** Starts the app in English, with Sara signed in as the app keeps her or as a guest, and opens store 1. */
	static MainActivity openStore(boolean signedIn) {
		RuntimeEnvironment.getApplication().getSharedPreferences(AwfarApp.USER_FILE_NAME, 0).edit().putString("lang", "en")
				.putInt(AwfarApp.CURRENT_USER_ID, signedIn ? 1 : 0).putString(AwfarApp.CURRENT_USER_API_KEY, "seed-api-key-sara").commit();
		View landing = AppDriver.startApp().getWindow().getDecorView();
		AppDriver.idleUntil("the stores", () -> AppDriver.shown(landing, R.id.storeImage2) > 0);
		landing.findViewById(R.id.storeImage2).performClick();
		AppDriver.next(DownlaodCategoryActivity.class);
		return AppDriver.next(MainActivity.class);
	}

	/** Taps the product with this name in the store's home sections. */
	static ProductDetailsActivity details(MainActivity main, String name) {
		View home = main.getWindow().getDecorView();
		AppDriver.idleUntil(name, () -> row(home, R.id.productInfoLayout, name) != null);
		row(home, R.id.productInfoLayout, name).performClick();
		return AppDriver.next(ProductDetailsActivity.class);
	}

	/** The shown view with this id (or, for id 0, the list row) that shows this text. */
	static View row(View view, int id, String text) {
		if ((id == 0 ? view.getParent() instanceof android.widget.ListView : view.getId() == id) && view.isShown()
				&& AppDriver.texts(view).contains(text))
			return view;
		View found = null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found = row(((ViewGroup) view).getChildAt(i), id, text);
		return found;
	}

	/** How many of the row's five stars are filled. */
	static int stars(View row) {
		int filled = 0;
		for (int id : new int[] { R.id.rating1, R.id.rating2, R.id.rating3, R.id.rating4, R.id.rating5 })
			if (shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.main_nav_top_star_press)
				filled++;
		return filled;
	}

	/** A finger drags the list at once, before the next frame is drawn. */
	static void drag(View list) {
		long now = SystemClock.uptimeMillis();
		for (int y : new int[] { 60, 40, 20 })
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, y == 60 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
	}

	static void popup(View list, String name, int item) {
		row(list, 0, name).findViewById(R.id.shoppingListOptions).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
	}

	/** The user leaves the screen: Android pauses it. */
	static void leave(Activity screen) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
	}

	/** The screen finished with a result, which goes back to the one that asked for it. */
	static void back(Activity from, Activity to) {
		leave(from);
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		AppDriver.idleUntil("the result", () -> true);
	}

	static CustomerProfileActivity profile(MainActivity main) {
		main.findViewById(R.id.customerHeader).performClick();
		return AppDriver.next(CustomerProfileActivity.class);
	}

	static CustomerShoppingListActivity myLists(MainActivity main) {
		profile(main).findViewById(R.id.customerShoppingList).performClick();
		CustomerShoppingListActivity lists = AppDriver.next(CustomerShoppingListActivity.class);
		AppDriver.idleUntil("the lists", () -> AppDriver.shown(lists.shoppingListView, R.id.shoppingListName) > 0);
		return lists;
	}

	static String lists() {
		return sara().getAsJsonObject("shopping_lists").get("1").toString();
	}
}

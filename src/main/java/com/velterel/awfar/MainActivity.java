/*
 * Store screen that swaps the home sections, one product list or multi-search results into
 * R.id.fragment, recording the current and previous screen in two ints that Back reads and that
 * survive recreation. Category clicks in the left menu and single-text searches both go through
 * openProductsGroup with a Bundle holding a url, group type, title and group name. A search of
 * several comma-separated texts runs MultiSearchConnection, which serves a cached answer before
 * its expiry time or else fetches it, stores the list in multiSearchResults and then shows
 * MultiSearchFragment. goToProductDetails picks the list url for the details screen from whichever
 * fragment is showing.
 */
package com.velterel.awfar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import arg.awfar.dataFetch.MultiSearchFetch;
import arg.awfar.model.Category;
import arg.awfar.model.CustomSection;
import arg.awfar.model.MultiSearchResult;
import arg.awfar.model.Product;

import com.google.gson.Gson;

import cz.fhucho.android.util.SimpleDiskCache;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * The store screen. R.id.fragment shows the home sections (HomeFragment), a product list
 * (ProductsGroupFragment) or the results of a search for several texts (MultiSearchFragment).
 * The left menu holds the store's category tree, a search field sits above the fragment.
 * Started with "type" (0 offer, 1 search) and "product_id", it opens that product's details.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Screen codes kept in currentFragment and previousFragment; onBackPressed compares against
	 * them.
	 */
	static final int HOME_FRAGMENT = 1;
	static final int PRODUCTS_GROUP_FRAGMENT = 2;
	static final int MULTI_SEARCH_FRAGMENT = 3;

	int currentFragment;
	int previousFragment;
	ProductsGroupFragment productsGroupFragment;
	List<MultiSearchResult> multiSearchResults;
	ExpandableListView categoryExpandableListView;
	ExpandableListAdapter expandableListAdapter;
	EditText searchEditText;
	ImageView searchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		// category tree of the left sliding menu
		currentCategories = New_Landing_Page.currentStore.getStoreCategories();
		categoryExpandableListView = (ExpandableListView) findViewById(R.id.categoryExpandableListView);
		if (currentCategories != null) {
			expandableListAdapter = new ExpandableListAdapter(this, currentCategories);
			categoryExpandableListView.setAdapter(expandableListAdapter);
		}
		// Returning false lets the list expand or collapse the group itself; returning true
		// consumes the click after opening the category.
		categoryExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// a category with subcategories expands, one without opens its products
				if (!currentCategories.get(groupPosition).getSubCategories().isEmpty())
					return false;
				openCategory(currentCategories.get(groupPosition));
				return true;
			}
		});
		categoryExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				openCategory(currentCategories.get(groupPosition).getSubCategories().get(childPosition));
				return true;
			}
		});

		searchEditText = (EditText) findViewById(R.id.searchEditText);
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
			searchEditText.setHint("Search (milk, bread, ...)");
		else
			searchEditText.setHint("بحث (لبن، خبز، ...)");
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		searchButton = (ImageView) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		// On recreation the fragment manager restores the shown fragment, so only the two screen
		// codes are read back and nothing is replaced.
		if (savedInstanceState == null) {
			showFragment(HOME_FRAGMENT);
			// the offer (type 0) or searched (type 1) product the store was opened for
			if (getIntent().getIntExtra("type", -1) != -1)
				openProduct(getIntent().getLongExtra("product_id", -1));
		} else {
			currentFragment = savedInstanceState.getInt("currentFragment");
			previousFragment = savedInstanceState.getInt("previousFragment");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentFragment", currentFragment);
		outState.putInt("previousFragment", previousFragment);
	}

	/** Opens the details of a product of the home sections (store_data puts the offer / searched product there). */
	void openProduct(long productId) {
		List<CustomSection> sections = New_Landing_Page.currentStore.getCustomSections();
		for (int i = 0; sections != null && i < sections.size(); i++) {
			List<Product> products = sections.get(i).getProducts();
			for (int j = 0; products != null && j < products.size(); j++) {
				if (products.get(j).getProductId() == productId) {
					goToProductDetails(products, j);
					return;
				}
			}
		}
	}

	/** Shows the home sections or the multi-search results in R.id.fragment. */
	void showFragment(int fragment) {
		// Any code other than MULTI_SEARCH_FRAGMENT builds a HomeFragment. previousFragment takes
		// the old value before currentFragment changes.
		Fragment newFragment = fragment == MULTI_SEARCH_FRAGMENT ? new MultiSearchFragment() : new HomeFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment, newFragment).commit();
		previousFragment = currentFragment;
		currentFragment = fragment;
	}

	void openProductsGroup(Bundle args) {
		productsGroupFragment = new ProductsGroupFragment();
		productsGroupFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment, productsGroupFragment).commit();
		// Back from a product list returns to the home or multi-search screen it was opened from
		if (currentFragment != PRODUCTS_GROUP_FRAGMENT)
			previousFragment = currentFragment;
		currentFragment = PRODUCTS_GROUP_FRAGMENT;
	}

	void openCategory(Category category) {
		// fromHtml turns markup and entities in the locale name into plain text for the title and
		// group name.
		String title = Html.fromHtml(category.getLocaleName()).toString();
		Bundle args = new Bundle();
		// The url ends with "?" as searchUrl ends with "&", so further query parameters can be
		// appended to either directly.
		args.putString("url", "https://api.shop.example/stores/" + New_Landing_Page.currentStore.getStoreId()
				+ "/categories/" + category.getCategoryId() + "/products?");
		args.putString("groupType", "categories");
		args.putInt("groupId", category.getCategoryId());
		args.putString("title", title);
		args.putString("groupName", "categories/" + title);
		openProductsGroup(args);
		if (leftSlidingMenu.isMenuShowing())
			leftSlidingMenu.toggle();
	}

	/** Product list url of one search text, as MultiSearchFragment builds it. */
	String searchUrl(String text) {
		// UTF-8 is supported on every Java platform, so the catch does not run in practice; if it
		// did, the text would go into the url unencoded. Example: "milk bread" becomes
		// "milk+bread".
		try {
			text = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "https://android.store.example/search/products/text?text=" + text + "&store_id="
				+ New_Landing_Page.currentStore.getStoreId() + "&";
	}

	/**
	 * One text opens its product list; several texts, separated by commas, are searched at once
	 * and shown by MultiSearchFragment.
	 */
	void search() {
		List<String> texts = new ArrayList<String>();
		// Splits on the ASCII comma and the Arabic comma and drops blank pieces. Example: "milk,
		// bread،  ," gives [milk, bread], a multi-search; "milk" alone opens its list, and an
		// empty field does nothing.
		for (String text : searchEditText.getText().toString().split("[,،]")) {
			if (text.trim().length() > 0)
				texts.add(text.trim());
		}
		if (texts.size() == 1) {
			Bundle args = new Bundle();
			args.putString("url", searchUrl(texts.get(0)));
			args.putString("groupType", "search");
			args.putString("title", texts.get(0));
			args.putString("groupName", "search/" + texts.get(0));
			openProductsGroup(args);
		} else if (texts.size() > 1) {
			try {
				// The texts travel as a URL-encoded JSON array together with the store id and the
				// language code.
				new MultiSearchConnection().execute("https://android.store.example/search/products/multi?texts="
						+ URLEncoder.encode(new Gson().toJson(texts), "UTF-8") + "&store_id="
						+ New_Landing_Page.currentStore.getStoreId() + "&language_id=" + New_Landing_Page.lang);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the products of a grid with the url of their list, so the details screen can page on:
	 * the shown product list, the home section or the multi-search text at customSectionIndex.
	 */
	public void goToProductDetails(List<Product> products, int index, int customSectionIndex) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
		String url = null;
		// Only a product list knows whether its data has ended; home sections and search texts
		// start as not ended.
		boolean isDataEnd = false;
		if (fragment instanceof ProductsGroupFragment) {
			url = ((ProductsGroupFragment) fragment).intentUrl;
			isDataEnd = ((ProductsGroupFragment) fragment).isDataEnd;
		} else if (fragment instanceof HomeFragment) {
			url = "https://api.shop.example/"
					+ New_Landing_Page.currentStore.getCustomSections().get(customSectionIndex).getUrl() + "?";
		} else if (fragment instanceof MultiSearchFragment) {
			// customSectionIndex indexes multiSearchResults here, so those results must still
			// match the MultiSearchFragment on screen.
			url = searchUrl(multiSearchResults.get(customSectionIndex).getSearchText());
		}
		// With no fragment of a known type, the two-argument goToProductDetails is used without a
		// list url.
		if (url == null) {
			goToProductDetails(products, index);
			return;
		}
		Intent intent = new Intent(this, ProductDetailsActivity.class);
		intent.putExtra("products", (Serializable) products);
		intent.putExtra("index", index);
		intent.putExtra("url", url);
		intent.putExtra("isDataEnd", isDataEnd);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// An open side menu or the home screen leaves Back to the superclass. A product list
		// opened from multi-search returns to the results, and every other screen returns home,
		// where the next Back reaches the superclass.
		if (!leftSlidingMenu.isMenuShowing() && !rightSlidingMenu.isMenuShowing()
				&& currentFragment != HOME_FRAGMENT) {
			showFragment(currentFragment == PRODUCTS_GROUP_FRAGMENT && previousFragment == MULTI_SEARCH_FRAGMENT
					? MULTI_SEARCH_FRAGMENT : HOME_FRAGMENT);
		} else {
			super.onBackPressed();
		}
	}

	class MultiSearchConnection extends AsyncTask<String, String, List<MultiSearchResult>> {
		@Override
		protected void onPreExecute() {
			isLoading = true;
			progressDialog.show();
		}

		@Override
		protected List<MultiSearchResult> doInBackground(String... params) {
			// MultiSearchFetch keeps each answer for an hour under the hex md5 of its url
			try {
				// The cache key is the hex md5 of the full request url, and the "time" metadata is
				// an expiry instant: the entry is used only while the current time is before it.
				if (context.dataCache != null) {
					SimpleDiskCache.StringEntry value = context.dataCache
							.getString(new String(Hex.encodeHex(DigestUtils.md5(params[0]))));
					if (value != null && value.getMetadata().get("time") != null
							&& System.currentTimeMillis() < (Long) value.getMetadata().get("time"))
						return MultiSearchFetch.parseMultiSearchResult(value.getString());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return MultiSearchFetch.getMultiSearch(context, params[0]);
		}

		@Override
		protected void onPostExecute(List<MultiSearchResult> result) {
			isLoading = false;
			progressDialog.dismiss();
			// The results are stored before the fragment is shown, because goToProductDetails
			// reads them by index. An empty list means the server answered with no match, while
			// null means the fetch failed, so each gets its own message.
			if (result != null && !result.isEmpty()) {
				multiSearchResults = result;
				showFragment(MULTI_SEARCH_FRAGMENT);
			} else if (result != null) {
				Toast.makeText(MainActivity.this, New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? "Sorry No Result found"
						: "عفوا لا توجد نتائج", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MainActivity.this, New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? "Server Connection Error"
						: "مشكلة فى السيرفر", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

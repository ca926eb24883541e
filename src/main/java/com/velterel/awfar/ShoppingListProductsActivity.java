/*
 * Lists the products of one of the customer's shopping lists for the current store, chosen by the
 * "index" extra. onCreate builds the request from the store id and that list's product ids,
 * restores any list kept by onSaveInstanceState, and starts ProductsConnection when needed. Its
 * onPostExecute appends results to the shared list the adapter shows, or shows the no-internet
 * view, or retries and then shows the server error panel. onPause uploads the customer's shopping
 * lists for the store through updateShoppingListConnection when changeInShoppingList is set; this
 * class only reads that flag.
 */
package com.velterel.awfar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.dataFetch.ProductFetch;
import arg.awfar.model.Product;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShoppingListProductsActivity extends BaseActivity {

	/**
	 * Selects which of the customer's shopping lists for the current store is requested, through
	 * productsShoppingListIdsToJson.
	 */
	int index;
	ShoppingListProductsAdapter shoppingListProductsAdapter;
	ListView shoppingListProductsListView;
	/**
	 * The same instance backs the adapter, so addAll followed by invalidateViews shows new rows
	 * without creating a new adapter.
	 */
	List<Product> shoppingListProducts;
	ProgressBar loadingProgressBar;
	TextView noInternetView;
	TextView noMoreData;
	RelativeLayout serverConnectionErrorLayout;
	Button retryServerConnection;
	/**
	 * Counts automatic product-fetch retries; reset to 0 when the error panel appears, so a Retry
	 * click gets three fresh automatic retries.
	 */
	int serverConnectionErrorCount = 0;
	/**
	 * Never reset, so the shopping-list upload retries automatically at most three times over the
	 * screen's life.
	 */
	int updateShoppingServerConnectionErrorCount = 0;
	ImageView shoppingListAddToCart;
	TextView emptyShoppingListTextView;
	boolean changeInShoppingList = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_list_products);
		
		actionBarLeft = (RelativeLayout) findViewById(R.id.actionBarLeft);
		actionBarLeft.setVisibility(View.GONE);
		actionBarBack = (ImageView) findViewById(R.id.actionBarBack);
		actionBarBack.setVisibility(View.VISIBLE);
		actionBarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// getInt yields 0 when the extras lack "index".
		index = getIntent().getExtras().getInt("index");
		loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
		noInternetView = (TextView) findViewById(R.id.noInternetView);
		noMoreData = (TextView) findViewById(R.id.noMoreData);
		serverConnectionErrorLayout = (RelativeLayout) findViewById(R.id.conectionServerError);
		retryServerConnection = (Button) findViewById(R.id.retryServerConnection);
		// Hides the error panel and issues the same request again; the retry counter was already
		// reset when the panel appeared.
		retryServerConnection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				serverConnectionErrorLayout.setVisibility(View.GONE);
				String url = "https://android.shop.example/stores/" + New_Landing_Page.currentStore.getStoreId()
						+ "/products?products_ids="
						+ New_Landing_Page.currentCustomer.productsShoppingListIdsToJson(New_Landing_Page.currentStore.getStoreId(),index);
				new ProductsConnection()
						.execute(url);

			}
		});
		emptyShoppingListTextView = (TextView) findViewById(R.id.shoppingListProductsEmptyTextView);
		// On recreation the list comes from saved state. The fetch below runs on a fresh start, or
		// when nothing was restored (the first fetch had not ended), so restored items are not
		// appended a second time.
		if (savedInstanceState == null) {
			shoppingListProducts = new ArrayList<Product>();
		} else {
			shoppingListProducts = (List<Product>) savedInstanceState.getSerializable("products");
			checkEmptyListAndViewEmptyText();
		}
		
		int shoppingListProductsResource;
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			shoppingListProductsResource = R.layout.wish_list_row;
		} else {
			shoppingListProductsResource = R.layout.wish_list_row_ar;
		}
		shoppingListProductsAdapter = new ShoppingListProductsAdapter(this, shoppingListProductsResource, shoppingListProducts);
		shoppingListProductsListView  = (ListView) findViewById(R.id.shoppingListProductsListView);
		shoppingListProductsListView.setAdapter(shoppingListProductsAdapter);
		// The whole list and the clicked position go to goToProductDetails.
		shoppingListProductsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				goToProductDetails(shoppingListProducts, position);
			}
		});
		
		// Built from the current store and customer state each time it is needed, here as well as
		// in the retry paths.
		String url = "https://android.shop.example/stores/" + New_Landing_Page.currentStore.getStoreId()
				+ "/products?products_ids="
				+ New_Landing_Page.currentCustomer.productsShoppingListIdsToJson(New_Landing_Page.currentStore.getStoreId(),index);
		
		if (savedInstanceState == null || shoppingListProducts.isEmpty()) {
			new ProductsConnection().execute(url);
		}
		
		// Rows are redrawn when the right sliding menu closes, as they are in onResume.
		rightSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			
			@Override
			public void onClose() {
				shoppingListProductsListView.invalidateViews();				
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The list is saved as a Serializable, so every Product it holds must be serializable for
		// the state to be saved.
		outState.putSerializable("products", (Serializable) shoppingListProducts);
		super.onSaveInstanceState(outState);
	}
	
	
	private List<Product> downloadProducts(String url) {
		return ProductFetch.getProducts(url, context);
	}
	
	/**
	 * doInBackground runs off the main thread; onPreExecute and onPostExecute run on it and touch
	 * the views.
	 */
	private class ProductsConnection extends
			AsyncTask<String, String, List<Product>> {

		@Override
		protected void onPreExecute() {
			// Every status view is cleared, so each attempt, including retries, starts with only
			// the spinner shown.
			loadingProgressBar.setVisibility(View.VISIBLE);
			serverConnectionErrorLayout.setVisibility(View.GONE);
			noMoreData.setVisibility(View.GONE);
			noInternetView.setVisibility(View.GONE);
		}

		@Override
		protected List<Product> doInBackground(String... params) {
			return downloadProducts(params[0]);
		}

		@Override
		protected void onPostExecute(List<Product> result) {
			// A screen recreated meanwhile fetches again, into the list it restored from this one.
			if (isDestroyed())
				return;
			if (result != null) {
				loadingProgressBar.setVisibility(View.GONE);
				shoppingListProducts.addAll(result);
				shoppingListProductsListView.invalidateViews();
				checkEmptyListAndViewEmptyText();
			} else if (!context.connectionDetector.isConnectingToInternet()) {
				loadingProgressBar.setVisibility(View.GONE);
				noInternetView.setVisibility(View.VISIBLE);
				noInternetView.bringToFront();

			} else {
				// retry up to three times before showing the server error view
				if (serverConnectionErrorCount < 3) {
					// Each retry is a new task: failures on the first, second and third attempts
					// trigger retries 1 to 3, and a fourth failure shows the panel.
					serverConnectionErrorCount = serverConnectionErrorCount + 1;
					String url = "https://android.shop.example/stores/" + New_Landing_Page.currentStore.getStoreId()
							+ "/products?products_ids="
							+ New_Landing_Page.currentCustomer.productsShoppingListIdsToJson(New_Landing_Page.currentStore.getStoreId(),index);
					new ProductsConnection()
							.execute(url);

				} else {
					loadingProgressBar.setVisibility(View.GONE);
					serverConnectionErrorCount = 0;
					serverConnectionErrorLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// The upload starts as the screen pauses, and its result is not shown to the user.
		if (changeInShoppingList){
			String url = "https://android.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId()
					+ "/shoppingLists";
			new updateShoppingListConnection().execute(url);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		shoppingListProductsListView.invalidateViews();
	}
	
	private class updateShoppingListConnection extends AsyncTask<String,String, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			// Sends the store's shopping-list ids with the customer's API key to the given URL.
			return CustomerFetch.updateShoppingList(params[0],New_Landing_Page.currentStore.getStoreId() ,New_Landing_Page.currentCustomer.shoppingListIdsToJson(New_Landing_Page.currentStore.getStoreId()),New_Landing_Page.currentCustomer.getApiKey());
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Only a null result with a working connection is retried; any non-null result, true
			// or false, ends silently.
			if (result == null){	
					if (context.connectionDetector.isConnectingToInternet()) {
						if (updateShoppingServerConnectionErrorCount < 3)  {
							updateShoppingServerConnectionErrorCount = updateShoppingServerConnectionErrorCount + 1;
							String url = "https://android.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId()
									+ "/shoppingLists";
							new updateShoppingListConnection().execute(url);
							
						} 
					} 
			}
		}
	}
	
	/**
	 * Called after a state restore and after each successful fetch, so the empty message tracks
	 * the list's contents.
	 */
	public void checkEmptyListAndViewEmptyText() {
		if (shoppingListProducts.isEmpty()) {
			if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
				emptyShoppingListTextView.setText("Empty Shopping List");
			} else {
				emptyShoppingListTextView.setText("قائمة التسوق خالية");
			}
			emptyShoppingListTextView.setVisibility(View.VISIBLE);
		} else {
			emptyShoppingListTextView.setVisibility(View.GONE);
		}
	}

}

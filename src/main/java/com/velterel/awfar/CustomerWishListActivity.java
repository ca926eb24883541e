/*
 * Shows the signed-in customer's wish-list products for the current store and keeps the server
 * copy of the list in step. onCreate picks the English or Arabic layout, sends a screen view to
 * the tracker and wires the back, retry and row clicks. It then either restores the product list
 * from saved state or starts ProductsConnection to fetch it. ProductsConnection appends the
 * results to wishListProduts, the list the adapter was built with, and retries on server failure
 * before showing an error layout. On pause, when changeInWishList is set, updatWishListConnection
 * sends the customer's current wish-list ids to the server.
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

import com.google.android.gms.analytics.HitBuilders;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerWishListActivity extends BaseActivity {

	/**
	 * Created empty or restored from saved state in onCreate before the adapter is built, and only
	 * appended to by ProductsConnection.
	 */
	List<Product> wishListProduts;
	TextView emptyWishListTextView, noInternetView, noMoreData;
	ProgressBar loadingProgressBar;
	ListView productsListview;
	WishListAdapter wishListAdapter;
	/**
	 * Counts automatic product-fetch retries; it goes back to 0 once the error layout is shown, so
	 * a manual retry gets a fresh set of retries.
	 */
	int serverConnectionErrorCount = 0;
	RelativeLayout  serverConnectionErrorLayout;
	Button retryServerConnection;
	/**
	 * Counts wish-list upload retries; nothing resets it, so every pause of this instance shares
	 * the same three retries.
	 */
	int updateWishListServerConnectionErrorCount = 0;
	boolean changeInWishList = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			setContentView(R.layout.customer_wish_list);
			context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/WishList-en");
            context.appTracker.send(new HitBuilders.AppViewBuilder().build());	
		} else {
			setContentView(R.layout.customer_wish_list_ar);
			context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/WishList-ar");
            context.appTracker.send(new HitBuilders.AppViewBuilder().build());
		}
		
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
		
		loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
		noInternetView = (TextView) findViewById(R.id.noInternetView);
		noMoreData = (TextView) findViewById(R.id.noMoreData);

		//load error views
		serverConnectionErrorLayout = (RelativeLayout)findViewById(R.id.conectionServerError);
		retryServerConnection = (Button) findViewById(R.id.retryServerConnection);
		retryServerConnection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				serverConnectionErrorLayout.setVisibility(View.GONE);
								
				// Rebuilds the same products URL as onCreate, with the wish-list ids for the
				// current store as a JSON query value.
				String url = "https://api.store.example/stores/" + New_Landing_Page.currentStore.getStoreId() + "/products?products_ids=" + New_Landing_Page.currentCustomer.productsWishListIdsToJson(New_Landing_Page.currentStore.getStoreId());  
				new ProductsConnection().execute(url);
			}
		});			
		
		
		emptyWishListTextView = (TextView) findViewById(R.id.wishListEmptyTextView);
		// On recreation the saved list is reused and the fetch further down is skipped, so the
		// same products are not appended a second time.
		if (savedInstanceState == null) {
			wishListProduts = new ArrayList<Product>(); 
		} else {
			wishListProduts = (List<Product>) savedInstanceState.getSerializable("products");
			checkEmptyListAndViewEmptyText();
		}
		productsListview = (ListView) findViewById(R.id.wishListProductsListView);
		int res;
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) 
			res = R.layout.wish_list_row;
		else
			res = R.layout.wish_list_row_ar;
		wishListAdapter = new WishListAdapter(this, res, wishListProduts);
		productsListview.setAdapter(wishListAdapter);
		
		productsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				goToProductDetails(wishListProduts, position);
			}
		});
		
		String url = "https://api.store.example/stores/" + New_Landing_Page.currentStore.getStoreId() + "/products?products_ids=" + New_Landing_Page.currentCustomer.productsWishListIdsToJson(New_Landing_Page.currentStore.getStoreId()); 
		
		// Fetches only on a fresh start, when the customer has wish-list entries and the id list
		// for this store is not empty; otherwise the list stays empty.
		if (savedInstanceState == null && New_Landing_Page.currentCustomer.getWishList() != null && !New_Landing_Page.currentCustomer.getWishList().isEmpty()	&& !"".equals(New_Landing_Page.currentCustomer.productsWishListIdsToJson(New_Landing_Page.currentStore.getStoreId())))	{
			new ProductsConnection().execute(url);
		}
		
		// The right sliding menu can change what rows show, so closing it redraws the visible rows
		// from the current data.
		rightSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {		
			@Override
			public void onClose() {
				productsListview.invalidateViews();
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The cast holds for the ArrayList created in onCreate; the restored list comes back
		// through getSerializable in onCreate.
		outState.putSerializable("products", (Serializable) wishListProduts);
		super.onSaveInstanceState(outState);
	}
	
	private class ProductsConnection extends AsyncTask<String, String, List<Product>> {
		@Override
		protected void onPreExecute() {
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

			// A null result means the fetch failed; an empty list counts as success and shows the
			// empty-list text.
			if (result != null) {
				loadingProgressBar.setVisibility(View.GONE);
				// Appends rather than replaces, then invalidateViews redraws the rows that are on
				// screen.
				wishListProduts.addAll(result);
				productsListview.invalidateViews();
				checkEmptyListAndViewEmptyText();
			} else {
				// When the device is offline, the no-internet view is shown with no retry; retries
				// happen only when it is online.
				if (!context.connectionDetector.isConnectingToInternet()) {
					loadingProgressBar.setVisibility(View.GONE);
					noInternetView.setVisibility(View.VISIBLE);
					noInternetView.bringToFront();
				} else {
					// Retries while the counter is below 3: failures at counts 0, 1 and 2 each
					// start a new request, so the fourth failed request shows the error layout.
					if(serverConnectionErrorCount < 3) {
						serverConnectionErrorCount ++;
						String url = "https://api.store.example/stores/" + New_Landing_Page.currentStore.getStoreId() + "/products?products_ids=" + New_Landing_Page.currentCustomer.productsWishListIdsToJson(New_Landing_Page.currentStore.getStoreId());
						new ProductsConnection().execute(url);
					} else {
						loadingProgressBar.setVisibility(View.GONE);
						serverConnectionErrorCount = 0;
						serverConnectionErrorLayout.setVisibility(View.VISIBLE);
					}					
				}
			}
		}
	};
	
	private List<Product> downloadProducts(String url) {
		return ProductFetch.getProducts(url, context);
	}

	@Override
	protected void onPause() {
		// The upload runs before super.onPause so the request starts as the screen is left.
		if(changeInWishList) {
			String url = "https://api.store.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/wishlist";
			new updatWishListConnection().execute(url);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows on return so they are re-bound from the current data.
		productsListview.invalidateViews();
	}
	
	public void checkEmptyListAndViewEmptyText() {
		if(wishListProduts.isEmpty()) {
			emptyWishListTextView.setVisibility(View.VISIBLE);
		} else {
			emptyWishListTextView.setVisibility(View.GONE);
		}
	}
	
	private class updatWishListConnection extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Sends the store id, the store's wish-list ids as JSON and the customer's API key to
			// the wish-list URL.
			return CustomerFetch.updateWishList(params[0], New_Landing_Page.currentStore.getStoreId(), New_Landing_Page.currentCustomer.productsWishListIdsToJson(New_Landing_Page.currentStore.getStoreId()), New_Landing_Page.currentCustomer.getApiKey());
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
		
			// Retries only when the result is null while the device is online; a false result or
			// an offline device ends the upload silently.
			if (result == null && context.connectionDetector.isConnectingToInternet()) {
				if(updateWishListServerConnectionErrorCount < 3) {
					updateWishListServerConnectionErrorCount ++;

					String url = "https://api.store.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/wishlist";
					new updatWishListConnection().execute(url);
				}
			}
		}
	}
}

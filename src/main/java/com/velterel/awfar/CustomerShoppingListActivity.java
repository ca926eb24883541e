/*
 * Lists the current customer's shopping lists for the current store and keeps the server copy in
 * step. Creating and editing happen in CreateListActivity through startActivityForResult, and
 * removal goes through the overridden removeShoppingLsit; each of these sets isUpdateShoppingList
 * after a change. onResume redraws the list and toggles the empty text, and onPause, once that
 * flag is set, sends the store's list ids through updateShoppingListConnection, which retries up
 * to three times while online.
 */
package com.velterel.awfar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arg.awfar.dataFetch.CustomerFetch;

import com.google.android.gms.analytics.HitBuilders;

public class CustomerShoppingListActivity extends BaseActivity {

	ListView shoppingListView;
	ShoppingListViewAdpter shoppingListViewAdpter;
	ImageView createShoppingList;
	TextView noLists;
	/**
	 * Counts update retries after null results; it is never reset, so at most three retries happen
	 * while this activity lives.
	 */
	int updateShoppingServerConnectionErrorCount = 0;
	/**
	 * Set by any change to the lists; once true, every onPause sends the list ids again.
	 */
	boolean isUpdateShoppingList = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int shoppingListRowResource;
		if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
			setContentView(R.layout.customer_shopping_list);
			// The row layout follows the language flag together with the screen layout, so the
			// adapter gets the matching English or Arabic row.
			shoppingListRowResource = R.layout.shopping_list_row;
			context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/ShoppingList-en");
			context.appTracker.send(new HitBuilders.AppViewBuilder().build());
		} else {
			setContentView(R.layout.customer_shopping_list_ar);
			shoppingListRowResource = R.layout.shopping_list_row_ar;
			context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/ShoppingList-ar");
			context.appTracker.send(new HitBuilders.AppViewBuilder().build());

		}

		actionBarLeft = (RelativeLayout)findViewById(R.id.actionBarLeft);
		actionBarLeft.setVisibility(View.GONE);
		actionBarBack =(ImageView)findViewById(R.id.actionBarBack);
		actionBarBack.setVisibility(View.VISIBLE);
		actionBarBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		createShoppingList = (ImageView)findViewById(R.id.customerCreateShoppingList);
		createShoppingList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CustomerShoppingListActivity.this, CreateListActivity.class);
				intent.putExtra("type", CreateListActivity.CREATE_LIST_TYPE);
				// The result comes back to onActivityResult with CREATE_LIST_REQUEST_CODE, where a
				// RESULT_OK redraws the list and marks it for upload.
				startActivityForResult(intent, CreateListActivity.CREATE_LIST_REQUEST_CODE);
			}
		});
		
		shoppingListViewAdpter = new ShoppingListViewAdpter(this, shoppingListRowResource, New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()));
		shoppingListView = (ListView)findViewById(R.id.shoppingList);
		shoppingListView.setAdapter(shoppingListViewAdpter);
		shoppingListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
				Intent intent = new Intent(CustomerShoppingListActivity.this, ShoppingListProductsActivity.class);
				// The position is passed as "index", an index into the current store's shopping
				// lists, which is the list the adapter was built from.
				intent.putExtra("index", position);
				startActivity(intent);				

			}
		});
		
		noLists = (TextView)findViewById(R.id.customerShoppingListEmptyTextView);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows on every resume and shows the empty text only when the store has no lists
		// left.
		shoppingListView.invalidateViews();
		if (New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).isEmpty())
			noLists.setVisibility(View.VISIBLE);
		else
			noLists.setVisibility(View.GONE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Uploading in onPause sends one update per departure from the screen instead of one per
		// change.
		if (isUpdateShoppingList) {
			String url = "https://android.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/shoppingLists";
			new updateShoppingListConnection().execute(url);
		}
	}
	
	@Override
	void removeShoppingLsit(int index) {
		super.removeShoppingLsit(index);
		// The request code is read before the list is removed; reading it afterwards would take
		// the code of the list that moved into that index.
		int code = New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).get(index).getRequestCode();
		Intent intentAlarm = new Intent(this, AlarmReciever.class);
		AlarmManager alarmManager = (AlarmManager)(this.getSystemService(Context.ALARM_SERVICE)); 
		// AlarmManager cancels only an alarm whose PendingIntent matches, so this rebuilds one
		// with the list's request code and the same AlarmReciever intent.
		alarmManager.cancel(PendingIntent.getBroadcast(context, code, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
		New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).remove(index);
		shoppingListViewAdpter.notifyDataSetChanged();
		isUpdateShoppingList = true;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		
		// Both create and update results are handled alike: RESULT_OK redraws and flags an upload,
		// any other result changes nothing.
		case CreateListActivity.CREATE_LIST_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				shoppingListView.invalidateViews();
				isUpdateShoppingList = true;
			}
			break;
		case CreateListActivity.UPDATE_LIST_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				shoppingListView.invalidateViews();
				isUpdateShoppingList = true;
			}
			break;
		default: 
			break;                                          
		}
	
	}
	
	private class updateShoppingListConnection extends AsyncTask<String, String, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			
			// The whole set of the store's list ids is sent as JSON together with the customer's
			// API key, so the server receives the full current state rather than one change.
			return CustomerFetch.updateShoppingList(params[0], New_Landing_Page.currentStore.getStoreId(), 
					New_Landing_Page.currentCustomer.shoppingListIdsToJson(New_Landing_Page.currentStore.getStoreId()), 
					New_Landing_Page.currentCustomer.getApiKey());
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			// Only null counts as failure; it is retried when the device is online and fewer than
			// three retries have been made, otherwise nothing happens and no message is shown.
			if (result == null) { 
				
				if (context.connectionDetector.isConnectingToInternet() && updateShoppingServerConnectionErrorCount < 3) {
					updateShoppingServerConnectionErrorCount++;
					String url = "https://android.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/shoppingLists";
					new updateShoppingListConnection().execute(url);
				}
			}	
			
		}
		
	}

}

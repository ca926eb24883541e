/*
 * Shows the signed-in customer's profile screen, from which each row opens another customer
 * activity, and lets the customer look up a coupon code or log out. Layout, dialog texts and the
 * analytics screen name are picked from New_Landing_Page.lang, English or Arabic. A coupon lookup
 * starts in CheckCoupon, which opens an input dialog; its button runs CouponConnection, whose
 * background step fetches the coupon and whose post step opens CouponActivity or reports the
 * failure. The fields couponUrl, coupon_text, dialog, couponDialog and serverConnectionErrorCount
 * are shared by the dialogs and every CouponConnection run, including retries.
 */
package com.velterel.awfar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import arg.awfar.model.Coupon;
import arg.awfar.model.Customer;

import com.google.android.gms.analytics.HitBuilders;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CustomerProfileActivity extends BaseActivity {

	TextView customerName;
	ImageView profilePictureView;
	LinearLayout editInfoLayout, customerShoppingListLayout, viewWishList,viewOrderHistory, viewCredit, changePassword, addresses,customerCoupon;
	ImageView logout;
	Intent intent;
	/**
	 * Counts automatic coupon retries after a null result while online; it only ever grows, so the
	 * three automatic retries are shared by all lookups made while this activity lives.
	 */
	int serverConnectionErrorCount = 0;
	Dialog internetConnectionErrorDialog;
	Coupon coupon;
	Dialog dialog;
	EditText coupon_text;
	/**
	 * Last coupon URL built; the retry button of the no-internet dialog and every retry reuse it,
	 * so a retry repeats the latest lookup rather than taking new input.
	 */
	String couponUrl = "";

	/**
	 * One progress dialog built in onCreate and shown by every CouponConnection; it must exist
	 * before the first lookup runs.
	 */
	private ProgressDialog couponDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The language flag picks the layout and the analytics screen name suffix, for example
		// "/Profile-en" after the store's locale name.
		if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
			setContentView(R.layout.customer_profile_layout);
			context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/Profile-en");
			context.appTracker.send(new HitBuilders.AppViewBuilder().build());
		}
		else {
			setContentView(R.layout.customer_profile_layout_ar);
			context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/Profile-ar");
			context.appTracker.send(new HitBuilders.AppViewBuilder().build());
		}
		
		couponDialog = new ProgressDialog(this);
		couponDialog.setCanceledOnTouchOutside(true);
		couponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_AR){
			couponDialog.setMessage("جارى تحميل البيانات ....");
		}else{
			couponDialog.setMessage("Loading ........");

		}
		
		// Not cancelable, so the user has to press retry or cancel; retry closes it and starts a
		// new lookup with the stored couponUrl.
		internetConnectionErrorDialog = new Dialog(this);
		internetConnectionErrorDialog.setCancelable(false);
		if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
			internetConnectionErrorDialog.setTitle("No Internet");
			internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);
		}else{
			internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
			internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error_ar);
			
		}
		internetConnectionErrorDialog.findViewById(R.id.retry).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				internetConnectionErrorDialog.dismiss();
				new CouponConnection().execute(couponUrl);
			}
		});
		internetConnectionErrorDialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				internetConnectionErrorDialog.dismiss();
			}
		});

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


		profilePictureView = (ImageView)findViewById(R.id.profileCustomerImage);
		// An empty Facebook id skips the picture load, leaving the image view as the layout
		// defines it; otherwise the large profile picture for that id is loaded through the shared
		// image loader.
		if (!"".equals(New_Landing_Page.currentCustomer.getFacebookId())) {
			String imageUrl = "http://graph.facebook.com/" + New_Landing_Page.currentCustomer.getFacebookId() + "/picture?type=large";
			context.imageLoader.displayImage(imageUrl, profilePictureView, context.customerDisplayImageOptions, context.animateFirstDisplayListener); 
		} 

		customerName = (TextView)findViewById(R.id.profileCustomerName);
		customerName.setText(New_Landing_Page.currentCustomer.getFirstName() + " " + New_Landing_Page.currentCustomer.getLastName());

		editInfoLayout = (LinearLayout)findViewById(R.id.customerEditInfoLayout);
		editInfoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each row reuses the single intent field, overwriting it with the target activity
				// just before starting it.
				intent = new Intent(CustomerProfileActivity.this, CustomerEditInformationActivity.class);
				startActivity(intent);

			}
		});

		customerShoppingListLayout = (LinearLayout)findViewById(R.id.customerShoppingList);
		customerShoppingListLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(CustomerProfileActivity.this, CustomerShoppingListActivity.class);
				startActivity(intent);

			}
		});

		viewWishList = (LinearLayout)findViewById(R.id.customerViewWishList);
		viewWishList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(CustomerProfileActivity.this, CustomerWishListActivity.class);
				startActivity(intent);

			}
		});

		viewOrderHistory = (LinearLayout)findViewById(R.id.customerViewOrderHistory);
		viewOrderHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(CustomerProfileActivity.this, CustomerOrderHistoryActivity.class);
				startActivity(intent);

			}
		});

		viewCredit = (LinearLayout)findViewById(R.id.customerViewCredit);
		viewCredit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(CustomerProfileActivity.this, CustomerCreditActivity.class);
				startActivity(intent);

			}
		});

		changePassword = (LinearLayout)findViewById(R.id.customerChangePassword);
		changePassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(CustomerProfileActivity.this, CustomerChangePasswordActivity.class);
				startActivity(intent);
			}
		});

		addresses = (LinearLayout)findViewById(R.id.customerAddress);
		addresses.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(CustomerProfileActivity.this, CustomerAddressesActivity.class);
				startActivity(intent);
			}
		});
		
		customerCoupon =(LinearLayout) findViewById(R.id.customerCoupon);
		customerCoupon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckCoupon();
			}
		});

		logout = (ImageView)findViewById(R.id.logout);
		logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Logout stores 0 as currentUserId and commits it, replaces the shared customer
				// with a fresh Customer, starts the push registration service, then closes this
				// screen.
				context.editSharePrefrences.putInt("currentUserId", 0);
				context.editSharePrefrences.commit();
				New_Landing_Page.currentCustomer = new Customer();
				startService(new Intent(CustomerProfileActivity.this, RegisterPsuhServerNotifucation.class));
				finish();
			}
		});

	}
	
	/**
	 * Builds a new input dialog on each call and stores it and its text field in fields, because
	 * CouponConnection later reads the text and closes this dialog after a found coupon.
	 */
	public void CheckCoupon() {
		dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.check_coupon);
		coupon_text = (EditText) dialog.findViewById(R.id.edit_text);
		Button check = (Button) dialog.findViewById(R.id.check);
		dialog.show();
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_AR) {
			dialog.setTitle("ادخل الكوبون");
			check.setText("تحقق من الكود");
		} else {
			dialog.setTitle("insert coupon code");
			check.setText("find");
		}
		check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or all-space input only shows a toast and sends no request.
				if (coupon_text.getText().toString().trim().equals("")) {
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_AR) {
						Toast.makeText(CustomerProfileActivity.this,
								"من فضلك ادخل رقم القسيمة", Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(CustomerProfileActivity.this,
								"please, insert coupon code", Toast.LENGTH_SHORT)
								.show();

					}
				} else {
					// This URL carries the raw text; doInBackground rebuilds couponUrl from the
					// trimmed, URL-encoded code, so the string passed to execute is only logged.
					couponUrl = "https://android.shop.example/getCouponForProfile?code="
							+ coupon_text.getText().toString() + "&customer_id="
							+ New_Landing_Page.currentCustomer.getCustomerId();
					CouponConnection couponConnection = new CouponConnection();
					couponConnection.execute(couponUrl);
				}
			}
		});
	}
	
public void showCoupon() {
		Toast.makeText(this, "hello", Toast.LENGTH_SHORT).show();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// The name is read from the shared currentCustomer again on every resume, so the label
		// shows whatever that object holds when the screen returns.
		customerName.setText(New_Landing_Page.currentCustomer.getFirstName() + " " + New_Landing_Page.currentCustomer.getLastName());
	}

	
	/**
	 * Runs one coupon lookup: shows the progress dialog, fetches on a background thread, then
	 * handles found, not found, offline and server failure cases on the UI thread.
	 */
	private class CouponConnection extends AsyncTask<String, String, Coupon> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any exception from showing the progress dialog is swallowed, so the lookup still
			// goes ahead without it.
			try {
				couponDialog.show();
			} catch (Exception e) {
				
			}

		}

		@Override
		protected Coupon doInBackground(String... params) {

			Log.e("url", params[0]);
			// The code is taken again from the input field instead of from params, so retries also
			// use the field's current text.
			String couponCode = coupon_text.getText().toString();
			couponCode = couponCode.trim();
			Log.e("temp", couponCode);
			try {
				// UTF-8 form encoding makes the code safe inside the query, for example "AB 12"
				// becomes "AB+12"; if encoding fails, the trimmed raw code is used.
				couponCode = URLEncoder.encode(couponCode, "UTF-8");
				Log.e("temp1", couponCode);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e("temp1", "error");

			}
			Log.e("temp2", couponCode);
			couponUrl = "https://android.shop.example/getCouponForProfile?code=" + couponCode + "&customer_id="
					+ New_Landing_Page.currentCustomer.getCustomerId();
			// A null return is handled as a failed request in onPostExecute; a non-null Coupon
			// with a null code is handled as an unknown coupon.
			return TotalSummaryActivity.downloadCoupon(couponUrl);

		}

		@Override
		protected void onPostExecute(Coupon result) {
			coupon = result;
			if (result != null) {
				// A non-null code means the server found the coupon; the coupon is handed to
				// CouponActivity through the static New_Landing_Page.coupon_view before that
				// activity starts.
				if (result.getCode() != null) {
					try {
						if (couponDialog != null && couponDialog.isShowing())
							couponDialog.dismiss();
					} catch (Exception e) {
						couponDialog.dismiss();

					}
					Log.e("Coupon", result.toString());
					Intent intent = new Intent(CustomerProfileActivity.this, CouponActivity.class);
					New_Landing_Page.coupon_view = coupon;
					startActivity(intent);

					// The input dialog is closed only on success, so after a "not found" toast the
					// user can edit the code and press find again.
					dialog.dismiss();

				}
				// if the coupon not found
				else {
					try {
						if (couponDialog != null && couponDialog.isShowing())
							couponDialog.dismiss();
					} catch (Exception e) {
						couponDialog.dismiss();

					}
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_AR)
						Toast.makeText(CustomerProfileActivity.this, "هذا الكوبون غير موجود برجاء حاول مرة اخرى", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(CustomerProfileActivity.this, "this coupon not found please try again", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null result always shows the "not found" toast first, including when a retry
				// or an error dialog follows.
				if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_AR)
					Toast.makeText(CustomerProfileActivity.this,
							"هذا الكوبون غير موجود برجاء حاول مرة اخرى",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(CustomerProfileActivity.this,
							"this coupon not found please try again",
							Toast.LENGTH_SHORT).show();

				// no internet connection
				if (!context.connectionDetector.isConnectingToInternet()) {
					try {
						if (couponDialog != null && couponDialog.isShowing())
							couponDialog.dismiss();
					} catch (Exception e) {

					}
					internetConnectionErrorDialog.show();
				}
				// Do retry stuff
				else {
					// While online, the first three null results start a new task at once with the
					// progress dialog left up: the count goes 0 to 1, 1 to 2, 2 to 3, and the
					// fourth null result shows the error alert.
					if (serverConnectionErrorCount < 3) {
						CouponConnection couponConnection = new CouponConnection();
						couponConnection.execute(couponUrl);
						serverConnectionErrorCount++;
					}
					// Display error message
					else {
						try {
							if (couponDialog != null && couponDialog.isShowing())
								couponDialog.dismiss();
						} catch (Exception e) {

						}


						String title;
						String message;
						String positiveButton;
						String negativeButton;
						if(New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN){
							title = "Server Connection Error";
							message = "Try again";
							positiveButton = "OK";
							negativeButton = "Cancel";
						}else{
							title = "مشكلة فى السيرفر";
							message = "أعد المحاولة";
							positiveButton = "موافق";
							negativeButton = "الغاء";
						}	  
						
						// The counter is not reset here, so once it reaches 3 each press of the
						// positive button makes exactly one more attempt, and a further failure
						// shows this alert again.
						new AlertDialog.Builder(CustomerProfileActivity.this)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								CouponConnection couponConnection = new CouponConnection();
								couponConnection.execute(couponUrl);
								
								
							}
						})
						.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{

							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
					}
				}
			}


		}
	}
}

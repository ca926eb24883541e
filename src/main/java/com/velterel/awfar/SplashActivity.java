/*
 * Shows an animated splash screen while up to three downloads run as parallel AsyncTasks: the
 * signed-in customer, the country/city/area/store data with settings and contacts, and the product
 * offer. Each task's onPostExecute adds extras to the shared landing-page intent and sets its
 * completion flag. On a server failure a task retries; when the device is offline it shows a
 * no-network background instead. A Timer checks the three flags every 600 ms. Once all are set, it
 * compares the server's version code with the installed one and either opens the landing page or
 * first shows an update dialog.
 */
package com.velterel.awfar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.dataFetch.CustomerResult;
import arg.awfar.model.CityAreaStore;
import arg.awfar.model.Country;
import arg.awfar.model.Customer;
import arg.awfar.model.Product_Offer;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SplashActivity extends Activity {

	/**
	 * Checks the download flags; it is cancelled once they are all set, and also in onDestroy.
	 */
	Timer timer;

	Timer timer1;
	/**
	 * Each flag is set on the UI thread by its task's onPostExecute; the timer opens the landing
	 * page only when all three are true.
	 */
	boolean isCompleteStoreDownload = false;
	boolean isCompleteCustomerDownload = false;
	boolean isCompleteOfferDownload = false;

	AwfarApp context;

	RelativeLayout layout;
	/**
	 * Failure counters: the third consecutive failure shows the server error text; the store and
	 * customer counters then reset to 0, so the message comes back after every three more
	 * failures, while the offer download stops retrying instead.
	 */
	int storesConnectionErrorCount = 0;
	int customerConnectionError = 0;
	int offerConnectionError = 0;

	TextView serverConnectionError;

	public final static String BASE_URL = "https://android.retail-app.example/";
	/**
	 * Read from a JVM system property, with the literal used when the property is unset.
	 */
	public static final String PUSH_NOTIFICATION_BASE_URL = System.getProperty("awfar.push.url", "http://203.0.113.10/push/source/push_services/public/");
	public final static String IMAGE_URL = "http://retail-app.example/shop/shop_portal_saas/image/";

	public static ArrayList<Country> countries = new ArrayList<Country>();
	public static CityAreaStore cityAreaStore;
	/**
	 * Landing-page intent shared by the tasks, which each add their extras before the timer starts
	 * it.
	 */
	Intent intent;

	/**
	 * Retry address for the store data; it holds the same value as storesUrl.
	 */
	String Countryurl = BASE_URL + "country";
	String CitybyCountryidurl = BASE_URL + "city";
	String areas = BASE_URL + "areas";
	String stores = BASE_URL + "getstores";
	String allstores = BASE_URL + "getAllstores";

	String customerUrl;

	String storesUrl;

	String productoffer;

	/**
	 * Cleared when a download fails while the device is offline; onResume then restarts this
	 * activity.
	 */
	boolean isConnectedToInternet = true;

	// last version code from server
	private int versionCode = -1;
	/**
	 * From the server's force_update value; when true the update dialog cannot be dismissed, and
	 * declining closes the splash without opening the landing page.
	 */
	private boolean mustUpdate = false;

	Animation CartAnimation;
	/**
	 * Reassigned by the cart animation listeners to switch the tire row between a start margin of
	 * 15 and an end margin of 11 as each leg begins.
	 */
	LinearLayout.LayoutParams layoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);

		setUpAnimation();

		serverConnectionError = (TextView) findViewById(R.id.serverConnectionError);
		layout = (RelativeLayout) findViewById(R.id.splashLayout);
		context = (AwfarApp) getApplicationContext();

		// The user id is read once here; every customer retry reuses this URL.
		customerUrl = BASE_URL + "users/"
				+ context.sharedPreferences.getInt("currentUserId", 0);

		storesUrl = BASE_URL + "country";

		productoffer = BASE_URL + "GetProductOffer";

		intent = new Intent(getApplicationContext(), New_Landing_Page.class);

		// No stored user id means a guest: a Customer with id 0 is set, and the customer flag is
		// marked done so the timer does not wait for it.
		if (context.sharedPreferences.getInt("currentUserId", 0) == 0) {
			isCompleteCustomerDownload = true;
			New_Landing_Page.currentCustomer = new Customer();
			New_Landing_Page.currentCustomer.setCustomerId(0);
			Log.e("asdasd", "asdasdasd");
		} else {
			Log.e("asdasd", "asdasdasd");
			new preFetchCustomerData().execute(customerUrl);
		}

		// The store and offer downloads run whether or not a user is signed in.
		new preFetchData().execute(storesUrl);

		new GetProductOffer().execute(productoffer);

		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				if (isCompleteCustomerDownload && isCompleteStoreDownload
						&& isCompleteOfferDownload) {
					// Cancelled first because the flags stay true, so another 600 ms tick would
					// otherwise open the landing page again.
					timer.cancel();
					// The TimerTask runs on the Timer's own thread, so the dialog and activity
					// starts are posted to the UI thread.
					SplashActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// check version code
							try {
								PackageInfo pInfo = getPackageManager()
										.getPackageInfo(getPackageName(), 0);
								Log.e("version_info",
										pInfo.versionCode + " ");
								// versionCode stays -1 when the server sent no version block, so
								// this test is false and the landing page opens directly; for
								// example, server code 12 against installed 10 shows the dialog.
								if (versionCode > pInfo.versionCode) {
									AlertDialog.Builder alert = new AlertDialog.Builder(
											SplashActivity.this);
									alert.setTitle("Update");
									alert.setMessage("Update is available, Do you want to update");
									if (mustUpdate)
										alert.setCancelable(false);
									else
										alert.setCancelable(true);

									alert.setPositiveButton(
											android.R.string.yes,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													final String appPackageName = getPackageName();
													// Tries the Play Store app through the market scheme
													// and falls back to the web page when no activity
													// handles that; the splash finishes either way.
													try {
														startActivity(new Intent(
																Intent.ACTION_VIEW,
																Uri.parse("market://details?id="
																		+ appPackageName)));
														finish();
													} catch (ActivityNotFoundException anfe) {
														startActivity(new Intent(
																Intent.ACTION_VIEW,
																Uri.parse("http://play.google.com/store/apps/details?id="
																		+ appPackageName)));
														finish();
													}
												}
											});

									alert.setNegativeButton(
											android.R.string.cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// In forced mode, declining just closes the splash;
													// otherwise the landing page opens as if no update
													// existed.
													if (mustUpdate)
														finish();
													else {
														startActivity(intent);
														finish();
													}

												}
											});

									alert.show();
								} else {
									startActivity(intent);
									finish();
								}
							} catch (PackageManager.NameNotFoundException e1) {

								e1.printStackTrace();
							}
						}
					});

				}

			}
		};
		timer = new Timer();
		// The first check runs immediately, then every 600 ms.
		timer.schedule(timerTask, 0, 600);

	}

	/**
	 * Starts the pin slide animation and chains two cart animations so the cart moves back and
	 * forth. When the pins finish, CartAnimation starts; the end of each cart animation swaps the
	 * body image and starts the other one, with the tires rotating in the matching direction.
	 */
	private void setUpAnimation() {

		final LinearLayout bodyLayout = (LinearLayout) findViewById(R.id.CarObject);
		final ImageView body = (ImageView) findViewById(R.id.body);
		final ImageView tirRight = (ImageView) findViewById(R.id.tireright);
		final ImageView tirLeft = (ImageView) findViewById(R.id.tireLeft);
		final LinearLayout tire = (LinearLayout) findViewById(R.id.tire);
		final ImageView pin_Left = (ImageView) findViewById(R.id.pinButtonLeft);

		Animation tireAnimationRTL = AnimationUtils.loadAnimation(this,
				R.animator.rotate_animation);

		Animation tireAnimationLTR = AnimationUtils.loadAnimation(this,
				R.animator.tire_left_to_right);

		Animation pinAnimation = AnimationUtils.loadAnimation(this,
				R.animator.slide_animation);
		// One Animation object is started on every pin view, and its single listener below starts
		// the cart chain.
		pin_Left.startAnimation(pinAnimation);

		findViewById(R.id.pinButtonBottom).startAnimation(pinAnimation);
		findViewById(R.id.pinButtonRigh).startAnimation(pinAnimation);
		findViewById(R.id.pinButtonTopLeft).startAnimation(pinAnimation);
		findViewById(R.id.pinButtonTopRight).startAnimation(pinAnimation);

		findViewById(R.id.pinButtonLeft).startAnimation(pinAnimation);

		CartAnimation = AnimationUtils.loadAnimation(this,
				R.animator.bodymove);

		final Animation LTRanimation = AnimationUtils.loadAnimation(this,
				R.animator.left_to_right);

		LTRanimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Shifts the tire row with a start margin of 15 while this leg plays.
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.setMargins(15, 5, 0, 0);
				layoutParams.setMarginStart(15);
				tire.setLayoutParams(layoutParams);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Swaps the body image and hands over to CartAnimation with right-to-left tire
				// rotation; CartAnimation's listener hands back, closing the loop.
				body.setBackground(getResources().getDrawable(
						R.drawable.awfarmarket_mobile_splash_fully_cart_body_left));

				bodyLayout.startAnimation(CartAnimation);
				tirLeft.startAnimation(tireAnimationRTL);
				tirRight.startAnimation(tireAnimationRTL);
			}
		});

		CartAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.setMargins(0, 5, 11, 0);
				layoutParams.setMarginEnd(11);
				tire.setLayoutParams(layoutParams);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				body.setBackground(getResources()
						.getDrawable(
								R.drawable.awfarmarket_mobile_splash_fully_cart_body_right));

				bodyLayout.startAnimation(LTRanimation);
				tirLeft.startAnimation(tireAnimationLTR);
				tirRight.startAnimation(tireAnimationLTR);

			}
		});

		pinAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the pin animation ends, the first cart leg starts; the two cart listeners
				// keep it going from then on.
				tirLeft.startAnimation(tireAnimationRTL);
				tirRight.startAnimation(tireAnimationRTL);
				bodyLayout.startAnimation(CartAnimation);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// After an offline failure, returning to the activity relaunches it with its own intent,
		// which restarts all downloads and the timer.
		if (!isConnectedToInternet) {
			finish();
			Log.e("Splash Activity ", "Intent Start5");

			startActivity(getIntent());
		}

	}

	@Override
	protected void onDestroy() {
		// the timer would otherwise start the landing page after the user left
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the AsyncTask's background thread and fetches the customer with the API key stored
	 * at login.
	 */
	private CustomerResult downloadCustomer(String customerUrl) {
		return CustomerFetch.getCustomerById(
				customerUrl,
				context.sharedPreferences.getString("currentUserApiKey", ""),
				context);
	}

	private class preFetchCustomerData
			extends
			AsyncTask<String, String, CustomerResult> {

		@Override
		protected CustomerResult doInBackground(String... params) {
			Log.e("splash", "preFetchCustomerData pre" + params[0]);

			return downloadCustomer(params[0]);
		}

		@Override
		protected void onPostExecute(CustomerResult result) {
			Log.e("splash", "preFetchCustomerData" + result);

			// A null result means the fetch itself failed; a non-null result with an error or no
			// user drops the stored login and falls back to a guest.
			if (result != null) {
				if (!result.error && result.user != null) {
					New_Landing_Page.currentCustomer = result.user;

				} else {
					New_Landing_Page.currentCustomer = new Customer();
					New_Landing_Page.currentCustomer.setCustomerId(0);

					// Clearing the id and key makes the next launch take the guest path and skip
					// the customer download.
					context.editSharePrefrences
							.putInt("currentUserId", 0);
					context.editSharePrefrences.putString(
							"currentUserApiKey", "");
					context.editSharePrefrences.commit();
				}

				isCompleteCustomerDownload = true;

			} else if (!context.connectionDetector.isConnectingToInternet()) {
				layout.setBackgroundResource(R.drawable.no_network);
				isConnectedToInternet = false;
			} else {

				// For example, failures 1 and 2 only retry; the third raises the count to 3, shows
				// the error text and resets it to 0, and retrying continues without limit.
				customerConnectionError++;
				if (customerConnectionError > 2) {
					customerConnectionError = 0;

					serverConnectionError.setVisibility(View.VISIBLE);

				}
				Log.e("splash", "country " + customerUrl);

				new preFetchCustomerData().execute(customerUrl);
			}

		}
	}

	// Product Offer
	public String GetOffer(String url) {

		// Returns the whole response body joined without line breaks. It returns "-2" when the
		// request or read throws, and "-1" when only closing the reader fails, which replaces a
		// body that was already read.
		String responseOffer = "-2";

		HttpGet httpget = new HttpGet(url);
		BufferedReader in = null;
		StringBuffer sb;

		try {

			// Uses the application's shared HTTP client.
			HttpResponse response = context.client.execute(httpget);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));

			sb = new StringBuffer("");

			String line = "";

			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			responseOffer = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("EXCEPTION OFFER", e.toString());
			responseOffer = "-2";
		} finally {

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("EXCEPTION OFFER", e.toString());
					responseOffer = "-1";
				}
			}

		}

		return responseOffer;

	}

	private class GetProductOffer extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... urls) {

			Log.e("splash", "GetProductOffer: " + urls[0]);
			return GetOffer(urls[0]);

		}

		@Override
		protected void onPostExecute(String ProductOffer) {
			Log.e("splash", "GetProductOffer " + ProductOffer);
			try {

				// "-2" marks a failed request. When offline, it shows the no-network background
				// and stops; otherwise, after the third failed attempt (the first plus two
				// retries), the offer is skipped.
				if (ProductOffer.equals("-2")) {
					if (!context.connectionDetector.isConnectingToInternet()) {
						isConnectedToInternet = false;
						layout.setBackgroundResource(R.drawable.no_network);
						return;
					}
					offerConnectionError++;
					if (offerConnectionError > 2) {
						// after three failures the landing page opens without the offer
						serverConnectionError.setVisibility(View.VISIBLE);
						isCompleteOfferDownload = true;
						return;
					}
					new GetProductOffer().execute(productoffer);
					return;
				}

				// Any other string, "-1" included, is parsed as JSON; a parse failure is caught
				// below and also counts as done, so the landing page opens with no offer extra.
				JSONObject json = new JSONObject(ProductOffer);
				boolean result = json.getBoolean("result");
				if (result) {

					Product_Offer product_offer = new Gson().fromJson(
							json.getString("ProductOffer"),
							Product_Offer.class);
					intent.putExtra("product_offer", product_offer);
				} else {
					// A false result still adds the key, with a null value.
					Product_Offer product_offer = null;
					intent.putExtra("product_offer", product_offer);

				}

				isCompleteOfferDownload = true;
			} catch (JSONException e) {
				e.printStackTrace();
				isCompleteOfferDownload = true;

			}

			isCompleteOfferDownload = true;

		}

	}

	/**
	 * Downloads the country/city/area/store payload, then on the UI thread reads it into the
	 * shared intent and the static cityAreaStore, along with sort criteria, version info and
	 * contact extras.
	 */
	private class preFetchData extends AsyncTask<String, String, String> {

		protected String doInBackground(String... urls) {
			StringBuffer sb = null;
			HttpGet httpget = new HttpGet(urls[0]);
			BufferedReader in = null;
			try {

				HttpResponse response = context.client.execute(httpget);
				in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));

				sb = new StringBuffer("");

				String line = "";

				while ((line = in.readLine()) != null) {

					sb.append(line);

				}

				return sb.toString();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// null tells onPostExecute that the download failed
			return null;
		}

		protected void onPostExecute(String result) {

			Log.e("Splash", "preFeatch post" + result);

			if (result != null) {
				try {

					
					// Extract JSON data from response.
					JSONObject json = new JSONObject(new String(result));

					// Only a true result marks the store download done; false or any parse error
					// falls through to the failure path below.
					boolean success = json.getBoolean("result");
					if (success) {

						Gson gson = new Gson();
						cityAreaStore = gson.fromJson(
								json.getString("Country"), CityAreaStore.class);

						intent.putExtra("cityAreaStore", cityAreaStore);
						// Hands the raw sort-criteria JSON string to the application object.
						context.savePorductSortCriterias(json
								.getString("product_sort_criterias"));
						// The version block is optional; without it, versionCode stays -1 and no
						// update prompt appears.
						if (json.has("version")) {

							versionCode = json.getJSONObject("version")
									.getJSONObject("android").getInt("code");

							mustUpdate = json.getJSONObject("version")
									.getJSONObject("android")
									.getBoolean("force_update");

							Log.e("version_code", versionCode + " "
									+ mustUpdate);

						}

						if (json.has("awfarmarket_contacts")) {
							JSONArray jsonArray = json
									.getJSONArray("awfarmarket_contacts");
							ArrayList<String> contacstList = new ArrayList<String>();

							for (int i = 0; i < jsonArray.length(); i++) {
								// Each array element is stored as its string form.
								contacstList.add(jsonArray.get(i).toString());
							}

							intent.putStringArrayListExtra(
									"awfarmarket_contacts", contacstList);

						}

						if (json.has("hotline_contact"))
						{

							intent.putExtra("hotline_contact",
									json.getString("hotline_contact"));
						
						}
						
						if (json.has("whatsapp_contact"))
						{

							intent.putExtra("whatsapp_contact",
									json.getString("whatsapp_contact"));
						
						}

						isCompleteStoreDownload = true;

					}

				} catch (JsonSyntaxException e) {

					e.printStackTrace();
				} catch (JSONException e) {

					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}
				// no success or a malformed answer: handled as a failed download
				if (!isCompleteStoreDownload)
					onPostExecute(null);

			} else if (!context.connectionDetector.isConnectingToInternet()) {
				isConnectedToInternet = false;
				layout.setBackgroundResource(R.drawable.no_network);

			} else {
				// Same counting as the customer task: the error text shows on every third failure,
				// and retries never stop.
				storesConnectionErrorCount++;
				if (storesConnectionErrorCount > 2) {
					storesConnectionErrorCount = 0;
					serverConnectionError.setVisibility(View.VISIBLE);

				}
				// Retries with Countryurl, which is the same address as the first request.
				new preFetchData().execute(Countryurl);

			}

		}

	}

}

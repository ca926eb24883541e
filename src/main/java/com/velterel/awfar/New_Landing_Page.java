/*
 * Runs the main landing screen: it picks English or Arabic from the stored "lang" preference,
 * labels a left sliding menu of info, contact and social links, and fills a pager with a stores
 * page, an optional offers page and a search page. Several fields are static (language, customer,
 * city/area/store data, selected offer, coupon), so other screens read and write them directly. On
 * first entry a guest customer (id 0) is sent to registration, and a successful result restarts
 * this screen. The coupon lookup opens an entry dialog, downloads on a background task and either
 * opens the coupon screen or reports a missing coupon, retrying or offering retry when the
 * download returns null. Switching language, or finding the static language-changed flag set on
 * resume, finishes the activity and starts it again with the same intent.
 */
package com.velterel.awfar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import arg.awfar.model.Address;
import arg.awfar.model.Area;
import arg.awfar.model.City;
import arg.awfar.model.CityAreaStore;
import arg.awfar.model.Country;
import arg.awfar.model.Coupon;
import arg.awfar.model.Customer;
import arg.awfar.model.Product_Offer;
import arg.awfar.model.Store;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.velterel.awfar.Landing_pages.Offers_Page;
import com.velterel.awfar.Landing_pages.Search_Page;
import com.velterel.awfar.Landing_pages.Stores_Page;
import com.velterel.awfar.Tracking.TrackingActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Several fields are static and are set here from the intent or application, so their values
 * outlive this activity instance and are shared with the pager pages and other screens.
 */
public class New_Landing_Page extends SherlockFragmentActivity {
	public static final int LANGUAGE_EN = 1;
	public static final int LANGUAGE_AR = 2;
	public static final String PROJECT_ID = "YOUR_GCM_PROJECT_ID";
	public static boolean isLanguageChanged = false;
	public static AwfarApp context;
	int currentcountry = 0, currentcity = 0, currentarea = 0;
	public static CityAreaStore cityAreaStore;
	public static Customer currentCustomer;
	List<Address> addresses;
	Address currentaddress;
	RelativeLayout callHotlineLayout, chatLayout, privacyPolicyLayout,
			facebooktLayout, twitterLayout, googleLayout, aboutUsTextLayout,
			deliveryInfoLayout;
	TextView appInfoTextView, aboutUsTextView, deliveryInfoTextView,
			callHotlineTextView, chatTextView, privacyPolicyTextView,
			socialMediaTextView, facebooktTextView, twitterTextView,
			googleTextView, hotlinePhoneText;

	public static Product_Offer product_offer;
	LinearLayout groceryLayout, householdLayout;

	View storeTypeIndicator;

	Dialog dialog;
	SlidingMenu leftSlidingMenu;
	ImageView up, down;
	ImageView leftMenuIcon;
	RelativeLayout coupon_layout, landing_track_orders;
	EditText coupon_text;
	List<Area> currentAreas;
	StoreListviewAdpter storeAdapter;
	LandingAreaAdapter areaAdapter;
	Button cancel;
	City currentCity;
	Country currentCountry;
	private boolean isInitCitySpinner;
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
	/**
	 * Holds LANGUAGE_EN or LANGUAGE_AR for the whole process; every label choice below and the
	 * language part of the HTML page addresses read it.
	 */
	public static int lang;
	public static List<Store> currentStores;
	public static Store currentStore;
	int selectedStoreType = Store.STORE_TYPE_GROCERY;
	boolean isNetworkEnabled;
	public static List<Country> countries;
	LandingCityAdapter cityAdapter;
	Stores_Page stores_page;
	private double userLatitude;
	private double userLongitude;
	private Location location;

	public ViewPager viewPager;
	secondryPagerAdapter pageAdapter;
	List<Store> storesWithStoreType;

	CirclePageIndicator indicator;

	/**
	 * Set just before starting the coupon screen so that screen can read the found coupon.
	 */
	public static Coupon coupon_view;
	TextView argLink;
	TextView poweredby;
	Coupon coupon;
	private ProgressDialog couponDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application object keeps shared preferences, the analytics tracker, customer
		// persistence and the connectivity checker, so the cast must succeed before anything else
		// runs.
		context = (AwfarApp) getApplicationContext();
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setCustomView(R.layout.landing_custom_actionbar);

		// Only loads the stored customer when no static customer exists yet, so a restart of this
		// screen keeps the one already in memory.
		if (currentCustomer == null) {
			context.retriveCurrentCustomerObject();
		}

		// set language
		if (context.sharedPreferences.getString("lang", "en").equals("en")) {
			// Set view
			setContentView(R.layout.new_landing_page);
			lang = LANGUAGE_EN;
			context.appTracker.setScreenName("LandingPage/en");
			context.appTracker
					.send(new HitBuilders.AppViewBuilder().build());

		} else {
			// Set view
			setContentView(R.layout.new_landing_page);
			lang = LANGUAGE_AR;
			context.appTracker.setScreenName("LandingPage/ar");
			context.appTracker
					.send(new HitBuilders.AppViewBuilder().build());
		}
		
		up = (ImageView) findViewById(R.id.up);
		down = (ImageView) findViewById(R.id.down);

		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (lang == LANGUAGE_EN) {
			progressDialog.setMessage("Loading");
		} else {
			progressDialog.setMessage("جارى التحميل");

		}
		progressDialog.setCancelable(false);

		// getExtras() is used without a null check, so the launching intent must carry extras; the
		// store data and optional offer come in as Serializable values.
		cityAreaStore = (CityAreaStore) getIntent().getExtras().getSerializable(
				"cityAreaStore");
		product_offer = (Product_Offer) getIntent().getExtras()
				.getSerializable("product_offer");

		// Slider menu
		leftSlidingMenu = new SlidingMenu(this);
		leftSlidingMenu.setMode(SlidingMenu.LEFT);
		// With TOUCHMODE_NONE the menu cannot be dragged open from the content, so the action bar
		// icon's toggle below is the way in.
		leftSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		leftSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		leftSlidingMenu.setShadowDrawable(R.drawable.shadow);
		leftSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		leftSlidingMenu.setFadeDegree(0.35f);
		leftSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		leftSlidingMenu.setMenu(R.layout.landing_slider_layout);

		TextView NewLandingLang = (TextView) findViewById(R.id.loginLanguage);
		// The label shows the language the user would switch to, not the current one.
		if (context.sharedPreferences.getString("lang", "en").equals("en")) {
			NewLandingLang.setText("عربى");
		} else {
			NewLandingLang.setText("English");

		}
		NewLandingLang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Flips the preference, then restarts this activity with its own intent so every
				// label is rebuilt in the new language. Adding "showLogin" makes the registration
				// check below see the key and skip reopening the registration screen.
				if (context.sharedPreferences.getString("lang", "en").equals(
						"en")) {

					lang = LANGUAGE_AR;
					// arabic
					context.editSharePrefrences.putString("lang", "ar");
					context.editSharePrefrences.commit();
				} else {

					lang = LANGUAGE_EN;
					// english
					context.editSharePrefrences.putString("lang", "en");
					context.editSharePrefrences.commit();
				}
				finish();
				Intent intent = getIntent();
				intent.putExtra("showLogin", false);
				startActivity(intent);

			}
		});

		leftMenuIcon = (ImageView) findViewById(R.id.landing_action_bar_menu);
		leftMenuIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				leftSlidingMenu.toggle();
			}
		});

		appInfoTextView = (TextView) findViewById(R.id.landing_app_info_textview);
		if (lang == LANGUAGE_EN) {
			appInfoTextView.setText("ExampleShop Profile");
		} else {
			appInfoTextView.setText("معلومات عن ExampleShop");
		}

		aboutUsTextLayout = (RelativeLayout) findViewById(R.id.landing_about_us_Layout);
		aboutUsTextLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page address ends in "/" plus the numeric language code, so English asks for
				// variant 1 and Arabic for variant 2; the same pattern is used for delivery info
				// and the privacy policy.
				String aboutUsURL = "https://api.shopapp.example/" + "aboutUs" + "/"
						+ lang;
				Intent intent = new Intent(New_Landing_Page.this,
						LoadHtmlActivity.class);
				intent.putExtra("URL", aboutUsURL);
				startActivity(intent);

			}
		});
		aboutUsTextView = (TextView) findViewById(R.id.landing_about_us_text);
		if (lang == LANGUAGE_EN) {
			aboutUsTextView.setText("About us");
		} else {
			aboutUsTextView.setText("من نحن");
		}

		deliveryInfoLayout = (RelativeLayout) findViewById(R.id.landing_delivery_info_Layout);
		deliveryInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String deliveryInfoURL = "https://api.shopapp.example/"
						+ "delivery_info" + "/" + lang;
				Intent intent = new Intent(New_Landing_Page.this,
						LoadHtmlActivity.class);
				intent.putExtra("URL", deliveryInfoURL);
				startActivity(intent);

			}
		});
		deliveryInfoTextView = (TextView) findViewById(R.id.landing_delivery_info_text);
		if (lang == LANGUAGE_EN) {
			deliveryInfoTextView.setText("delivery info.");
		} else {
			deliveryInfoTextView.setText("الشحن والتوصيل");
		}

		callHotlineLayout = (RelativeLayout) findViewById(R.id.landing_call_hotline_Layout);
		callHotlineLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// call
				if (getIntent().hasExtra("hotline_contact")) {
					callHotline(getIntent().getStringExtra("hotline_contact"));
				}
			}
		});
		callHotlineTextView = (TextView) findViewById(R.id.landing_call_hotline_text);
		if (lang == LANGUAGE_EN) {
			callHotlineTextView.setText("Call hotline");
		} else {
			callHotlineTextView.setText("اتصل بنا");
		}
		hotlinePhoneText = (TextView) findViewById(R.id.landing_call_hotline_phone_text);
		if (getIntent().hasExtra("hotline_contact")) {
			hotlinePhoneText.setText(getIntent().getStringExtra(
					"hotline_contact"));
			// The number is filled in but hidden with INVISIBLE, which keeps its layout space.
			hotlinePhoneText.setVisibility(View.INVISIBLE);
		}

		chatLayout = (RelativeLayout) findViewById(R.id.landing_chat_Layout);
		chatLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// chat
				if (getIntent().hasExtra("whatsapp_contact")) {
					openWhatsappContact(getIntent().getStringExtra("whatsapp_contact"));
				}

			}
		});
		chatTextView = (TextView) findViewById(R.id.landing_chat_text);
		if (lang == LANGUAGE_EN) {
			chatTextView.setText("Chat with us");
		} else {
			chatTextView.setText("تحدث معنا");
		}

		privacyPolicyLayout = (RelativeLayout) findViewById(R.id.landing_privacy_policy_Layout);
		privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String privacyPolicyURL = "https://api.shopapp.example/" + "privacy"
						+ "/" + lang;
				Intent intent = new Intent(New_Landing_Page.this,
						LoadHtmlActivity.class);
				intent.putExtra("URL", privacyPolicyURL);
				startActivity(intent);

			}
		});
		privacyPolicyTextView = (TextView) findViewById(R.id.landing_privacy_policy_text);
		if (lang == LANGUAGE_EN) {
			privacyPolicyTextView.setText("Privacy Policy");
		} else {
			privacyPolicyTextView.setText("سياسة الخصوصية");
		}

		socialMediaTextView = (TextView) findViewById(R.id.landing_social_media_textview);
		if (lang == LANGUAGE_EN) {
			socialMediaTextView.setText("Social Media");
		} else {
			socialMediaTextView.setText("التواصل الاجتماعى");
		}

		facebooktLayout = (RelativeLayout) findViewById(R.id.landing_facebook_Layout);
		facebooktLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// open facebook if the app is installed
				// Check if the facebook app is installed
				openFacebookPage("YOUR_FACEBOOK_PAGE_ID", "ExampleShop");

			}
		});
		facebooktTextView = (TextView) findViewById(R.id.landing_facebook_text);
		if (lang == LANGUAGE_EN) {
			facebooktTextView.setText("Facebook");
		} else {
			facebooktTextView.setText("الفيس بوك");
		}

		twitterLayout = (RelativeLayout) findViewById(R.id.landing_twitter_Layout);
		twitterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				openTwitterPage("YOUR_TWITTER_USER_ID", "ExampleShop");

			}
		});
		twitterTextView = (TextView) findViewById(R.id.landing_twitter_text);
		if (lang == LANGUAGE_EN) {
			twitterTextView.setText("Twitter");
		} else {
			twitterTextView.setText("تويتر");
		}

		googleLayout = (RelativeLayout) findViewById(R.id.landing_google_Layout);
		googleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				openGooglePage("+ExampleShopOfficial");

			}
		});
		googleTextView = (TextView) findViewById(R.id.landing_google_text);
		if (lang == LANGUAGE_EN) {
			googleTextView.setText("Google");
		} else {
			googleTextView.setText("جوجل");
		}
		    poweredby =(TextView)findViewById(R.id.poweredby);
			poweredby.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					  Intent browserIntent = new Intent(Intent.ACTION_VIEW,
			                  Uri.parse("http://www.developer.example/"));
			              startActivity(browserIntent);
					
				}
			});
			if (lang == LANGUAGE_EN) {
			}

		// Open registration for a guest customer unless login was already offered
		if (savedInstanceState == null
				&& !getIntent().getExtras().containsKey("showLogin")) {
			// open registration page
			if (currentCustomer.getCustomerId() == 0) {
				Intent intent = new Intent(New_Landing_Page.this,
						RegisterLoginActivity.class);
				intent.putExtra("skip", true);
				startActivityForResult(intent, 5);

			}
		}

		// Page order is stores, then offers only when a product offer was passed in, then search.
		// So with an offer the pager has 3 pages and search is index 2; without one it has 2 and
		// search is index 1.
		viewPager = (ViewPager) findViewById(R.id.pager);
		pageAdapter = new secondryPagerAdapter(this,
				getSupportFragmentManager());
		stores_page = new Stores_Page();
		pageAdapter.addFragment(stores_page);
		if (product_offer != null) {
			pageAdapter.addFragment(new Offers_Page());
		}

		pageAdapter.addFragment(new Search_Page());
		
		// All pages must be added before the adapter is attached, since the adapter reports its
		// list size as the page count.
		viewPager.setAdapter(pageAdapter);

		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);

		up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves one page back; at index 0 it stays on page 0.
				int tab = viewPager.getCurrentItem();

				if (tab > 0) {
					tab--;
					viewPager.setCurrentItem(tab);
				} else if (tab == 0) {
					viewPager.setCurrentItem(tab);
				}
			}
		});

		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Moves one page forward from the current index, for example 0 to 1.
				int tab = viewPager.getCurrentItem();
				if (tab != pageAdapter.getCount()) {
					tab++;
				}
				viewPager.setCurrentItem(tab);
			}
		});

		// The back arrow starts hidden, though its listener stays attached.
		up.setVisibility(View.GONE);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Request code 1 is the location permission request. When a location is held, its latitude
		// and longitude go into the area lookup query handed to the stores page; otherwise the
		// user is told the position is still being obtained and the stores page is asked to fetch
		// it.
		if (requestCode == 1) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (location != null) {
					String url = "https://api.shopapp.example/area_of_location?lat="
							+ location.getLatitude()
							+ "&long="
							+ location.getLongitude();
					stores_page.GetConnection(url);
				} else {
					String cannotGetUserLocationMessage = "Obtaining your location";
					if (lang == LANGUAGE_AR) {
						cannotGetUserLocationMessage = "جارى تحديد موقعك";
					}
					Toast.makeText(this, cannotGetUserLocationMessage,
							Toast.LENGTH_SHORT).show();
					stores_page.getLocation(true);
				}

			}
		}
	}

	/**
	 * Index 1 is the offers page when an offer was passed in, and the search page otherwise.
	 */
	public void changePage() {
		viewPager.setCurrentItem(1);
	}

	/** get stores with certain storetype */
	public static List<Store> getStoresWithStoreType(List<Store> stores,
			int storeType) {
		if (stores == null) {
			stores = currentStores;
		}
		List<Store> result = new ArrayList<Store>();
		for (int i = 0; i < stores.size(); i++) {
			if (stores.get(i).getStoreTypes().contains(storeType)) {
				result.add(stores.get(i));
			}
		}
		return result;
	}

	void updateStoreListView() {
		if (lang == LANGUAGE_EN) {

		} else {

		}

	}

	void updateStoreTypeLayout() {
		// Colours the indicator with a fixed opaque colour for grocery or household; any other
		// type leaves its colour unchanged.
		if (selectedStoreType == Store.STORE_TYPE_GROCERY) {
			storeTypeIndicator.setBackgroundColor(0xff5e9d45);
		} else if (selectedStoreType == Store.STORE_TYPE_HOUSEHOLD) {
			storeTypeIndicator.setBackgroundColor(0xfff5821f);
		}

	}

	public void openFacebookPage(String pageId, String userName) {
		try {
			// getPackageInfo throws when the package is not installed, which sends control to the
			// catch branch and the web profile named by userName. A failure to start the app link
			// lands there too.
			getPackageManager().getPackageInfo("com.facebook.katana", 0);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"
					+ pageId)));

		} catch (Exception e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://www.facebook.com/" + userName)));
		}
	}

	public void openTwitterPage(String userId, String profileName) {
		try {
			// Same installed-app check as the Facebook case: the app link uses the numeric user
			// id, and the web fallback uses the profile name.
			getPackageManager().getPackageInfo("com.twitter.android", 0);

			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("twitter://user?user_id=" + userId)));

		} catch (Exception e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://twitter.com/" + profileName)));
		}
	}

	public void openGooglePage(String pageId) {
		try {

			// The same web address is used both ways; when the app is installed the intent is
			// pinned to its package so that app handles it, and otherwise any browser may.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://plus.google.com/" + pageId));
			getPackageManager().getPackageInfo("com.google.android.apps.plus", 0);
			intent.setPackage("com.google.android.apps.plus");
			startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://plus.google.com/" + pageId));
			startActivity(intent);

		}
	}

	void openWhatsappContact(String number) {
		try {

			// An smsto: URI pinned to the WhatsApp package opens a chat with that number through a
			// chooser with an empty title. If the package lookup or the launch throws, a toast in
			// the current language asks the user to install it.
			getPackageManager().getPackageInfo("com.whatsapp", 0);
			Uri uri = Uri.parse("smsto:" + number);
			Intent i = new Intent(Intent.ACTION_SENDTO, uri);
			i.setPackage("com.whatsapp");
			startActivity(Intent.createChooser(i, ""));
		} catch (Exception e) {
			if (lang == LANGUAGE_EN) {
				Toast.makeText(context,
						" Whatsapp is not installed, Please install it",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "برنامج الواتساب غير مثبت, رجاء تثبيت البرنامج",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	void callHotline(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// restart after a successful registration/login
		if (requestCode == 5 && resultCode == RESULT_OK) {
			finish();
			startActivity(getIntent());

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// state is not saved
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Stores the static customer and city/area/store data through the application each time
		// the screen stops, so they can be reloaded when the static fields are empty.
		context.saveCurrentCustomerObject();
		context.saveCurrentCityAreaStore();
		super.onStop();
	}

	String couponUrl = "";

	TextView landing_track_orders_text;

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners and texts here are set again on every resume, which also refreshes the labels
		// after a language change.
		coupon_layout = (RelativeLayout) findViewById(R.id.coupon_check_layout);
		coupon_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckCoupon();
			}
		});

		TextView coupon_check_text = (TextView) findViewById(R.id.coupon_check_text);
		if (lang == LANGUAGE_AR) {
			coupon_check_text.setText("الكوبون");
		} else {
			coupon_check_text.setText("Coupon");

		}

		landing_track_orders = (RelativeLayout) findViewById(R.id.landing_track_orders);
		// Tracking is hidden for a guest (id 0); this code only hides it and never makes it
		// visible again.
		if (currentCustomer.getCustomerId() == 0) {
			Log.e("Viability", "gone");
			landing_track_orders.setVisibility(View.GONE);
		}

		Log.e("Visiblity", currentCustomer.getCustomerId() + " ");

		landing_track_orders.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(New_Landing_Page.this,
						TrackingActivity.class);
				startActivity(intent);

			}
		});

		landing_track_orders_text = (TextView) findViewById(R.id.landing_track_order_text);
		if (lang == LANGUAGE_EN) {
			landing_track_orders_text.setText("Tracking orders");
		} else {
			landing_track_orders_text.setText("تتبع الطلبات");
		}

		// The static flag is cleared before the restart, so the new instance does not restart
		// itself again in its own onResume.
		if (isLanguageChanged) {
			isLanguageChanged = false;
			finish();
			startActivity(getIntent());
		}
	}



	public void CheckCoupon() {

		// Builds a new entry dialog, progress dialog and connection error dialog on each call;
		// their retry and cancel buttons are wired here, so this must run before any
		// CouponConnection uses them.
		dialog = new Dialog(New_Landing_Page.this);
		dialog.setContentView(R.layout.check_coupon);
		coupon_text = (EditText) dialog.findViewById(R.id.edit_text);

		Button check = (Button) dialog.findViewById(R.id.check);

		couponDialog = new ProgressDialog(New_Landing_Page.this);
		couponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		couponDialog.setCancelable(false);

		if (lang == LANGUAGE_AR) {
			couponDialog.setMessage("جارى تحميل البيانات ....");
		} else {
			couponDialog.setMessage("Loading ........");

		}

		internetConnectionErrorDialog = new Dialog(New_Landing_Page.this);
		internetConnectionErrorDialog.setCancelable(false);
		if (lang == LANGUAGE_AR) {
			internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
			internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error_ar);
		} else {
			internetConnectionErrorDialog.setTitle("No Internet");
			internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);
		}
		retry = (Button) internetConnectionErrorDialog.findViewById(R.id.retry);
		retry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				internetConnectionErrorDialog.dismiss();
				// Retry runs a fresh task, which rebuilds the request from the text field rather
				// than using couponUrl as is.
				new CouponConnection().execute(couponUrl);
			}
		});
		cancel = (Button) internetConnectionErrorDialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				internetConnectionErrorDialog.dismiss();
			}
		});

		if (lang == LANGUAGE_AR) {
			dialog.setTitle("ادخل كود الكوبون");
			check.setText("تحقق من الكود");

		} else {
			dialog.setTitle("insert coupon code");
			check.setText("find");

		}

		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String check = coupon_text.getText().toString();
				// A blank or all-space code only shows a toast; no request is made.
				if (check.trim().equals("")) {
					if (lang == LANGUAGE_AR) {
						Toast.makeText(New_Landing_Page.this,
								"من فضلك ادخل الكوبون", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(New_Landing_Page.this,
								"please, insert coupon code", Toast.LENGTH_SHORT)
								.show();

					}
				} else {

					// This raw address is overwritten in doInBackground by one whose code is
					// URL-encoded.
					couponUrl = "https://api.shopapp.example/getCouponForProfile?code="
							+ coupon_text.getText().toString();
					CouponConnection couponConnection = new CouponConnection();
					couponConnection.execute(couponUrl);

				}

			}
		});
		// Any exception thrown by show is ignored, so the entry dialog may simply not appear.
		try {
			dialog.show();
		} catch (Exception e) {

		}

	}

	/**
	 * When the first character is a space, every space anywhere in s is removed, so " a b" becomes
	 * "ab"; a string starting with another character comes back unchanged, and an empty string
	 * returns at once.
	 */
	public String removeWithspace(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(0) == ' ')
				s = s.replace(" ", "");
		}
		return s;
	}

	ProgressDialog progressDialog;
	Dialog internetConnectionErrorDialog;
	Button retry;
	/**
	 * Counts automatic retries after a null coupon result; it is never reset in this class, so all
	 * lookups made by one instance share it.
	 */
	int serverConnectionErrorCount = 0;

	/**
	 * Each instance runs once; every retry path creates a new one instead of executing the same
	 * task again.
	 */
	private class CouponConnection extends AsyncTask<String, String, Coupon> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			try {
				couponDialog.show();

			} catch (Exception e) {
			}

		}

		@Override
		protected Coupon doInBackground(String... params) {
			// The URL argument is only logged; the request is built again from the dialog's
			// current text.
			Log.e("url", params[0]);

			String temp = coupon_text.getText().toString();
			temp = temp.trim();

			Log.e("temp", temp);

			try {
				// Encoding the trimmed code keeps spaces, '&' and non-Latin letters from breaking
				// the query string; for example "AB 12" becomes "AB+12". If encoding fails, the
				// trimmed text is used unencoded.
				temp = URLEncoder.encode(temp, "UTF-8");
				Log.e("temp1", temp);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e("temp1", "error");
			}

			Log.e("temp2", temp);

			// Storing the encoded address in the field means every later retry sends the same
			// encoded form.
			couponUrl = "https://api.shopapp.example/getCouponForProfile?code=" + temp;

			return TotalSummaryActivity.downloadCoupon(couponUrl);

		}

		@Override
		protected void onPostExecute(Coupon result) {

			coupon = result;
			Log.e("Coupon", String.valueOf(coupon));
			// A coupon object with a code means it was found; an object without a code means the
			// server had no such coupon; null is treated as a failed download and goes to the
			// retry logic below.
			if (coupon != null) {
				if (coupon.getCode() != null) {
					try {
						if (couponDialog != null && couponDialog.isShowing()) {
							couponDialog.dismiss();
						}
					} catch (Exception ee) {
						couponDialog.dismiss();

					}

					Log.e("Coupon", coupon.getCode());

					Intent intent = new Intent(New_Landing_Page.this,
							CouponActivity.class);

					// The coupon goes through the static field rather than the intent, so it must
					// be set before the coupon screen starts.
					coupon_view = coupon;
					startActivity(intent);
					dialog.dismiss();
					Log.e("Coupon", coupon.getCode());

				} else {
					try {
						if (couponDialog != null && couponDialog.isShowing()) {
							couponDialog.dismiss();
						}
					} catch (Exception ee) {
						couponDialog.dismiss();

					}
					if (lang == LANGUAGE_AR) {
						Toast.makeText(New_Landing_Page.this,
								"هذا الكوبون غير موجود برجاء حاول مرة اخرى",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(New_Landing_Page.this,
								"this coupon not found please try again",
								Toast.LENGTH_SHORT).show();

					}
				}

			} else {
				Log.e("test", "null");

				// The not-found toast is also shown on a null result, before the cause is checked.
				if (lang == LANGUAGE_AR) {
					Toast.makeText(New_Landing_Page.this,
							"هذا الكوبون غير موجود برجاء حاول مرة اخرى",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(New_Landing_Page.this,
							"this coupon not found please try again",
							Toast.LENGTH_SHORT).show();

				}
				// With no network, the progress dialog is closed and the retry/cancel dialog is
				// shown. With a network, the lookup is retried automatically while the counter is
				// below 3, so at most three automatic retries happen before the server error
				// alert.
				if (!context.connectionDetector.isConnectingToInternet()) {
					try {
						if (couponDialog != null
								&& couponDialog.isShowing()) {
							couponDialog.dismiss();
						}
					} catch (Exception ee) {

					}
					internetConnectionErrorDialog.show();
				} else if (serverConnectionErrorCount < 3) {
					CouponConnection couponConnection = new CouponConnection();
					couponConnection.execute(couponUrl);
					serverConnectionErrorCount++;
				} else {
					// server connection error

					try {
						if (couponDialog != null
								&& couponDialog.isShowing()) {
							couponDialog.dismiss();
						}
					} catch (Exception ee) {

					}

					String title;
					String message;
					String positiveButton;
					String negativeButton;
					if (lang == LANGUAGE_EN) {
						title = "Server Connection Error";
						message = "Try again";
						positiveButton = "OK";
						negativeButton = "Cancel";
					} else {
						title = "مشكلة فى السيرفر";
						message = "أعد المحاولة";
						positiveButton = "موافق";
						negativeButton = "الغاء";
					}

					new AlertDialog.Builder(New_Landing_Page.this)
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton(positiveButton,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// OK starts a new lookup; since the counter is not
											// reset, a further null result comes straight back to
											// this alert.
											CouponConnection couponConnection = new CouponConnection();
											couponConnection.execute(couponUrl);

										}
									}).setNegativeButton(negativeButton,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).setIcon(android.R.drawable.ic_dialog_alert)
							.show();

				}

			}

		}

	}

	/**
	 * Serves a fixed, pre-built list of fragments in insertion order, so position n is the nth
	 * addFragment call.
	 */
	public class secondryPagerAdapter extends FragmentStatePagerAdapter {
		Context mContext;
		ArrayList<Fragment> fragments;

		public secondryPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			fragments = new ArrayList<>();
			mContext = context;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		public void addFragment(Fragment fragment) {
			fragments.add(fragment);
		}

		/**
		 * POSITION_UNCHANGED tells the pager to keep existing pages when notifyDataSetChanged is
		 * called, so pages added after attaching are not reliably shown.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_UNCHANGED;
		}
	}

}

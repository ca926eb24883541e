/*
 * Application subclass that sets up process-wide services at launch and holds the persistence
 * helpers the screens share. onCreate starts the registration service, sets up Facebook and Google
 * Analytics, builds the static HTTP client and configures the image loader and its display
 * options. It then writes default language and user values into the USER_FILE_NAME preferences and
 * opens the disk cache. The save and retrive methods move the static state on New_Landing_Page
 * (current store, customer, store list, city area store) to and from those preferences as Gson
 * JSON. That state must be set before saving, and reading replaces it. Cart, alarm and
 * sort-criteria helpers use the same file and the shared editor, committing each write.
 */
package com.velterel.awfar;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;

import arg.awfar.dataFetch.ConnectionDetector;
import arg.awfar.model.AlarmObject;
import arg.awfar.model.Cart;
import arg.awfar.model.CityAreaStore;
import arg.awfar.model.Customer;
import arg.awfar.model.ProductSortCriteria;
import arg.awfar.model.Store;

import com.velterel.awfar.gcm.RegistrationIntentService;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import cz.fhucho.android.util.SimpleDiskCache;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AwfarApp extends Application {
	public SharedPreferences sharedPreferences;
	public SharedPreferences.Editor editSharePrefrences;
	public ImageLoader imageLoader;
	public ConnectionDetector connectionDetector;
	public DisplayImageOptions displayImageOptions, customerDisplayImageOptions;
	public AnimateFirstDisplayListener animateFirstDisplayListener;
	/**
	 * Zone ids read from the zones_id array resource in onCreate; getZoneIndexByValue searches
	 * this array, so it is null until onCreate runs.
	 */
	int[] zones_id;
	
	public static final String TRACKING_ID="UA-00000000-0";
	Tracker appTracker;
	/**
	 * 3600 * 1000 = 3,600,000 ms, one hour.
	 */
	public static final long CACHE_TIME = 3600 * 1000;
	public static final String CURRENT_USER_ID = "currentUserId";
	public static final String CURRENT_USER_API_KEY = "currentUserApiKey";
	public static final String CURRENT_Store_OBJECT = "currentStoreObject";
	public static final String CURRENT_CUSTOMER_OBJECT = "currentCustomerObject";
	public static final String CITY_AREA_STORE = "cityAreaStore";
	public static final String PROJECT_ID = "000000000000";
	public static final String Store_ARRAY="storeArray";
	public static final String ALARMS_SETTED="alarms_setted";
	public static String pushNotificationToken = "";

	public static final String USER_FILE_NAME = "userFile";
	/**
	 * 20 * 1000 = 20,000 ms, used for both the connect timeout and the socket read timeout of the
	 * shared client.
	 */
	public static final int CONNECTION_TIMEOUT = 20 * 1000;
	/**
	 * Static so any class can reach it; it stays null until onCreate builds it.
	 */
	public static HttpClient client;
	public SimpleDiskCache dataCache;

	@NonNull
	public String getAnonUserId() {
		final SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
		String id = sharedPreferences.getString("userId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sharedPreferences.edit().putString("userId", id).apply();
		}
		return id;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		startService(new Intent(this, RegistrationIntentService.class));


		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		// Get tracker.
		appTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		// enable auto tracking
		appTracker.enableAutoActivityTracking(true);
		// The cast is needed because the HttpClient interface has no retry-handler setter; a retry
		// count of 0 with request-sent retry off means a failed request is not repeated.
		client = new DefaultHttpClient();
		((AbstractHttpClient) client)
				.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
		HttpParams httpParams = client.getParams();
		HttpConnectionParams
				.setConnectionTimeout(httpParams, AwfarApp.CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams,
				AwfarApp.CONNECTION_TIMEOUT);

		// The memory cache is 10 * 1024 * 1024 = 10,485,760 bytes and the disc cache 50 * 1024 *
		// 1024 = 52,428,800 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext())
				.memoryCache(new LruMemoryCache(10 * 1024 * 1024))
				.discCacheSize(50 * 1024 * 1024).build();

		
		// The loader is initialised and the option sets are built only while imageLoader is unset,
		// so init on the singleton is not repeated for this instance.
		if (imageLoader == null) {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_item)
				.showImageForEmptyUri(R.drawable.image_not_found)
				.showImageOnFail(R.drawable.image_not_found)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		// Same settings as displayImageOptions except that empty or failed images fall back to the
		// account avatar instead of the not-found image, for customer pictures.
		customerDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_item)
				.showImageForEmptyUri(R.drawable.account_avatar)
				.showImageOnFail(R.drawable.account_avatar)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		animateFirstDisplayListener = new AnimateFirstDisplayListener();
		}
		
		connectionDetector = new ConnectionDetector(getApplicationContext());
		zones_id = getResources().getIntArray(R.array.zones_id);
		sharedPreferences = getSharedPreferences(USER_FILE_NAME, MODE_PRIVATE);
		editSharePrefrences = sharedPreferences.edit();
		// A missing or empty "lang" value is replaced with "ar", so later readers always find a
		// language.
		if (sharedPreferences.getString("lang","").equals("")) {
			editSharePrefrences.putString("lang", "ar");
			editSharePrefrences.commit();
		}
		sharedPreferences = getSharedPreferences(USER_FILE_NAME, MODE_PRIVATE);
		editSharePrefrences = sharedPreferences.edit();
		// -1 marks "no user stored"; the first launch seeds user id 0 with an empty API key.
		if (sharedPreferences.getInt(CURRENT_USER_ID,-1) == -1) {
			editSharePrefrences.putInt(CURRENT_USER_ID, 0);
			editSharePrefrences.putString(CURRENT_USER_API_KEY, "");
			editSharePrefrences.commit();
		}

		try {
			// Opens an app-private directory named "Awfarcache" with app version 1 and a size
			// limit of 500,000,000 bytes; if opening throws IOException, dataCache stays null and
			// its users must allow for that.
			dataCache = SimpleDiskCache.open(getDir("Awfarcache", MODE_PRIVATE), 1, 500000000);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Any parse exception is swallowed and null is returned, which getCartFromSharedPrefrences
	 * turns into a fresh Cart.
	 */
	Cart CartParseJson(String jsonString){
		Gson gson = new Gson();
		Cart temp = null;
		try{
		 temp= gson.fromJson(jsonString, Cart.class);
		} 
		catch(Exception e){
		}
		return temp;
	}
	
	/**
	 * Returns null if serialization throws; setCartToSharedPrefrences then skips the put but still
	 * commits.
	 */
	String cartToJson(Cart cart){
		Gson gson = new Gson();
		String jsonString=null;
		 try {
			jsonString = gson.toJson(cart);
			} catch (Exception e){
			}
		return  jsonString;
	}
	
	/**
	 * Needs New_Landing_Page.currentStore to be set, because each store has its own key, e.g.
	 * store id 12 gives "cart_12". With no stored cart, an empty one is created and written at
	 * once so the key exists. In every case the store's current delivery fee is copied into the
	 * cart and the total is recomputed, so a stored total never uses an old fee.
	 */
	public void getCartFromSharedPrefrences (){
		String cartKey = "cart_"+New_Landing_Page.currentStore.getStoreId();
		String valueString = sharedPreferences.getString(cartKey,"");
		Log.e("getCart",cartKey+" "+valueString);
		if (valueString.equals("")){
			New_Landing_Page.currentStore.setStoreCart(new Cart());
			setCartToSharedPrefrences();
		}
		else{
			Cart temp= CartParseJson(valueString);
			if (temp!=null){
				New_Landing_Page.currentStore.setStoreCart(temp);
			}
			else{
				New_Landing_Page.currentStore.setStoreCart(new Cart());
			}
		}
		New_Landing_Page.currentStore.getStoreCart().setDeliveryFee(New_Landing_Page.currentStore.getDeliveryFee());
		New_Landing_Page.currentStore.getStoreCart().updateTotal();
	}
	
	/**
	 * Writes under the same "cart_" + store id key that getCartFromSharedPrefrences reads; commit
	 * writes synchronously.
	 */
	void setCartToSharedPrefrences(){
		String cartKey = "cart_"+New_Landing_Page.currentStore.getStoreId();
		String cartJson=cartToJson(New_Landing_Page.currentStore.getStoreCart());
		Log.e("setCart",cartKey+" / "+cartJson);
		if (cartJson!=null)
			editSharePrefrences.putString(cartKey,cartJson);
		editSharePrefrences.commit();
	}
	
	
	 List<String> getCities(){
		 List<String> cities = new ArrayList<String>();
		 String[] citiesArray;
		 // English picks the "cities" array; any other language picks "cities_ar".
		 if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
			 citiesArray = getResources().getStringArray(R.array.cities);
		 else
			 citiesArray = getResources().getStringArray(R.array.cities_ar);
		 // Arrays.asList gives a fixed-size list backed by the resource array, so callers cannot
		 // add or remove cities.
		 cities = Arrays.asList(citiesArray);
		 return cities;
	 }
	
	/**
	 * Serializes the static current customer under CURRENT_CUSTOMER_OBJECT; errors are only
	 * printed, leaving any earlier stored value in place.
	 */
	void saveCurrentCustomerObject(){
		
		try {
			Gson gson = new Gson();
			String json=gson.toJson(New_Landing_Page.currentCustomer);
			editSharePrefrences.putString(CURRENT_CUSTOMER_OBJECT,json);
			editSharePrefrences.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Replaces New_Landing_Page.currentCustomer only when JSON is stored; otherwise the static
	 * field keeps whatever it held.
	 */
	void retriveCurrentCustomerObject(){
		
		try {
			Gson gson = new Gson();
			String json = sharedPreferences.getString(CURRENT_CUSTOMER_OBJECT,
					null);
			if (json != null) {
				New_Landing_Page.currentCustomer = gson.fromJson(json, Customer.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
/**
 * Stores the whole current store object, including its cart, under CURRENT_Store_OBJECT.
 */
void saveCurrentStoreObject(){
		
		try {
			Gson gson = new Gson();
			String json=gson.toJson(New_Landing_Page.currentStore);
			editSharePrefrences.putString(CURRENT_Store_OBJECT,json);
			editSharePrefrences.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Replaces New_Landing_Page.currentStore only when JSON is stored; a parse error is printed
	 * and the field is left unchanged.
	 */
	void retriveCurrentStoreObject(){
		
		try {
			Gson gson = new Gson();
			String json = sharedPreferences.getString(CURRENT_Store_OBJECT,
					null);
			if (json != null) {
				New_Landing_Page.currentStore = gson.fromJson(json, Store.class);
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	void saveStoreArray(){
		
		try {
			Gson gson = new Gson();
			String json=gson.toJson(New_Landing_Page.currentStores);
			editSharePrefrences.putString(Store_ARRAY,json);
			editSharePrefrences.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	void retriveStoreArray(){
		
		try {
			Gson gson = new Gson();
			// A TypeToken is required because generic type arguments are erased at runtime, and
			// Gson needs the element type Store to build the list.
			Type listType = new TypeToken<ArrayList<Store>>(){}.getType();
			String json = sharedPreferences.getString(Store_ARRAY, null);
			if (json != null) {
				New_Landing_Page.currentStores = gson.fromJson(json,listType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void saveCurrentCityAreaStore(){
		
		try {
			Gson gson = new Gson();
			String json=gson.toJson(New_Landing_Page.cityAreaStore);
			editSharePrefrences.putString(CITY_AREA_STORE,json);
			editSharePrefrences.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Like the other retrive methods, it only assigns when JSON is present; exceptions are logged
	 * and otherwise ignored.
	 */
	void retriveCityAreaStore(){
		
		try {
			Gson gson = new Gson();
			String json = sharedPreferences.getString(CITY_AREA_STORE,
					null);
			if (json != null) {
				New_Landing_Page.cityAreaStore = gson.fromJson(json, CityAreaStore.class);
			}
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Not wrapped in try, so a serialization error reaches the caller. The key value
	 * "alarms_setted" is the same string BootReciever reads after a reboot.
	 */
	void saveAlarms(List<AlarmObject> alarms){
		Gson gson = new Gson();
		String json=gson.toJson(alarms);
		editSharePrefrences.putString(ALARMS_SETTED,json);
		editSharePrefrences.commit();
	}
	
	/**
	 * Returns an empty list when nothing is stored, and also when parsing throws, because the
	 * exception leaves the initial empty list in place.
	 */
	List<AlarmObject> retriveAlarms(){
		List<AlarmObject> alarms = new ArrayList<AlarmObject>();
		try {
			Gson gson = new Gson();
			String json = sharedPreferences.getString(ALARMS_SETTED,"");
			if (json.equals("")) {
				alarms = new ArrayList<AlarmObject>();
			}
			else{
				Type listType = new TypeToken<ArrayList<AlarmObject>>(){}.getType();
				alarms = gson.fromJson(json, listType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alarms;
	}
	
	/**
	 * Stores the string exactly as given; getProductSortCriterias later parses it as a JSON list
	 * of ProductSortCriteria.
	 */
	void savePorductSortCriterias(String productSortCriterias){
		
		editSharePrefrences.putString("product_sort_criterias", productSortCriterias);
		editSharePrefrences.commit();
	}
	
	/**
	 * Returns the value Gson produces for the stored string; if parsing throws, the initial empty
	 * list is returned instead.
	 */
	List<ProductSortCriteria> getProductSortCriterias(){
		List<ProductSortCriteria> productSortCriterias = new ArrayList<ProductSortCriteria>();
		String json  = sharedPreferences.getString("product_sort_criterias", "");
		
		try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<ProductSortCriteria>>() {}.getType(); 
            productSortCriterias = gson.fromJson(json, listType);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return productSortCriterias;
	}

	/**
	 * Linear search that returns the first matching position and 0 when nothing matches. For
	 * zones_id {4, 7, 9}, value 7 gives 1, while value 5 gives 0, the same as a match at the first
	 * entry.
	 */
	public int getZoneIndexByValue(int value) {
		int index = 0;
		for (int i = 0; i < zones_id.length; i++) {
			if (zones_id[i] == value) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Fixes the activity in its current rotation, e.g. ROTATION_90 requests landscape and
	 * ROTATION_180 reverse portrait; an unknown rotation leaves the request unchanged.
	 * unlockOrientation undoes it.
	 */
	public static void lockOrientation(Activity activity) {
	    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	    switch (rotation) {
	        case Surface.ROTATION_0:
	            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            break;
	        case Surface.ROTATION_90:
	            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            break;
	        case Surface.ROTATION_180:
	            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	            break;
	        case Surface.ROTATION_270:
	            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	            break;
	        default :
	            break;
	    }
	}

	/*
	 * Release the request after done.
	 */
	public static void unlockOrientation(Activity activity) {
	    // UNSPECIFIED hands orientation back to the system and sensor.
	    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Starts this package's launch activity with CLEAR_TOP, so if that activity is already in the
	 * task the activities above it are closed.
	 */
	public void restartApp() {        
	    Intent i = getBaseContext().getPackageManager()
	             .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(i);
	}

}

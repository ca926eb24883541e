/*
 * Lets a user pick a country, city and area from three chained spinners, then searches products by
 * text within the chosen area and shows the hits in a horizontal gallery. The starting selection
 * comes from one of three places. The customer's default address goes through AddressesAsyncTask
 * and then CountryCiryStoreWithAreaID. The device location goes through LocationDetected,
 * getLocation, onLocationChanged and GPSAreaIdConnection. Otherwise initCityAreaStore loads the
 * first country. Each path fills the shared tree in New_Landing_Page.cityAreaStore on demand, from
 * country to cities to areas to stores, and records the chosen indices in currentcountry,
 * currentcity and currentarea, which the spinner listeners read. Picking an area starts the
 * search, and each path ends by setting the area spinner's selection.
 */
package com.velterel.awfar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import arg.awfar.Adapters.LandingCountryAdapters;
import arg.awfar.Adapters.Product_Search_Landing;
import arg.awfar.ConnectionHandler.Connection;
import arg.awfar.dataFetch.CustomerAddressResult;
import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.model.Address;
import arg.awfar.model.Area;
import arg.awfar.model.City;
import arg.awfar.model.CityAreaStore;
import arg.awfar.model.Country;
import arg.awfar.model.Product_Search;
import arg.awfar.model.Store;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

/**
 * Implements LocationListener itself, so this instance is the listener passed to
 * requestLocationUpdates in getLocation and removed in onDestroy.
 */
public class Landing_Search_Activity extends Activity implements LocationListener {

    /**
     * Compared against New_Landing_Page.lang to pick English or Arabic layouts and texts. Most
     * checks treat any value other than LANGUAGE_EN as Arabic, but a few messages switch to Arabic
     * only when the value equals LANGUAGE_AR.
     */
    public static final int LANGUAGE_EN = 1;
    public static final int LANGUAGE_AR = 2;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    static final int PERMISSION_ALL = 1;
    public static List<Country> countries;
    public static Store currentStore;
    public static List<Store> currentStores;
    /**
     * Minimum movement, in metres, between location updates from either provider.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * Minimum interval between location updates: 1000 * 60 = 60000 ms, one minute.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    /**
     * Coarse location is listed first, so grantResults[0] in onRequestPermissionsResult is the
     * answer for coarse location.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Application object cast from getApplicationContext; it supplies the connection detector
     * checked before retries and is handed to the adapters.
     */
    public AwfarApp context;
    /**
     * Default address found by AddressesAsyncTask; its area id is reused to rebuild the URL when
     * CountryCiryStoreWithAreaID retries.
     */
    Address currentaddress;
    City currentCity;
    List<Address> addresses;
    Country currentCountry;
    List<Area> currentAreas;
    LandingAreaAdapter areaAdapter;
    LandingCityAdapter cityAdapter;
    LandingCountryAdapters countryAdapters;
    /**
     * Buttons of the no-internet dialog, looked up again each time that dialog is built.
     */
    Button cancel, retry;
    /**
     * One dialog shared by every lookup. The user cannot cancel it, so each path has to dismiss it
     * itself.
     */
    ProgressDialog progressDialog;
    Spinner countrySpinner, citySpinner, areaSpinner;
    ImageView countryimg, cityimg, areaimg;
    /**
     * ProductsLinear holds the result gallery; progress is the inline loading view shown while a
     * search runs.
     */
    LinearLayout ProductsLinear, progress;
    LinearLayout detectlocation;
    private LocationManager locationManager;
    /**
     * Provider states as read on the latest getLocation call.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    private double latitude;
    private double longitude;
    /**
     * Latest stored fix. Once it is non-null, LocationDetected uses it directly and getLocation
     * skips both providers.
     */
    private Location location;
    /**
     * Lets only the first onLocationChanged callback start an area lookup.
     */
    private boolean isFirstLocationChange = true;
    int Countryresource;
    int selectedStoreType = Store.STORE_TYPE_GROCERY;
    int selectedStoreType1 = Store.STORE_TYPE_HOUSEHOLD;
    List<Store> storesWithStoreType;
    /**
     * Indices into the country, city and area lists of New_Landing_Page.cityAreaStore for the
     * current selection. serverConnectionErrorCount counts retries across every lookup in this
     * activity, and each retry path stops once it reaches 3.
     */
    int currentcountry = 0, currentcity = 0, currentarea = 0, serverConnectionErrorCount = 0;
    /**
     * Search text taken from the intent extra; it is URL-encoded when the search request is built.
     */
    String key = "";
    /**
     * Row layout for the city and area adapters, chosen by language in setListnerOfSpinner.
     */
    int cityresource = 0;


    /**
     * Builds the UI and starts the first selection. When a customer id is set, the selection comes
     * from the customer's default address; otherwise it comes from the first country. The spinner
     * listeners are attached after that start, and the three icons only open their spinners.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (New_Landing_Page.lang == LANGUAGE_EN)
            setContentView(R.layout.landing_page_5_layout);
        else
            setContentView(R.layout.landing_page_5_layout_ar);
        ProductsLinear = findViewById(R.id.products);
        progress = findViewById(R.id.linlaHeaderProgress);
        context = (AwfarApp) getApplicationContext();
        countrySpinner = findViewById(R.id.landing_country);
        citySpinner = findViewById(R.id.landing_city);
        areaSpinner = findViewById(R.id.landing_area);
        // getString with a default value needs API 12, hence the version check; below that, key
        // stays empty. A missing searchtext extra gives a single space.
        Bundle extra = getIntent().getExtras();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            key = extra.getString("searchtext", " ");
        }
        countryimg = findViewById(R.id.country);
        cityimg = findViewById(R.id.city);
        areaimg = findViewById(R.id.area);
        progressDialog = new ProgressDialog(this);

        // The title feature has to be requested before the dialog is first shown.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (New_Landing_Page.lang == LANGUAGE_EN)
            progressDialog.setMessage("Loading");
        else
            progressDialog.setMessage("جارى التحميل");
        // Not cancelable, so the back button cannot close it during a lookup.
        progressDialog.setCancelable(false);

        if (New_Landing_Page.lang == LANGUAGE_EN)
            Countryresource = R.layout.landing_city_row;
        else
            Countryresource = R.layout.landing_city_row_ar;
        // The country list is already present in New_Landing_Page.cityAreaStore; the cities, areas
        // and stores under each country are fetched when first needed.
        countryAdapters = new LandingCountryAdapters(context, Countryresource, New_Landing_Page.cityAreaStore.getCountries());
        countrySpinner.setAdapter(countryAdapters);
        // A customer id of 0 is treated the same as no logged-in customer.
        if (New_Landing_Page.currentCustomer != null && New_Landing_Page.currentCustomer.getCustomerId() != 0) {
            // The address-book request carries the customer's api key and the language id.
            String url = "https://android.market.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/address_book" + "?api_key=" + New_Landing_Page.currentCustomer.getApiKey() + "&language_id=" + New_Landing_Page.lang;
            new AddressesAsyncTask().execute(url);
        } else {
            // With no customer, loads the cities, areas and stores of the first country and
            // selects index 0 at every level.
            initCityAreaStore(0);
        }
        // Listeners are attached after the initial load has started; AddressesAsyncTask completes
        // later, so its spinner changes already reach these listeners.
        setListnerOfSpinner();
        detectlocation = findViewById(R.id.detectlocation);
        detectlocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Runtime permissions exist from API 23; below that LocationDetected runs straight
                // away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!isPermissionGranted()) {
                        // The answer comes back through onRequestPermissionsResult with
                        // PERMISSION_ALL.
                        requestPermissions(PERMISSIONS, PERMISSION_ALL);
                    } else {
                        LocationDetected();
                    }
                } else {
                    LocationDetected();
                }
            }
        });
        countryimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon forwards its tap so the spinner's dropdown opens.
                countrySpinner.performClick();
            }
        });
        cityimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                citySpinner.performClick();
            }
        });
        areaimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areaSpinner.performClick();
            }
        });
    }

    /**
     * Either coarse or fine location counts as granted. Context.checkSelfPermission exists only
     * from API 23, which is why the only caller checks the version first.
     */
    private boolean isPermissionGranted() {

        boolean granted = true;
        if (context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.v("mylog", "Permission is granted");


            granted = true;
        } else {

            Log.v("mylog", "Permission not granted");

            granted = false;
        }
        return granted;
    }

    /**
     * Handles the reply to requestPermissions. Only the first result, coarse location, decides
     * whether detection goes on; otherwise a toast asks the user to allow it.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ALL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    LocationDetected();
                } else {
                    // Arabic text by default, replaced with English when the language is
                    // LANGUAGE_EN.
                    String msg = "لا يمكن تحديد موقعك الا بعد السماح للتطبيق";
                    if (New_Landing_Page.lang == LANGUAGE_EN)
                        msg = "Please Allow To Detect location";
                    Toast.makeText(Landing_Search_Activity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * With a stored fix, the area lookup starts at once. Otherwise getLocation(true) registers for
     * updates and may show the GPS settings dialog. A last known fix found there is only stored,
     * not looked up in this call; the lookup starts from the first onLocationChanged or from the
     * next tap.
     */
    public void LocationDetected() {
        if (location != null) {
            // Latitude and longitude go in as decimal degrees, e.g. ?lat=12.5&long=34.25.
            String url = "https://android.market.example/area_of_location" + "?lat=" + location.getLatitude() + "&long=" + location.getLongitude();
            new GPSAreaIdConnection().execute(url);
        } else {
            String msg = "Obtaining your location";
            if (New_Landing_Page.lang == LANGUAGE_AR)
                msg = "جارى تحديد موقعك";
            Toast.makeText(Landing_Search_Activity.this, msg, Toast.LENGTH_SHORT).show();
            getLocation(true);
        }
    }

    /**
     * Replaces whatever ProductsLinear holds with a new horizontal TwoWayView over the products,
     * so repeated searches do not stack galleries.
     */
    private void drawLayout(List<Product_Search> products) {
        ProductsLinear.removeAllViews();
        TwoWayView gallery = new TwoWayView(this);
        // Padding of 5 and item margin of 6, both converted by dpToPx.
        gallery.setPadding(dpToPx(5, this), dpToPx(5, this), dpToPx(5, this), dpToPx(5, this));
        gallery.setItemMargin(dpToPx(6, this));
        gallery.setOrientation(TwoWayView.Orientation.HORIZONTAL);
        // The item layout follows the language, like the rest of the screen.
        int search = (New_Landing_Page.lang == Landing_Search_Activity.LANGUAGE_EN) ? R.layout.product_landing_search : R.layout.product_landing_search_ar;
        Product_Search_Landing galleryProductsAdapter = new Product_Search_Landing(this, search, products, context);
        gallery.setAdapter(galleryProductsAdapter);
        ProductsLinear.addView(gallery);
    }

    /**
     * Scales by the screen's horizontal dpi over 160, not by the display density. For example, dp
     * 5 on a 320 xdpi screen gives round(5 * 2.0) = 10 px, and on 240 xdpi gives round(7.5) = 8
     * px.
     */
    public int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().xdpi;
        return Math.round((float) dp * (density / 160f));
    }

    /**
     * Offers to open the system location settings. The positive button starts
     * ACTION_LOCATION_SOURCE_SETTINGS and the negative one only closes the dialog.
     */
    public void showSettingsAlert() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Landing_Search_Activity.this);

        // English button labels by default; the Arabic branch replaces them with string resources.
        String settings = "Settings";
        String cancel = "Cancel";
        if (New_Landing_Page.lang == LANGUAGE_EN) {
            // Setting Dialog Title
            alertDialog.setTitle("GPS settings");
            // Setting Dialog Message
            alertDialog
                    .setMessage("GPS is not enabled. Do you want to go to settings menu ?");
        } else {
            alertDialog.setTitle("إعدادات نظام تحديد الموقع GPS");
            // Setting Dialog Message
            alertDialog
                    .setMessage(getResources().getString(R.string.gps_dialog_message_ar));
            settings = getResources().getString(R.string.gps_dialog_settings_ar);
            cancel = getResources().getString(R.string.dialog_cancel_ar);
        }

        // On pressing Settings button
        alertDialog.setPositiveButton(settings,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        Landing_Search_Activity.this.startActivity(intent);
                    }
                });

        // on pressing cancel button
        alertDialog.setNegativeButton(cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Tries the network provider first, and the GPS provider only if that leaves location null. It
     * registers this activity for updates with each provider it uses and takes that provider's
     * last known fix when there is one. When a fix is already stored, both branches are skipped
     * and the field comes back unchanged. Any exception, such as a SecurityException from a
     * missing permission, is printed and swallowed, so the caller just gets the current field.
     */
    public Location getLocation(boolean tryagain) {
        try {
            locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Skipped once a fix is stored, so repeated calls do not register the listener again.
            if (location == null && isNetworkEnabled) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);


                if (locationManager != null) {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            }
            // Also reached when the network provider is on but had no last known fix, so GPS is
            // the second source.
            if (location == null) {


                if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                } else {
                    // Only with tryagain set does a disabled GPS lead to the settings dialog; the
                    // only call, from LocationDetected, passes true.
                    if (tryagain)
                        showSettingsAlert();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Only the first non-null fix starts an area lookup and is stored. Later updates from either
     * provider are ignored entirely, including for this.location, because the assignment sits
     * inside the guard.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null && isFirstLocationChange) {
            isFirstLocationChange = false;
            String url = "https://android.market.example/area_of_location" + "?lat=" + location.getLatitude() + "&long=" + location.getLongitude();
            new GPSAreaIdConnection().execute(url);
            // Stored after the lookup starts; the retry handlers in GPSAreaIdConnection rebuild
            // the same URL from this field.
            this.location = location;
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Finds the area containing a coordinate in the background. Then, on the UI thread, it loads
     * that country's cities and that city's areas, writes them and the returned stores into the
     * shared tree, and selects all three spinners. The text from getGPSAreaId is either a JSON
     * object, "0" when the service reports area 0, or "-1" when the request or parsing failed.
     */
    private class GPSAreaIdConnection extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any exception from show is ignored, so the lookup still runs without the dialog.
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Only the HTTP request runs on the background thread; everything else in this task
            // runs on the UI thread.
            return getGPSAreaId(strings[0]);
        }

        @Override
        protected void onPostExecute(String areaID) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            try {
                Gson gson = new Gson();
                // For "0" or "-1" this constructor throws, the catch below prints it, and the
                // code-specific handling further down runs instead.
                JSONObject js = new JSONObject(areaID);
                long AreaID, CityID, CountryID;
                // getInt values are held as long, matching how the Fill methods compare ids.
                AreaID = js.getInt("area_id");
                CityID = js.getInt("city_id");
                CountryID = js.getInt("country_id");
                String StoresString = js.getString("stores");

                // getCitiesID and getAreasByCityID run here on the UI thread and may retry
                // themselves. A null means they gave up after showing an alert, so the task
                // returns without touching the spinners.
                List<City> cities = getCitiesID(CountryID);
                if (cities == null)
                    return;
                List<Area> areas = getAreasByCityID(CityID);
                if (areas == null)
                    return;
                List<Store> storeslist = new ArrayList<>();
                // An empty store set arrives as the literal "[]". Otherwise the value is an object
                // whose own stores key holds the array, and Gson maps each element to a Store.
                if (!StoresString.equals("[]")) {
                    JSONObject json = new JSONObject(StoresString);
                    StoresString = json.getString("stores");
                    JSONArray jsonArray = new JSONArray(StoresString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Store store = gson.fromJson(object.toString(), Store.class);
                        storeslist.add(store);
                    }
                } else
                    storeslist = new ArrayList<Store>();

                // The three Fill calls attach the fresh lists to the matching country, city and
                // area and return their indices, -1 when an id has no match; initDroDownList then
                // turns negative indices into 0.
                int countryposition = FillCityInCountry(CountryID, CityID, AreaID, (ArrayList<City>) cities, (ArrayList<Area>) areas, (ArrayList<Store>) storeslist);
                int cityposition = FillAreainCity(countryposition, CityID, AreaID, (ArrayList<Area>) areas, (ArrayList<Store>) storeslist);
                int areapostion = FillStoresinArea(countryposition, cityposition, AreaID, (ArrayList<Store>) storeslist);
                initDroDownList(AreaID, CityID, CountryID, countryposition, cityposition, areapostion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // "0" means the service found no area served by a store; "-1" means the request
            // failed.
            if (areaID.equals("0") || areaID.equals("-1")) {
                if (areaID.equals("0")) {
                    String msg = "Sorry no store serving this area, you can choose your nearest area manual";
                    if (New_Landing_Page.lang == LANGUAGE_AR) {
                        msg = "لا يوجد هايبر ماركت يخدم هذه المنطقة حاليا...يمكنك اختيار اقرب منطقة لك من قائمة المناطق";
                    }
                    Toast.makeText(Landing_Search_Activity.this, msg, Toast.LENGTH_LONG).show();
                } else {
                    // Offline: a non-cancelable dialog appears whose retry button repeats the
                    // lookup for the stored location.
                    if (!context.connectionDetector.isConnectingToInternet()) {
                        final Dialog d = new Dialog(Landing_Search_Activity.this);
                        d.setCancelable(false);
                        if (New_Landing_Page.lang == LANGUAGE_EN) {
                            d.setTitle("No Internet");
                            d.setContentView(R.layout.internet_connection_error);
                        } else {
                            d.setTitle("لا يوجد اتصال بالشبكة");
                            d.setContentView(R.layout.internet_connection_error_ar);
                        }
                        retry = (Button) d.findViewById(R.id.retry);
                        retry.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                d.dismiss();

                                String url = "https://android.market.example/area_of_location" + "?lat=" + location.getLatitude() + "&long=" + location.getLongitude();
                                new GPSAreaIdConnection().execute(url);
                            }
                        });
                        cancel = (Button) d.findViewById(R.id.cancel);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                            }
                        });
                        d.show();
                    } else {
                        // Online but failing: up to three silent retries, counted in
                        // serverConnectionErrorCount together with the other lookups. After that
                        // an alert appears; each OK press makes one more attempt, and another
                        // failure shows the alert again.
                        if (serverConnectionErrorCount < 3) {
                            String url = "https://android.market.example/area_of_location" + "?lat=" + location.getLatitude() + "&long=" + location.getLongitude();
                            new GPSAreaIdConnection().execute(url);
                            serverConnectionErrorCount++;
                        } else {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                            }
                            String message;
                            String title;
                            String positivebtnmsg;
                            String cancelbtnmsg;
                            if (New_Landing_Page.lang == LANGUAGE_EN) {
                                title = "Server Connection Error";
                                message = "Try again";
                                positivebtnmsg = "OK";
                                cancelbtnmsg = "Cancel";
                            } else {
                                title = "مشكلة فى السيرفر";
                                message = "أعد المحاولة";
                                positivebtnmsg = "موافق";
                                cancelbtnmsg = "الغاء";
                            }
                            new AlertDialog.Builder(Landing_Search_Activity.this)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton(positivebtnmsg, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String url = "https://android.market.example/area_of_location" + "?lat=" + location.getLatitude() + "&long=" + location.getLongitude();
                                            new GPSAreaIdConnection().execute(url);
                                        }
                                    })
                                    .setNegativeButton(cancelbtnmsg, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel only closes the alert; the spinners keep
                                            // their previous state.
                                            return;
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

    /**
     * Reads the whole response body into one string and returns its area_id field as text. Any
     * encoding, protocol, I/O or JSON error gives "-1". It is static and uses the shared
     * AwfarApp.client, so it needs no activity state.
     */
    public static String getGPSAreaId(String url) {
        String areaID = "0";
        HttpGet get = new HttpGet(url);
        BufferedReader reader = null;
        String nextLine;
        try {
            HttpResponse response = AwfarApp.client.execute(get);
            reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
            StringBuffer buffer = new StringBuffer();
            while ((nextLine = reader.readLine()) != null)
                buffer.append(nextLine);
            JSONObject json = new JSONObject(buffer.toString());
            // getString converts a numeric area_id to text, so a plain 0 comes back as "0", and a
            // nested object comes back as its JSON text, which onPostExecute parses.
            areaID = json.getString("area_id");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            areaID = "-1";
        } catch (ClientProtocolException e2) {
            e2.printStackTrace();
            areaID = "-1";
        } catch (IOException e3) {
            e3.printStackTrace();
            areaID = "-1";
        } catch (JSONException e) {
            e.printStackTrace();
            areaID = "-1";
        } finally {
            // A failure to close the reader also turns the result into "-1", even after a
            // successful read.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    areaID = "-1";
                }
            }
        }
        return areaID;
    }

    /**
     * Downloads one country's cities through Connection and reads the response with
     * connection.get() on the calling thread, which for every caller here is the UI thread. The
     * progress dialog shows meanwhile. The response's city field is JSON text that Gson maps to a
     * CityAreaStore, whose city list is returned. A false result or any exception goes to
     * retryDownload, which either calls this method again with the same id or returns null after
     * an alert.
     */
    public List<City> getCitiesID(long ID) {
        List<City> cities = new ArrayList<>();
        Connection connection;
        connection = new Connection();
        String CitybyCountryidurl = "https://android.market.example/city/" + ID;
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
        connection.execute(CitybyCountryidurl);

        try {
            String Response = connection.get();
            // A null Response makes this constructor call throw, and that failure is handled by
            // the catch below like any other.
            JSONObject js = new JSONObject(new String(Response));
            if (js.getBoolean("result")) {
                Gson gson = new Gson();
                String citystring = js.getString("city");
                CityAreaStore cityAreaStore = gson.fromJson(citystring, CityAreaStore.class);
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                }
                cities = cityAreaStore.getCities();
            } else {
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                }
                // retry at most three times while online, then the error alert and null
                return retryDownload() ? getCitiesID(ID) : null;
            }
        } catch (Exception e) {
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e1) {
            }
            // Recursion stops once serverConnectionErrorCount reaches 3, so a failing download
            // repeats at most three more times.
            return retryDownload() ? getCitiesID(ID) : null;
        }
        return cities;
    }

    /**
     * Same flow as getCitiesID for one city's areas, reading the areas field. On the exception
     * path, the dialog is dismissed by the retried call's success or by retryDownload when it
     * gives up.
     */
    public List<Area> getAreasByCityID(long ID) {
        List<Area> areas = new ArrayList<>();
        Connection connection;
        connection = new Connection();
        String AreasByCityid = "https://android.market.example/areas/" + ID;
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
        connection.execute(AreasByCityid);

        try {
            String Response = connection.get();
            JSONObject js = new JSONObject(new String(Response));
            if (js.getBoolean("result")) {
                Gson gson = new Gson();
                CityAreaStore cityAreaStore = gson.fromJson(js.getString("areas"), CityAreaStore.class);
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                }
                areas = cityAreaStore.getAreas();
            } else {
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                }
                return retryDownload() ? getAreasByCityID(ID) : null;
            }
        } catch (Exception e) {
            return retryDownload() ? getAreasByCityID(ID) : null;
        }
        return areas;
    }

    // A city or area download that fails is tried again at most three times while online, as the area
    // lookups are; then the no-network or server error alert shows and the download gives null.
    boolean retryDownload() {
        boolean online = context.connectionDetector.isConnectingToInternet();
        // Allows one more attempt and counts it only when online with fewer than 3 retries used.
        // For example, at count 2 the retry is allowed and the count becomes 3; after that every
        // call shows an alert and returns false.
        if (online && serverConnectionErrorCount < 3) {
            serverConnectionErrorCount++;
            return true;
        }
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        }
        // The title and message tell a connectivity failure from a server failure. The OK button
        // has no listener, so it only closes the alert.
        String title = online ? "Server Connection Error" : "No Internet";
        String message = online ? "Try again" : "Please check your internet connection";
        String positivebtnmsg = "OK";
        if (New_Landing_Page.lang != LANGUAGE_EN) {
            title = online ? "مشكلة فى السيرفر" : "لا يوجد اتصال بالشبكة";
            message = online ? "أعد المحاولة" : "من فضلك تأكد من اتصالك بالإنترنت";
            positivebtnmsg = "موافق";
        }
        new AlertDialog.Builder(Landing_Search_Activity.this).setTitle(title).setMessage(message)
                .setPositiveButton(positivebtnmsg, null).setIcon(android.R.drawable.ic_dialog_alert).show();
        return false;
    }

    /**
     * Loads one area's stores like the other downloads, but never retries. A false result gives an
     * empty list, and any exception gives null after printing it. Callers store the value in the
     * tree: an empty list stays cached, while null marks the area as unloaded, so the next pick
     * fetches it again.
     */
    public List<Store> getStoresByAreaID(long ID) {
        List<Store> stores = new ArrayList<>();
        Connection connection;
        connection = new Connection();
        String StoreByAreaid = "https://android.market.example/getstores/" + ID;
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
        connection.execute(StoreByAreaid);
        try {
            String Response = connection.get();
            JSONObject js = new JSONObject(new String(Response));
            if (js.getBoolean("result")) {
                Gson gson = new Gson();
                String storesstring = js.getString("stores");
                CityAreaStore cityAreaStore = gson.fromJson(storesstring, CityAreaStore.class);
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                }
                stores = cityAreaStore.getStores();
            } else {
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                }
                return new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            stores = null;
        }
        return stores;
    }

    /**
     * Searches the shared country list by id, attaches the cities to the first match and returns
     * its index, or -1 when no country has that id.
     */
    public int FillCityInCountry(long counryid, long cityid, long areaid, ArrayList<City> cities, ArrayList<Area> areas, ArrayList<Store> storeslist) {
        for (int i = 0; i < New_Landing_Page.cityAreaStore.getCountries().size(); i++) {
            if (New_Landing_Page.cityAreaStore.getCountries().get(i).getCounrtyid() == counryid) {
                New_Landing_Page.cityAreaStore.getCountries().get(i).setCities(cities);
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search one level down, inside the country at countrypos: attaches the areas to the city
     * with cityid and returns its index, or -1.
     */
    public int FillAreainCity(int countrypos, long cityid, long areaid, ArrayList<Area> areas, ArrayList<Store> storeslist) {
        for (int i = 0; i < New_Landing_Page.cityAreaStore.getCountries().get(countrypos).getCities().size(); i++) {
            if (New_Landing_Page.cityAreaStore.getCountries().get(countrypos).getCities().get(i).getCityId() == cityid) {
                New_Landing_Page.cityAreaStore.getCountries().get(countrypos).getCities().get(i).setAreas(areas);
                return i;
            }
        }
        return -1;
    }

    /**
     * Attaches the stores to the area with areaid inside the given country and city and returns
     * the area's index, or -1 when none matches.
     */
    public int FillStoresinArea(int contrypos, int citypos, long areaid, ArrayList<Store> storeslist) {
        for (int i = 0; i < New_Landing_Page.cityAreaStore.getCountries().get(contrypos).getCities().get(citypos).getAreas().size(); i++) {
            if (New_Landing_Page.cityAreaStore.getCountries().get(contrypos).getCities().get(citypos).getAreas().get(i).getAreaId() == areaid) {
                New_Landing_Page.cityAreaStore.getCountries().get(contrypos).getCities().get(citypos).getAreas().get(i).setStores(storeslist);
                return i;
            }
        }
        return -1;
    }

    /**
     * Wires the cascade. A country pick rebuilds the city adapter, a city pick rebuilds the area
     * adapter, and an area pick fetches stores if needed and starts the product search. Each level
     * downloads missing data the first time it is picked and keeps it in the shared tree, so later
     * picks reuse it.
     */
    public void setListnerOfSpinner() {
        if (New_Landing_Page.lang == LANGUAGE_EN)
            cityresource = R.layout.landing_city_row;
        else
            cityresource = R.layout.landing_city_row_ar;
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Kept so the selection can be put back when the new country's cities cannot be
                // loaded.
                int lastcountry = currentcountry;
                currentcountry = i;
                ArrayList<City> cities = (ArrayList<City>) New_Landing_Page.cityAreaStore.getCountries().get(i).getCities();
                // initCityAreaStore also resets the city and area indices to 0 and selects that
                // country's first city and area.
                if (cities == null)
                    initCityAreaStore(i);
                // Still null means the download gave up after an alert, so the spinner goes back
                // to the previous country.
                if (New_Landing_Page.cityAreaStore.getCountries().get(i).getCities() == null) {
                    countrySpinner.setSelection(lastcountry);
                    return;
                }
                cityAdapter = new LandingCityAdapter(context, cityresource, New_Landing_Page.cityAreaStore.getCountries().get(i).getCities());
                citySpinner.setAdapter(cityAdapter);
                // Reselects the remembered city only if that index exists in the new list. With 3
                // cities x is 2, so currentcity 2 is selected, but 4 is left to the spinner's
                // default.
                int x = New_Landing_Page.cityAreaStore.getCountries().get(i).getCities().size();
                x = x - 1;
                if (x >= currentcity) {
                    citySpinner.setSelection(currentcity);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                currentcity = i;
                // The country listener sets currentcountry before swapping the city adapter, so
                // this index matches the list the spinner shows.
                currentCity = New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().get(i);
                currentAreas = currentCity.getAreas();
                // An unloaded city is fetched here. A failed download stores null in the tree, so
                // the next pick of this city tries again, while currentAreas falls back to an
                // empty list for the adapter.
                if (currentAreas == null) {
                    ArrayList<Area> areas = (ArrayList<Area>) getAreasByCityID(New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().get(i).getCityId());
                    New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().get(i).setAreas(areas);
                    currentAreas = New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().get(i).getAreas();
                    if (currentAreas == null)
                        currentAreas = new ArrayList<>();
                }
                areaAdapter = new LandingAreaAdapter(context, cityresource, currentAreas);
                areaSpinner.setAdapter(areaAdapter);
                // Same bounds check as for cities: the remembered area index is reselected only if
                // it fits the new list.
                int x = currentAreas.size();
                x = x - 1;
                if (x >= currentarea) {
                    areaSpinner.setSelection(currentarea);
                }
                if (isInitCitySpinner) {
                    isInitCitySpinner = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // currentcountry and currentcity point at the lists the area adapter was built
                // from, so this reads the same area shown in the spinner.
                currentStores = currentAreas.get(i).getStores();
                currentarea = i;
                // Null means not fetched yet. An empty list returned for a false server result is
                // cached, while a null from a failed request leaves the area to be fetched on the
                // next pick.
                if (currentStores == null) {
                    ArrayList<Store> stores = (ArrayList<Store>) getStoresByAreaID(currentAreas.get(i).getAreaId());
                    New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().get(currentcity).getAreas().get(i).setStores(stores);
                    currentStores = New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().get(currentcity).getAreas().get(i).getStores();
                }
                // Published so code outside this activity sees the stores of the current area.
                New_Landing_Page.currentStores = currentStores;
                String encodedKey;
                try {
                    // UTF-8 form encoding turns spaces into + and escapes non-ASCII text, so
                    // "olive oil" becomes "olive+oil". If encoding throws, the raw key is sent.
                    encodedKey = URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    encodedKey = key;
                }
                // Requests the first page of matches, offsets 0 to 10, in the selected area.
                String SearchUrl = "https://android.market.example/search/text" + "?area_id=" + currentAreas.get(i).getAreaId() + "&text=" + encodedKey + "&offset_start=0&offset_end=10";
                new DownloadSearchData().execute(SearchUrl);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fetches the customer's address book in the background, then on the UI thread looks for the
     * default address and resolves its area. With no result, the first country is loaded instead.
     * When no address matches the default id, nothing more is loaded.
     */
    public class AddressesAsyncTask extends AsyncTask<String, String, CustomerAddressResult> {
        public AddressesAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected CustomerAddressResult doInBackground(String... strings) {
            return CustomerFetch.getCustomerAddresses(strings[0]);
        }

        @Override
        protected void onPostExecute(CustomerAddressResult value) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            if (value != null) {
                addresses = value.getAddresses();
                // Only the first address whose id equals the default id is used; the loop returns
                // right after starting its lookup.
                for (Address address : addresses) {
                    if (address.getAddressID() == value.getDefaultAddressId()) {
                        currentaddress = address;
                        String areaUrl = "https://android.market.example/area_of_id/" + address.getAreaID();
                        new CountryCiryStoreWithAreaID().execute(areaUrl);
                        return;
                    }
                }
            }
            else {
                initCityAreaStore(0);
            }
        }
    }

    /**
     * Points the current fields and the city and area adapters at the given positions and selects
     * them. Negative positions, which the Fill methods return for an unmatched id, become 0. The
     * chosen area's stores are published as New_Landing_Page.currentStores, so they should already
     * be attached.
     */
    public void initDroDownList(long areaid, long cityid, long countryid, int countryposi, int cityposi, int areaposi) {
        int countrypostion, citypostion, areapostion = 0;
        countrypostion = countryposi;
        citypostion = cityposi;
        areapostion = areaposi;
        if (countrypostion < 0)
            countrypostion = 0;
        if (citypostion < 0)
            citypostion = 0;
        if (areapostion < 0)
            areapostion = 0;
        currentcity = citypostion;
        currentcountry = countrypostion;
        currentarea = areapostion;
        isInitCitySpinner = true;
        currentCountry = New_Landing_Page.cityAreaStore.getCountries().get(countrypostion);
        currentCity = New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(citypostion);
        currentAreas = New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(citypostion).getAreas();
        currentStores = New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(citypostion).getAreas().get(areapostion).getStores();
        New_Landing_Page.currentStores = currentStores;
        int cityresource;
        if (New_Landing_Page.lang == LANGUAGE_EN)
            cityresource = R.layout.landing_city_row;
        else
            cityresource = R.layout.landing_city_row_ar;
        areaAdapter = new LandingAreaAdapter(context, cityresource, currentAreas);
        cityAdapter = new LandingCityAdapter(context, cityresource, New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities());
        citySpinner.setAdapter(cityAdapter);
        areaSpinner.setAdapter(areaAdapter);
        // The country is selected first. If its listener fires, it rebuilds the city adapter and
        // reselects currentcity, which was set above, so the city and area selections that follow
        // stay consistent.
        countrySpinner.setSelection(countrypostion);
        citySpinner.setSelection(citypostion);
        areaSpinner.setSelection(areapostion);
    }

    /**
     * Selects the first city and the first area of the country at the given position, downloading
     * the cities, the areas and that area's stores when the shared tree lacks them. A null from
     * getCitiesID or getAreasByCityID is stored and ends the method before any adapter changes,
     * leaving the spinners as they were.
     */
    public void initCityAreaStore(int countrypostion) {
        int countryposition = 0, cityposition = 0, areaposition = 0;
        countryposition = countrypostion;
        isInitCitySpinner = true;
        currentcountry = countryposition;
        currentcity = cityposition;
        currentarea = areaposition;
        currentCountry = New_Landing_Page.cityAreaStore.getCountries().get(countrypostion);
        ArrayList<City> cities = (ArrayList<City>) New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities();
        if (cities == null) {
            cities = (ArrayList<City>) getCitiesID(currentCountry.getCounrtyid());
            New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).setCities(cities);
            if (cities == null)
                return;
        }
        currentCity = New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityposition);
        ArrayList<Area> areaslist = (ArrayList<Area>) New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityposition).getAreas();
        if (areaslist == null) {
            areaslist = (ArrayList<Area>) getAreasByCityID(New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityposition).getCityId());
            New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityposition).setAreas(areaslist);
            if (areaslist == null)
                return;
        }
        currentAreas = New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityposition).getAreas();
        // Stores are fetched here only for the first area; the other areas load their stores when
        // picked in the area spinner.
        if (currentAreas.get(areaposition).getStores() == null) {
            ArrayList<Store> storeslist = (ArrayList<Store>) getStoresByAreaID(New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityposition).getAreas().get(areaposition).getAreaId());
            New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityposition).getAreas().get(areaposition).setStores(storeslist);
        }
        currentStores = currentAreas.get(areaposition).getStores();
        New_Landing_Page.currentStores = currentStores;
        int cityresource;
        if (New_Landing_Page.lang == LANGUAGE_EN)
            cityresource = R.layout.landing_city_row;
        else
            cityresource = R.layout.landing_city_row_ar;
        areaAdapter = new LandingAreaAdapter(context, cityresource, currentAreas);
        cityAdapter = new LandingCityAdapter(context, cityresource, New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities());
        citySpinner.setAdapter(cityAdapter);
        areaSpinner.setAdapter(areaAdapter);
        countrySpinner.setSelection(countryposition);
        if (New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities() != null && New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().size() > 0) {
            citySpinner.setSelection(cityposition);
        }
        areaSpinner.setSelection(areaposition);
    }

    /**
     * Same request and result codes as getGPSAreaId, used with an area-of-id URL. It returns the
     * area_id field's text, or "-1" on any encoding, protocol, I/O or JSON failure, including a
     * failed close.
     */
    public static String getCountryCityStoresWithAreaID(String url) {
        String areaID = "0";
        HttpGet get = new HttpGet(url);
        BufferedReader reader = null;
        String nextLine;
        try {
            HttpResponse response = AwfarApp.client.execute(get);
            reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
            StringBuffer buffer = new StringBuffer();
            while ((nextLine = reader.readLine()) != null)
                buffer.append(nextLine);
            JSONObject json = new JSONObject(buffer.toString());
            areaID = json.getString("area_id");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            areaID = "-1";
        } catch (ClientProtocolException e2) {
            e2.printStackTrace();
            areaID = "-1";
        } catch (IOException e3) {
            e3.printStackTrace();
            areaID = "-1";
        } catch (JSONException e) {
            e.printStackTrace();
            areaID = "-1";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    areaID = "-1";
                }
            }
        }
        return areaID;
    }

    /**
     * Resolves the country, city and stores for the default address's area and selects them, as
     * GPSAreaIdConnection does for a coordinate. Here the result codes are checked before parsing,
     * and retries rebuild the URL from currentaddress.
     */
    private class CountryCiryStoreWithAreaID extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return getCountryCityStoresWithAreaID(strings[0]);
        }

        @Override
        protected void onPostExecute(String areaID) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // Both result codes skip parsing and go straight to the messages below.
            if (!areaID.equals("0") && !areaID.equals("-1")) {
                try {
                    Gson gson = new Gson();
                    JSONObject js = new JSONObject(areaID);
                    long AreaID, CityID, CountryID;
                    AreaID = js.getInt("area_id");
                    CityID = js.getInt("city_id");
                    CountryID = js.getInt("country_id");
                    String StoresString = js.getString("stores");

                    // As in GPSAreaIdConnection, these downloads run on the UI thread, and a null
                    // stops the task after their own alert.
                    List<City> cities = getCitiesID(CountryID);
                    if (cities == null)
                        return;
                    List<Area> areas = getAreasByCityID(CityID);
                    if (areas == null)
                        return;
                    List<Store> storeslist = new ArrayList<>();
                    if (!StoresString.equals("[]")) {
                        JSONObject json = new JSONObject(StoresString);
                        StoresString = json.getString("stores");
                        JSONArray jsonArray = new JSONArray(StoresString);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Store store = gson.fromJson(object.toString(), Store.class);
                            storeslist.add(store);
                        }
                    } else
                        storeslist = new ArrayList<Store>();

                    int countryposition = FillCityInCountry(CountryID, CityID, AreaID, (ArrayList<City>) cities, (ArrayList<Area>) areas, (ArrayList<Store>) storeslist);
                    int cityposition = FillAreainCity(countryposition, CityID, AreaID, (ArrayList<Area>) areas, (ArrayList<Store>) storeslist);
                    int areapostion = FillStoresinArea(countryposition, cityposition, AreaID, (ArrayList<Store>) storeslist);
                    // Set before initDroDownList, which sets them again after turning negative
                    // indices into 0.
                    currentarea = areapostion;
                    currentcity = cityposition;
                    currentcountry = countryposition;
                    initDroDownList(AreaID, CityID, CountryID, countryposition, cityposition, areapostion);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (areaID.equals("0")) {
                    String msg = "Sorry no store serving this area, you can choose your nearest area manual";
                    if (New_Landing_Page.lang == LANGUAGE_AR) {
                        msg = "لا يوجد هايبر ماركت يخدم هذه المنطقة حاليا...يمكنك اختيار اقرب منطقة لك من قائمة المناطق";
                    }
                    Toast.makeText(Landing_Search_Activity.this, msg, Toast.LENGTH_LONG).show();
                } else {
                    if (!context.connectionDetector.isConnectingToInternet()) {
                        final Dialog d = new Dialog(Landing_Search_Activity.this);
                        d.setCancelable(false);
                        if (New_Landing_Page.lang == LANGUAGE_EN) {
                            d.setTitle("No Internet");
                            d.setContentView(R.layout.internet_connection_error);
                        } else {
                            d.setTitle("لا يوجد اتصال بالشبكة");
                            d.setContentView(R.layout.internet_connection_error_ar);
                        }
                        retry = (Button) d.findViewById(R.id.retry);
                        retry.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                d.dismiss();
                                // currentaddress is set before this task first runs, so the retry
                                // repeats the same area.
                                String areaUrl = "https://android.market.example/area_of_id/" + currentaddress.getAreaID();
                                new CountryCiryStoreWithAreaID().execute(areaUrl);
                            }
                        });
                        cancel = (Button) d.findViewById(R.id.cancel);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                            }
                        });
                        d.show();
                    } else {
                        // Same retry rule as GPSAreaIdConnection: three silent retries while
                        // online, shared with the other lookups, then an alert.
                        if (serverConnectionErrorCount < 3) {
                            String areaUrl = "https://android.market.example/area_of_id/" + currentaddress.getAreaID();
                            new CountryCiryStoreWithAreaID().execute(areaUrl);
                            serverConnectionErrorCount++;
                        } else {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                            }
                            String message;
                            String title;
                            String positivebtnmsg;
                            String cancelbtnmsg;
                            if (New_Landing_Page.lang == LANGUAGE_EN) {
                                title = "Server Connection Error";
                                message = "Try again";
                                positivebtnmsg = "OK";
                                cancelbtnmsg = "Cancel";
                            } else {
                                title = "مشكلة فى السيرفر";
                                message = "أعد المحاولة";
                                positivebtnmsg = "موافق";
                                cancelbtnmsg = "الغاء";
                            }
                            new AlertDialog.Builder(Landing_Search_Activity.this)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton(positivebtnmsg, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String areaUrl = "https://android.market.example/area_of_id/" + currentaddress.getAreaID();
                                            new CountryCiryStoreWithAreaID().execute(areaUrl);
                                        }
                                    })
                                    .setNegativeButton(cancelbtnmsg, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            return;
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

    private boolean isInitCitySpinner;

    /**
     * Runs one product search. It hides the result area behind the progress view, fetches the JSON
     * in the background and turns its products array into Product_Search items for drawLayout. "0"
     * stands for a false result and "-1" for any failure; both show a no-result toast and hide the
     * results.
     */
    private class DownloadSearchData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request starts, so the loading view appears first.
            progress.setVisibility(View.VISIBLE);
            ProductsLinear.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... urls) {
            String result = "0";
            StringBuffer data = null;
            // Logs the full search URL, including the encoded text, at error level.
            Log.e("URL Search ", urls[0]);
            HttpGet get = new HttpGet(urls[0]);
            BufferedReader reader = null;
            try {
                HttpResponse response = AwfarApp.client.execute(get);
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String nextLine;
                data = new StringBuffer();

                while ((nextLine = reader.readLine()) != null)
                    data.append(nextLine);
                JSONObject json = new JSONObject(data.toString());
                if (json.getBoolean("result")) {
                    // products comes back as its JSON text for onPostExecute to parse.
                    result = json.getString("products");
                } else {
                    result = "0";
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "-1";
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = "-1";
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            progress.setVisibility(View.GONE);
            ProductsLinear.setVisibility(View.VISIBLE);
            String msgError = "لا يوجد نتائج";
            if (New_Landing_Page.lang == LANGUAGE_EN)
                msgError = "Sorry No Result found";
            if (s.equals("0") || s.equals("-1")) {
                Toast.makeText(Landing_Search_Activity.this, msgError, Toast.LENGTH_LONG).show();
                ProductsLinear.setVisibility(View.GONE);
                return;
            }
            try {
                // An empty array still draws an empty gallery; a parse error hides the result area
                // instead.
                JSONArray js = new JSONArray(s);
                ArrayList<Product_Search> product_searches = new ArrayList<>();
                for (int k = 0; k < js.length(); k++) {
                    JSONObject js1 = js.getJSONObject(k);
                    Gson gson = new Gson();
                    Product_Search product_search = gson.fromJson(js1.toString(), Product_Search.class);
                    product_searches.add(product_search);
                }
                drawLayout(product_searches);
            } catch (JSONException e) {
                e.printStackTrace();
                ProductsLinear.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dismissed here and again in onStop, so a lookup interrupted by leaving the screen does not
     * leave the dialog up.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Removes this listener from every provider getLocation registered it with; skipped when
     * getLocation never ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }
}

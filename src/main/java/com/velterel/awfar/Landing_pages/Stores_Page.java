/*
 * Lets the user pick a country, city and area through three linked spinners and shows that area's
 * stores as logos on a ViewPager, two per page; tapping a logo opens the category download screen
 * for that store. Countries come from the shared New_Landing_Page.cityAreaStore tree, and cities,
 * areas and stores are downloaded into that tree the first time a level is needed, so later
 * selections reuse them. The starting area comes from the signed-in customer's default address,
 * from a device location lookup, or from the first country. The index fields currentcountry,
 * currentcity and currentarea tie the spinners to the tree and must stay in step with their
 * adapters.
 */
package com.velterel.awfar.Landing_pages;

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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import arg.awfar.Adapters.LandingCountryAdapters;
import arg.awfar.ConnectionHandler.Connection;
import arg.awfar.dataFetch.CustomerAddressResult;
import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.model.Address;
import arg.awfar.model.Area;
import arg.awfar.model.City;
import arg.awfar.model.CityAreaStore;
import arg.awfar.model.Country;
import arg.awfar.model.Store;

import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.DownlaodCategoryActivity;
import com.velterel.awfar.LandingAreaAdapter;
import com.velterel.awfar.LandingCityAdapter;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with LocationManager as the listener in getLocation; only onLocationChanged does any
 * work, and the other three callbacks are empty.
 */
public class Stores_Page extends Fragment implements LocationListener {
    /**
     * Compared with New_Landing_Page.lang to pick English or Arabic layouts and messages; most
     * branches treat any value other than LANGUAGE_EN as Arabic, while a few test LANGUAGE_AR
     * directly.
     */
    public static final int LANGUAGE_EN = 1;
    public static final int LANGUAGE_AR = 2;
    Activity activity;
    public AwfarApp context;
    View view;
    ViewPager viewPager;
    ProgressDialog progressDialog;
    ImageView countryimg , cityimg ,areaimg;
    Spinner countrySpinner , citySpinner, areaSpinner;
    LandingCountryAdapters countryAdapters;
    /**
     * Static, so the list is shared by every instance; it is pointed at the same list as
     * New_Landing_Page.currentStores whenever the shown stores change, and getStoresWithStoreType
     * falls back to it when given null.
     */
    public static List<Store> currentStores;
    public static Store currentStore;
    boolean isGPSEnabled = false;

    LandingCityAdapter cityAdapter;
    LandingAreaAdapter areaAdapter;
    List<Area> currentAreas;
    City currentCity;
    Country currentCountry;
    Button retry, cancel;
    LinearLayout progress;
    /**
     * Last fix used for area lookups; once it is set, getLocation skips both providers and the
     * detect button sends this fix straight to the lookup.
     */
    private Location location; // location
    private double latitude; // latitude
    private double longitude; // longitude
    // Declaring a Location Manager
    private LocationManager locationManager;

    // flag for network status
    boolean isNetworkEnabled;
    /**
     * Request code sent with PERMISSIONS when the activity is asked for location access.
     */
    static final int PERMISSION_ALL = 1;
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
    /**
     * Latest copy built by getStoresWithStoreType; updateStoreListView and initDroDownList build
     * the pager adapter from it.
     */
    List<Store> storesWithStoreType;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for dialogs, toasts and permission requests, and to reach the application object in
        // onCreateView, so it must be set before the view is created.
        this.activity = activity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layout chosen by language; both variants must contain every view id that is looked up
        // below.
        if (New_Landing_Page.lang == LANGUAGE_EN)
            view = inflater.inflate(R.layout.landing_page_2_layout, null);
        else view = inflater.inflate(R.layout.landing_page_2_layout_ar, null);


        viewPager= (ViewPager) view.findViewById(R.id.view_pager_slide);
        // Cast to AwfarApp because its HTTP client, connection detector, image loader and cart
        // helpers are used throughout the class.
        context = (AwfarApp) activity.getApplicationContext();

        countrySpinner=(Spinner)view.findViewById(R.id.landing_country);
        citySpinner=(Spinner)view.findViewById(R.id.landing_city);
        areaSpinner=(Spinner)view.findViewById(R.id.landing_area);
        countryimg= (ImageView) view.findViewById(R.id.country);
        cityimg= (ImageView) view.findViewById(R.id.city);
        areaimg= (ImageView) view.findViewById(R.id.area);


        // Built once per view and shared by every task and download helper in this class, each
        // showing it before its request and closing it afterwards.
        progressDialog=new ProgressDialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (New_Landing_Page.lang == LANGUAGE_EN)
            progressDialog.setMessage("Loading");
        else progressDialog.setMessage("جارى التحميل");
        progressDialog.setCancelable(false);

        final ImageView leftNav=(ImageView)view.findViewById(R.id.left_nav);
        final ImageView rightNav=(ImageView)view.findViewById(R.id.right_nav);
        detectlocation = (LinearLayout) view.findViewById(R.id.detectlocation);
        progress = (LinearLayout) view.findViewById(R.id.linlaHeaderProgress);


        if (New_Landing_Page.lang == LANGUAGE_EN)
            Countryresource = R.layout.landing_city_row;
        else Countryresource = R.layout.landing_city_row_ar;
        // Countries must already be loaded into New_Landing_Page.cityAreaStore; spinner positions
        // match the indexes of that list, which the listeners and initCityAreaStore rely on.
        countryAdapters = new LandingCountryAdapters(context , Countryresource, New_Landing_Page.cityAreaStore.getCountries());
        countrySpinner.setAdapter(countryAdapters);


        // A signed-in customer, one whose id is not 0, starts from the default saved address;
        // everyone else starts from the first country, its first city and its first area.
        if(New_Landing_Page.currentCustomer!=null&&New_Landing_Page.currentCustomer.getCustomerId()!=0){
            String url = "https://android.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId()
                    + "/address_book?api_key=" + New_Landing_Page.currentCustomer.getApiKey() + "&language_id="
                    + New_Landing_Page.lang;
            // The URL carries the customer's id, API key and language id; the task runs in the
            // background and its result decides the starting area.
            new AddressesAsyncTask().execute(url);
        }else{
            initCityAreaStore(0);}

        // Listeners are attached after the first adapters and selections have been set up by the
        // branch above.
        setListnerOfSpinner();


        detectlocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 23 and above the permission check runs first; the && keeps
                // isPermissionGranted, which uses the API 23 Context.checkSelfPermission, from
                // running on older versions. Asking for permission ends this click, so the user
                // taps again once access is granted.
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M && !isPermissionGranted()){
                    activity.requestPermissions(PERMISSIONS, PERMISSION_ALL);
                }
                else if (location != null) {
                    // handle case where we already have the location
                    String url = "https://android.shop.example/area_of_location?lat=" + location.getLatitude()
                            + "&long=" + location.getLongitude();
                    GetConnection(url);


                } else {
                    String NOT_DETECT = "Obtaining your location";
                    if (New_Landing_Page.lang == LANGUAGE_AR)
                        NOT_DETECT = "جارى تحديد موقعك";
                    Toast.makeText(activity, NOT_DETECT, Toast.LENGTH_SHORT).show();
                    // Registers for updates and may store a last known fix, but does not start a
                    // lookup itself; the lookup starts in onLocationChanged on the first new fix,
                    // or on the next tap once location is set.
                    getLocation(true);

                }


            }
        });

        leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Moves back one page; on page 0 it selects page 0 again, so the pager stays where
                // it is.
                int tab=viewPager.getCurrentItem();
                if(tab>0){
                    tab--;
                    viewPager.setCurrentItem(tab);
                }else
                if (tab == 0) {
                    viewPager.setCurrentItem(tab);
                }

            }
        });
        rightNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Moves forward one page; ViewPager clamps the index to the last page, so a tap on
                // the last page keeps it there.
                int tab=viewPager.getCurrentItem();
                    tab++;
                    viewPager.setCurrentItem(tab);
            }
        });


        countryimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon next to each spinner opens that spinner's drop-down as if the spinner
                // itself had been tapped.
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

        return view;
    }


    public static List<Country> countries;

    /**
     * Returns a new list holding every store of allStores in order, or of currentStores when
     * allStores is null, and an empty list when both are null; storeType is not read. Example: a
     * three-store list in gives a new three-store ArrayList, which callers can cast and hand to
     * the pager.
     */
    public static List<Store> getStoresWithStoreType(List<Store> allStores,int storeType){
        if(allStores==null)
            allStores = currentStores;
        List<Store> storesWithStoreType = new ArrayList<>();
        if(allStores!=null){
            for(int i=0 ; i<allStores.size();i++){
                storesWithStoreType.add(allStores.get(i));
            }
        }
        return storesWithStoreType;
    }


    /**
     * Passed to getStoresWithStoreType each time a store list is rebuilt; nothing in this class
     * assigns it again.
     */
    int selectedStoreType = Store.STORE_TYPE_GROCERY;


    int Countryresource ;
    int cityresource =0;


    /**
     * Rebuilds the pager from the area selected in areaSpinner, so currentAreas must be the list
     * behind the area adapter; the cast holds because getStoresWithStoreType always returns an
     * ArrayList.
     */
    void updateStoreListView(){


        if (New_Landing_Page.lang == LANGUAGE_EN)
            storesWithStoreType = getStoresWithStoreType(currentAreas.get(areaSpinner.getSelectedItemPosition()).getStores(), selectedStoreType);
        else
            storesWithStoreType = getStoresWithStoreType(currentAreas.get(areaSpinner.getSelectedItemPosition()).getStores(), selectedStoreType);

        // Both static store lists now point at the copy, so other screens see the same stores the
        // pager shows.
        currentStores=storesWithStoreType;
        New_Landing_Page.currentStores=currentStores;
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(context , (ArrayList<Store>) storesWithStoreType);
        viewPager.setAdapter(customPagerAdapter);
    }

    /**
     * Function to show settings alert dialog
     * On pressing Settings button will lauch Settings Options
     * */
    public void showSettingsAlert(){
        // Arabic title text is inline while the Arabic message and button labels come from string
        // resources; the English texts are all inline.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        String alertActionOkay = "Settings";
        String alertActionCancel = "Cancel";

        if (New_Landing_Page.lang == LANGUAGE_EN) {
            alertDialog.setTitle("GPS settings");
            alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu ?");
        } else {
            alertDialog.setTitle("إعدادات نظام تحديد الموقع GPS");
            alertDialog.setMessage(getResources().getString(R.string.gps_dialog_message_ar));
             alertActionOkay = getResources().getString(R.string.gps_dialog_settings_ar);
            alertActionCancel = getResources().getString(R.string.dialog_cancel_ar);
        }

        // On pressing Settings button
        alertDialog.setPositiveButton(alertActionOkay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        // Opens the system screen where location providers are switched on.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });

        // on pressing cancel button
        alertDialog.setNegativeButton(alertActionCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Tries the network provider first and the GPS provider only when that gave no fix; each
     * provider reached is also registered for updates at most once a minute or every ten meters,
     * which feeds onLocationChanged. A location already stored skips both providers and is
     * returned as is. Any exception, a refused permission included, is logged and the current
     * field is returned.
     */
    public Location getLocation(boolean showDialog) {
        try {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
             isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // First get location from Network Provider
            if (location == null && isNetworkEnabled) {
                // Registering before reading the cached fix means a fresh update still arrives
                // later when no cached fix exists.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                if (locationManager != null) {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                    else{
                        Log.e("aAAAAAAAAAAAAAAAAAa" , "ISGPSENABLED");
                    }
                }
            }

            // if GPS Enabled get lat/long using GPS Services
            if (location == null) {
                if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                        else{
                            Log.e("aAAAAAAAAAAAAAAAAAa" , "ISGPSENABLED");
                        }
                    }
                }
                else{
                    // The settings prompt shows only when GPS is off and no fix was found, and
                    // only if the caller asked for it.
                    if (showDialog) {
                        showSettingsAlert();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LocationException" , e.toString());
        }

        return location;
    }


    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            if (isFirstLocationChange) {
                isFirstLocationChange = false;
                String url = "https://android.shop.example/area_of_location?lat=" + location.getLatitude()
                        + "&long=" + location.getLongitude();
                GetConnection(url);
                this.location = location;

            }
        }

    }

    /**
     * Cleared by the first handled fix and never set back to true in this class, so the automatic
     * location lookup starts at most once per fragment instance.
     */
    private boolean isFirstLocationChange = true;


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
     * Runs a blocking GET on the shared AwfarApp.client and returns the response's area_id value
     * as a string; the body lines are joined without line breaks before parsing. It returns "-1"
     * when the request, the read or the JSON parse fails, or when closing the reader throws. It is
     * called from the background step of GPSAreaIdConnection.
     */
    public static String getGPSAreaId(String url) {
        HttpGet request = new HttpGet(url);
        BufferedReader reader = null;
        StringBuffer buffer = null;
        JSONObject jsonObjResult;
        String areaID = "-1";
        try {
            HttpResponse postResponse = AwfarApp.client.execute(request);
            reader = new BufferedReader(new InputStreamReader(postResponse.getEntity().getContent()));

            buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }


            try {

                jsonObjResult = new JSONObject(buffer.toString());
                // On Android, getString also returns a nested object as its JSON text, so if
                // area_id holds an object, onPostExecute can parse the returned string again as an
                // object.
                areaID = jsonObjResult.getString("area_id");


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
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
     * Either coarse or fine access counts as granted. Context.checkSelfPermission exists only from
     * API 23, so this is called only behind the version check in the detect click handler.
     */
    private boolean isPermissionGranted() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED||context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Log.v("mylog", "Permission is granted");
            return true;
        } else {
            Log.v("mylog", "Permission not granted");
            return false;
        }
    }



    /**
     * Looks up the area for a latitude and longitude in the background, then on the main thread
     * downloads that country's cities and that city's areas, stores them with the area's stores in
     * the shared tree and moves the spinners and pager to it. A "0" result shows a no-store
     * message and "-1" leads to the offline dialog or to retries.
     */
    private class GPSAreaIdConnection extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // show throws if the activity's window is no longer valid; that case is caught and
                // ignored here and in the other tasks.
                progressDialog.show();
            } catch (Exception e) {

            }
        }


        @Override
        protected String doInBackground(String... url) {
            return getGPSAreaId(url[0]);
        }

        protected void onPostExecute(final String result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }
            } catch (Exception e) {

            }


            try{
                Gson gson = new Gson();
                // For "0" or "-1" this parse throws JSONException, caught below, so those codes
                // skip the tree update and reach the checks after the catch. Example: result "-1"
                // fails here, is logged, and then leads to the offline dialog or a retry.
                JSONObject js = new JSONObject(result);
                // getInt values widen to long; the three ids locate the area's place in the
                // country, city and area lists.
                long AreaID = js.getInt("area_id");
                long CityID = js.getInt("city_id");
                long CountryID = js.getInt("country_id");
                String StoresString=js.getString("stores");

                // Both downloads wait for their responses and retry through retryDownload; a null
                // means the retries ran out and its alert is already showing, so the lookup stops
                // here.
                ArrayList<City> cities = (ArrayList<City>) getCitiesID(CountryID);
                if (cities == null)
                    return;
                ArrayList<Area> areas = (ArrayList<Area>) getAreasByCityID(CityID);
                if (areas == null)
                    return;
                ArrayList<Store> storeslist=new ArrayList<>();

                // The stores field holds the text "[]" when the area has none; otherwise it is an
                // object whose stores member is the array, and Gson maps each entry to a Store.
                // Example: "[]" gives an empty list.
                if(!StoresString.equals("[]")) {
                    JSONObject json = new JSONObject(StoresString);
                    String storesArrayString = json.getString("stores");
                    JSONArray jsonArray = new JSONArray(storesArrayString);

                    for(int i =0 ; i<jsonArray.length();i++){
                        Store store = gson.fromJson(jsonArray.getJSONObject(i).toString(),Store.class);
                        storeslist.add(store);
                    }
                }
                else storeslist=new ArrayList<>();


               // Each Fill method writes one level into the shared tree and returns the index it
               // found, or -1 when the id is missing; each call takes the previous index, so the
               // order country, city, area is required.
               int countryposition  =   FillCityInCountry(CountryID,CityID,AreaID,cities,areas,storeslist);
               int cityposition =   FillAreainCity(countryposition,CityID,AreaID,areas,storeslist);
               int areapostion  =   FillStoresinArea(countryposition,cityposition,AreaID,storeslist);


                // Gives the city's position among enabled cities, or 0 if it is not among them;
                // initDroDownList then sets currentcity again, to cityposition from the full list.
                currentcity=getIndexOfEnableCity((int) CityID, getEnabledCities(New_Landing_Page.cityAreaStore.getCountries().get(countryposition).getCities()));
                initDroDownList(AreaID,CityID,CountryID,countryposition,cityposition,areapostion);


            }catch(JSONException e){
                Log.e("GPS AREA WITH ID " , e.toString());
                e.printStackTrace();
            }




            // These checks run after the try even when parsing succeeded; any other result is only
            // logged.
            if (result.equals("0") || result.equals("-1")) {
                if(result.equals("0")){
                    String ARE_NOT_DETECT = "Sorry no store serving this area, you can choose your nearest area manual";
                    if (New_Landing_Page.lang==LANGUAGE_AR)
                        ARE_NOT_DETECT = "لا يوجد  ماركت يخدم هذه المنطقة حاليا...يمكنك اختيار اقرب منطقة لك من قائمة المناطق";
                    Toast.makeText(activity, ARE_NOT_DETECT, Toast.LENGTH_LONG).show();
                }
                else{

                    // Offline: a dialog offers a retry with the stored location, or cancel.
                    if (!context.connectionDetector.isConnectingToInternet()) {

                        // Create custom dialog object
                        final Dialog dialog = new Dialog(activity);
                        dialog.setCancelable(false);
                        if (New_Landing_Page.lang == LANGUAGE_EN) {
                            dialog.setTitle("No Internet");
                            dialog.setContentView(R.layout.internet_connection_error);
                        } else {
                            dialog.setTitle("لا يوجد اتصال بالشبكة");
                            dialog.setContentView(R.layout.internet_connection_error_ar);
                        }
                        retry = (Button) dialog.findViewById(R.id.retry);
                        retry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                String url = "https://android.shop.example/area_of_location?lat=" + location.getLatitude()
                                        + "&long=" + location.getLongitude();
                                GetConnection(url);
                            }

                        });
                        cancel = (Button) dialog.findViewById(R.id.cancel);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }

                        });
                        dialog.show();


                    } else {
                        // Online: the lookup runs again while serverConnectionErrorCount is below
                        // three; retryDownload and the address lookup raise the same counter, so
                        // all their failures share one limit. After that, an alert offers a manual
                        // retry.
                        if (serverConnectionErrorCount < 3) {

                            String url = "https://android.shop.example/area_of_location?lat=" + location.getLatitude()
                                    + "&long=" + location.getLongitude();
                            GetConnection(url);
                            serverConnectionErrorCount++;
                        } else {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();

                                }
                            } catch (Exception e) {

                            }
                            String title = "Server Connection Error", message = "Try again"
                                    , postive = "OK", negative = "Cancel";

                            if (New_Landing_Page.lang != LANGUAGE_EN) {
                                message = "أعد المحاولة";
                                postive = "موافق";
                                negative = "الغاء";
                                title = "مشكلة فى السيرفر";
                            }
                            // The manual retry does not raise the counter, so each later failure
                            // shows this alert again.
                            new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(postive, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            String url = "https://android.shop.example/area_of_location?lat=" + location.getLatitude()
                                                    + "&long=" + location.getLongitude();
                                            GetConnection(url);
                                        }


                                    }
                            ).setNegativeButton(negative, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    }
                            ).setIcon(android.R.drawable.ic_dialog_alert).show();


                        }

                    }
                }

            } else {
                Log.e("GPS AREA With ID ", result);
            }

        }

    }

    /**
     * Starts a new GPSAreaIdConnection for the URL; an AsyncTask instance can run only once, so
     * each lookup needs a fresh one.
     */
    public void GetConnection(String url){


        new GPSAreaIdConnection().execute(url);

    }


    // Get cities by country id
    public List<City> getCitiesID(long ID){
        List<City> cityList = new ArrayList<>();

        Connection c = new Connection();

        String CitybyCountryidurl = "https://android.shop.example/city/" + ID;
        if(progressDialog!=null){
            try {
                progressDialog.show();
            }catch (Exception e){}
        }

        c.execute(CitybyCountryidurl);

        String Response = null;
        try {
            // get waits for the Connection task to finish; its String result is parsed as JSON
            // below.
            Response = c.get();

            JSONObject jsonObj;
            jsonObj = new JSONObject(new String(Response));
            boolean result =jsonObj.getBoolean("result");


            if (result){
                Gson gson = new Gson();
                CityAreaStore cityAreaStore = gson.fromJson(jsonObj.getString("city"), CityAreaStore.class);
                cityList = cityAreaStore.getCities();
                if(progressDialog!=null) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e){}
                }

                return cityList;
            }

            else{
                if(progressDialog!=null) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception ed){}
                }
                return retryDownload() ? getCitiesID(ID) : null;
            }



        } catch (Exception e) {
            return retryDownload() ? getCitiesID(ID) : null;
        }


    }

    /**
     * Same download and retry pattern as getCitiesID, for a city's areas read from the areas
     * field; here the progress dialog is hidden rather than dismissed.
     */
    public List<Area> getAreasByCityID(long ID){
        List<Area> areaList = new ArrayList<>();
        Connection connection= new Connection();

        String areasBuCityIDUrl = "https://android.shop.example/areas/" + ID;
        if(progressDialog!=null) {
            try {
                progressDialog.show();
            } catch (Exception e){}
        }
        connection.execute(areasBuCityIDUrl);
        String Response =null ;

        try {
            Response = connection.get();

            JSONObject jsonObject =new JSONObject(new String(Response));
            boolean result =jsonObject.getBoolean("result");
            if(result) {

                Gson gson=new Gson();

                CityAreaStore cityAreaStore=gson.fromJson(jsonObject.getString("areas"),CityAreaStore.class);
                areaList=cityAreaStore.getAreas();
                if(progressDialog!=null) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.hide();


                    } catch (Exception e){}
                }

                return areaList;
            }
            else{
                if(progressDialog!=null) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.hide();

                    } catch (Exception e){}
                }
                return retryDownload() ? getAreasByCityID(ID) : null;
            }


        } catch (Exception e) {
            return retryDownload() ? getAreasByCityID(ID) : null;
        }


    }

    // A city or area download that fails is tried again at most three times while online, as the area
    // lookups are; then the no-network or server error alert shows and the download gives null.
    boolean retryDownload() {
        // Each true answer raises the shared counter before the caller repeats its download; once
        // the counter reaches three, or when offline, the progress dialog is closed and a
        // one-button alert is shown whose button only closes it.
        boolean online = context.connectionDetector.isConnectingToInternet();
        if (online && serverConnectionErrorCount < 3) {
            serverConnectionErrorCount++;
            return true;
        }
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {}
        String title = online ? "Server Connection Error" : "No Internet"
                , message = online ? "Try again" : "Please check your internet connection", postive = "OK";
        if (New_Landing_Page.lang != LANGUAGE_EN) {
            title = online ? "مشكلة فى السيرفر" : "لا يوجد اتصال بالشبكة";
            message = online ? "أعد المحاولة" : "من فضلك تأكد من اتصالك بالإنترنت";
            postive = "موافق";
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(postive, null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
        return false;
    }

    /**
     * Downloads an area's stores from the stores field. Unlike the city and area helpers it does
     * not retry: a false flag or any failure gives an empty list, which the area spinner treats as
     * an area with no stores.
     */
    public List<Store> getStoresByAreaID(long ID){
        List<Store> StoresList = new ArrayList<>();
        Connection connection= new Connection();

        String areasBuCityIDUrl = "https://android.shop.example/getstores/" + ID;
        if(progressDialog!=null){
            try{
                progressDialog.show();

            }catch (Exception e){}
        }


        connection.execute(areasBuCityIDUrl);
        String Response =null ;
        try {
            Response = connection.get();
            JSONObject jsonObject =new JSONObject(new String(Response));
            boolean result =jsonObject.getBoolean("result");
            if(result) {
                Gson gson=new Gson();
                CityAreaStore cityAreaStore =gson.fromJson(jsonObject.getString("stores"),CityAreaStore.class);
                StoresList = cityAreaStore.getStores();
                if(progressDialog!=null) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.hide();

                    } catch (Exception e){}
                }


                return StoresList;
            }else{
                if(progressDialog!=null) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.hide();

                    } catch (Exception e){}
                }
                return new ArrayList<>();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();

        }

    }

    /**
     * Positions in the country, city and area spinners and also indexes into the shared tree at
     * the same levels; the listeners and init methods read them to restore selections, so they
     * must stay valid for the lists in the adapters.
     */
    int currentcountry = 0 , currentcity =0 , currentarea = 0 ;
    /**
     * Shared retry count for the location lookup, the address lookup and retryDownload; it is only
     * ever increased.
     */
    int serverConnectionErrorCount = 0;
    LinearLayout detectlocation;

    /**
     * Finds the country with countryId in the shared list, replaces its cities with the downloaded
     * list and returns its index, or -1 if no country has that id; only countryId and cities are
     * used.
     */
    public int FillCityInCountry(long countryId,long cityID,long AreaID,ArrayList<City> cities,ArrayList<Area> areas,ArrayList<Store> stores ){

        for(int i=0 ; i<New_Landing_Page.cityAreaStore.getCountries().size();i++){
            if(New_Landing_Page.cityAreaStore.getCountries().get(i).getCounrtyid()==countryId) {
                New_Landing_Page.cityAreaStore.getCountries().get(i).setCities(cities);
                return i;
            }
        }
        return -1;
    }


    /**
     * Inside the country at countrypos, which must be a valid index, finds the city with cityID,
     * sets its areas and returns its index, or -1 if none matches.
     */
    public int  FillAreainCity(int countrypos,long cityID,long AreaID,ArrayList<Area> areas,ArrayList<Store> stores ){

        for(int i=0 ; i<New_Landing_Page.cityAreaStore.getCountries().get(countrypos).getCities().size();i++){

                if (New_Landing_Page.cityAreaStore.getCountries().get(countrypos).getCities().get(i).getCityId() == cityID) {
                    New_Landing_Page.cityAreaStore.getCountries().get(countrypos).getCities().get(i).setAreas(areas);

                    return i;
                }



        }
        return -1;
    }
    /**
     * Inside the city at the given positions, finds the area with AreaID, sets its stores and
     * returns its index, or -1 if none matches.
     */
    public int FillStoresinArea(int countrypos,int cityrypos,long AreaID,ArrayList<Store> stores ){
        for(int i=0 ; i<New_Landing_Page.cityAreaStore.getCountries().get(countrypos).getCities().get(cityrypos).getAreas().size();i++){


            if (New_Landing_Page.cityAreaStore.getCountries().get(countrypos).getCities().get(cityrypos).getAreas().get(i).getAreaId() == AreaID) {
                New_Landing_Page.cityAreaStore.getCountries().get(countrypos).getCities().get(cityrypos).getAreas().get(i).setStores(stores);

                    return i;

                }


            }

        return -1;
    }

    /**
     * Wires the cascade: a country choice refills the city spinner, a city choice refills the area
     * spinner, and an area choice rebuilds the store pager. Each level is downloaded into the
     * shared tree only when its list there is null, so cached lists are reused.
     */
    public void setListnerOfSpinner() {
        if (New_Landing_Page.lang == LANGUAGE_EN)
            cityresource = R.layout.landing_city_row;
        else cityresource = R.layout.landing_city_row_ar;


            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    ArrayList<City> cities;
                    int lastcountry = currentcountry;

                    currentcountry=i;
                    // Cast to ArrayList, so each country's city list must be an ArrayList or null.
                    cities = (ArrayList<City>) New_Landing_Page.cityAreaStore.getCountries().get(i).getCities();


                    // initCityAreaStore downloads the cities and resets the city and area
                    // positions to 0 before the adapter below is built.
                    if (cities == null) {
                        initCityAreaStore(i);
                    }
                    // A failed download leaves the cities null, so the spinner goes back to the
                    // previous country and nothing else changes.
                    if (New_Landing_Page.cityAreaStore.getCountries().get(i).getCities() == null) {
                        countrySpinner.setSelection(lastcountry);
                        return;
                    }
                    cityAdapter = new LandingCityAdapter(context, cityresource, New_Landing_Page.cityAreaStore.getCountries().get(i).getCities());
                    citySpinner.setAdapter(cityAdapter);
                    // Restores the earlier city position only when it fits the new list; with
                    // currentcity 3 and a two-city list no selection is made here.
                    if (New_Landing_Page.cityAreaStore.getCountries().get(i).getCities().size()-1 >= currentcity)
                        citySpinner.setSelection(currentcity);


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, final View view, int i, long l) {

                    // Reads currentcountry, set by the country listener, so a country must be
                    // chosen before a city.
                    currentCity = New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().get(i);

                    currentAreas = currentCity.getAreas();

                    currentcity=i;


                    // Areas not yet cached are downloaded and stored; after a failed download an
                    // empty list is used so the adapter still gets a list.
                    if(currentAreas==null) {
                        ArrayList<Area>Arealist = (ArrayList<Area>) getAreasByCityID(New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().get(i).getCityId());
                        New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().get(i).setAreas(Arealist);
                        currentAreas = New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().get(i).getAreas();
                        if (currentAreas == null)
                            currentAreas = new ArrayList<>();
                    }
                    areaAdapter = new LandingAreaAdapter(context, cityresource, currentAreas);
                    areaSpinner.setAdapter(areaAdapter);


                    // Restores the earlier area position only when it fits the new list.
                    if (currentAreas.size()-1 >= currentarea)
                        areaSpinner.setSelection(currentarea);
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
                public void onItemSelected(AdapterView<?> adapterView, final View view, int i, long l) {
                    // currentAreas must be the list behind the area adapter, so i indexes it
                    // directly.
                    currentStores = currentAreas.get(i).getStores();

                    // Stores not yet cached are downloaded. A non-empty result is stored and its
                    // position remembered; an empty one is not stored, the spinner goes back to
                    // the last remembered area and a no-store toast shows.
                    if (currentStores == null){
                        ArrayList<Store> StoresList = (ArrayList<Store>) getStoresByAreaID(New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().get(currentcity).getAreas().get(i).getAreaId());

                        if (StoresList != null && StoresList.size() != 0) {
                            New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().get(currentcity).getAreas().get(i).setStores(StoresList);
                            currentStores = New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().get(currentcity).getAreas().get(i).getStores();

                        currentarea = i;
                        } else {
                            if (currentAreas.size()-1 >= currentarea)
                                areaSpinner.setSelection(currentarea);
                            if (New_Landing_Page.lang == LANGUAGE_AR)
                                Toast.makeText(activity, "لا يوجد سوبرماركت يخدم هذه المنطقة", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(activity, "No store services this area", Toast.LENGTH_LONG).show();

                        }
                    }
                    New_Landing_Page.currentStores = currentStores;

                    // Rebuilds the pager from the area now selected in the spinner, which after a
                    // failed load may be the previous area.
                    updateStoreListView();



                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });



    }

    boolean isInitCitySpinner;

    /**
     * Starts from the first city and first area of the country at countrypostion, downloading each
     * level not yet cached into the shared tree, then fills the pager and the city and area
     * spinners. A failed city or area download returns before any adapter is set. The country
     * needs at least one city and that city at least one area, since index 0 is read directly.
     */
    public void initCityAreaStore(int countrypostion) {
        int cityPosition = 0, areaPosition = 0;

        isInitCitySpinner = true;
        currentcountry=countrypostion;
        currentcity =cityPosition;
        currentarea = areaPosition;
        currentCountry = New_Landing_Page.cityAreaStore.getCountries().get(countrypostion);



        ArrayList<City> cities = (ArrayList<City>) New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities();

        if (cities == null) {
            ArrayList<City> Citylist = (ArrayList<City>) getCitiesID(currentCountry.getCounrtyid());
            New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).setCities(Citylist);
            if (Citylist == null)
                return;
        }
        currentCity = New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityPosition);
        ArrayList<Area> Areaslist = (ArrayList<Area>) New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityPosition).getAreas();

        if (Areaslist == null) {
            ArrayList<Area> downloadedAreas = (ArrayList<Area>) getAreasByCityID(New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityPosition).getCityId());
            New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityPosition).setAreas(downloadedAreas);
            if (downloadedAreas == null)
                return;
        }

        currentAreas = New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityPosition).getAreas();

        ArrayList<Store> storeslist=(ArrayList<Store>) New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityPosition).getAreas().get(areaPosition).getStores();


        if(storeslist==null) {
            // The downloaded stores are kept even when empty, so a later selection of this area
            // does not download again.
            ArrayList<Store> downloadedStores = (ArrayList<Store>) getStoresByAreaID(New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityPosition).getAreas().get(areaPosition).getAreaId());

            New_Landing_Page.cityAreaStore.getCountries().get(countrypostion).getCities().get(cityPosition).getAreas().get(areaPosition).setStores(downloadedStores);

        }
        // A failed store download left an empty list here, so the pager then shows no pages.
        currentStores = currentAreas.get(areaPosition).getStores();
        New_Landing_Page.currentStores=currentStores;

        // The copy goes to storesWithStoreType, while the pager below is built from
        // New_Landing_Page.currentStores, the same list as currentStores.
        storesWithStoreType = getStoresWithStoreType(currentStores,selectedStoreType);

        if(currentStores!=null) {
            CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(context, (ArrayList<Store>) New_Landing_Page.currentStores);
            viewPager.setAdapter(customPagerAdapter);
        }

        int resource;
        if (New_Landing_Page.lang == LANGUAGE_EN)
            resource = R.layout.landing_city_row;
        else resource = R.layout.landing_city_row_ar;



            areaAdapter = new LandingAreaAdapter(context, resource, currentAreas);
            cityAdapter = new LandingCityAdapter(context, resource, New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities());
            citySpinner.setAdapter(cityAdapter);
            areaSpinner.setAdapter(areaAdapter);
            // Selections follow the adapters so each index refers to the new lists; the city and
            // area selections are guarded against empty lists.
            countrySpinner.setSelection(currentcountry);

            if (New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities() != null && New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().size() > 0)
                citySpinner.setSelection(currentcity);

            if (currentAreas != null && currentAreas.size() > 0)
                areaSpinner.setSelection(currentarea);




    }

    /**
     * Points the spinners and pager at a known country, city and area position, such as one found
     * by an area lookup. Negative positions, the -1 a Fill method returns for a missing id, become
     * 0; the id arguments are not read. Example: positions 2, -1 and 4 become country 2, city 0
     * and area 4. The country must already have cities and the city areas, since both are read
     * without null checks.
     */
    public void initDroDownList(long areaId, long cityid, long country, int countrypostion, int citypostion, int areapostion) {
        int countryPosition = 0, cityPosition = 0, areaPosition = 0;


        if(countrypostion>=0)
            countryPosition=countrypostion;
        if(citypostion>=0)
            cityPosition=citypostion;
        if(areapostion>=0)
            areaPosition=areapostion;


        currentcity=cityPosition;
        currentcountry=countryPosition;
        currentarea=areaPosition;

        isInitCitySpinner = true;
        currentCountry = New_Landing_Page.cityAreaStore.getCountries().get(countryPosition);

        currentCity = New_Landing_Page.cityAreaStore.getCountries().get(countryPosition).getCities().get(cityPosition);

        currentAreas = New_Landing_Page.cityAreaStore.getCountries().get(countryPosition).getCities().get(cityPosition).getAreas();

        currentStores = New_Landing_Page.cityAreaStore.getCountries().get(countryPosition).getCities().get(cityPosition).getAreas().get(areaPosition).getStores();
        New_Landing_Page.currentStores = currentStores;


        storesWithStoreType = getStoresWithStoreType(currentStores, selectedStoreType);


        // Built from the copy, so the pager does not hold the list stored in the tree.
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(context, (ArrayList<Store>) storesWithStoreType);
        viewPager.setAdapter(customPagerAdapter);

        int resource;
        if (New_Landing_Page.lang == LANGUAGE_EN)
            resource = R.layout.landing_city_row;
        else resource = R.layout.landing_city_row_ar;
        areaAdapter = new LandingAreaAdapter(context, resource, currentAreas);
        cityAdapter = new LandingCityAdapter(context, resource, New_Landing_Page.cityAreaStore.getCountries().get(countryPosition).getCities());
        citySpinner.setAdapter(cityAdapter);
        areaSpinner.setAdapter(areaAdapter);
        // Selections are set after the adapters so the indexes apply to the new lists; the
        // listeners they trigger find these levels cached and do not download them again.
        countrySpinner.setSelection(countryPosition);
        citySpinner.setSelection(cityPosition);
        areaSpinner.setSelection(areaPosition);

    }


    /**
     * Same request and parsing as getGPSAreaId, used for the saved-address lookup by area id; the
     * area_id value, or "-1" on any failure, is returned as a string.
     */
    public static String getCountryCityStoresWithAreaID(String url) {
        HttpGet request = new HttpGet(url);
        BufferedReader reader = null;
        StringBuffer buffer = null;
        JSONObject jsonObjResult;
        String areaID = "-1";
        try {
            HttpResponse postResponse = AwfarApp.client.execute(request);
            reader = new BufferedReader(new InputStreamReader(postResponse.getEntity().getContent()));

            buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }


            try {

                jsonObjResult = new JSONObject(buffer.toString());
                areaID = jsonObjResult.getString("area_id");


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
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
 * Resolves the default saved address's area id to its country, city and stores, then fills the
 * tree and spinners as the location lookup does. Unlike that task it parses only when the result
 * is neither "0" nor "-1", and its retries rebuild the URL from currentaddress.
 */
private class CountryCiryStoreWithAreaID extends AsyncTask<String, String, String> {
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progressDialog.show();
        } catch (Exception e) {

        }
    }


    @Override
    protected String doInBackground(String... url) {
        Log.e("AAAAAA", url[0]);
        return getCountryCityStoresWithAreaID(url[0]);
    }


    protected void onPostExecute(final String result) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
        } catch (Exception e) {

        }


        if (!result.equals("0")&&!result.equals("-1")) {

            try{
                Gson gson = new Gson();
                // The returned text is parsed as an object with area, city and country ids and a
                // stores field, as in GPSAreaIdConnection.
                JSONObject js = new JSONObject(result);
                long AreaID = js.getInt("area_id");
                long CityID = js.getInt("city_id");
                long CountryID = js.getInt("country_id");
                String StoresString=js.getString("stores");

                // Downloads wait for their responses; a null means retryDownload ran out and
                // showed its alert, so the task stops.
                ArrayList<City> cities = (ArrayList<City>) getCitiesID(CountryID);
                if (cities == null)
                    return;
                ArrayList<Area> areas = (ArrayList<Area>) getAreasByCityID(CityID);
                if (areas == null)
                    return;
                ArrayList<Store> storeslist=new ArrayList<>();

                if(!StoresString.equals("[]")) {
                    JSONObject json = new JSONObject(StoresString);
                    String storesArrayString = json.getString("stores");
                    JSONArray jsonArray = new JSONArray(storesArrayString);

                    for(int i =0 ; i<jsonArray.length();i++){
                        Store store = gson.fromJson(jsonArray.getJSONObject(i).toString(),Store.class);
                        storeslist.add(store);
                    }
                }
                else storeslist=new ArrayList<>();


                int countryposition  =   FillCityInCountry(CountryID,CityID,AreaID,cities,areas,storeslist);
                int cityposition =   FillAreainCity(countryposition,CityID,AreaID,areas,storeslist);
                int areapostion  =   FillStoresinArea(countryposition,cityposition,AreaID,storeslist);




                // initDroDownList sets these three fields again and turns any -1 into 0.
                currentarea = areapostion;
                currentcity = cityposition;
                currentcountry = countryposition;


                currentcity=getIndexOfEnableCity((int) CityID, getEnabledCities(New_Landing_Page.cityAreaStore.getCountries().get(countryposition).getCities()));
                    initDroDownList(AreaID, CityID, CountryID, countryposition, cityposition, areapostion);





            }catch(JSONException e){
                Log.e("AAAAAAAAa" , e.toString());
                e.printStackTrace();


            }


        }
        else{
            if(result.equals("0")){
                String ARE_NOT_DETECT = "Sorry no store serving this area, you can choose your nearest area manual";
                if (New_Landing_Page.lang==LANGUAGE_AR)
                    ARE_NOT_DETECT = "لا يوجد هايبر ماركت يخدم هذه المنطقة حاليا...يمكنك اختيار اقرب منطقة لك من قائمة المناطق";
                Toast.makeText(activity, ARE_NOT_DETECT, Toast.LENGTH_LONG).show();

            }
            else {

                // Offline: a dialog offers a retry for the same address, or cancel.
                if (!context.connectionDetector.isConnectingToInternet()) {

                    // Create custom dialog object
                    final Dialog dialog = new Dialog(activity);
                    dialog.setCancelable(false);
                    if (New_Landing_Page.lang == LANGUAGE_EN) {
                        dialog.setTitle("No Internet");
                        dialog.setContentView(R.layout.internet_connection_error);
                    } else {
                        dialog.setTitle("لا يوجد اتصال بالشبكة");
                        dialog.setContentView(R.layout.internet_connection_error_ar);
                    }
                    // Retry builds the lookup from currentaddress's area id and runs it in a new
                    // task, since a finished AsyncTask cannot run again.
                    retry = (Button) dialog.findViewById(R.id.retry);
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            String url = "https://android.shop.example/area_of_id/" + currentaddress.getAreaID();
                            new CountryCiryStoreWithAreaID().execute(url);


                        }

                    });
                    cancel = (Button) dialog.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }

                    });
                    dialog.show();


                } else {
                    // Online retries share serverConnectionErrorCount with the other lookups;
                    // after three in all, an alert offers a manual retry that does not raise the
                    // counter.
                    if (serverConnectionErrorCount < 3) {

                        String url = "https://android.shop.example/area_of_id/" + currentaddress.getAreaID();
                        new CountryCiryStoreWithAreaID().execute(url);
                        serverConnectionErrorCount++;
                    } else {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();

                            }
                        } catch (Exception e) {

                        }
                        String title = "Server Connection Error", message = "Try again"
                                , postive = "OK", negative = "Cancel";

                        if (New_Landing_Page.lang != LANGUAGE_EN) {
                            message = "أعد المحاولة";
                            postive = "موافق";
                            negative = "الغاء";
                            title = "مشكلة فى السيرفر";
                        }
                        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(postive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        String url = "https://android.shop.example/area_of_id/" + currentaddress.getAreaID();
                                        new CountryCiryStoreWithAreaID().execute(url);
                                    }


                                }
                        ).setNegativeButton(negative, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }
                        ).setIcon(android.R.drawable.ic_dialog_alert).show();


                    }

                }
            }

        }

    }

}

    /**
     * The shared progress dialog is closed here, in onPause and in onDestroy, so a task that left
     * it open does not keep it on screen.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Stops the updates registered in getLocation, where this fragment is the listener.
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onPause(){
        super.onPause();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Keeps the cities whose enabled flag is 1, in their original order; the list passed in must
     * not be null.
     */
    private ArrayList<City> getEnabledCities(List<City> cities){

        ArrayList<City> enableCityList = new ArrayList<>();
        for(int i=0,len= cities.size();i<len;i++){
            if(cities.get(i).getCity_enabled()==1){
                enableCityList.add(cities.get(i));
            }
        }
        return enableCityList;
    }

    /**
     * Returns the position of city_id in the list, or 0 when it is absent, so a missing city is
     * reported as the first one. Example: ids 4, 7, 9 and city_id 7 give 1; city_id 5 gives 0.
     */
    public int getIndexOfEnableCity(int city_id, ArrayList<City> enabledCities) {
        for (int i = 0; i < enabledCities.size(); i++) {
            if (city_id == enabledCities.get(i).getCityId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Default saved address chosen by AddressesAsyncTask; the retry paths of
     * CountryCiryStoreWithAreaID read its area id.
     */
    Address currentaddress;
    List<Address> addresses;

    /**
     * Shows stores two to a page: page p holds stores 2p and 2p+1, and an odd count leaves one
     * logo on the last page. The store list must not be null.
     */
    private class CustomPagerAdapter extends PagerAdapter {

        int count = 0;
        Context mContext;
        LayoutInflater mLayoutInflater;
        ArrayList<Store> stores;

        public CustomPagerAdapter(Context context, ArrayList<Store> stores) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.stores = stores;

        }

        @Override
        public int getCount() {

            // Pages are the store count halved and rounded up: 4 stores give 2 pages, 5 give 3, 0
            // give 0. The result is also kept in count for instantiateItem.
            if(stores.size()%2==0){
                count=stores.size()/2;
                return stores.size()/2;
            }


            count = (stores.size()/2)+1;
            return (stores.size()/2)+1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated slide roots, so the slide layout's root must be a
            // RelativeLayout for this cast and the one in destroyItem.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View itemView = mLayoutInflater.inflate(R.layout.landing_page_2_slide, container, false);



            final ImageView  imageView2 = (ImageView) itemView.findViewById(R.id.storeImage2);
            final ImageView  imageView = (ImageView) itemView.findViewById(R.id.storeImage);
            // The second logo starts hidden and is shown only when the page has a second store.
            imageView.setVisibility(View.GONE);
            // each page shows two stores side by side
            final int first_store=position+position;
            // Example: page 2 uses stores 4 and 5.
            final int second_store=position+position+1;

            AwfarApp app=((AwfarApp) context.getApplicationContext());

            app.imageLoader.displayImage(stores.get(first_store).getLanding_logo_mobile(), imageView2, app.displayImageOptions, app.animateFirstDisplayListener);

            // With an even count every page is full. With an odd count the last page, position
            // count - 1, has only its first store; this relies on getCount having set count first.
            // Example: with 5 stores, page 2 shows store 4 and leaves the second logo hidden.
            if(stores.size()%2==0){
                imageView.setVisibility(View.VISIBLE);
                app.imageLoader.displayImage(stores.get(second_store).getLanding_logo_mobile(), imageView, app.displayImageOptions, app.animateFirstDisplayListener);
            }else{
                if(stores.size()%2==1){
                    if(position!=count-1){
                        imageView.setVisibility(View.VISIBLE);
                        app.imageLoader.displayImage(stores.get(second_store).getLanding_logo_mobile(), imageView, app.displayImageOptions, app.animateFirstDisplayListener);

                    }
                }
            }
            container.addView(itemView);
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped store becomes the shared current store and the cart is reloaded
                    // before the category download activity starts.
                    New_Landing_Page.currentStore=stores.get(first_store);
                    context.getCartFromSharedPrefrences();
                    Intent intent=new Intent(context , DownlaodCategoryActivity.class);
                    startActivity(intent);                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    New_Landing_Page.currentStore=stores.get(second_store);
                    context.getCartFromSharedPrefrences();
                    Intent intent=new Intent(context , DownlaodCategoryActivity.class);
                    startActivity(intent);
                }
            });

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }
    }


    /**
     * Downloads the customer's saved addresses in the background; on the main thread it finds the
     * default one and starts CountryCiryStoreWithAreaID with its area id. A null result falls back
     * to the first country.
     */
    public class AddressesAsyncTask extends AsyncTask<String, String, CustomerAddressResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.show();
            }catch (Exception e){

            }
        }

        @Override
        protected CustomerAddressResult doInBackground(String... strings) {
            return CustomerFetch.getCustomerAddresses(strings[0]);
        }

        @Override
        protected void onPostExecute(CustomerAddressResult customerAddressResult) {

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }
            } catch (Exception e) {

            }
            if (customerAddressResult != null) {

              addresses = customerAddressResult.getAddresses();


                // Only the first address whose id equals the default id starts a lookup; if none
                // matches, neither a lookup nor the first-country fallback runs from here.
                for (Address address : addresses) {

                    if (address.getAddressID() == customerAddressResult.getDefaultAddressId()) {
                           currentaddress =  address;

                        String url = "https://android.shop.example/area_of_id/" + currentaddress.getAreaID();
                        new CountryCiryStoreWithAreaID().execute(url);
                        break;
                    }
                }



            }
            else{
                initCityAreaStore(0);
            }
        }
    }
}

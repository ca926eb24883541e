/*
 * Shows one product offer, taken from New_Landing_Page.product_offer, in English or Arabic with a
 * live countdown to its end date, and lets the user add it to the cart only after their location
 * falls inside one of the offer's areas. Tapping the main button calls getLocation, which
 * registers this fragment for network or GPS updates. The first fix goes to GPSAreaIdConnection,
 * whose background step calls getGPSAreaId and whose onPostExecute sets isdetected and the button
 * label, or starts retries and error dialogs. The click handlers, the location callback and the
 * task all share the location field, isdetected, progressDialog and serverConnectionErrorCount.
 */
package com.velterel.awfar.Landing_pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.DownlaodCategoryActivity;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.R;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so that getLocation can register this fragment with the
 * LocationManager. Only onLocationChanged acts on the updates; the status and provider callbacks
 * are empty.
 */
public class Offers_Page extends Fragment implements LocationListener {
    /**
     * Languages
     */
    public static final int LANGUAGE_EN = 1;
    /**
     * New_Landing_Page.lang is compared against these values. In onCreateView any value other than
     * LANGUAGE_EN gets the Arabic layout and text, while the toast messages test LANGUAGE_AR
     * directly and fall back to English.
     */
    public static final int LANGUAGE_AR = 2;
    /**
     * Counts automatic retries after a failed lookup in onPostExecute. Nothing here sets it back
     * to zero, so once three retries are used, every later failure goes straight to the error
     * dialog for the rest of this fragment's life.
     */
    int serverConnectionErrorCount = 0;
    View view;
    /**
     * The application object, cast in onCreateView. It supplies the image loader, the connection
     * detector and the cart loading used below.
     */
    public AwfarApp context;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled;
    /**
     * Lets only the first update in onLocationChanged start a lookup, so the repeating updates
     * from requestLocationUpdates do not send one request per fix.
     */
    private boolean isFirstLocationChange = true;
    private double latitude;
    private double longitude;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
    private LocationManager locationManager;
    /**
     * The last fix, from either getLastKnownLocation or the first update. The click handlers and
     * the retry paths all build their request from it.
     */
    private Location location;
    String Save_Money, Productname, Store_name;
    ImageView product_img;
    ProgressDialog progressDialog;
    Activity activity;
    TextView store_title, product_name, old_price, new_price, days, hours, minuts, save_money;
    /**
     * Becomes true only when a lookup finds the user's area in the offer's areas. It switches the
     * main button from running a lookup to opening the cart flow.
     */
    boolean isdetected = false;
    LinearLayout detectLocation;
    Button gain_offer, retry, cancel;
    AppEventsLogger logger;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreateView uses this activity for the logger, the dialogs and the application context.
        // The fragment lifecycle calls onAttach first, so the field is set by the time
        // onCreateView reads it.
        this.activity = activity;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logger = AppEventsLogger.newLogger(activity);
        // The language picks the layout, the product name field, the save label and the analytics
        // event name.
        if (New_Landing_Page.lang == LANGUAGE_EN) {
            view = inflater.inflate(R.layout.landing_page_3_layout, null);
            Productname = New_Landing_Page.product_offer.getProduct_name_en();
            Save_Money = "Save";
            logger.logEvent("Offers Page");
        } else {
            view = inflater.inflate(R.layout.landing_page_3_layout_ar, null);
            Productname = New_Landing_Page.product_offer.getProduct_name_ar();
            Save_Money = "وفرت";
            logger.logEvent("صفحه العروض");

        }
        context = (AwfarApp) activity.getApplicationContext();
        store_title = (TextView) view.findViewById(R.id.store_title);
        product_name = (TextView) view.findViewById(R.id.product_name);
        old_price = (TextView) view.findViewById(R.id.old_price);
        new_price = (TextView) view.findViewById(R.id.new_price);
        days = (TextView) view.findViewById(R.id.days);
        hours = (TextView) view.findViewById(R.id.hours);
        minuts = (TextView) view.findViewById(R.id.minuts);
        save_money = (TextView) view.findViewById(R.id.save_money);
        gain_offer = (Button) view.findViewById(R.id.gain_offer);
        product_img = (ImageView) view.findViewById(R.id.product_img);
        // The button starts disabled with the Arabic prompt; the English branch below replaces the
        // text, and the button is enabled again once its listener is set.
        gain_offer.setEnabled(false);
        gain_offer.setText("من فضلك حدد موقعك اولا");
        progressDialog = new ProgressDialog(activity);
        if (New_Landing_Page.lang == LANGUAGE_EN) {
            progressDialog.setMessage("Loading");
            gain_offer.setText("Please Detect your location first");

        } else
            progressDialog.setMessage("جارى التحميل");

        // Not cancelable, so the spinner stays up until onPostExecute, onDestroy or onDetach
        // dismisses it.
        progressDialog.setCancelable(false);

        String Image_Url = New_Landing_Page.product_offer.getImage();
        ((AwfarApp) context.getApplicationContext()).imageLoader.displayImage(Image_Url, product_img, ((AwfarApp) context.getApplicationContext()).displayImageOptions, ((AwfarApp) context.getApplicationContext()).animateFirstDisplayListener);
        detectLocation = (LinearLayout) view.findViewById(R.id.detectlocation);
        // The detect area is hidden but still gets a click listener below, so it only responds if
        // it is made visible somewhere else.
        detectLocation.setVisibility(View.INVISIBLE);
        store_title.setText(New_Landing_Page.product_offer.getStore().getLocaleName());
        product_name.setText(Productname);
        old_price.setText(New_Landing_Page.product_offer.getOld_price() + "");
        new_price.setText(New_Landing_Page.product_offer.getNew_price() + " " + New_Landing_Page.product_offer.getCurrency());
        // At most two decimals, with trailing zeros dropped. For example, an old price of 120.5
        // and a new price of 99.999 give 20.501, which is shown as "20.5"; 150 minus 120 is shown
        // as "30".
        DecimalFormat df = new DecimalFormat("#.##");
        String savemoney = df.format(New_Landing_Page.product_offer.getOld_price() - New_Landing_Page.product_offer.getNew_price());
        // The currency and the amount are joined with no space between them, for example "Save" +
        // " " + currency + "30".
        save_money.setText(Save_Money + " " + New_Landing_Page.product_offer.getCurrency() + savemoney);
        // The offer's start is parsed with a time of day, but its end uses the date-only pattern,
        // so the countdown runs to midnight at the start of the end day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat endDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        old_price.setPaintFlags(old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        try {
            Date Current = simpleDateFormat.parse(New_Landing_Page.product_offer.getDate());
            Date EndDate = endDateFormat.parse(New_Landing_Page.product_offer.getDate_end());
            Log.e("AAAAAAAAAAAAAAAaaaa", "AAAAAAA");
            // Runs only when both dates parse; a ParseException is logged and the day, hour and
            // minute labels keep their layout text.
            CounterDown(Current, EndDate);

        } catch (ParseException e) {
            Log.e("Date Exception", e.toString());
        }
        detectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field holds the last known fix from getLocation or the first update. If it is
                // null, a lookup is requested and the user must tap again.
                if (location != null) {
                    String url = "https://android.offers.example/area_of_location?lat=" + location.getLatitude() + "&long=" + location.getLongitude();
                    new GPSAreaIdConnection().execute(url);
                } else {
                    String cannotGetUserLocationMessage = "Obtaining your location";
                    if (New_Landing_Page.lang == LANGUAGE_AR) {
                        cannotGetUserLocationMessage = "جارى تحديد موقعك";
                    }
                    Toast.makeText(activity, cannotGetUserLocationMessage,
                            Toast.LENGTH_SHORT).show();
                    getLocation(true);
                }
            }
        });
        gain_offer.setEnabled(true);
        gain_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until an area check succeeds, each tap repeats the detect-area behaviour: it
                // sends a lookup if a fix exists, or asks for one, which means the user must tap
                // again.
                if (!isdetected) {
                    if (location != null) {
                        String url = "https://android.offers.example/area_of_location?lat=" + location.getLatitude() + "&long=" + location.getLongitude();
                        new GPSAreaIdConnection().execute(url);
                    } else {
                        String cannotGetUserLocationMessage = "Obtaining your location";
                        if (New_Landing_Page.lang == LANGUAGE_AR) {
                            cannotGetUserLocationMessage = "جارى تحديد موقعك";
                        }
                        Toast.makeText(activity, cannotGetUserLocationMessage,
                                Toast.LENGTH_SHORT).show();
                        getLocation(true);
                    }
                } else {
                    // Stores the offer's store as the current store and reloads the cart from
                    // shared preferences before DownlaodCategoryActivity starts with type "offer".
                    New_Landing_Page.currentStore = New_Landing_Page.product_offer.getStore();
                    context.getCartFromSharedPrefrences();
                    Intent intent = new Intent(context, DownlaodCategoryActivity.class);
                    intent.putExtra("type", "offer");
                    startActivity(intent);
                }
            }
        });


        return view;
    }


    /**
     * Starts a CountDownTimer for the gap between the two dates and updates the day, hour and
     * minute labels on each one-second tick. The timer is not kept in a field, so nothing here
     * cancels it.
     */
    public void CounterDown(Date CurrentDate, Date EndDate) {
        long remainTime = EndDate.getTime() - CurrentDate.getTime();
        // If the end is not after the start, the duration is zero or negative, so the timer
        // finishes at once without a tick.
        new CountDownTimer(remainTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds by successive division. For example,
                // 90,061,000 ms gives 1 day, which leaves 3,661,000; then 1 hour, which leaves
                // 61,000; then 1 minute, which leaves 1,000, or 1 second.
                long time = millisUntilFinished;
                long Day = time / (1000 * 60 * 60 * 24);
                time = time - (Day * (1000 * 60 * 60 * 24));
                long Hours = time / (1000 * 60 * 60);
                time = time - (Hours * (1000 * 60 * 60));
                long Minutes = time / (1000 * 60);
                time = time - (Minutes * (1000 * 60));
                long Second = time / 1000;
                days.setText(Day + "");
                hours.setText(Hours + "");
                minuts.setText(Minutes + "");

            }

            @Override
            public void onFinish() {


            }
        }.start();
    }


    /**
     * Offers to open the system location settings. getLocation calls it only when no fix exists,
     * GPS is off and the caller asked for a dialog.
     */
    public void showSettingsAlert() {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity);
        String settings = "Settings";
        String cancel = "Cancel";
        // Setting Dialog Title
        if (New_Landing_Page.lang == LANGUAGE_EN) {
            //1- Setting Dialog Title
            alertDialog.setTitle("GPS settings");
            //2- Setting Dialog Message
            alertDialog
                    .setMessage("GPS is not enabled. Do you want to go to settings menu ?");
        } else {
            alertDialog.setTitle("إعدادات نظام تحديد الموقع GPS");
            alertDialog
                    .setMessage(Offers_Page.this.getResources().getString(R.string.gps_dialog_message_ar));
            settings = Offers_Page.this.getResources().getString(R.string.gps_dialog_settings_ar);
            cancel = Offers_Page.this.getResources().getString(R.string.dialog_cancel_ar);
        }
        //on pressing Settings button
        alertDialog.setPositiveButton(settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Leaves the app for the system settings screen. On return, the user has to tap
                // again to trigger a new getLocation.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Looks up a fix only while the location field is null, trying the network provider first and
     * then GPS. Each provider that is tried is also registered for updates at most once a minute
     * or every 10 meters, and those updates feed onLocationChanged. It returns the field, which
     * may still be null.
     */
    public Location getLocation(boolean showDialog) {
        try {
            locationManager = (LocationManager) activity
                    .getSystemService(Context.LOCATION_SERVICE);


            // Getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // A cached network fix is usually available sooner than GPS; if none is cached,
            // control falls through to the GPS block.
            if (location == null && isNetworkEnabled) {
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
                }

            }

            // Reached when the network provider is off or had no cached fix.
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
                    }
                } else if (showDialog) {

                        // Shown even when the network provider is on, as long as no fix was found
                        // and GPS is disabled.
                        showSettingsAlert();

                }
            }

        } catch (Exception e) {
            // Any exception is printed and the method returns the current field. This includes the
            // SecurityException that requestLocationUpdates throws without location permission.
            e.printStackTrace();
        }

        return location;
    }

    @Override
    public void onLocationChanged(Location location) {

        // The fix is kept in the location field, which the retries of the lookup read.
        if (location != null && isFirstLocationChange) {
            // Cleared here and never set back, so later updates neither start lookups nor replace
            // the stored fix.
            isFirstLocationChange = false;
            String url = "https://android.offers.example/area_of_location?lat=" + location.getLatitude() + "&long=" + location.getLongitude();
            new GPSAreaIdConnection().execute(url);
            // Storing the fix after execute is enough, because onPostExecute runs on the main
            // thread after this handler has returned, and the retry paths read the field from
            // there.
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
     * One area lookup per instance. The progress dialog is shown before the request, getGPSAreaId
     * runs off the main thread, and the reply is handled on the main thread, where retries start
     * new instances.
     */
    private class GPSAreaIdConnection extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first URL is used. The result is the area id as text, or "-1" when the
            // request or parsing failed.
            return getGPSAreaId(params[0]);
        }

        @Override
        protected void onPostExecute(String gpsAreaId) {
            try {

                // Guarded and wrapped because the dialog may already be gone, for example after
                // onDetach dismissed it. Any failure here is ignored.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

            } catch (Exception e) {
            }
            try {
                Gson gson = new Gson();
                // Reads the area, city and country ids from the reply. The offer counts as
                // available when the offer's area list contains the area id. A JSONException is
                // logged, and the failure codes are still checked below.
                JSONObject js = new JSONObject(gpsAreaId);
                long AreaID = js.getInt("area_id");
                long cityId = js.getInt("city_id");
                long countryId = js.getInt("country_id");
                String areatext = "Add to Cart Now";
                String areaNotDetectedMessage;
                if (New_Landing_Page.product_offer.getAreas().contains(AreaID)) {
                    areaNotDetectedMessage = "The offer is  available in this Area";
                    if (New_Landing_Page.lang == LANGUAGE_AR) {
                        areatext = "ضيف العرض للسله بتاعتى !";
                        areaNotDetectedMessage = "العرض  متاح فى المنطقه الحاليه";
                    }
                    Toast.makeText(activity, areaNotDetectedMessage, Toast.LENGTH_LONG).show();
                    gain_offer.setText(areatext);
                    gain_offer.setEnabled(true);
                    isdetected = true;

                } else {

                    areaNotDetectedMessage = "Sorry the offer is not available in this Area";
                    if (New_Landing_Page.lang == LANGUAGE_AR) {
                        areaNotDetectedMessage = "العرض غير متاح فى المنطقه الحاليه";
                    }
                    Toast.makeText(activity, areaNotDetectedMessage, Toast.LENGTH_LONG).show();
                    // The button stays enabled and shows the message. isdetected is false, so the
                    // next tap runs the lookup again.
                    gain_offer.setText(areaNotDetectedMessage);
                    gain_offer.setEnabled(true);
                    isdetected = false;
                }

            } catch (JSONException e) {
                Log.e("GPS AREA WITH ID ", e.toString());
                e.printStackTrace();
            }
            // getGPSAreaId reports "0" as an area with no offer and "-1" as a failed request. Any
            // other value is only logged below.
            if (gpsAreaId.equals("0") || gpsAreaId.equals("-1")) {
                //Located area is not available, or the request failed

                if (gpsAreaId.equals("0")) {
                    String areaNotDetectedMessage = "Sorry the offer does not available in this Area";
                    if (New_Landing_Page.lang == LANGUAGE_AR) {
                        areaNotDetectedMessage = "العرض غير متاح فى المنطقه الحاليه";
                    }
                    Toast.makeText(activity, areaNotDetectedMessage, Toast.LENGTH_LONG).show();
                } else if (!context.connectionDetector.isConnectingToInternet()) {
                    //No Internet Connection
                    final Dialog internetConnectionErrorDialog = new Dialog(activity);
                    // Not cancelable, so the user must choose Retry or Cancel to close it.
                    internetConnectionErrorDialog.setCancelable(false);

                    if (New_Landing_Page.lang == LANGUAGE_EN) {
                        internetConnectionErrorDialog.setTitle("No Internet");
                        internetConnectionErrorDialog
                                .setContentView(R.layout.internet_connection_error);
                    } else {
                        internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");

                        internetConnectionErrorDialog
                                .setContentView(R.layout.internet_connection_error_ar);
                    }
                    // Retry reuses the stored location field rather than asking for a new fix.
                    retry = (Button) internetConnectionErrorDialog
                            .findViewById(R.id.retry);
                    retry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            internetConnectionErrorDialog.dismiss();
                            String url = "https://android.offers.example/area_of_location?lat=" + location.getLatitude() + "&long=" + location.getLongitude();
                            new GPSAreaIdConnection().execute(url);
                        }
                    });
                    cancel = (Button) internetConnectionErrorDialog
                            .findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            internetConnectionErrorDialog.dismiss();
                        }
                    });

                    internetConnectionErrorDialog.show();
                } else {
                    // Retries are silent while the count is below three. The first failure leads
                    // to retries at counts 0, 1 and 2, so up to four requests are made before the
                    // dialog appears.
                    if (serverConnectionErrorCount < 3) {
                        String url = "https://android.offers.example/area_of_location?lat=" + location.getLatitude() + "&long=" + location.getLongitude();
                        new GPSAreaIdConnection().execute(url);
                        serverConnectionErrorCount++;
                    } else {
                        try {

                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                        } catch (Exception e) {
                        }

                        String title;
                        String message;
                        String positiveButton;
                        String negativeButton;
                        if (New_Landing_Page.lang == LANGUAGE_EN) { // English
                            title = "Server Connection Error";
                            message = "Try again";
                            positiveButton = "OK";
                            negativeButton = "Cancel";
                        } else { // Arabic
                            title = "مشكلة فى السيرفر";
                            message = "أعد المحاولة";
                            positiveButton = "موافق";
                            negativeButton = "الغاء";
                        }
                        // OK sends one more request without raising the count, so another failure
                        // brings this dialog back. Cancel only closes the dialog.
                        new AlertDialog.Builder(activity)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(positiveButton, new
                                        DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                String url = "https://android.offers.example/area_of_location?lat=" + location.getLatitude() + "&long=" + location.getLongitude();
                                                new GPSAreaIdConnection().execute(url);

                                            }
                                        })
                                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert).show();


                    }
                }
            } else {
                // Any other reply leaves the button as onPostExecute already set it.
                Log.e("GPS AREA With ID ", gpsAreaId);
            }
        }
    }


    /**
     * Static and free of fragment state, so it can run in doInBackground. It performs a GET on the
     * shared client, reads the whole body and returns its area_id, or "-1" on any caught failure.
     */
    public static String getGPSAreaId(String url) {
        String gpsAreaId = "-1";
        HttpResponse response = null;
        BufferedReader reader = null;
        HttpGet httpGet = new HttpGet(url);
        try {
            // AwfarApp.client is the application's shared HTTP client, so every lookup reuses it.
            response = AwfarApp.client.execute(httpGet);

            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            // Lines are joined without separators, which is enough for a single JSON object.
            StringBuffer result = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            JSONObject object = new JSONObject(result.toString());
            // getString also converts a numeric area_id, so a reply id of 12 is returned as "12".
            gpsAreaId = object.getString("area_id");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure to close the reader turns even a successful read into "-1", which
                    // onPostExecute treats as a failed request.
                    gpsAreaId = "-1";
                }
            }

        }
        return gpsAreaId;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a spinner that a pending lookup may have left showing, and stops the location
        // updates so the manager no longer calls this fragment.
        if (progressDialog != null)
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        // The location updates that getLocation asked for end with the fragment.
        if (locationManager != null)
            locationManager.removeUpdates(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Also dismisses the spinner here, because a lookup can still be running when the fragment
        // is detached from its activity.
        if (progressDialog != null)
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
    }

}

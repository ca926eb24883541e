/*
 * Shows the delivery days for the current store and area, loading slot data one page at a time in
 * a background task and appending it to the static delivery_days list that DeliveryAdapter draws.
 * onCreate sends the first request for today's date with day=1. The scroll listener asks for later
 * day values, up to 7, once the last row is on screen. GetDeliveryTimeConnection groups each
 * response through SplitData and shows the list after the first success. On failure it shows a
 * no-internet dialog, or retries quietly before showing a server-error dialog. Picking a slot in
 * the adapter calls finish_activity, which returns the pick to the caller.
 */
package com.velterel.awfar.DeliveryFees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import arg.awfar.dataFetch.StoreFetch;
import arg.awfar.model.DeliveryTime;
import arg.awfar.model.Delivery_day;

import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DeliveryActivity extends Activity {


    public static int index = 0;
    /**
     * Backs the adapter directly: each successful response appends its grouped days here, and
     * onCreate replaces it with an empty list so rows from an earlier launch are not shown again.
     */
    public static ArrayList<Delivery_day> delivery_days;
    /**
     * The error counter limits the quiet retries and is reset after a success or once the error
     * dialog is shown; area_id stays 0 when the intent carries no extras and is added to every
     * request in doInBackground.
     */
    int getDeliverTimesConnectionErrorCount = 0, area_id = 0;
    /**
     * Static, so it outlives one instance of the activity. finish() and onCreate set it back to 1
     * so the next launch, or a re-created screen, starts again from the first day.
     */
    static int day = 1;
    DeliveryAdapter deliveryAdapter;
    ArrayList<DeliveryTime> data;
    AwfarApp context;
    /**
     * current_date is overwritten in onCreate with today's date and then reused by every later
     * request, including retries.
     */
    String current_date = "2017-12-12", url = "";
    ListView listView;
    ProgressBar progressBar;
    /**
     * loaded stays 0 until the first successful response; while it is 0, a request hides the list
     * and shows the progress bar.
     */
    int start = 0, loaded = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Older platforms get the dialog theme applied in code before the layout is inflated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setTheme(android.R.style.Theme_Dialog);
        }
        setContentView(R.layout.activity_delivery);
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_AR) {
            setTitle("مواعيد التوصيل");
        }
        Bundle b = getIntent().getExtras();
        if (b != null) {
            area_id = b.getInt("area_id");
        }
        // Locale.ENGLISH keeps the digits in the query string ASCII whatever the device language
        // is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar cd = Calendar.getInstance();
        current_date = sdf.format(cd.getTime());
        data = new ArrayList<>();
        delivery_days = new ArrayList<>();
        day = 1;
        listView = (ListView) findViewById(R.id.list_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        context = (AwfarApp) getApplicationContext();
        // First page. doInBackground adds type and area_id, so this URL carries only the store,
        // the date and the day.
        url = "https://api.store.example/stores/" + New_Landing_Page.currentStore.getStoreId() + "/deliveryTimes?delivery_date=" + current_date + "&day=" + day;
        Log.e("listview", delivery_days.size() + " " + data.size());
        new GetDeliveryTimeConnection().execute(url);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem counts the rows from the top through the last visible one, so it equals
                // totalItemCount only when the final row is on screen.
                int lastItem = firstVisibleItem + visibleItemCount;
                // load the next day when the end of the list is reached
                if (lastItem == totalItemCount) {
                    // Stops the same page being asked for twice. With 3 rows shown and day 1,
                    // lastItem is 3 and day-1 is 0, so day becomes 4 and a request goes out.
                    // Scroll events that arrive before that response still give lastItem 3, and
                    // day-1 is now 3, so they send nothing. After the response there are 6 rows,
                    // so day becomes 7 and one more row is added. At 7 rows day becomes 8, which
                    // the cap below skips.
                    if (day - 1 != lastItem) {
                        day = lastItem + 1;
                        Log.e("day", "" + day);

                        // Day 7 is the last page requested; larger values only update day.
                        if (day <= 7) {
                            url = "https://api.store.example/stores/" + New_Landing_Page.currentStore.getStoreId() + "/deliveryTimes?delivery_date=" + current_date + "&day=" + day;
                            Log.e("day", "" + day);
                            Log.e("url", url);
                            new GetDeliveryTimeConnection().execute(url);
                        }
                    }
                }
            }
        });
    }

    /**
     * Result code 1 means a slot was picked. Here slotIndex is the slot index within the day and
     * position is the row position.
     */
    public void finish_activity(int slotIndex, int position) {
        Intent intent = new Intent();
        intent.putExtra("pos", position);
        intent.putExtra("index", slotIndex);
        setResult(1, intent);
        finish();
    }

    /**
     * Makes three empty buckets, or one when day is above 6, and files each slot into bucket
     * (getDay()+2)%3. Days 1, 2 and 3 go to buckets 0, 1 and 2, and day 4 wraps back to bucket 0.
     * Each bucket takes its date and day from the last slot filed into it. A bucket that gets no
     * slots has no times, and the adapter hides it.
     */
    public ArrayList<Delivery_day> SplitData() {
        ArrayList<Delivery_day> deliveries_days = new ArrayList<>();
        if (day > 6) {
            deliveries_days.add(new Delivery_day());
        } else {
            deliveries_days.add(new Delivery_day());
            deliveries_days.add(new Delivery_day());
            deliveries_days.add(new Delivery_day());
        }
        for (int i = 0; i < data.size(); i++) {
            Log.i("delivery_time", data.get(i).toString());
        }
        // Uses the data field, which onPostExecute has just replaced with the current response, so
        // each call groups only one page.
        for (int i = 0; i < data.size(); i++) {
            deliveries_days.get((data.get(i).getDay() + 2) % 3).setDate(data.get(i).getDate());
            deliveries_days.get((data.get(i).getDay() + 2) % 3).setDay(data.get(i).getDay());
            deliveries_days.get((data.get(i).getDay() + 2) % 3).getDeliveryTimes().add(data.get(i));
        }
        return deliveries_days;
    }

    /**
     * Unchecks every button in the given list, such as the adapter's radioButtons, which holds
     * each slot button it has drawn.
     */
    public void clearRadio(ArrayList<RadioButton> radioButtons) {
        for (int i = 0; i < radioButtons.size(); i++) {
            radioButtons.get(i).setChecked(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        day = 1;
    }

    /**
     * One request per instance, since an AsyncTask runs only once; every retry path therefore
     * creates a new task.
     */
    class GetDeliveryTimeConnection extends AsyncTask<String, String, List<DeliveryTime>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (loaded == 0) {
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

            }
        }

        @Override
        protected List<DeliveryTime> doInBackground(String... strings) {
            Log.e("URl", strings[0]);
            String url = strings[0] + "&type=0&area_id=" + area_id;
            // A null result is treated as a failure in onPostExecute and leads to a retry or a
            // dialog.
            return StoreFetch.getAvailableDeliveryTime(url);
        }

        @Override
        protected void onPostExecute(List<DeliveryTime> deliveryTimes) {
            if (deliveryTimes != null) {
                getDeliverTimesConnectionErrorCount = 0;
                AwfarApp.unlockOrientation(DeliveryActivity.this);
                data = (ArrayList<DeliveryTime>) deliveryTimes;

                // Appends instead of replacing, so pages pile up in the order their responses
                // arrive and the row positions grow across pages.
                delivery_days.addAll(SplitData());

                if (loaded == 0) {
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    loaded = 1;
                }
                // The adapter is built once around the same delivery_days list; later pages only
                // need a change notification.
                if (deliveryAdapter == null) {
                    deliveryAdapter = new DeliveryAdapter(DeliveryActivity.this, R.layout.delivery_day, delivery_days);
                    listView.setAdapter(deliveryAdapter);
                } else {
                    deliveryAdapter.notifyDataSetChanged();
                }

            } else {
                // Without connectivity the user is asked at once. With connectivity the failure is
                // treated as a server error and retried below.
                if (!context.connectionDetector.isConnectingToInternet()) {
                    AwfarApp.unlockOrientation(DeliveryActivity.this);
                    final Dialog internetConnectionErrorDialog = new Dialog(DeliveryActivity.this);
                    internetConnectionErrorDialog.setCancelable(false);
                    if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)//englsih
                    {
                        internetConnectionErrorDialog.setTitle("No Internet");
                        internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);
                    } else// arabic
                    {
                        internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
                        internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error_ar);
                    }
                    Button retry = (Button) internetConnectionErrorDialog.findViewById(R.id.retry);
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            internetConnectionErrorDialog.dismiss();
                            // Sends the request again using the current value of day, which the
                            // scroll listener may already have moved ahead.
                            String url = "https://api.store.example/stores/" + New_Landing_Page.currentStore.getStoreId() + "/deliveryTimes?delivery_date=" + current_date + "&day=" + day;
                            new DeliveryActivity.GetDeliveryTimeConnection().execute(url);
                        }
                    });
                    Button cancel = (Button) internetConnectionErrorDialog.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            internetConnectionErrorDialog.dismiss();
                            // RESULT_CANCELED tells the caller no slot was chosen.
                            setResult(RESULT_CANCELED);
                            DeliveryActivity.this.finish();
                        }
                    });
                    internetConnectionErrorDialog.show();
                } else {
                    // A first failure with the counter at 0 leads to retries at counts 1, 2 and 3.
                    // The failure after that finds 3, which is not below 3, so four requests fail
                    // in all before the dialog appears.
                    if (getDeliverTimesConnectionErrorCount < 3) {
                        getDeliverTimesConnectionErrorCount++;
                        String url = "https://api.store.example/stores/" + New_Landing_Page.currentStore.getStoreId() + "/deliveryTimes?delivery_date=" + current_date + "&day=" + day;
                        new DeliveryActivity.GetDeliveryTimeConnection().execute(url);
                    } else {
                        // Reset here so that a retry from the dialog gets three quiet retries
                        // again.
                        getDeliverTimesConnectionErrorCount = 0;
                        AwfarApp.unlockOrientation(DeliveryActivity.this);
                        String title;
                        String message;
                        String positiveButton;
                        String negativeButton;
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)//englsih
                        {
                            title = "Server Connection Error";
                            message = "Try again";
                            positiveButton = "OK";
                            negativeButton = "Cancel";
                        } else// arabic
                        {
                            title = "مشكلة فى السيرفر";
                            message = "أعد المحاولة";
                            positiveButton = "موافق";
                            negativeButton = "الغاء";
                        }
                        new AlertDialog.Builder(DeliveryActivity.this).setTitle(title).setMessage(message)
                                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Starts a new request for the current day; the counter
                                        // has been reset, so quiet retries begin again.
                                        String url = "https://api.store.example/stores/" + New_Landing_Page.currentStore.getStoreId() + "/deliveryTimes?delivery_date=" + current_date + "&day=" + day;
                                        new DeliveryActivity.GetDeliveryTimeConnection().execute(url);

                                    }
                                }).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Leaves without a slot, just as the Cancel button on the
                                // no-internet dialog does.
                                setResult(RESULT_CANCELED);
                                DeliveryActivity.this.finish();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                }
            }
        }
    }
}

/*
 * Shows the current customer's tracked orders. onCreate sets the layout and calls init, which
 * builds the tracking request from the customer's id and key and starts a GetOrders task.
 * GetOrders locks orientation, shows the progress bar, fetches orders off the UI thread and, on
 * success, replaces the list and either creates a language-specific TrackingOrderAdapter or
 * refreshes the existing one. A null result leads to a no-internet dialog, or to up to three
 * silent retries followed by a retry/cancel dialog. The fields data, loaded, orderAdapter and the
 * error counter carry state across these repeated tasks.
 */
package com.velterel.awfar.Tracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import arg.awfar.ConnectionHandler.ServiceCallback;
import arg.awfar.ConnectionHandler.VolleyConnection;
import arg.awfar.dataFetch.OrderFetch;
import arg.awfar.model.Order;

import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.R;

import java.util.ArrayList;
import java.util.List;

public class TrackingActivity extends Activity {

    // UI components
    ProgressBar progressBar;
    ListView listView;

    // collection of Orders
    ArrayList<Order> data;
    TrackingOrderAdapter orderAdapter;
    // variable to check if the progressbar is loaded or not.
    int loaded = 0;
    AwfarApp context;
    /**
     * Counts silent retries after a failed fetch while the device still reports a connection; it
     * is set back to 0 once the retry/cancel dialog is shown.
     */
    int getOrdersConnectionErrorCount = 0;
    String url;
    VolleyConnection volleyConnection;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracking_activity);
        // The cast needs the application object to be an AwfarApp; its connectionDetector is what
        // onPostExecute uses to tell a missing network from a server failure.
        context = (AwfarApp) getApplicationContext();

        init();
    }

    /**
     * fetch data from API.
     * make sure that the device in online mode
     * declare a new anonymous class that is independent from the UI thread to execute a call to the server.
     */
    public void loadData() {
        // The request is only started when the device is online, and its callbacks just log the
        // response or the failure message, so nothing here changes the list.
        if (volleyConnection.isOnline())
            new Thread(new Runnable() {
                @Override
                public void run() {
                    volleyConnection.getTrackingOrder(New_Landing_Page.currentCustomer.getCustomerId(), 10, new ServiceCallback() {
                        @Override
                        public void onSuccess(String Response) {
                            Log.e("Res", Response);
                        }

                        @Override
                        public void onFail(String Message) {
                            Log.e("Res", Message);
                        }
                    });
                }
            }).start();
    }

    public void init() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        listView = (ListView) findViewById(R.id.tracking_list_view);
        // init the volley library class.
        volleyConnection = VolleyConnection.getInstance(this, "https://android.store.example/");
        // get the Data
        data = new ArrayList<>();
        // The query string carries the id and API key of New_Landing_Page.currentCustomer, so that
        // customer must already be set when this activity starts.
        url = "https://android.store.example/index.php/ordertrack?customer_id=" + New_Landing_Page.currentCustomer.getCustomerId() + "&api_key=" + New_Landing_Page.currentCustomer.getApiKey();
        new GetOrders().execute(url);
        // This usually logs 0, because execute returns at once and the task fills data later on a
        // background thread.
        Log.e("data", "" + data.size());
    }

    // create a new class to get Data.

    class GetOrders extends AsyncTask<String, String, List<Order>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Released by onPostExecute and showDailog, so no rotation recreates the screen under their dialogs.
            AwfarApp.lockOrientation(TrackingActivity.this);
            // Once a load has succeeded and loaded is 1, later tasks leave the list visible
            // instead of swapping back to the progress bar.
            if (loaded == 0) {
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        }

        @Override
        protected List<Order> doInBackground(String... params) {
            int query = params[0].indexOf('?');
            // Only the part before '?' is logged, which keeps the customer id and API key out of
            // the log; a URL with no '?' is logged whole.
            Log.e("URl", query < 0 ? params[0] : params[0].substring(0, query));
            //get data from server
            List<Order> orders = OrderFetch.getTrackingOrder(params[0]);
            // A failed fetch gives null, so onPostExecute retries or shows its error dialogs.
            if (orders == null)
                return null;
            // The cast requires OrderFetch to hand back an ArrayList; data is written here on the
            // background thread and read again on the UI thread in onPostExecute.
            data = (ArrayList<Order>) orders;
            try {
                Log.e("data", "" + data.size());
                for (int i = 0; i < data.size(); i++)
                    Log.e("order", data.get(i).toString());
            } catch (Exception e) {
                // If logging an order throws, for example from an entry's toString, the fetched
                // list is dropped and an empty one is returned, which onPostExecute answers with
                // the no-data dialog.
                data = new ArrayList<>();
            }


            return data;
        }

        @Override
        protected void onPostExecute(List<Order> result) {
            if (result != null) {
                AwfarApp.unlockOrientation(TrackingActivity.this);
                data = (ArrayList<Order>) result;
                // An empty but non-null list still goes on to set up the list and adapter; the
                // no-data dialog's only button then closes the activity.
                if (data.size() == 0)
                    showDailog();

                if (loaded == 0) {
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    loaded = 1;
                }

                // The adapter is built only on the first success; its row layout follows the app
                // language, with order_item_ar used for Arabic.
                if (orderAdapter == null) {
                    if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_AR) {
                        orderAdapter = new TrackingOrderAdapter(TrackingActivity.this, R.layout.order_item_ar, data);
                    } else
                        orderAdapter = new TrackingOrderAdapter(TrackingActivity.this, R.layout.order_item, data);
                    listView.setAdapter(orderAdapter);
                } else orderAdapter.notifyDataSetChanged();
            } else {
                //check connectivity
                if (!context.connectionDetector.isConnectingToInternet()) {

                    AwfarApp.unlockOrientation(TrackingActivity.this);
                    //Show Error Dialog
                    final Dialog internetConnectionErrorDialog = new Dialog(TrackingActivity.this);
                    // Not cancelable, so the user has to choose retry or cancel.
                    internetConnectionErrorDialog.setCancelable(false);
                    if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                        internetConnectionErrorDialog.setTitle("No Internet");
                        internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);
                    } else {
                        internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
                        internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error_ar);

                    }
                    Button retry = (Button) internetConnectionErrorDialog.findViewById(R.id.retry);
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            internetConnectionErrorDialog.dismiss();
                            String url = "https://android.store.example/index.php/ordertrack?customer_id=" + New_Landing_Page.currentCustomer.getCustomerId() + "&api_key=" + New_Landing_Page.currentCustomer.getApiKey();
                            // Retry starts a fresh task, which locks orientation again and comes
                            // back to this same check if it fails.
                            new GetOrders().execute(url);
                        }
                    });
                    Button cancel = (Button) internetConnectionErrorDialog.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            internetConnectionErrorDialog.dismiss();
                            setResult(RESULT_CANCELED);
                            // Cancel closes the screen with RESULT_CANCELED so the caller can tell
                            // it ended without data.
                            finish();
                        }
                    });
                    internetConnectionErrorDialog.show();
                } else {
                    // to try getting data
                    if (getOrdersConnectionErrorCount < 3) {
                        getOrdersConnectionErrorCount++;
                        String url = "https://android.store.example/index.php/ordertrack?customer_id=" + New_Landing_Page.currentCustomer.getCustomerId() + "&api_key=" + New_Landing_Page.currentCustomer.getApiKey();
                        new GetOrders().execute(url);
                    } else {// connection error -> dialog to retry again or cancel

                        // Reset here so that choosing OK in the dialog gets three more silent
                        // retries.
                        getOrdersConnectionErrorCount = 0;
                        AwfarApp.unlockOrientation(TrackingActivity.this);

                        String title, message, positive, negative;
                        //language flag 1=english 2=arabic
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            title = "Server Connection Error";
                            message = "Try again";
                            positive = "OK";
                            negative = "Cancel";
                        } else {
                            title = "مشكلة فى السيرفر";
                            message = "أعد المحاولة";
                            positive = "موافق";
                            negative = "الغاء";
                        }
                        new AlertDialog.Builder(TrackingActivity.this)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                    // The dialog is automatically dismissed when a dialog button is clicked.
                                    public void onClick(DialogInterface dialog, int which) {
                                        String url = "https://android.store.example/index.php/ordertrack?customer_id=" + New_Landing_Page.currentCustomer.getCustomerId() + "&api_key=" + New_Landing_Page.currentCustomer.getApiKey();
                                        new GetOrders().execute(url);
                                    }
                                }).setNegativeButton(negative, new DialogInterface.OnClickListener() {
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();


                    }
                }
            }

        }
    }

    /**
     * Tells the user there are no orders; the dialog can't be cancelled, and its one button
     * finishes the activity. It also unlocks orientation, which onPreExecute locked.
     */
    public void showDailog() {

        String title, message, positive;
        //language flag 1=english 2=arabic
        AwfarApp.unlockOrientation(this);
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            title = "no data";
            message = "there is no orders for you";
            positive = "OK";
        } else {
            title = "لا يوجد بيانات";
            message = "لايوجد طلبات قيد التنفيذ";
            positive = "موافق";
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }


}

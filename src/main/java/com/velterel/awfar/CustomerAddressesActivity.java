/*
 * Shows the current customer's saved addresses in a list fetched in the background from an
 * address-book endpoint built from the customer id, api key and language. onCreate picks
 * language-specific layouts and dialogs, records an analytics screen view, wires back, add and
 * row-click navigation to CustomerAddressActivity, then starts the first fetch. A RESULT_OK return
 * from that activity reloads the list. Both background tasks share progressDialog, isLoading and
 * url. They treat a null result as failure and offer a retry dialog whose kind depends on whether
 * the connection detector reports a connection. deleteAddressRequest sends addressIdsJson to
 * deleteAddressUrl and reloads the list on a reply of 1.
 */
package com.velterel.awfar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import arg.awfar.dataFetch.CustomerAddressResult;
import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.model.Address;

import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

/**
 * Uses the inherited context field for the analytics tracker, the connection detector and
 * city/area store loading, and assigns the inherited actionBarLeft and actionBarBack views.
 */
public class CustomerAddressesActivity extends BaseActivity {

    /**
     * Both request codes lead to the same reload in onActivityResult, so either one marks a result
     * coming back from the address editor.
     */
    public static final int ADD_ADDRESS_REQUESt_CODE = 100;
    public static final int UPDATE_ADDRESS_REQUESt_CODE = 101;


    /**
     * Built once in onCreate and reused by every reload and retry, so it keeps the customer id,
     * api key and language in effect when the activity was created.
     */
    String url;
    /**
     * Re-sent together with addressIdsJson whenever a failed delete is retried from either error
     * dialog.
     */
    String deleteAddressUrl;

    /**
     * Replaced wholesale on each successful fetch; row clicks index into it by list position, so
     * it must be the same list the current adapter shows.
     */
    List<Address> addresses;
    ListView addressesListView;
    AddressListViewAdpter addressListViewAdpter;

    /**
     * Set true when either task starts and false once its onPostExecute runs, whatever the
     * outcome.
     */
    boolean isLoading;
    ProgressDialog progressDialog;

    Dialog internetConnectionErrorDialog;
    Button retry;
    Button cancel;

    ImageView addAddress;

    /**
     * Row layout chosen by language in onCreate and handed to each new adapter.
     */
    int addressRowResource;

    List<String> addressesToldelete;
    String addressIdsJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the shared city/area store through the context when New_Landing_Page has none yet,
        // before any layout work starts.
        if (New_Landing_Page.cityAreaStore == null) {
            Log.i("cityAreaStore", "Null");
            context.retriveCityAreaStore();
        }

        // Language picks both the screen layout and the row layout, and the analytics screen name
        // is the current store's locale name plus an /Address-en or /Address-ar suffix, sent as a
        // view hit.
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            setContentView(R.layout.customer_addresses_activity_en);
            context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/Address-en");
            addressRowResource = R.layout.address_row_en;
            context.appTracker.send(new HitBuilders.AppViewBuilder().build());
        } else {
            setContentView(R.layout.customer_addresses_activity_ar);
            context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/Address-ar");
            addressRowResource = R.layout.address_row_ar;
            context.appTracker.send(new HitBuilders.AppViewBuilder().build());
        }

        // Action bar
        actionBarLeft = (RelativeLayout) findViewById(R.id.actionBarLeft);
        actionBarLeft.setVisibility(View.GONE);

        actionBarBack = (ImageView) findViewById(R.id.actionBarBack);
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // One non-cancelable progress dialog is shared by both tasks; each shows it in
        // onPreExecute and dismisses it on every outcome of onPostExecute.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            progressDialog.setMessage("Loading");
        } else {
            progressDialog.setMessage("جارى التحميل");
        }
        progressDialog.setCancelable(false);

        // Built once and reused; its retry button always re-runs the address fetch with url, never
        // a delete.
        internetConnectionErrorDialog = new Dialog(this);
        internetConnectionErrorDialog.setCancelable(false);

        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            internetConnectionErrorDialog.setTitle("No Internet");
            internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);
        } else {
            internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
            internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error_ar);
        }

        // The buttons come from the dialog's own content view, so setContentView must run first or
        // findViewById returns null and setting the listener throws.
        retry = (Button) internetConnectionErrorDialog.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetConnectionErrorDialog.dismiss();
                new AddressesAsyncTask().execute(url);
            }
        });

        cancel = (Button) internetConnectionErrorDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetConnectionErrorDialog.dismiss();
            }
        });

        addressesListView = (ListView) findViewById(R.id.addressesListview);
        // A row tap opens the editor with that row's Address as the "address" extra, which
        // compiles only because Address is Parcelable or Serializable.
        addressesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent editIntent = new Intent(context, CustomerAddressActivity.class);
                editIntent.putExtra("address", addresses.get(position));
                startActivityForResult(editIntent, ADD_ADDRESS_REQUESt_CODE);
            }
        });

        addAddress = (ImageView) findViewById(R.id.addAddressButton);
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extra is passed here, which is the only difference from the row-click launch.
                Intent intent = new Intent(CustomerAddressesActivity.this, CustomerAddressActivity.class);
                startActivityForResult(intent, ADD_ADDRESS_REQUESt_CODE);
            }
        });
        // retrieve customer addresses
        url = "https://android.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId()
                + "/address_book?api_key=" + New_Landing_Page.currentCustomer.getApiKey() + "&language_id="
                + New_Landing_Page.lang;

        // First fetch; onActivityResult and every retry button later reuse this same url.
        new AddressesAsyncTask().execute(url);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as RESULT_CANCELED when the user backs out of the editor,
        // leaves the list as it is.
        if (requestCode == ADD_ADDRESS_REQUESt_CODE || requestCode == UPDATE_ADDRESS_REQUESt_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                new AddressesAsyncTask().execute(url);
            }
        }

    }

    /**
     * Fetches the address book off the UI thread; onPostExecute reads a null result as failure and
     * uses the connection detector to choose between the offline dialog and the server-error
     * dialog.
     */
    public class AddressesAsyncTask extends AsyncTask<String, String, CustomerAddressResult> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            progressDialog.show();
        }

        @Override
        protected CustomerAddressResult doInBackground(String... params) {
            // log the url without its query, which carries the api key
            Log.e("Param ", params[0].split("\\?")[0]);
            return CustomerFetch.getCustomerAddresses(params[0]);
        }

        @Override
        protected void onPostExecute(CustomerAddressResult result) {

            // A non-null result replaces the list and copies its default address id onto the
            // shared current customer, so that record matches the server's reply.
            if (result != null) {
                isLoading = false;
                progressDialog.dismiss();

                New_Landing_Page.currentCustomer.setDefaultAddressId(result.getDefaultAddressId());

                addresses = result.getAddresses();
                // A fresh adapter is built on every load instead of updating the old one, so the
                // ListView always shows the newest addresses list.
                addressListViewAdpter = new AddressListViewAdpter(CustomerAddressesActivity.this, addressRowResource, addresses);
                addressesListView.setAdapter(addressListViewAdpter);
            } else if (!context.connectionDetector.isConnectingToInternet()) {
                isLoading = false;
                progressDialog.dismiss();
                internetConnectionErrorDialog.show();
            } else {
                //  connection error
                isLoading = false;
                progressDialog.dismiss();

                String title;
                String message;
                String positiveBttnMsg;
                String negativeBttnMsg;

                if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                    title = "Server Connection Error";
                    message = "Try again";
                    positiveBttnMsg = "OK";
                    negativeBttnMsg = "Cancel";

                } else {
                    title = "مشكلة فى السيرفر";
                    message = "أعد المحاولة";
                    positiveBttnMsg = "موافق";
                    negativeBttnMsg = "الغاء";
                }

                // Reached only when a connection is reported but the fetch still returned null; OK
                // re-runs the fetch with the same url, and Cancel only closes the dialog, leaving
                // the list unchanged.
                new AlertDialog.Builder(CustomerAddressesActivity.this).setTitle(title).setMessage(message).
                        setPositiveButton(positiveBttnMsg,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new AddressesAsyncTask().execute(url);
                                    }
                                }).setNegativeButton(negativeBttnMsg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }

    /**
     * Sends params[1], the ids json, to params[0] along with the customer's api key; the Integer
     * reply decides what happens next.
     */
    public class deleteAddressRequest extends AsyncTask<String, String, Integer> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // params must hold two values in this order, url then ids json, or params[1] throws
            // ArrayIndexOutOfBoundsException.
            return CustomerFetch.deleteAddress(params[0], New_Landing_Page.currentCustomer.getApiKey(), params[1]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            isLoading = false;
            progressDialog.dismiss();

            // Only a reply of exactly 1 triggers a reload; any other non-null value just closes
            // the progress dialog.
            if (result != null) {
                if (result == 1) {
                    new AddressesAsyncTask().execute(url);
                }
            } else if (!context.connectionDetector.isConnectingToInternet()) {
                // Builds its own dialog with the English title and layout, separate from the
                // shared one, so its retry re-sends the delete with deleteAddressUrl and
                // addressIdsJson instead of re-running the fetch.
                final Dialog internetConnectionErrorDialog = new Dialog(
                        CustomerAddressesActivity.this);
                internetConnectionErrorDialog.setCancelable(false);
                internetConnectionErrorDialog.setTitle("No Internet");
                internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);

                Button retry = (Button) internetConnectionErrorDialog.findViewById(R.id.retry);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        internetConnectionErrorDialog.dismiss();
                        new deleteAddressRequest().execute(deleteAddressUrl, addressIdsJson);
                    }
                });

                Button cancel = (Button) internetConnectionErrorDialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        internetConnectionErrorDialog.dismiss();
                    }
                });

                internetConnectionErrorDialog.show();


            } else {
                //  connection error
                String title;
                String message;
                String positiveBttnMsg;
                String negativeBttnMsg;

                if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                    title = "Server Connection Error";
                    message = "Try again";
                    positiveBttnMsg = "OK";
                    negativeBttnMsg = "Cancel";

                } else {
                    title = "مشكلة فى السيرفر";
                    message = "أعد المحاولة";
                    positiveBttnMsg = "موافق";
                    negativeBttnMsg = "الغاء";
                }

                // Same server-error dialog as in the fetch task, but OK re-sends the delete with
                // the stored url and ids.
                new AlertDialog.Builder(CustomerAddressesActivity.this).setTitle(title).setMessage(message).
                        setPositiveButton(positiveBttnMsg,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new deleteAddressRequest().execute(deleteAddressUrl, addressIdsJson);
                                    }
                                }).setNegativeButton(negativeBttnMsg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }


}

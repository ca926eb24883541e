/*
 * Lets the customer pick a shipping address and hands the choice back to the calling screen.
 * onCreate builds the address-book URL from the current customer and language and starts an
 * AddressRequest task, which fetches the addresses off the UI thread. On success the task stores
 * the default address id and rebuilds the radio group. On failure it offers a retry dialog, picked
 * by whether the device has connectivity. Each radio button's id equals its index in
 * addressesList, so the checked-change listener can look the address up and return its details
 * through setResult(2), while a successful add or edit screen triggers a reload.
 */
package com.velterel.awfar.Address;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import arg.awfar.dataFetch.CustomerAddressResult;
import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.model.Address;
import arg.awfar.model.DeliveryTime;
import arg.awfar.model.PaymentMethod;

import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.CustomerAddressActivity;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.R;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends Activity {
    public static final int ADD_NEW_ADDRESS_REQUEST_CODE = 100;
    public static final int UPDATE_ADDRESS_REQUESt_CODE = 101;
    public static final int ADD_ADDRESS_REQUESt_CODE = 102;

    public static final int NO_FREE_SLOTS = 300;
    public static final int STORE_DISABLED = 304;
    public static final int AREA_NOT_SUPPORT_STORE = 305;

    boolean addressLoading;
    RadioGroup addressesRadioGroup, paymentMethodRadioGroup;
    ArrayList<Address> addressesList;
    Button addNewAddress;
    ProgressDialog addressProgressDialog;
    String addressUrl;
    AwfarApp context;
    TextView deliveryDateAvailabilty, activityTitleTV;
    List<DeliveryTime> deliveryTimes;
    List<Pair<Integer, String>> convertedDeliveryTimes;
    DatePickerDialog datePickerDialog;
    List<PaymentMethod> paymentMethods;
    String paymentMethodsUrl;
    int getDeliverTimesConnectionErrorCount = 0;
    int getPaymentMethodsConnectionErrorCount = 0;
    EditText telephone;
    EditText comment;
    CheckBox requireCsCall;
    ScrollView scrollView;
    String couponCode = null;
    ProgressBar progressBar;
    boolean isLoading;


    int selectedDay, selectedMonth, selectedYear;
    String deliveryDate;
    String date;
    /* the ID of the selected delivery time*/
    int delivery_time_id;

    ImageView completeCheckout;
    ImageView cancelCheckout;

    ImageView backButton;
    /**
     * Stays -1 until the listener records the checked index just before finishing.
     */
    int selectedaddressposttion = -1;

    /**
     * Keeps its previous value, initially empty, when no country in cityAreaStore matches the
     * address's country id.
     */
    String country = "";

    boolean firstentry = false;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address);


        activityTitleTV = (TextView) findViewById(R.id.activityTitle);


        context = (AwfarApp) getApplicationContext();

        addressesList = new ArrayList<>();

        addressesRadioGroup = (RadioGroup) findViewById(R.id.checkoutAddressesRadioGroup);
        addNewAddress = (Button) findViewById(R.id.checkoutAddAddress);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        firstentry = false;
        // Only the Arabic language code gets the Arabic title; every other value falls back to
        // English.
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_AR) {
            activityTitleTV.setText("برجاء أختيار عنوان المراد للتوصيل");
        } else {
            activityTitleTV.setText("Please Select Shipping Address");
        }

        addNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddressActivity.this, CustomerAddressActivity.class);
                startActivityForResult(intent, ADD_NEW_ADDRESS_REQUEST_CODE);
            }
        });
// send address request
        addressUrl = "https://android.shopapi.example/"
                + "users" + "/" + New_Landing_Page.currentCustomer.getCustomerId() + "/" + "address_book" + "?api_key=" + New_Landing_Page.currentCustomer.getApiKey()
                + "&language_id=" + New_Landing_Page.lang;
        // First load; the same URL is reused by every later reload and retry.
        new AddressRequest().execute(addressUrl);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request-code branches reload only on RESULT_OK, so backing out of the add or edit
        // screen keeps the list already drawn.
        if (requestCode == ADD_NEW_ADDRESS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                new AddressRequest().execute(addressUrl);
            }
        } else if (requestCode == ADD_ADDRESS_REQUESt_CODE || requestCode == UPDATE_ADDRESS_REQUESt_CODE) {
            if (resultCode == RESULT_OK) {
                new AddressRequest().execute(addressUrl);
            }
        }
    }

    class AddressRequest extends AsyncTask<String, String, CustomerAddressResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.e("progressBar", "aftervis");
            // The bar and the orientation lock set here are undone at the start of onPostExecute,
            // on both success and failure paths.
            progressBar.setVisibility(View.VISIBLE);
            Log.e("progressBar", "vis");

            AwfarApp.lockOrientation(AddressActivity.this);
            Log.e("progressBar", "lockOrientation");
        }

        @Override
        protected CustomerAddressResult doInBackground(String... params) {

            // the api key is masked so it never reaches the log
            Log.e("CustomerAddress URL", params[0].replaceAll("api_key=[^&]*", "api_key=***"));
            Log.e("getCustomerAddresses", "getCustomerAddresses");
            // A null result is what onPostExecute treats as a failed fetch.
            return CustomerFetch.getCustomerAddresses(params[0]);
        }

        @Override
        protected void onPostExecute(CustomerAddressResult customerAddressResult) {
            AwfarApp.unlockOrientation(AddressActivity.this);

            progressBar.setVisibility(View.GONE);
            Log.e("progressBar", "GONE");
            if (customerAddressResult != null) {

                // The default address id is stored on the shared customer before the list is
                // redrawn.
                New_Landing_Page.currentCustomer.setDefaultAddressId(customerAddressResult.getDefaultAddressId());
                // draw the addresses radio buttons to choose from them.

                addressesList = (ArrayList<Address>) customerAddressResult.getAddresses();
                Log.e("addressesList", "addressesList");
                // Replaces the radio buttons with one per fetched address; the previous selection
                // is cleared.
                drawAddressesRadioButton();

            } else {

                // Splits failure into no connectivity, shown with a custom layout, and a
                // server-side error, shown with an AlertDialog.
                if (!context.connectionDetector.isConnectingToInternet()) {
                    // the device isn't connected to the internet
                    final Dialog internetConnectionErrorDialog = new Dialog(AddressActivity.this);
                    // Not cancelable, so only Retry or Cancel can close the dialog.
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
                        public void onClick(View view) {
                            internetConnectionErrorDialog.dismiss();
                            // A fresh AsyncTask is created because an AsyncTask instance can only
                            // be executed once.
                            new AddressRequest().execute(addressUrl);
                        }
                    });
                    Button cancel = (Button) internetConnectionErrorDialog.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            internetConnectionErrorDialog.dismiss();
                        }
                    });
                    internetConnectionErrorDialog.show();

                } else {
                    // the device IS connected to the internet, but something went wrong in the server
                    String title, body, ok, cancel;
                    if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                        title = "Server Connection Error";
                        body = "Try again";
                        ok = "OK";
                        cancel = "Cancel";
                    } else {
                        title = "مشكلة فى السيرفر";
                        body = "أعد المحاولة";
                        ok = "موافق";
                        cancel = "الغاء";
                    }
                    // OK repeats the request; Cancel only closes the dialog, leaving the list
                    // empty and the progress bar hidden.
                    new AlertDialog.Builder(AddressActivity.this).setTitle(title).setMessage(body).setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new AddressRequest().execute(addressUrl);
                        }

                    }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();

                }
            }
        }
    }

    /**
     * Returns false with no message when nothing is checked (-1). It relies on a button id being a
     * list index: checked id 2 reads addressesList.get(2). An area id of 0 marks an address with
     * no usable area, so the user is told to add a new one instead.
     */
    public boolean CheckValidAddress() {
        if (addressesRadioGroup.getCheckedRadioButtonId() == -1) {
            return false;
        }
        if (addressesList.get(addressesRadioGroup.getCheckedRadioButtonId()).getAreaID() == 0) {
            if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                Toast.makeText(AddressActivity.this, "Please Add New Address", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AddressActivity.this, "من فضلك  أضف عنوان جديد", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Registered only after the buttons are drawn, so building the group cannot trigger a
     * selection.
     */
    public void SetUplistner() {
        addressesRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (CheckValidAddress()) {
                    // All three lookups use the checked id as the list index, the same mapping
                    // CheckValidAddress relies on.
                    String AddressId = String.valueOf(addressesList.get(addressesRadioGroup.getCheckedRadioButtonId()).getAddressID());
                    int area_id = addressesList.get(addressesRadioGroup.getCheckedRadioButtonId()).getAreaID();
                    // A linear scan with no break; if several countries share the id, the last
                    // match wins.
                    for (int i = 0; i < New_Landing_Page.cityAreaStore.getCountries().size(); i++) {
                        if (New_Landing_Page.cityAreaStore.getCountries().get(i).getCounrtyid() == addressesList.get(addressesRadioGroup.getCheckedRadioButtonId()).getCountry_id()) {
                            country = New_Landing_Page.cityAreaStore.getCountries().get(i).getCounrtyname();
                        }
                    }
                    selectedaddressposttion = addressesRadioGroup.getCheckedRadioButtonId();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("area_id", area_id);
                    returnIntent.putExtra("address_id", AddressId);
                    returnIntent.putExtra("country", country);
                    returnIntent.putExtra("addresses", addressesList.get(selectedaddressposttion));
                    // The result code is the literal 2, not RESULT_OK, so the caller must test for
                    // 2; finish() closes the screen right after the first valid pick.
                    setResult(2, returnIntent);
                    finish();
                }


            }
        });
    }

    /**
     * The group alternates address buttons and divider views, but only the buttons get ids, so ids
     * still map one-to-one onto addressesList.
     */
    void drawAddressesRadioButton() {
        addressesRadioGroup.removeAllViews();
        // clearCheck runs while the old listener is still attached; it reports id -1, which
        // CheckValidAddress rejects, so no result is sent. The listener is then detached for the
        // rebuild.
        addressesRadioGroup.clearCheck();
        Log.e("clearCheck", addressesList.size() + "");
        addressesRadioGroup.setOnCheckedChangeListener(null);
        for (int i = 0; i < addressesList.size(); i++) {
            Log.e("clearCheck", "clearCheck");
            RadioButton radioButton = new RadioButton(AddressActivity.this);
            // Id i ties the button to addressesList.get(i); for example, the third address gets id
            // 2.
            radioButton.setId(i);
            radioButton.setText(addressesList.get(i).getConcatinatedAddress());
            radioButton.setButtonDrawable(R.drawable.radiobutton);
            addressesRadioGroup.addView(radioButton);
            View view = new View(AddressActivity.this);
            // A full-width, 1-pixel-high black divider follows each address button.
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            view.setBackgroundColor(Color.parseColor("#000000"));
            addressesRadioGroup.addView(view);

        }
        // Reattaches the selection listener that was removed before the rebuild.
        SetUplistner();


    }
}

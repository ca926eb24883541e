/*
 * Runs the checkout screen, where the chosen delivery date, delivery time, address and country
 * arrive through intent extras. The screen shows them with the cart total, then loads available
 * delivery times and payment methods from the server in background tasks. When the user confirms,
 * it checks the phone number and payment choice and then posts the order. All three background
 * tasks share one progress dialog and the isLoading flag, which lifecycle callbacks use to re-show
 * the dialog. Store, customer and language come from static New_Landing_Page fields, which are
 * reloaded through AwfarApp when null and saved again in onStop. A successful order is added to
 * the customer's history, the cart is cleared, and the screen returns RESULT_OK.
 */
package com.velterel.awfar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import arg.awfar.dataFetch.Checkout;
import arg.awfar.dataFetch.CheckoutResult;
import arg.awfar.dataFetch.StoreFetch;
import arg.awfar.model.Address;
import arg.awfar.model.Customer;
import arg.awfar.model.DeliveryTime;
import arg.awfar.model.PaymentMethod;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CheckoutActivity extends SherlockActivity {

    /**
     * Delivery date string exactly as received in the "date" extra; it is shown on screen and sent
     * unchanged as the order's delivery date.
     */
    String date;
    /**
     * The selected day, month and year formatted as yyyy-MM-dd; used only to build the
     * delivery-times query URL, including every retry of that query.
     */
    String deliveryDate;
    DeliveryTime deliveryTime;
    Address address;
    /**
     * Copied from deliveryTime in onCreate and sent to the checkout call as a decimal string.
     */
    int delivery_time_id;
    EditText telephone;
    EditText comment;
    String country;
    /**
     * Stays null unless the launching intent carries a "coupon_code" extra; it is passed to the
     * checkout call as is.
     */
    String couponCode = null;

    /**
     * Shared by GetPaymentMethodsConnection, GetDeliveryTimeConnection and CheckoutConnection, so
     * whichever task finishes first dismisses it for all of them.
     */
    ProgressDialog progressDialog;
    /**
     * True while a task wants the progress dialog visible; onResume and onRestoreInstanceState
     * read it to show the dialog again after a pause or recreation.
     */
    boolean isLoading;
    ProgressDialog addressProgressDialog;
    boolean addressLoading;

    List<PaymentMethod> paymentMethods;
    TextView deleveryDateTV, deleveryTimeTV, AddressTV, totalTV;

    RadioGroup paymentMethodRadioGroup;
    List<DeliveryTime> deliveryTimes;
    /**
     * Pairs of delivery time id and a readable "from - to" label, rebuilt by deliveryTimeToString
     * whenever deliveryTimes changes.
     */
    List<Pair<Integer,String>> convertedDeliveryTimes;
    String paymentMethodsUrl;
    /**
     * Counts automatic retries of the delivery-times request while the device is online. It goes
     * 1, 2, 3 across failures, and the fourth failure resets it to 0 and shows an error dialog, so
     * there are four attempts in total.
     */
    int getDeliverTimesConnectionErrorCount = 0;
    /**
     * Same retry count as the delivery-times counter, but for the payment-methods request; a
     * success here does not reset it.
     */
    int getPaymentMethodsConnectionErrorCount = 0;
    AwfarApp context;
    Button addNewAddress;

    ImageView backButton, cancelCheckout, completeCheckout;
    CheckBox requireCsCall;
    ScrollView scrollView;
    /**
     * selectedMonth uses Calendar's zero-based months, which matches what GregorianCalendar
     * expects in onCreate.
     */
    int selectedDay, selectedMonth, selectedYear;

    DatePickerDialog datePickerDialog;
    String addressUrl;
    String url;

    /**
     * Server failure codes, compared against CheckoutResult.getMessage() in
     * CheckoutConnection.onPostExecute to choose the message or result shown.
     */
    public static final int AREA_NOT_SUPPORT_STORE = 305;
    public static final int STORE_DISABLED = 304;
    public static final int NO_FREE_SLOTS = 300;

    public static final int ADD_NEW_ADDRESS_REQUEST_CODE = 100;
    public static final int UPDATE_ADDRESS_REQUESt_CODE = 101;
    public static final int ADD_ADDRESS_REQUESt_CODE = 102;
    int selectedaddressposttion=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is set, so this call has to stay
        // ahead of setContentView further down.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.back_custom_actionbar);

        context = (AwfarApp) getApplicationContext();

        // The extras are a precondition. deliveryTime and address are dereferenced without checks
        // below, so launching without them fails at the first use.
        Bundle bundl = getIntent().getExtras();

        if (bundl != null) {
            date = bundl.getString("date", "");
            deliveryTime = (DeliveryTime) bundl.getSerializable("delivery_time");
            address = (Address) bundl.getSerializable("address");
            delivery_time_id = deliveryTime.getDeliveryTimeId();
            country = bundl.getString("country");

        }

        // The static store, customer and store list can be null when the process has been
        // recreated. They are reloaded here, before currentStore is used for the tracker name and
        // currentCustomer for the telephone.
        if (New_Landing_Page.cityAreaStore == null) {
            context.retriveCityAreaStore();
        }

        if (New_Landing_Page.currentCustomer == null) {
            context.retriveCurrentCustomerObject();
        }

        if (New_Landing_Page.currentStore == null) {
            context.retriveCurrentStoreObject();
        }

        if (New_Landing_Page.currentStores == null) {
            context.retriveStoreArray();
        }

        // If the static language is unset, it is restored from the "lang" preference. Any stored
        // value other than "en" selects Arabic, and a missing value defaults to English.
        if (New_Landing_Page.lang != New_Landing_Page.LANGUAGE_EN && New_Landing_Page.lang != New_Landing_Page.LANGUAGE_AR) {
            if (context.sharedPreferences.getString("lang", "en").equals("en")) {
                New_Landing_Page.lang = New_Landing_Page.LANGUAGE_EN;
            } else {
                New_Landing_Page.lang = New_Landing_Page.LANGUAGE_AR;
            }
        }
        // The language picks both the layout file and the analytics screen name, which has the
        // form storeLocaleName/Checkout-en or storeLocaleName/Checkout-ar.
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            setContentView(R.layout.checkout_layout);

            context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/" + "Checkout" + "-" + "en");
            context.appTracker.send(new HitBuilders.AppViewBuilder().build());

        } else {
            setContentView(R.layout.checkout_layout_ar);

            context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/" + "Checkout" + "-" + "ar");
            context.appTracker.send(new HitBuilders.AppViewBuilder().build());
        }

        if (getIntent().hasExtra("coupon_code"))
            couponCode = getIntent().getStringExtra("coupon_code");

        backButton = (ImageView) findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.checkoutScrollView);

        // Keeps the soft keyboard closed when the screen opens, even though it contains EditText
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The dialog is non-cancelable, so the user cannot dismiss it with Back while a request is
        // running; only the tasks and onPause dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);

        addressProgressDialog = new ProgressDialog(this);
        addressProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addressProgressDialog.setCancelable(false);

        telephone = (EditText) findViewById(R.id.checkoutTelephone);
        // The phone field is pre-filled from the stored customer, and the user may edit it before
        // validation.
        telephone.setText(New_Landing_Page.currentCustomer.getTelephone());

        comment = (EditText) findViewById(R.id.comment);

        // On first creation the date fields default to today. On recreation they come from the
        // values written in onSaveInstanceState.
        if (savedInstanceState == null) {
            selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            selectedMonth = Calendar.getInstance().get(Calendar.MONTH);
            selectedYear = Calendar.getInstance().get(Calendar.YEAR);
        } else {
            selectedDay = savedInstanceState.getInt("day");
            selectedMonth = savedInstanceState.getInt("month");
            selectedYear = savedInstanceState.getInt("year");
        }

        paymentMethodsUrl = "https://api.store.example/" + "payment_method";

        paymentMethodRadioGroup = (RadioGroup) findViewById(R.id.payment_method_radiobutton);

        deleveryDateTV = (TextView) findViewById(R.id.DeleveryDateCheckOut);
        deleveryTimeTV = (TextView) findViewById(R.id.deliveryTimeCheckOut);
        totalTV = (TextView) findViewById(R.id.totalCheckOut);
        AddressTV = (TextView) findViewById(R.id.AddressCheckOut);

        deleveryDateTV.setText(date);
        // Shows the slot as "from- to" using the raw strings from the DeliveryTime object, not the
        // AM/PM labels built by fillAllDeliveryTime.
        deleveryTimeTV.setText(deliveryTime.getFrom() + "- " + deliveryTime.getTo());
        AddressTV.setText(address.getConcatinatedAddress());
        // The cart total is rounded to two decimals half-up, so 12.345 shows as 12.35, followed by
        // two spaces and the store currency.
        totalTV.setText(New_Landing_Page.currentStore.getStoreCart().getTotal().setScale(2, BigDecimal.ROUND_HALF_UP) + "  " + New_Landing_Page.currentStore.getCurrency());



        // On first creation the lists start empty, so the radio group is drawn empty, and then
        // both server requests are started. On recreation the saved lists are reused and no
        // request is made.
        if (savedInstanceState == null) {
            deliveryTimes = new ArrayList<>();
            paymentMethods = new ArrayList<>();
            convertedDeliveryTimes = deliveryTimeToString();
            drawPaymentMethodRadioButtons();

            Calendar selectedCalendar = new GregorianCalendar(selectedYear,
                    selectedMonth, selectedDay);
            // Locale.ENGLISH keeps the query date in Western digits and the yyyy-MM-dd pattern
            // whatever the device language is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);

            deliveryDate = sdf.format(selectedCalendar.getTime());
            String url = "https://api.store.example/" + "stores/" + New_Landing_Page.currentStore.getStoreId() + "/deliveryTimes?"
                    + "delivery_date=" + deliveryDate;
            new GetDeliveryTimeConnection().execute(url);
            new GetPaymentMethodsConnection().execute(paymentMethodsUrl);
        } else {
            // These unchecked casts rely on onSaveInstanceState having stored List instances under
            // these same keys.
            deliveryTimes = (List<DeliveryTime>) savedInstanceState
                    .getSerializable("delivery_times");
            paymentMethods = (List<PaymentMethod>) savedInstanceState.getSerializable("payment_method");
            convertedDeliveryTimes = deliveryTimeToString();
            drawPaymentMethodRadioButtons();
        }

        requireCsCall = (CheckBox)findViewById(R.id.checkout_require_cs_call_checkbox);
        // A customer with no order history never sees the customer-care checkbox. It stays
        // unchecked, so the checkout sends 0 for that flag.
        if(New_Landing_Page.currentCustomer.getHistoryOrders().isEmpty()){
            // customers without previous orders don't see the customer care checkbox
            requireCsCall.setVisibility(View.GONE);
        }

        completeCheckout = (ImageView) findViewById(R.id.completeCheckout);
        completeCheckout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order request is sent only when validateCheckoutForm passes; otherwise the
                // field error or toast it set is all the user sees.
                if (validateCheckoutForm()) {
                    String url = "https://api.store.example/" + "checkout";
                    new CheckoutConnection().execute(url);
                }
            }
        });

        cancelCheckout = (ImageView) findViewById(R.id.cancelCheckout);
        cancelCheckout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // isLoading is saved so that onRestoreInstanceState can show the progress dialog again on
        // the new instance.
        outState.putBoolean("isLoading", isLoading);

        outState.putInt("day", selectedDay);
        outState.putInt("month", selectedMonth);
        outState.putInt("year", selectedYear);
        // The cast requires the stored List implementations to be Serializable, or it throws
        // ClassCastException while saving; ArrayList qualifies.
        outState.putSerializable("delivery_times",
                (Serializable) deliveryTimes);

        outState.putSerializable("payment_method",
                (Serializable) paymentMethods);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate has built progressDialog, so showing it here is possible; the
        // flag is copied back so onResume shows it as well.
        if (savedInstanceState.getBoolean("isLoading")) {
            isLoading = true;
            progressDialog.show();
        } else {
            isLoading = false;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {

        // Both dialogs are dismissed while paused so no window stays attached to an activity that
        // may be destroyed. onResume shows them again based on the flags.
        progressDialog.dismiss();
        addressProgressDialog.dismiss();
        // The Facebook app-events deactivate call here is paired with activateApp in onResume.
        AppEventsLogger.deactivateApp(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The dialogs are re-shown from the flags, because onPause always dismisses them whether
        // or not a request is still running.
        if (isLoading)
            progressDialog.show();
        if (addressLoading)
            addressProgressDialog.show();

        AppEventsLogger.activateApp(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the shared static objects, including any cart or order-history change made here,
        // so the retrive calls in onCreate can restore them if the process is recreated.
        context.saveCurrentCityAreaStore();
        context.saveCurrentCustomerObject();
        context.saveCurrentStoreObject();
        context.saveStoreArray();

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // No request code is handled here; the result is only passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }







    /**
     * Rebuilds the group from paymentMethods, giving each button its list index as its view id.
     * CheckoutConnection relies on that to turn the checked id back into a PaymentMethod.
     */
    void drawPaymentMethodRadioButtons() {
        paymentMethodRadioGroup.removeAllViews();
        // Clearing the check stops the group from keeping a checked id that points at a button
        // that has just been removed.
        paymentMethodRadioGroup.clearCheck();
        for (int i = 0; i < paymentMethods.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setId(i);
            radioButton.setText(paymentMethods.get(i).getLocalePaymentMethod());
            radioButton.setButtonDrawable(R.drawable.radiobutton);
            // The first method is pre-selected. With an empty list the group stays empty and the
            // checked id is -1, so validation fails until methods load.
            if (i == 0)
                radioButton.setChecked(true);
            paymentMethodRadioGroup.addView(radioButton);
        }
    }

    /**
     * Returns true only when the phone passes ValidationField for the current country and a
     * payment method is checked. Each failing case reports to the user in the active language and
     * returns false.
     */
    boolean validateCheckoutForm() {
        boolean valid = false;

        // The phone is trimmed before validation, the same way it is trimmed when sent in
        // CheckoutConnection.
        switch (ValidationField.validateTelephone(telephone.getText().toString()
                .trim(),country)) {
            case ValidationField.EMPTY_FIELD:
                if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                    telephone.setError("please enter telephone");
                } else {
                    telephone.setError("من فضلك ادخل التليفون");
                }
                // Scrolls the form so the telephone field with its error is visible.
                scrollView.scrollTo(0, telephone.getTop());
                break;

            case ValidationField.INVALID_FORMAT_TELEPHONE:
                if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                    telephone.setError("invalid phone number format");
                } else {
                    telephone.setError("من فضلك ادخل رقم صحيح");
                }
                scrollView.scrollTo(0, telephone.getTop());
                break;

            default:
                // Clears any error left from an earlier failed attempt once the number validates.
                telephone.setError(null);
                // -1 is what RadioGroup returns when no button is checked, which also happens when
                // the payment list is empty.
                if (paymentMethodRadioGroup.getCheckedRadioButtonId() == -1) {
                    // no radio buttons are checked
                    if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                        Toast.makeText(CheckoutActivity.this, "Please select Payment Method", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CheckoutActivity.this, "من فضلك اختر طريقة الدفع", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    valid = true;
                }
                break;

        }

        return valid;
    }

    /**
     * Converts a 24-hour "HH:mm" string to 12-hour form; for example, "14:30" becomes "02:30 PM".
     * The AM/PM marker follows the device's default locale. Any parse failure returns the empty
     * string.
     */
    String toAmPm(String _24HourTime) {
        String result = "";
        try {
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
            Date _24HourDt = _24HourSDF.parse(_24HourTime);
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
            result = _12HourSDF.format(_24HourDt);
        } catch (ParseException e) {
            // Invalid date was entered
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds the id and label pairs by delegating to fillAllDeliveryTime.
     */
    public List<Pair<Integer,String>> deliveryTimeToString() {
        return fillAllDeliveryTime();
    }

    /**
     * Produces one pair per delivery time, in list order: the slot id and an AM/PM label. For
     * example, from "09:00" to "11:00" gives "09:00 AM  -  11:00 AM". An empty list gives an empty
     * result.
     */
    List<Pair<Integer,String>> fillAllDeliveryTime() {

        List<Pair<Integer,String>> deliveryTimeLabels = new ArrayList<Pair<Integer,String>>();

        for (int i = 0; i < deliveryTimes.size(); i++) {
            String s = "";
            String from;
            String to;

                from = deliveryTimes.get(i).getFrom();
                to = deliveryTimes.get(i).getTo();
            // The raw Pair constructor is an unchecked conversion to Pair<Integer,String>; the id
            // comes from getDeliveryTimeId and the label from toAmPm.
            deliveryTimeLabels.add(new Pair(deliveryTimes.get(i).getDeliveryTimeId(),(s + toAmPm(from) + "  -  "
                    + toAmPm(to))));
        }

        return deliveryTimeLabels;
    }

    // This method converts dp unit to equivalent pixels, depending on
    // device density.
    public int dpToPx(int dp, Context context) {
        // xdpi is the measured horizontal density, so a 10 dp value on a 320 xdpi screen gives
        // round(10 * 320 / 160) = 20 px.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Converts sp to px using the font-scaled density. For example, 14 sp at scaledDensity 1.5
     * gives 21 px, while at 3.0 the cap applies and gives 28 px.
     */
    public float spToPx(float sp, Context context) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // the scale factor is capped at 2
        if (scaledDensity > 2) {
            return 2 * sp;
        }
        return sp * scaledDensity;
    }


    /**
     * Loads payment methods in the background. A null result means failure: if offline, a retry or
     * cancel dialog appears; if online, the request retries silently up to three times before an
     * alert.
     */
    class GetPaymentMethodsConnection extends AsyncTask<String, String, List<PaymentMethod>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
                progressDialog.setMessage("Loading");
            else
                progressDialog.setMessage("جارى التحميل");
            // Orientation is locked while the request runs so a rotation does not recreate the
            // activity under the task; every completion path below unlocks it.
            AwfarApp.lockOrientation(CheckoutActivity.this);
            isLoading = true;
            progressDialog.show();
        }

        @Override
        protected List<PaymentMethod> doInBackground(String... params) {
            // params[0] is the full payment-method URL built in onCreate; a null return is handled
            // as a failure in onPostExecute.
            return StoreFetch.getPaymentMethods(params[0]);
        }

        @Override
        protected void onPostExecute(List<PaymentMethod> result) {

            if (result != null) {
                isLoading = false;
                progressDialog.dismiss();
                AwfarApp.unlockOrientation(CheckoutActivity.this);
                // Replaces the list and redraws the radio buttons, which checks the first method
                // again.
                paymentMethods = result;
                drawPaymentMethodRadioButtons();

            } else {
                // An offline device gets a dialog instead of silent retries. Retry starts a new
                // task, and cancel finishes the screen with RESULT_CANCELED.
                if (!context.connectionDetector.isConnectingToInternet()) {
                    isLoading = false;
                    progressDialog.dismiss();
                    AwfarApp.unlockOrientation(CheckoutActivity.this);
                    final Dialog internetConnectionErrorDialog = new Dialog(
                            CheckoutActivity.this);
                    internetConnectionErrorDialog.setCancelable(false);

                    if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                        internetConnectionErrorDialog.setTitle("No Internet");
                        internetConnectionErrorDialog
                                .setContentView(R.layout.internet_connection_error);
                    } else {
                        internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
                        internetConnectionErrorDialog
                                .setContentView(R.layout.internet_connection_error_ar);
                    }

                    Button retry = (Button) internetConnectionErrorDialog
                            .findViewById(R.id.retry);
                    retry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            internetConnectionErrorDialog.dismiss();
                            new GetPaymentMethodsConnection().execute(paymentMethodsUrl);
                        }
                    });

                    Button cancel = (Button) internetConnectionErrorDialog
                            .findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            internetConnectionErrorDialog.dismiss();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
                    internetConnectionErrorDialog.show();
                } else {
                    // While online, failed attempts retry silently. The progress dialog stays up,
                    // and the new task's onPreExecute shows it and locks orientation again.
                    if (getPaymentMethodsConnectionErrorCount < 3) {
                        getPaymentMethodsConnectionErrorCount++;
                        new GetPaymentMethodsConnection().execute(paymentMethodsUrl);
                    } else {
                        // After the limit the counter resets, so a retry from this alert again
                        // allows three silent attempts.
                        getPaymentMethodsConnectionErrorCount = 0;
                        isLoading = false;
                        progressDialog.dismiss();
                        AwfarApp.unlockOrientation(CheckoutActivity.this);
                        String title;
                        String message;
                        String positiveButton;
                        String negativeButton;

                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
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

                        new AlertDialog.Builder(CheckoutActivity.this)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(positiveButton,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0,
                                                                int arg1) {
                                                new GetPaymentMethodsConnection().execute(paymentMethodsUrl);
                                            }
                                        })
                                .setNegativeButton(negativeButton,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0,
                                                                int arg1) {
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
     * Same flow as GetPaymentMethodsConnection, but for the delivery slots of deliveryDate at the
     * current store. Here a success also resets the retry counter.
     */
    class GetDeliveryTimeConnection extends AsyncTask<String, String, List<DeliveryTime>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
                progressDialog.setMessage("Loading");
            else
                progressDialog.setMessage("جارى التحميل");
            AwfarApp.lockOrientation(CheckoutActivity.this);
            isLoading = true;
            progressDialog.show();
        }

        @Override
        protected List<DeliveryTime> doInBackground(String... params) {
            // params[0] is the deliveryTimes URL carrying the store id and a delivery_date query
            // parameter.
            return StoreFetch.getAvailableDeliveryTime(params[0]);
        }

        @Override
        protected void onPostExecute(List<DeliveryTime> result) {

            if (result != null) {
                // Resetting on success means a later failure starts again with three silent
                // retries.
                getDeliverTimesConnectionErrorCount = 0;
                isLoading = false;
                progressDialog.dismiss();
                AwfarApp.unlockOrientation(CheckoutActivity.this);
                // The new slots replace the old list, and the labels are rebuilt from them at
                // once.
                deliveryTimes = result;
                convertedDeliveryTimes = deliveryTimeToString();
            } else {
                if (!context.connectionDetector.isConnectingToInternet()) {
                    isLoading = false;
                    progressDialog.dismiss();
                    AwfarApp.unlockOrientation(CheckoutActivity.this);
                    final Dialog internetConnectionErrorDialog = new Dialog(
                            CheckoutActivity.this);
                    internetConnectionErrorDialog.setCancelable(false);

                    if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                        internetConnectionErrorDialog.setTitle("No Internet");
                        internetConnectionErrorDialog
                                .setContentView(R.layout.internet_connection_error);
                    } else {
                        internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
                        internetConnectionErrorDialog
                                .setContentView(R.layout.internet_connection_error_ar);
                    }

                    Button retry = (Button) internetConnectionErrorDialog
                            .findViewById(R.id.retry);
                    retry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            internetConnectionErrorDialog.dismiss();
                            // The retry URL is rebuilt from deliveryDate and the current store,
                            // not reused from the first request, so it always matches the current
                            // fields.
                            String url = "https://api.store.example/" + "stores/" + New_Landing_Page.currentStore.getStoreId()
                                    + "/deliveryTimes?" + "delivery_date="
                                    + deliveryDate;
                            new GetDeliveryTimeConnection().execute(url);
                        }
                    });

                    Button cancel = (Button) internetConnectionErrorDialog
                            .findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            internetConnectionErrorDialog.dismiss();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
                    internetConnectionErrorDialog.show();
                } else {
                    // This uses the same counting as the payment-method task: after the first
                    // request, three silent retries, then the alert on the fourth failure.
                    if (getDeliverTimesConnectionErrorCount < 3) {
                        getDeliverTimesConnectionErrorCount++;
                        String url = "https://api.store.example/" + "stores/" + New_Landing_Page.currentStore.getStoreId()
                                + "/deliveryTimes?" + "delivery_date="
                                + deliveryDate;
                        new GetDeliveryTimeConnection().execute(url);

                    } else {
                        getDeliverTimesConnectionErrorCount = 0;
                        isLoading = false;
                        progressDialog.dismiss();
                        AwfarApp.unlockOrientation(CheckoutActivity.this);

                        String title;
                        String message;
                        String positiveButton;
                        String negativeButton;

                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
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

                        new AlertDialog.Builder(CheckoutActivity.this)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(positiveButton,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0,
                                                                int arg1) {
                                                String url = "https://api.store.example/" + "stores/" + New_Landing_Page.currentStore.getStoreId()
                                                        + "/deliveryTimes?" + "delivery_date="
                                                        + deliveryDate;
                                                new GetDeliveryTimeConnection().execute(url);
                                            }
                                        })
                                .setNegativeButton(negativeButton,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface arg0,
                                                                int arg1) {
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
     * Sends the order. The background step gathers form values and the cart as JSON. onPostExecute
     * either records the new order, handles a server error code, or handles a null result as a
     * connection problem.
     */
    private class CheckoutConnection extends AsyncTask<String, String, CheckoutResult> {

        @Override
        protected void onPreExecute() {
            // Reuses the shared progress dialog with a processing message and locks orientation
            // until a result arrives.
            if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                progressDialog.setMessage("Processing");
            } else {
                progressDialog.setMessage("جارى التنفيذ");
            }
            AwfarApp.lockOrientation(CheckoutActivity.this);
            isLoading = true;
            progressDialog.show();
        }

        @Override
        protected CheckoutResult doInBackground(String... params) {

            // The checked id is used as a list index, which works because
            // drawPaymentMethodRadioButtons set each button's id to its position. Validation
            // ensured the id is not -1.
            String selectedPaymentMethodCode = String.valueOf(paymentMethods.get(paymentMethodRadioGroup.getCheckedRadioButtonId()).getCode());
            String selectedPaymentMethod = String.valueOf(paymentMethods.get(paymentMethodRadioGroup.getCheckedRadioButtonId()).getLocalePaymentMethod());
            int selectedRequireCsCall = 0;
            // The checkbox becomes an integer flag, 1 when checked and 0 otherwise, including when
            // it is hidden.
            if(requireCsCall.isChecked()){
                selectedRequireCsCall = 1;
            }
            String cartJson = context.cartToJson(New_Landing_Page.currentStore.getStoreCart());
            Log.e("Cart Json", "Cart Json" + cartJson);
            // If the cart cannot be turned into JSON, null is returned without calling the server,
            // and onPostExecute handles it like a failed connection.
            if (cartJson != null) {
                // The delivery date sent is the original "date" extra, not the yyyy-MM-dd
                // deliveryDate used for slot queries. The service fee is sent as its toString
                // form.
                return Checkout.checkout(params[0],
                        New_Landing_Page.currentStore.getStoreId(),
                        New_Landing_Page.currentCustomer.getCustomerId(),
                        String.valueOf(address.getAddressID()),
                        telephone.getText().toString().trim(),
                        New_Landing_Page.currentCustomer.getEmail(),
                        comment.getText().toString(),
                        date,
                        "" + delivery_time_id,
                        cartJson,
                        New_Landing_Page.currentCustomer.getApiKey(),
                        New_Landing_Page.lang,
                        selectedRequireCsCall,
                        selectedPaymentMethodCode,
                        selectedPaymentMethod,
                        couponCode,
                        New_Landing_Page.currentStore.getTotalservicefee().toString());
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(CheckoutResult result) {
            // A non-null result means the server answered; isResult tells success from a coded
            // failure.
            if (result != null) {
                isLoading = false;
                progressDialog.dismiss();
                AwfarApp.unlockOrientation(CheckoutActivity.this);
                if (result.isResult()) {
                    // if success checkout
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    String currentDate = sdf.format(new Date());

                    // The new order is placed at index 0 of the history with a pending status in
                    // both languages. Its total and item count are read from the cart, so this
                    // must happen before clearCart; it also makes the history non-empty for the
                    // next checkout.
                    New_Landing_Page.currentCustomer
                            .getHistoryOrders()
                            .add(0,
                                    new Customer.OrderHistoryItem(
                                            result.getOrderId(),
                                            New_Landing_Page.currentStore.getStoreId(),
                                            "Pending",
                                            "معلق",
                                            currentDate,
                                            New_Landing_Page.currentStore.getStoreCart().getTotal().doubleValue(),
                                            New_Landing_Page.currentStore.getStoreCart().getCartItemCount(),
                                            New_Landing_Page.currentStore.getLocaleName(),
                                            New_Landing_Page.currentStore.getLocaleName()));

                    // Clears the cart and returns RESULT_OK; onStop then saves the changed store
                    // and customer.
                    New_Landing_Page.currentStore.getStoreCart().clearCart();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // When the chosen slot is no longer free, the user is told and the slots for
                    // deliveryDate are fetched again while the screen stays open.
                    if (result.getMessage() == NO_FREE_SLOTS) {

                        String message = null;
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            message = "Sorry, Selected delivery time become not available now";
                        } else {
                            message = "عفوا ميعاد التوصيل اصبح غير متاح الأن";
                        }
                        new AlertDialog.Builder(CheckoutActivity.this)
                                .setMessage(message)
                                .show();
                        String url = "https://api.store.example/" + "stores/" + New_Landing_Page.currentStore.getStoreId()
                                + "/deliveryTimes?" + "delivery_date="
                                + deliveryDate;
                        new GetDeliveryTimeConnection()
                                .execute(url);

                    }else if (result.getMessage() == STORE_DISABLED) {
                        // A disabled store ends the screen with RESULT_CANCELED and an
                        // "error_code" extra, so the caller can tell this from a plain cancel.
                        Intent intent = new Intent();
                        intent.putExtra("error_code",STORE_DISABLED);
                        setResult(RESULT_CANCELED,intent);
                        finish();
                    } else if(result.getMessage() == AREA_NOT_SUPPORT_STORE) {
                        String message = null;
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            message = "Sorry, This store doesn't serve this area";
                        } else {
                            message = "عفوا, هذا المتجر لا يخدم هذه المنطقة";
                        }
                        // An unsupported area only shows a message; the screen stays open with the
                        // form unchanged.
                        new AlertDialog.Builder(CheckoutActivity.this)
                                .setMessage(message)
                                .show();
                    }else {

                        // Any other server code shows a short generic failure toast in the active
                        // language.
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
                            Toast.makeText(CheckoutActivity.this, "Checkout faild", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(CheckoutActivity.this, "خطأ فى اجراء الطلب", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // A null result is either a connection failure or a cart that could not be
                // serialized. If offline, the user may retry, which sends the whole order again,
                // or cancel, which only closes the dialog and keeps the screen.
                if (!context.connectionDetector.isConnectingToInternet()) {
                    isLoading = false;
                    progressDialog.dismiss();
                    AwfarApp.unlockOrientation(CheckoutActivity.this);
                    final Dialog internetConnectionErrorDialog = new Dialog(
                            CheckoutActivity.this);
                    internetConnectionErrorDialog.setCancelable(false);

                    if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                        internetConnectionErrorDialog.setTitle("No Internet");
                        internetConnectionErrorDialog
                                .setContentView(R.layout.internet_connection_error);
                    } else {
                        internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
                        internetConnectionErrorDialog
                                .setContentView(R.layout.internet_connection_error_ar);
                    }

                    Button retry = (Button) internetConnectionErrorDialog
                            .findViewById(R.id.retry);
                    retry.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            internetConnectionErrorDialog.dismiss();
                            String url = "https://api.store.example/"
                                    + "checkout";
                            new CheckoutConnection().execute(url);
                        }
                    });

                    Button cancel = (Button) internetConnectionErrorDialog
                            .findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            internetConnectionErrorDialog.dismiss();
                        }
                    });
                    internetConnectionErrorDialog.show();
                } else {
                    // Online failures do not retry by themselves, unlike the two fetch tasks; the
                    // alert lets the user resend the order or dismiss it.
                    isLoading = false;
                    progressDialog.dismiss();
                    AwfarApp.unlockOrientation(CheckoutActivity.this);

                    new AlertDialog.Builder(CheckoutActivity.this)
                            .setTitle("Server Connection Error")
                            .setMessage("try again")
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                            int arg1) {
                                            // Retry starts a new CheckoutConnection, which reads
                                            // the current form values again in its background
                                            // step.
                                            String url = "https://api.store.example/"
                                                    + "checkout";
                                            new CheckoutConnection()
                                                    .execute(url);
                                        }
                                    })
                            .setNegativeButton(android.R.string.no,
                                    new DialogInterface.OnClickListener() {

                                        // The negative button has no action; the builder's default
                                        // handling closes the alert and leaves the form as it was.
                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                            int arg1) {
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();

                }
            }
        }
    }

}

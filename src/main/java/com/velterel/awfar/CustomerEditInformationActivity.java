/*
 * Lets the signed-in customer edit their first name, last name, telephone and birth date. The form
 * is prefilled from the shared New_Landing_Page.currentCustomer and is checked field by field.
 * Valid input is sent by ChangeCustomerInfoConnection on a background thread. A true result copies
 * the sent values into the local customer and closes the screen. A null result leads to one of
 * three outcomes: a no-internet dialog, up to three silent resends while online, or a server error
 * alert offering another attempt.
 */
package com.velterel.awfar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arg.awfar.dataFetch.CustomerFetch;

import com.google.android.gms.analytics.HitBuilders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * actionBarLeft, actionBarBack and context are used here but declared in BaseActivity.
 */
public class CustomerEditInformationActivity extends BaseActivity {

    EditText firstName;
    EditText lastName;
    EditText telephone;
    TextView birthDate;
    ImageView updateCustomerInfo;
    ImageView cancelUpdateCustomerInfo;
    Button retry, cancel;
    Dialog internetConnectionErrorDialog;
    /**
     * Counts silent resends after null results while online. Nothing in this class resets it, so
     * the budget of three covers the activity's whole life, not each submission.
     */
    int serverConnectionErrorCount = 0;
    ProgressDialog progressDialog;

    /**
     * One pattern serves three jobs: parsing the stored birth date, showing the picked date, and
     * the text later sent to the server. Locale.ENGLISH keeps month numbers and digits in Latin
     * form whatever the device language is.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Sets the date the picker opens on. It stays at the current date unless a stored birth date
     * parses.
     */
    Calendar birthDateCalendar;
    DatePickerDialog datePickerDialog;
    /**
     * Calendar and DatePicker both count months from zero, so no adjustment is needed. For
     * example, year 1990, month 4 and day 3 is stored and shown as "1990-05-03".
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            birthDateCalendar.set(selectedYear, selectedMonth, selectedDay);
            birthDate.setText(dateFormat.format(birthDateCalendar.getTime()));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the shared city/area store is null, it is fetched again through context before the
        // layout is built.
        if (New_Landing_Page.cityAreaStore == null) {
            Log.i("cityAreaStore", "Null");
            context.retriveCityAreaStore();
        }
        // The language flag chooses both the layout and the screen name sent to the analytics
        // tracker, with an "-en" or "-ar" suffix.
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            setContentView(R.layout.customer_edit_information);
            context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName()+"/EditInfo-en");
            context.appTracker.send(new HitBuilders.AppViewBuilder().build());
        }
        else {
            setContentView(R.layout.customer_edit_information_ar);
            context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName()+"/EditInfo-ar");
            context.appTracker.send(new HitBuilders.AppViewBuilder().build());
        }

        actionBarLeft = (RelativeLayout) findViewById(R.id.actionBarLeft);
        // The left action-bar area is hidden and replaced by a back arrow that behaves like the
        // system back button.
        actionBarLeft.setVisibility(View.GONE);
        actionBarBack = (ImageView) findViewById(R.id.actionBarBack);
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The dialog cannot be cancelled, so it stays until code dismisses it: in onPostExecute on
        // most outcomes, or in onPause.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            progressDialog.setMessage("processing");
        } else {
            progressDialog.setMessage("جارى التنفيذ");
        }
        progressDialog.setCancelable(false);

        // The dialog cannot be cancelled, so only its retry and cancel buttons close it.
        internetConnectionErrorDialog = new Dialog(this);
        internetConnectionErrorDialog.setCancelable(false);
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            internetConnectionErrorDialog.setTitle("No Internet");
            internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);
        } else {
            internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
            internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error_ar);
        }

        retry = (Button) internetConnectionErrorDialog.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                internetConnectionErrorDialog.dismiss();
                // Resends without validating again. The new task still re-reads the fields in its
                // onPreExecute.
                String linkString = "https://api.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/info";
                new ChangeCustomerInfoConnection().execute(linkString);
            }
        });
        cancel = (Button) internetConnectionErrorDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                internetConnectionErrorDialog.dismiss();
            }
        });

        // The text fields are prefilled from the current customer. The birth date label is filled
        // only by the parsing step below.
        firstName = (EditText) findViewById(R.id.editFirstName);
        firstName.setText(New_Landing_Page.currentCustomer.getFirstName());
        lastName = (EditText) findViewById(R.id.editLastName);
        lastName.setText(New_Landing_Page.currentCustomer.getLastName());
        telephone = (EditText) findViewById(R.id.editTelephone);
        telephone.setText(New_Landing_Page.currentCustomer.getTelephone());
        birthDate = (TextView) findViewById(R.id.editBirthDate);


        cancel.setFocusable(true);
        cancel.setFocusableInTouchMode(true);
        cancel.requestFocus();


        birthDateCalendar = Calendar.getInstance();
        // A null, empty or all-zero stored date is skipped. The label then keeps the layout's own
        // text and the picker opens on today.
        if (New_Landing_Page.currentCustomer.getBirthDate() != null && !New_Landing_Page.currentCustomer.getBirthDate().equals("") && !New_Landing_Page.currentCustomer.getBirthDate().equals("0000-00-00")) {
            try {
                birthDateCalendar.setTime(dateFormat.parse(New_Landing_Page.currentCustomer.getBirthDate()));
                birthDate.setText(dateFormat.format(birthDateCalendar.getTime()));
            } catch (ParseException e) {
                // A parse failure leaves the label untouched and resets the calendar to now.
                birthDateCalendar = Calendar.getInstance();
            }
        }
        birthDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                datePickerDialog = new DatePickerDialog(CustomerEditInformationActivity.this, datePickerListener, birthDateCalendar.get(Calendar.YEAR), birthDateCalendar.get(Calendar.MONTH), birthDateCalendar.get(Calendar.DAY_OF_MONTH));
                // The upper bound is the moment the picker opens, so a future birth date cannot be
                // picked.
                datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                datePickerDialog.show();
            }
        });

        updateCustomerInfo = (ImageView) findViewById(R.id.UpdateCustomerInfo);
        updateCustomerInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request is built only when all three fields pass. The URL carries the
                // customer id.
                if (validateChangeInfoForm()) {
                    String linkString = "https://api.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/info";
                    new ChangeCustomerInfoConnection().execute(linkString);
                }
            }
        });
        cancelUpdateCustomerInfo = (ImageView) findViewById(R.id.cancelUpdateCustomerInfo);
        cancelUpdateCustomerInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {
        // The progress dialog is dismissed whenever the screen leaves the foreground. A request
        // still running continues, and its onPostExecute handles the result.
        progressDialog.dismiss();
        super.onPause();
    }

    /**
     * Nested switches stop at the first failing field, so only one error shows at a time. Each
     * field that passes has its old error cleared. For example, a valid first name with an empty
     * last name clears the first name's error, sets the last name's error, skips the telephone and
     * returns false.
     */
    boolean validateChangeInfoForm() {
        boolean result = false;

        switch (ValidationField.validateName(firstName.getText().toString().trim())) {
            case ValidationField.EMPTY_FIELD:
                if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                    firstName.setError("please enter first name");
                } else {
                    firstName.setError("من فضلك ادخل الأسم الأول");
                }
                break;
            case ValidationField.INVALID_SHORT_NAME:
                if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                    firstName.setError("First Name too short");
                } else {
                    firstName.setError("الأسم قصير");
                }
                break;
            case ValidationField.INVALID_LONG_NAME:
                if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                    firstName.setError("First Name too long");
                } else {
                    firstName.setError("الأسم طويل");
                }
                break;
            default:
                firstName.setError(null);
                // Reached only once the first name has passed.
                switch (ValidationField.validateName(lastName.getText().toString().trim())) {
                    case ValidationField.EMPTY_FIELD:
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            lastName.setError("please enter last name");
                        } else {
                            lastName.setError("من فضلك ادخل اسم العائلة");
                        }
                        break;
                    case ValidationField.INVALID_SHORT_NAME:
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            lastName.setError("Last Name too short");
                        } else {
                            lastName.setError("الأسم قصير");
                        }
                        break;
                    case ValidationField.INVALID_LONG_NAME:
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            lastName.setError("Last should be less than 128 charcters");
                        } else {
                            lastName.setError("الأسم طويل");
                        }
                        break;
                    default:
                        lastName.setError(null);
                        // The telephone is checked only after both names pass. This innermost
                        // default is the only place result becomes true.
                        switch (ValidationField.validateTelephoneViaFacebook(telephone.getText().toString().trim())) {
                            case ValidationField.EMPTY_FIELD:
                                if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                                    telephone.setError("please enter telephone");
                                } else {
                                    telephone.setError("من فضلك ادخل التليفون");
                                }
                                break;
                            case ValidationField.INVALID_FORMAT_TELEPHONE:
                                if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                                    telephone.setError("invalid phone number format");
                                } else {
                                    telephone.setError("من فضلك ادخل رقم صحيح");
                                }
                                break;
                            default:
                                telephone.setError(null);
                                result = true;
                                break;
                        }
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * Sends one update request. Each retry path builds a new instance, because an AsyncTask can
     * run only once. A null result marks a failed exchange, while false is treated as a completed
     * request that did not succeed.
     */
    private class ChangeCustomerInfoConnection extends AsyncTask<String, String, Boolean> {
        String first, last, phone, birth;

        @Override
        protected void onPreExecute() {
            // The fields are read here, on the main thread that owns them.
            first = firstName.getText().toString().trim();
            last = lastName.getText().toString().trim();
            phone = telephone.getText().toString().trim();
            birth = birthDate.getText().toString();
            // Locked until the request ends, so no rotation recreates the screen under its dialogs.
            AwfarApp.lockOrientation(CustomerEditInformationActivity.this);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // The values read in onPreExecute are sent. The birth date is sent as displayed.
            return CustomerFetch.changeCustomerInfo(params[0], first, last, phone, birth,
                    New_Landing_Page.currentCustomer.getEmail(), New_Landing_Page.currentCustomer.getApiKey(), New_Landing_Page.lang);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Covers both true and false. In each case the dialog closes and rotation is unlocked.
            // On false the user stays on the form with no message shown.
            if (result != null) {
                progressDialog.dismiss();
                AwfarApp.unlockOrientation(CustomerEditInformationActivity.this);
                if (result) {
                    // The local customer gets the same snapshot that was sent, not the current
                    // field text, so both sides hold identical values even if the user typed
                    // during the request.
                    New_Landing_Page.currentCustomer.updateCustomerInformation(first, last, phone, birth);
                    finish();
                }
            } else if (isFinishing()) {
                // The screen was left while the request ran: its window can show no dialog now.
            } else if (!context.connectionDetector.isConnectingToInternet()) {
                // The user is offered the retry or cancel dialog. Its retry button starts a new
                // task.
                progressDialog.dismiss();
                AwfarApp.unlockOrientation(CustomerEditInformationActivity.this);
                internetConnectionErrorDialog.show();
            } else if (serverConnectionErrorCount < 3) {
                // null result while online: retry silently a few times before asking the user
                String linkString = "https://api.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/info";
                // The progress dialog and the orientation lock stay in place across this resend.
                // With the counter at 0, 1 and 2 there are three silent resends. The fourth null
                // result while online reaches the alert below.
                new ChangeCustomerInfoConnection().execute(linkString);
                serverConnectionErrorCount++;
            } else {
                // Once the silent budget is spent, every later null result while online lands
                // here, because the counter is never lowered.
                progressDialog.dismiss();
                AwfarApp.unlockOrientation(CustomerEditInformationActivity.this);
                String title, message, positive, negative;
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

                new AlertDialog.Builder(CustomerEditInformationActivity.this).setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positive, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String linkString = "https://api.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/info";
                                // Resends directly. The negative button only lets the dialog close
                                // and leaves the form as it was.
                                new ChangeCustomerInfoConnection().execute(linkString);
                            }
                        }).setNegativeButton(negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }
}

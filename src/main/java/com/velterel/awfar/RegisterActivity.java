/*
 * Runs the customer sign-up screen. It builds an English or Arabic layout from the shared language
 * setting, checks the form fields in a fixed order and, when all of them pass, posts them in the
 * background through RegisterConnection. Shared objects live in static fields on New_Landing_Page
 * and SplashActivity; onCreate reloads them through AwfarApp when they are null, and onStop saves
 * them back. The isLoading flag keeps the progress dialog tied to the running request across
 * pause, resume and saved instance state. The country, city and area spinners are filled lazily,
 * with cities and areas fetched by id and cached in both shared stores. While the device has a
 * connection, a failed register request is retried automatically up to three times before the user
 * is asked.
 */
package com.velterel.awfar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import arg.awfar.Adapters.LandingCountryAdapters;
import arg.awfar.ConnectionHandler.Connection;
import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.model.Area;
import arg.awfar.model.City;
import arg.awfar.model.CityAreaStore;
import arg.awfar.model.Country;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class RegisterActivity extends SherlockActivity {

    /**
     * Language codes compared against the shared New_Landing_Page.lang. Any stored preference
     * other than "en" maps to LANGUAGE_AR in onCreate.
     */
    public static final int LANGUAGE_EN = 1;
    public static final int LANGUAGE_AR = 2;
    ImageView backButton;
    EditText firstName, lastName, email, telephone, password, confirmPassword;
    ImageView register, cancelRegister;
    Button retry, cancel;
    Spinner countrySpinner, citySpinner, areaSpinner;
    ArrayList<Country> countries;
    LandingCountryAdapters countryAdapters;
    LandingAreaAdapter areaAdapter;
    LandingCityAdapter cityAdapter;
    Dialog internetConnectionErrorDialog;
    ProgressDialog progressDialog;
    /**
     * True from the moment a register request starts until its result is handled. It is saved with
     * the instance state and read in onResume, so the progress dialog reappears after a pause or a
     * rebuild.
     */
    boolean isLoading;
    AwfarApp context;
    AppEventsLogger logger;
    /**
     * Position of the selected country in the spinner. The city listener uses it to index
     * SplashActivity.cityAreaStore, so it must be set before a city is chosen.
     */
    int currentcountry = 0;
    int currentcity = 0;
    int currentarea = 0;
    /**
     * Counts the automatic register retries after a -1 result while a connection exists. Nothing
     * in this class resets it, so once three retries are used, later failures go straight to the
     * alert.
     */
    int serverConnectionErrorCount = 0;
    DatePickerDialog datePickerDialog;
    /**
     * Country name passed to the telephone check, so the phone format is judged against this
     * country. It starts as "Egypt" and changes when a country is picked in the country spinner.
     */
    String CounrtyStringSelected = "Egypt";
    /**
     * Layout id used for city rows and, in the listeners, for area rows too. It is chosen by
     * language in onCreate and chosen again in setListnerOfSpinner.
     */
    int cityresource = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        // The cast assumes AwfarApp is the application class. It holds the shared preferences, the
        // tracker and the load and save helpers used below.
        context = (AwfarApp) getApplicationContext();
       /* First of all retrieve store array ,Current CUstoemr and Current STore
         from shared prefrences, and store it to the global variable
            in application context */
        logger = AppEventsLogger.newLogger(this);
        // Each shared object is reloaded only while it is still null, so values already set by
        // other screens in this process are kept.
        if (New_Landing_Page.currentCustomer == null)
            context.retriveCurrentCustomerObject();
        if (New_Landing_Page.currentStore == null)
            context.retriveCurrentStoreObject();
        if (New_Landing_Page.currentStores == null)
            context.retriveStoreArray();
        if (New_Landing_Page.cityAreaStore == null)
            context.retriveCityAreaStore();

        //retrieve language

        if (New_Landing_Page.lang == LANGUAGE_AR || New_Landing_Page.lang == LANGUAGE_EN) {
        }else {
            if (context.sharedPreferences.getString("lang", "en").equals("en")) {
                New_Landing_Page.lang = LANGUAGE_EN;
            } else {
                New_Landing_Page.lang = LANGUAGE_AR;
            }
        }

        // The custom action bar view holds the back image looked up below, so it is set up before
        // that lookup.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.back_custom_actionbar);
        // The layout and the analytics screen name both follow the language. The Arabic layout
        // must declare the same view ids, because the lookups below are shared by both layouts.
        if (New_Landing_Page.lang == LANGUAGE_EN) {
            setContentView(R.layout.register_layout);
            context.appTracker.setScreenName("/Register-en");
            context.appTracker.send(new HitBuilders.AppViewBuilder().build());
        } else {
            setContentView(R.layout.register_layout_ar);
            context.appTracker.setScreenName("/Register-ar");
            context.appTracker.send(new HitBuilders.AppViewBuilder().build());
        }
        backButton = (ImageView) findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // The progress dialog is not cancelable, so it stays up until code dismisses or hides it.
        // The register task, the lifecycle methods and the city and area fetches all show it.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (New_Landing_Page.lang == LANGUAGE_EN)
            progressDialog.setMessage("Processing");
        else
            progressDialog.setMessage("جارى التنفيذ");
        progressDialog.setCancelable(false);
        // Shown when a register attempt fails with no network. Because it is not cancelable, only
        // its own buttons close it.
        internetConnectionErrorDialog = new Dialog(this);
        internetConnectionErrorDialog.setCancelable(false);
        if (New_Landing_Page.lang == LANGUAGE_EN) {
            internetConnectionErrorDialog.setTitle("No Internet");
            internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);
        } else {
            internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
            internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error_ar);
        }
        retry = (Button) internetConnectionErrorDialog.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry closes the dialog and starts a fresh RegisterConnection with the current
                // form text, without running validation again.
                internetConnectionErrorDialog.dismiss();
                String url = "https://mobile.shop.example/register";
                new RegisterConnection().execute(url);
            }
        });
        cancel = (Button) internetConnectionErrorDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. The form keeps its input, and isLoading was
                // already cleared before this dialog was shown.
                internetConnectionErrorDialog.dismiss();
            }
        });

        if (New_Landing_Page.lang == LANGUAGE_EN) {
            cityresource = R.layout.landing_city_row;
        } else {
            cityresource = R.layout.landing_city_row_ar;
        }

        firstName = (EditText) findViewById(R.id.registerFirstName);
        lastName = (EditText) findViewById(R.id.registerLastName);
        email = (EditText) findViewById(R.id.registerEmail);
        telephone = (EditText) findViewById(R.id.registerTelephone);
        password = (EditText) findViewById(R.id.registerPassword);
        confirmPassword = (EditText) findViewById(R.id.registerConfirmPassword);
        register = (ImageView) findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless every field passes. validateRegisterForm also sets or
                // clears the error hints on the fields.
                if (validateRegisterForm()) {
                    boolean isValide = validateRegisterForm();
                    if (isValide) {
                        String url = "https://mobile.shop.example/register";
                        new RegisterConnection().execute(url);
                    }
                }
            }
        });
        cancelRegister = (ImageView) findViewById(R.id.cancelRegister);
        cancelRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the loading flag is kept. The running task itself is not saved, and
        // onRestoreInstanceState uses the flag to show the dialog again.
        outState.putBoolean("isLoading", isLoading);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has built progressDialog, so showing it here is valid.
        if (savedInstanceState.getBoolean("isLoading")) {
            isLoading = true;
            progressDialog.show();
        } else
            isLoading = false;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(RegisterActivity.this);
        // The dialog is dismissed while paused. onResume shows it again if isLoading is still
        // true.
        progressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        // Shows the dialog again, after onPause dismissed it, while a request is still in flight.
        if (isLoading) {
            progressDialog.show();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Writes the shared customer, store and store list back through AwfarApp, so the next
        // onCreate can reload them if the statics are cleared.
        context.saveCurrentCustomerObject();
        context.saveCurrentStoreObject();
        context.saveStoreArray();
    }

    /**
     * Checks the first name, last name, telephone, email, password and confirmation in that order.
     * Each switch sits in the default branch of the one before, so checking stops at the first
     * failing field. A field's error is cleared only when it passes, and later fields are left as
     * they were. Example: a valid first name with an empty last name sets the last-name error and
     * returns false without looking at the telephone. The method returns true only when all six
     * fields pass.
     */
    boolean validateRegisterForm() {
        boolean isValidate = false;

        // Every value is trimmed before it is checked, matching the trimmed values sent in
        // doInBackground.
        switch (ValidationField.validateName(firstName.getText().toString().trim())) {
            case ValidationField.EMPTY_FIELD:
                if (New_Landing_Page.lang == LANGUAGE_EN)
                    firstName.setError("please enter first name");
                else
                    firstName.setError("من فضلك ادخل الأسم الأول");
                break;
            case ValidationField.INVALID_SHORT_NAME:
                if (New_Landing_Page.lang == LANGUAGE_EN)
                    firstName.setError("First Name too short");
                else
                    firstName.setError("الأسم قصير");
                break;
            case ValidationField.INVALID_LONG_NAME:
                if (New_Landing_Page.lang == LANGUAGE_EN)
                    firstName.setError("First Name too long");
                else
                    firstName.setError("الأسم طويل");
                break;
            default:
                firstName.setError(null);
                switch (ValidationField.validateName(lastName.getText().toString().trim())) {
                    case ValidationField.EMPTY_FIELD:
                        if (New_Landing_Page.lang == LANGUAGE_EN)
                            lastName.setError("please enter last name");
                        else
                            lastName.setError("من فضلك ادخل اسم العائلة");
                        break;
                    case ValidationField.INVALID_SHORT_NAME:
                        if (New_Landing_Page.lang == LANGUAGE_EN)
                            lastName.setError("Last name to short");
                        else
                            lastName.setError("الأسم قصير");
                        break;
                    case ValidationField.INVALID_LONG_NAME:
                        if (New_Landing_Page.lang == LANGUAGE_EN)
                            lastName.setError("Last should be less than 128 charcters");
                        else
                            lastName.setError("الأسم طويل");
                        break;
                    default:
                        lastName.setError(null);
                        // The phone check depends on CounrtyStringSelected, so the same number can
                        // pass or fail depending on the selected country.
                        switch (ValidationField.validateTelephone(telephone.getText().toString().trim(), CounrtyStringSelected)) {
                            case ValidationField.EMPTY_FIELD:
                                if (New_Landing_Page.lang == LANGUAGE_EN)
                                    telephone.setError("please enter telephone");
                                else
                                    telephone.setError("من فضلك ادخل التليفون");
                                break;
                            case ValidationField.INVALID_FORMAT_TELEPHONE:
                                if (New_Landing_Page.lang == LANGUAGE_EN)
                                    telephone.setError("invalid phone number format");
                                else
                                    telephone.setError("من فضلك ادخل رقم صحيح");
                                break;
                            default:
                                telephone.setError(null);
                                switch (ValidationField.emailValidate(email.getText().toString().trim())) {
                                    case ValidationField.EMPTY_FIELD:
                                        if (New_Landing_Page.lang == LANGUAGE_EN)
                                            email.setError("please enter email");
                                        else
                                            email.setError("من فضلك ادخل البريد الألكترونى");
                                        break;
                                    case ValidationField.INVALID_EMAIL:
                                        if (New_Landing_Page.lang == LANGUAGE_EN)
                                            email.setError("Invalid Email");
                                        else
                                            email.setError("البريد الألكترونى غير صحيح");
                                        break;
                                    default:
                                        email.setError(null);
                                        switch (ValidationField.validatePassword(password.getText().toString().trim())) {
                                            case ValidationField.EMPTY_FIELD:
                                                if (New_Landing_Page.lang == LANGUAGE_EN)
                                                    password.setError("please enter password");
                                                else
                                                    password.setError("من فضلك ادخل كلمة المرور");
                                                break;
                                            case ValidationField.INVALID_SHORT_PASSWORD:
                                                if (New_Landing_Page.lang == LANGUAGE_EN)
                                                    password.setError("Password should be more than 3 characters");
                                                else
                                                    password.setError("كلمة المرور يجب ان تكون اكثر من 3 حروف");
                                                break;
                                            case ValidationField.INVALID_LONG_PASSWORD:
                                                if (New_Landing_Page.lang == LANGUAGE_EN)
                                                    password.setError("Password should be less than 20 characters");
                                                else
                                                    password.setError("كلمة المرور يجب ان تكون اقل من 20 حروف");
                                                break;
                                            default:
                                                password.setError(null);
                                                // Both fields are passed trimmed. Only
                                                // INVALID_CONFIRM_PASSWORD and EMPTY_FIELD block the
                                                // form here.
                                                switch (ValidationField.validateConfirmPassword(password.getText().toString().trim(), confirmPassword.getText().toString().trim())) {
                                                    case ValidationField.INVALID_CONFIRM_PASSWORD:
                                                        if (New_Landing_Page.lang == LANGUAGE_EN)
                                                            confirmPassword.setError("Password mismatch");
                                                        else
                                                            confirmPassword.setError("غير متطابقة");
                                                        break;
                                                    case ValidationField.EMPTY_FIELD:
                                                        if (New_Landing_Page.lang == LANGUAGE_EN)
                                                            confirmPassword.setError("empty field");
                                                        else
                                                            confirmPassword.setError("من فضلك ادخل تأكيد كلمة المرور");
                                                        break;
                                                    default:
                                                        confirmPassword.setError(null);
                                                        // Reached only when none of the six checks returned
                                                        // an error code handled above.
                                                        isValidate = true;
                                                }
                                        }
                                }
                        }

                }
        }
        return isValidate;
    }


    /**
     * Fills the city and area spinners for the country at position index in
     * SplashActivity.cityAreaStore, and index must be within that store's country list. Cities,
     * and the areas of the first city, are fetched from the server only when they are not cached
     * yet. Each fetched list is stored in both SplashActivity.cityAreaStore and
     * New_Landing_Page.cityAreaStore, so the two stay in step.
     */
    public void initCityAreaStore(int index) {
        int cityIndex = 0;
        int countryindex = index;
        Country currentCountry = SplashActivity.cityAreaStore.getCountries().get(countryindex);

        ArrayList<City> cities = (ArrayList<City>) SplashActivity.cityAreaStore.getCountries().get(countryindex).getCities();
        // A null city list means this country has not been loaded yet. getCitiesID waits for the
        // server's answer before this method continues.
        if (cities == null) {
            cities = (ArrayList<City>) getCitiesID(currentCountry.getCounrtyid());
            SplashActivity.cityAreaStore.getCountries().get(countryindex).setCities(cities);
            New_Landing_Page.cityAreaStore.getCountries().get(countryindex).setCities(cities);

        }
        // cityresource must already hold a layout id; onCreate sets it by language.
        cityAdapter = new LandingCityAdapter(context, cityresource, cities);

        City city = new City();
        // cityIndex stays 0, so only the first city's areas are loaded here. The country must have
        // at least one city for this lookup.
        ArrayList<Area> areaslist = (ArrayList<Area>) SplashActivity.cityAreaStore.getCountries().get(countryindex).getCities().get(cityIndex).getAreas();
        if ((areaslist) == null) {
            areaslist = (ArrayList<Area>) getAreasByCityID(SplashActivity.cityAreaStore.getCountries().get(countryindex).getCities().get(cityIndex).getCityId());
            SplashActivity.cityAreaStore.getCountries().get(countryindex).getCities().get(cityIndex).setAreas(areaslist);
            New_Landing_Page.cityAreaStore.getCountries().get(countryindex).getCities().get(cityIndex).setAreas(areaslist);
        }

        // Reads the list back from the store, which now holds either the cached areas or the
        // freshly fetched ones.
        ArrayList<Area> currentAreas = (ArrayList<Area>) SplashActivity.cityAreaStore.getCountries().get(countryindex).getCities().get(cityIndex).getAreas();
        areaAdapter = new LandingAreaAdapter(context, cityresource, currentAreas);
        citySpinner.setAdapter(cityAdapter);
        areaSpinner.setAdapter(areaAdapter);
        // Puts the country spinner on the given country, and the other two spinners on their first
        // rows when they have any.
        this.countrySpinner.setSelection(countryindex);
        if (cities.size() > 0) {
            this.citySpinner.setSelection(0);
        }
        if (currentAreas.size() > 0) {
            this.areaSpinner.setSelection(0);
        }

    }

    /**
     * Wires the three spinners. They must be assigned before this runs, and choosing a country
     * rebuilds the city and area adapters through initCityAreaStore.
     */
    public void setListnerOfSpinner() {


        if (New_Landing_Page.lang == LANGUAGE_EN)
            cityresource = R.layout.landing_city_row;
        else
            cityresource = R.layout.landing_city_row_ar;
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // currentcountry is set before the city adapter changes, because the city listener
                // reads it to find the city list.
                currentcountry = position;
                initCityAreaStore(position);
                // The same position indexes both countries and the spinner, so countries must list
                // the countries in the spinner's order. This line also updates the country used by
                // the telephone check.
                CounrtyStringSelected = countries.get(position).getCounrtyname();
                currentcountry = position;


            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentcity = position;
                // Looks up the chosen city under currentcountry. As in initCityAreaStore, areas
                // that are not cached yet are fetched and written to both shared stores.
                ArrayList<Area> areas = (ArrayList<Area>) SplashActivity.cityAreaStore.getCountries().get(currentcountry).getCities().get(position).getAreas();
                if ((areas) == null) {
                    areas = (ArrayList<Area>) getAreasByCityID(SplashActivity.cityAreaStore.getCountries().get(currentcountry).getCities().get(position).getCityId());
                    SplashActivity.cityAreaStore.getCountries().get(currentcountry).getCities().get(position).setAreas(areas);
                    New_Landing_Page.cityAreaStore.getCountries().get(currentcountry).getCities().get(position).setAreas(areas);
                    areas = (ArrayList<Area>) SplashActivity.cityAreaStore.getCountries().get(currentcountry).getCities().get(position).getAreas();
                }

                // A new adapter replaces the area list each time a city is chosen, so the area
                // selection starts again at the top.
                areaAdapter = new LandingAreaAdapter(context, cityresource, areas);
                areaSpinner.setAdapter(areaAdapter);
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Choosing an area needs no extra work here, because the spinner itself holds the
        // selection.
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Fetches the cities of one country id and parses the "city" field of the JSON reply with Gson
     * as a CityAreaStore. It waits for connection.get() on the calling thread while the progress
     * dialog shows. If "result" is false, or if the request or parsing throws, it calls itself
     * again with the same id, so it returns only after a successful reply.
     */
    public List<City> getCitiesID(long ID) {
        List<City> result = new ArrayList<City>();

        Connection connection = new Connection();
        String CitybyCountryidurl = "https://mobile.shop.example/city/" + ID;
        progressDialog.show();


        // Make the HTTP Request
        connection.execute(CitybyCountryidurl);
        try {
            // Get the JSON response
            String Response = connection.get();
            // The reply must be a JSON object with a boolean "result". A missing key throws and
            // leads to the retry in the catch block.
            JSONObject response = new JSONObject(new String(Response));
            boolean success = response.getBoolean("result");
            if (success) {
                Gson gson = new Gson();

                // The "city" value is read as a string and parsed as a whole CityAreaStore, and
                // that store's city list is returned.
                CityAreaStore cityAreaStore = gson.fromJson(response.getString("city"), CityAreaStore.class);
                progressDialog.hide();
                return cityAreaStore.getCities();
            } else {
                progressDialog.hide();
                return getCitiesID(ID);
            }
        } catch (Exception e) {
            return getCitiesID(ID);
        }
    }

    /**
     * Same flow as getCitiesID, but for the areas of one city. The "areas" field of the reply is
     * parsed into a CityAreaStore and its area list is returned, and a false result or any
     * exception repeats the request with the same id.
     */
    public List<Area> getAreasByCityID(long ID) {
        List<Area> result = new ArrayList<Area>();

        Connection connection = new Connection();
        String areas = "https://mobile.shop.example/areas/" + ID;
        progressDialog.show();


        // Make the HTTP Request
        connection.execute(areas);
        try {
            // Get the JSON response
            String Response = connection.get();

            JSONObject response = new JSONObject(new String(Response));
            boolean success = response.getBoolean("result");
            if (success) {
                Gson gson = new Gson();

                CityAreaStore cityAreaStore = gson.fromJson(response.getString("areas"), CityAreaStore.class);
                progressDialog.hide();
                return cityAreaStore.getAreas();
            } else {
                progressDialog.hide();
                return getAreasByCityID(ID);
            }

        } catch (Exception e) {
            return getAreasByCityID(ID);
        }
    }


    /**
     * Sends the form to the register endpoint off the UI thread through CustomerFetch.register,
     * and the returned status code decides the outcome. 1 means success, 2 means the email is
     * already used and -1 means the request failed. Any other value just ends loading.
     */
    private class RegisterConnection extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            // Orientation is locked for the whole request, so a rotation cannot rebuild the
            // activity while the task still refers to it. Every path that ends loading unlocks it
            // again.
            AwfarApp.lockOrientation(RegisterActivity.this);
            isLoading = true;
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Fields are sent trimmed, along with the current language code.
            return CustomerFetch.register(params[0], firstName.getText().toString().trim(),
                    lastName.getText().toString().trim(), telephone.getText().toString().trim()
                    , email.getText().toString().trim(), password.getText().toString().trim(), New_Landing_Page.lang);
        }

        @Override
        protected void onPostExecute(Integer resultStatus) {
            // Any status other than -1 ends loading first, so the dialog and the orientation lock
            // are cleared before success or the email error is handled.
            if (resultStatus != -1) {
                isLoading = false;
                progressDialog.dismiss();
                AwfarApp.unlockOrientation(RegisterActivity.this);
                if (resultStatus == 1) {
                    // register sucessfully
                    context.editSharePrefrences.putInt("currentUserId", New_Landing_Page.currentCustomer.getCustomerId());
                    context.editSharePrefrences.putString("currentUserApiKey", New_Landing_Page.currentCustomer.getApiKey());
                    context.editSharePrefrences.commit();
                    // The form values are copied into the shared customer untrimmed, after the
                    // preferences have been written.
                    New_Landing_Page.currentCustomer.setFirstName(firstName.getText().toString());
                    New_Landing_Page.currentCustomer.setLastName(lastName.getText().toString());
                    New_Landing_Page.currentCustomer.setTelephone(telephone.getText().toString());
                    New_Landing_Page.currentCustomer.setEmail(email.getText().toString());
                    New_Landing_Page.currentCustomer.setPassword(password.getText().toString());

                    // start the push notification registration service
                    startService(new Intent(RegisterActivity.this, RegisterPsuhServerNotifucation.class));


                    // The logged event name follows the app language, so English and Arabic
                    // sign-ups are recorded as two different events.
                    if (New_Landing_Page.lang == LANGUAGE_EN) {
                        logger.logEvent("Registration Success");
                    } else {
                        logger.logEvent("تم التسجيل بنجاح");
                    }
                    // RESULT_OK tells the calling screen that the user is now registered, just
                    // before this screen closes.
                    setResult(RESULT_OK);
                    finish();
                } else if (resultStatus == 2) {
                    if (New_Landing_Page.lang == LANGUAGE_EN)
                        email.setError("email already exists");
                    else
                        email.setError("البريد الألكترونى مستخدم");
                }
            } else {
                // With no network, the user decides through the no-internet dialog, and nothing is
                // retried automatically.
                if (!context.connectionDetector.isConnectingToInternet()) {
                    isLoading = false;
                    progressDialog.dismiss();
                    AwfarApp.unlockOrientation(RegisterActivity.this);
                    internetConnectionErrorDialog.show();
                } else if (serverConnectionErrorCount < 3) {
                    String url = "https://mobile.shop.example/register";
                    new RegisterConnection().execute(url);
                    serverConnectionErrorCount++;
                } else {
                    isLoading = false;
                    progressDialog.dismiss();
                    AwfarApp.unlockOrientation(RegisterActivity.this);
                    String title, message, positive, negative;
                    if (New_Landing_Page.lang == LANGUAGE_EN) {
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
                    new AlertDialog.Builder(RegisterActivity.this).setTitle(title).setMessage(message).setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = "https://mobile.shop.example/register";
                            new RegisterConnection().execute(url);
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

    /**
     * Date picker callback; its formatter writes dates as year-month-day.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Locale.ENGLISH keeps the formatter's digits Latin whatever the device language is.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        }
    };

}

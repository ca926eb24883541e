package com.velterel.awfar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.dataFetch.CustomerResult;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The caller learns the outcome only through setResult: RESULT_OK after a login, after the
 * Facebook phone or email steps, or when RegisterActivity returns RESULT_OK, and RESULT_CANCELED
 * from the skip button.
 */
public class RegisterLoginActivity extends SherlockActivity {

    /**
     * The application object, cast from getApplicationContext in onCreate; it supplies the shared
     * preferences and their editor, the analytics tracker, the connection detector and the save
     * and reload helpers for the shared static customer and store state.
     */
    AwfarApp context;

    public static final int LOGIN_REQUEST_CODE = 2;

    EditText email, password;

    ImageView login, facebookLogin, register, forgetPasswordDone, forgetPasswordCancel;

    AlertDialog ChangeEmailFb;

    ProgressDialog progressDialog;

    TextView forgotPassword, loginLang;

    /**
     * Automatic retry budget shared by all four request tasks: each null result on a connected
     * network spends one retry while the count is below 3, so retries used by one task leave fewer
     * for the others.
     */
    int serverConnectionErrorCount = 0;

    /**
     * Shown by the two profile-update tasks when offline, and only if non-null; the other three
     * tasks declare a local dialog of the same name that shadows this field.
     */
    Dialog internetConnectionErrorDialog;

    String url, currentUrl;

    Button retry, cancel;

    Dialog forgetPasswordDialog;

    EditText forgetPasswordEmail, customerPhoneNumberEditText, customerEmailEditText;

    /**
     * True from a task's onPreExecute until its onPostExecute reaches a final outcome; it stays
     * true across automatic retries. onResume shows progressDialog again while it is true, and it
     * survives recreation through the saved state.
     */
    boolean isLoading;

    ImageView loginLogo, skip;

    /**
     * Profile values copied from the Graph response in the login callback and read by
     * loginWithFacebook on its worker thread; faceid is also sent by sendCustomerEmail. A Graph
     * response with an error leaves them at their earlier values.
     */
    String FacebookEmail = "",
            faceid = "",
            facebirthday = "",
            facelastname = "",
            facefirstname = "",
            facename = "",
            fbAccessToken = " ";

    private LoginButton loginButton;

    /**
     * Receives Facebook login results; the LoginButton callback registered in onCreate only runs
     * because onActivityResult forwards every result here.
     */
    CallbackManager callbackManager;

    /**
     * Set when the forgot-password dialog is opened and cleared by its cancel button; it is saved
     * so onRestoreInstanceState can show the dialog again.
     */
    boolean isShowingForgetPassword;

    public static final int REGISTER_REQUEST_CODE = 3;

    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The SDK is initialized before the callback manager is created and before setContentView
        // inflates the layout that holds the LoginButton.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();

        context = (AwfarApp) getApplicationContext();

        // Each of the three shared static values is reloaded through the application object only
        // when it is null, so values already in memory are not replaced.
        if (New_Landing_Page.currentCustomer == null)
            context.retriveCurrentCustomerObject();

        if (New_Landing_Page.currentStore == null)
            context.retriveCurrentStoreObject();

        if (New_Landing_Page.currentStores == null)
            context.retriveStoreArray();

        // Any lang value other than the two constants is replaced from the "lang" preference: a
        // missing preference reads as "en" and gives English, and any stored value other than "en"
        // gives Arabic.
        if (New_Landing_Page.lang != New_Landing_Page.LANGUAGE_AR && New_Landing_Page.lang != New_Landing_Page.LANGUAGE_EN) {
            if (context.sharedPreferences.getString("lang", "en").equals("en")) {
                New_Landing_Page.lang = New_Landing_Page.LANGUAGE_EN;
            } else
                New_Landing_Page.lang = New_Landing_Page.LANGUAGE_AR;
        }

        // Only the presence of the "skip" extra matters, not its value. requestWindowFeature must
        // run before setContentView, which is why the window mode is chosen here, ahead of the
        // layout.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("skip")) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);

            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.back_custom_actionbar);
            // The back image lives in the custom action bar view set just above, so it is looked
            // up through the activity rather than a layout of its own.
            backButton = (ImageView) findViewById(R.id.actionBarBack);

            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBackPressed();

                }
            });
        }
        // The layout and the analytics screen name follow the same language choice; both layouts
        // must contain every view id looked up below.
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            setContentView(R.layout.register_login_layout);

            context.appTracker.setScreenName("/Login-en");
            context.appTracker.send(new HitBuilders.AppViewBuilder().build());

        } else {
            setContentView(R.layout.register_login_layout_ar);

            context.appTracker.setScreenName("/Login-ar");
            context.appTracker.send(new HitBuilders.AppViewBuilder().build());

        }

        // One progress dialog is shared by all five request tasks, so whichever task finishes last
        // decides when it is dismissed.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            progressDialog.setMessage("Processing");
        } else {
            progressDialog.setMessage("جارى التنفيذ");
        }

        // Not cancelable, so the user cannot dismiss it by tapping outside or pressing back while
        // a request runs.
        progressDialog.setCancelable(false);

        email = (EditText) findViewById(R.id.loginEmail);

        password = (EditText) findViewById(R.id.loginPassword);

        login = (ImageView) findViewById(R.id.login);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateLogin sets the field errors itself, so an invalid form produces no
                // request and the errors explain why.
                boolean isValide = validateLogin(email.getText().toString(), password.getText().toString());
                if (isValide) {
                    String url = "https://api.store.example/login";
                    // Login reads the email and password fields again when it runs rather than
                    // taking them as arguments.
                    new Login().execute(url);
                }
            }
        });

        register = (ImageView) findViewById(R.id.register);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;

                intent = new Intent(getApplicationContext(), RegisterActivity.class);

                // The request code lets onActivityResult pass a successful registration straight
                // back to this activity's caller.
                startActivityForResult(intent, REGISTER_REQUEST_CODE);

            }
        });

        facebookLogin = (ImageView) findViewById(R.id.facebookLogin);
        loginButton = (LoginButton) findViewById(R.id.connectWithFbButton);
        // These permissions decide which profile fields the Graph request below can return;
        // without email or user_birthday those fields come back missing.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // On a successful login a second, asynchronous Graph request fetches the profile;
                // the backend login starts only from its completion callback.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                // A Graph error ends the flow silently: no task starts and no
                                // message is shown.
                                if (response.getError() == null) {
                                    // optString gives an empty string for a missing key, so
                                    // FacebookEmail is "" whenever the account shares no email,
                                    // which later decides whether the email dialog appears.
                                    if (object.has("email"))
                                        FacebookEmail = object.optString("email");
                                    else
                                        FacebookEmail = "";

                                    facefirstname = object.optString("first_name");
                                    facelastname = object.optString("last_name");
                                    facebirthday = object.optString("birthday");
                                    faceid = object.optString("id");

                                    String url = "https://api.store.example/login/facebook";
                                    // loginWithFacebook reads the fields just stored, so they must
                                    // be set before the task is started.
                                    new loginWithFacebook().execute(url);

                                }
                            }
                        });


                // The fields parameter limits the response to the listed profile fields; the
                // callback reads five of them.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender, birthday,first_name,last_name");
                request.setParameters(parameters);
                request.executeAsync();


            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login is only logged; the screen stays as it is.
                Log.e("LoginActivity", "cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                // Errors are only logged, with the exception's cause, which may print as null.
                Log.e("LoginActivity", String.valueOf(exception.getCause()));
            }
        });


        facebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible image forwards its click to the SDK's LoginButton, so login still
                // goes through the callback registered above.
                loginButton.performClick();
            }
        });


        // The forgot-password dialog is built once per activity instance with the layout matching
        // the current language; a language change finishes the activity, so it is never rebuilt in
        // place.
        int forgetDialogresource;
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            forgetDialogresource = R.layout.forget_password_dialog;
        } else {
            forgetDialogresource = R.layout.forget_password_dialog_ar;
        }

        forgetPasswordDialog = new Dialog(this);
        forgetPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgetPasswordDialog.setContentView(forgetDialogresource);
        // Not cancelable, so only its cancel image or a successful reset closes it, which keeps
        // isShowingForgetPassword in step with what is on screen.
        forgetPasswordDialog.setCancelable(false);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        display.getHeight();
        WindowManager.LayoutParams lp = forgetPasswordDialog.getWindow().getAttributes();
        // For example a display 1080 pixels wide gives lp.width = (int) 810.0 = 810.
        lp.width = (int) (width * 0.75); // width is relative to current screen.

        forgetPasswordEmail = (EditText) forgetPasswordDialog.findViewById(R.id.forgetPasswordEmailEditText);
        forgetPasswordDone = (ImageView) forgetPasswordDialog.findViewById(R.id.forgetPasswordDone);

        forgetPasswordDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed before validation; only a result other than EMPTY_FIELD or
                // INVALID_EMAIL sends the reset request.
                switch (ValidationField.emailValidate(forgetPasswordEmail.getText().toString().trim())) {
                    case ValidationField.EMPTY_FIELD:
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            forgetPasswordEmail.setError("Please Enter Email Address");
                        } else {
                            forgetPasswordEmail.setError("من فضلك ادخل البريد الألكترونى");
                        }
                        break;
                    case ValidationField.INVALID_EMAIL:

                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            forgetPasswordEmail.setError("Invalid Email");
                        } else {
                            forgetPasswordEmail.setError("غير صحيح");
                        }
                        break;
                    default:
                        String url = "https://api.store.example/users/reset";
                        // The task reads forgetPasswordEmail again on its worker thread, so the
                        // dialog must stay open with the same text until it finishes.
                        new ForgetPasswordConnection().execute(url);
                        break;
                }

            }
        });

        forgetPasswordCancel = (ImageView) forgetPasswordDialog.findViewById(R.id.forgetPasswordCancel);
        forgetPasswordCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag so a later save does not restore the dialog.
                forgetPasswordDialog.dismiss();
                isShowingForgetPassword = false;
            }
        });

        forgotPassword = (TextView) findViewById(R.id.forgetPassword);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set together with show so onSaveInstanceState records an open
                // dialog.
                forgetPasswordDialog.show();
                isShowingForgetPassword = true;
            }
        });

        skip = (ImageView) findViewById(R.id.skipLogin);
        loginLogo = (ImageView) findViewById(R.id.login_logo);

        loginLang = (TextView) findViewById(R.id.loginLanguage);

        // With the "skip" extra the window has no title, so the skip image, logo and language
        // switch are shown instead; without it they are hidden and the action bar back image is
        // used.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("skip")) {
            skip.setVisibility(View.VISIBLE);

            loginLogo.setVisibility(View.VISIBLE);
            loginLang.setVisibility(View.VISIBLE);
        } else {
            skip.setVisibility(View.GONE);

            loginLogo.setVisibility(View.GONE);
            loginLang.setVisibility(View.GONE);
        }

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping reports RESULT_CANCELED, so the caller can tell it apart from a login.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        loginLang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean valid = true;

                // Flips between the two languages using the stored preference, not the in-memory
                // lang value; commit writes synchronously before finish.
                if (context.sharedPreferences.getString("lang", "en").equals("en")) {

                    New_Landing_Page.lang = New_Landing_Page.LANGUAGE_AR;
                    context.editSharePrefrences.putString("lang", "ar");
                    context.editSharePrefrences.commit();
                } else {
                    New_Landing_Page.lang = New_Landing_Page.LANGUAGE_EN;
                    context.editSharePrefrences.putString("lang", "en");
                    context.editSharePrefrences.commit();
                }

                // Because valid is always true here, the flag is toggled: false becomes true and
                // true becomes false, so switching twice before it is read leaves it false.
                New_Landing_Page.isLanguageChanged = (New_Landing_Page.isLanguageChanged ? false : valid);

                // The activity closes instead of re-inflating its layouts, so the new language
                // takes effect only in screens created afterwards.
                finish();

            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saves the loading flag, the dialog flag, the trimmed reset email and its error text so
        // all can be restored after recreation.
        outState.putBoolean("isLoading", isLoading);
        outState.putBoolean("isShowingForgetDialog", isShowingForgetPassword);
        outState.putString("forgetPasswordEmail", forgetPasswordEmail.getText().toString().trim());
        // Stores null when there is no error so that restoring calls setError(null) and shows no
        // error.
        if (forgetPasswordEmail.getError() != null) {
            outState.putString("forgetPasswordError", forgetPasswordEmail.getError().toString());
        } else {
            outState.putString("forgetPasswordError", null);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Runs after onCreate has rebuilt the dialogs and before onResume, so a restored true
        // isLoading makes onResume show the progress dialog.
        if (savedInstanceState.getBoolean("isLoading")) {
            isLoading = true;
        } else {
            isLoading = false;
        }

        isShowingForgetPassword = savedInstanceState.getBoolean("isShowingForgetDialog");
        // The dialog object exists because onCreate always builds it before this method runs.
        if (isShowingForgetPassword) {
            forgetPasswordDialog.show();
        }

        forgetPasswordEmail.setText(savedInstanceState.getString("forgetPasswordEmail"));
        // A saved null clears any error; a saved string shows it again on the restored field.
        forgetPasswordEmail.setError(savedInstanceState.getString("forgetPasswordError"));

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {

        // Both dialogs are dismissed whenever the activity pauses; isLoading and
        // isShowingForgetPassword keep their values, and onResume shows only the progress dialog
        // again.
        progressDialog.dismiss();
        forgetPasswordDialog.dismiss();

        AppEventsLogger.deactivateApp(this);

        super.onPause();

    }

    @Override
    protected void onStop() {

        super.onStop();

        // Writes the shared static customer and store state through the application object after
        // every stop, including after a login has replaced the current customer.
        context.saveCurrentCustomerObject();
        context.saveCurrentStoreObject();
        context.saveStoreArray();

    }

    @Override
    protected void onResume() {
        // Shows the progress dialog again when a request was still running at pause or recreation
        // time.
        if (isLoading)
            progressDialog.show();

        super.onResume();

        AppEventsLogger.activateApp(this);
    }

    /**
     * Email and password login; on success the activity finishes with RESULT_OK, on a server
     * rejection it marks both fields, and on a null result it follows the shared offline and retry
     * handling.
     */
    private class Login extends AsyncTask<String, String, CustomerResult> {

        @Override
        protected void onPreExecute() {
            // Orientation stays locked until a final outcome; an automatic retry does not unlock
            // it, and the retried task locks it again.
            AwfarApp.lockOrientation(RegisterLoginActivity.this);
            isLoading = true;
            progressDialog.show();
        }

        @Override
        protected CustomerResult doInBackground(String... url) {

            // Both values are trimmed, matching the trimmed values checked by validateLogin.
            return CustomerFetch.login(url[0], email.getText().toString().trim(), password.getText().toString().trim());

        }

        @Override
        protected void onPostExecute(CustomerResult result) {

            // A non-null result means the server answered, so loading ends here whether or not the
            // login succeeded.
            if (result != null) {
                isLoading = false;

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                AwfarApp.unlockOrientation(RegisterLoginActivity.this);

                // A result with error false but a null user only dismisses the progress dialog and
                // leaves the screen open.
                if (result.error == false) {
                    if (result.user != null) {
                        New_Landing_Page.currentCustomer = result.user;
                        // The id and API key are written to preferences and committed before the
                        // service starts and the activity finishes.
                        context.editSharePrefrences.putInt("currentUserId",
                                New_Landing_Page.currentCustomer.getCustomerId());
                        context.editSharePrefrences.putString("currentUserApiKey",
                                New_Landing_Page.currentCustomer.getApiKey());
                        context.editSharePrefrences.commit();
                        // The service is started only after the customer is stored, as in the
                        // Facebook path when a telephone is already known.
                        Intent intent = new Intent(RegisterLoginActivity.this, RegisterPsuhServerNotifucation.class);
                        startService(intent);
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // A rejected login shows a toast and marks both fields, since the result does
                    // not say which value was wrong.
                    if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                        Toast.makeText(getApplicationContext(), "Incorrect Email Or Password", Toast.LENGTH_SHORT).show();

                        email.setError("Incorrect Email");
                        password.setError("Incorrect Password");

                    } else {
                        Toast.makeText(getApplicationContext(), "البريد الألكترونى او كلمة المرور غير صحيحة", Toast.LENGTH_SHORT).show();

                        email.setError("البريد الألكترونى غير صحيح");
                        password.setError("كلمة المرور غير صحيحة");

                    }
                }

            } else {
                // A null result is classed as offline or as a server problem by asking the
                // connection detector, not by anything in the result.
                if (!context.connectionDetector.isConnectingToInternet()) {
                    isLoading = false;

                        /* No Connection */
                    progressDialog.dismiss();
                    AwfarApp.unlockOrientation(RegisterLoginActivity.this);
                    // A fresh local dialog is built for each failure; it is not cancelable, so
                    // only retry or cancel closes it.
                    final Dialog internetConnectionErrorDialog = new Dialog(RegisterLoginActivity.this);
                    internetConnectionErrorDialog.setCancelable(false);
                    if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                        internetConnectionErrorDialog.setTitle("No Internet");
                        internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);
                    } else {
                        internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
                        internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error_ar);
                    }
                    // retry and cancel are stored in the shared fields, so they always refer to
                    // the buttons of the most recently built dialog.
                    retry = (Button) internetConnectionErrorDialog.findViewById(R.id.retry);
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            internetConnectionErrorDialog.dismiss();
                            String url = "https://api.store.example/login";
                            // A manual retry does not touch serverConnectionErrorCount, so
                            // automatic retries already spent stay spent.
                            new Login().execute(url);
                        }
                    });
                    cancel = (Button) internetConnectionErrorDialog.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            internetConnectionErrorDialog.dismiss();
                        }
                    });

                    internetConnectionErrorDialog.show();
                } else {
                    // Worked case: with the count at 0, three null results in a row start three
                    // new tasks and raise the count to 3; the fourth null result shows the alert
                    // instead.
                    if (serverConnectionErrorCount < 3) {
                        String url = "https://api.store.example/login";
                        new Login().execute(url);
                        serverConnectionErrorCount++;
                    } else {
                        isLoading = false;
                        progressDialog.dismiss();
                        AwfarApp.unlockOrientation(RegisterLoginActivity.this);
                        String message, title, postiveButton, neagtiveButton;
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            title = "Server Connection Error";
                            message = "Try again";
                            postiveButton = "OK";
                            neagtiveButton = "Cancel";
                        } else {
                            title = "مشكلة فى السيرفر";
                            message = "أعد المحاولة";
                            postiveButton = "موافق";
                            neagtiveButton = "الغاء";
                        }
                        // The alert's positive button starts one more Login without resetting the
                        // count, so each further failure on a connected network shows this alert
                        // again.
                        new AlertDialog.Builder(RegisterLoginActivity.this)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(postiveButton, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String url = "https://api.store.example/login";
                                        new Login().execute(url);
                                    }
                                })
                                .setNegativeButton(neagtiveButton, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();

                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook callback manager, including the registration
        // result, so the LoginButton callback can run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from registration is passed on; any other registration result leaves
        // this screen open.
        if (requestCode == REGISTER_REQUEST_CODE) {
            Log.e("OnActivityResult", "On");
            if (resultCode == RESULT_OK) {
                setResult(resultCode);
                finish();
            }
        }
    }

    /**
     * Sends the forgot-password email; result 1 closes the dialog with a confirmation toast,
     * result 2 marks the email as incorrect, and any other non-null value only ends loading.
     */
    class ForgetPasswordConnection extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AwfarApp.lockOrientation(RegisterLoginActivity.this);
            isLoading = true;
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(final String... url) {

            // The current lang value is sent with the request along with the trimmed email.
            return CustomerFetch.forgetPassword(url[0],
                    forgetPasswordEmail.getText().toString().trim(),
                    New_Landing_Page.lang);

        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result != null) {
                isLoading = false;
                progressDialog.dismiss();
                AwfarApp.unlockOrientation(RegisterLoginActivity.this);
                // The dialog is dismissed but isShowingForgetPassword stays true, so a later save
                // and restore would show the dialog again.
                if (result == 1) {

                    forgetPasswordDialog.dismiss();

                    if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                        Toast.makeText(RegisterLoginActivity.this, "Email will be sent to you, check your email",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterLoginActivity.this, "سيتم ارسال كلمة المرور الجديدة على البريد الألكترونى",
                                Toast.LENGTH_SHORT).show();
                    }

                } else if (result == 2) {
                    // The dialog stays open on result 2 so the user can correct the address and
                    // press done again.
                    if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                        forgetPasswordEmail.setError("Incorrect Email");
                    } else {
                        forgetPasswordEmail.setError("البريد الألكترونى غير صحيح");
                    }
                }


            } else {
                // Same offline handling as Login, with the retry button starting a new reset
                // request.
                if (!context.connectionDetector.isConnectingToInternet()) {
                    isLoading = false;
                    progressDialog.dismiss();
                    AwfarApp.unlockOrientation(RegisterLoginActivity.this);

                    /* No Connection */
                    final Dialog internetConnectionErrorDialog = new Dialog(RegisterLoginActivity.this);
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
                        public void onClick(View v) {
                            internetConnectionErrorDialog.dismiss();
                            String url = "https://api.store.example/users/reset";
                            new ForgetPasswordConnection().execute(url);
                        }
                    });
                    cancel = (Button) internetConnectionErrorDialog.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            internetConnectionErrorDialog.dismiss();
                        }
                    });
                    internetConnectionErrorDialog.show();

                } else {
                    // Shares the retry budget with the other tasks; three automatic retries
                    // already used by a login leave none here.
                    if (serverConnectionErrorCount < 3) {
                        String url = "https://api.store.example/users/reset";
                        new ForgetPasswordConnection().execute(url);
                        serverConnectionErrorCount++;
                    } else {
                        isLoading = false;
                        progressDialog.dismiss();
                        AwfarApp.unlockOrientation(RegisterLoginActivity.this);
                        String message, title, postiveButton, neagtiveButton;
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            title = "Server Connection Error";
                            message = "Try again";
                            postiveButton = "OK";
                            neagtiveButton = "Cancel";
                        } else {
                            title = "مشكلة فى السيرفر";
                            message = "أعد المحاولة";
                            postiveButton = "موافق";
                            neagtiveButton = "الغاء";
                        }
                        new AlertDialog.Builder(RegisterLoginActivity.this)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(postiveButton, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String url = "https://api.store.example/users/reset";
                                        new ForgetPasswordConnection().execute(url);
                                    }
                                })
                                .setNegativeButton(neagtiveButton, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }

            }

        }

    }

    /**
     * Logs in with the Facebook profile fields; if the returned customer has a telephone the
     * activity finishes at once, otherwise a phone dialog starts the profile-update chain.
     */
    private class loginWithFacebook extends AsyncTask<String, String, CustomerResult> {

        @Override
        protected void onPreExecute() {
            AwfarApp.lockOrientation(RegisterLoginActivity.this);
            isLoading = true;
            progressDialog.show();
        }

        @Override
        protected CustomerResult doInBackground(String... url) {

            // Facebook birthdays in MM/dd/yyyy form are reformatted as yyyy-MM-dd, for example
            // "03/15/1990" becomes "1990-03-15". An empty or unparsable birthday makes parse
            // throw, and today's date is sent instead.
            String date = null;
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            Date d = new Date();
            try {
                d = sdf.parse(facebirthday);
            } catch (ParseException e) {
                d = new Date();
                e.printStackTrace();
            }
            sdf.applyPattern("yyyy-MM-dd");
            date = sdf.format(d);

            // lang is sent as its string form together with the profile fields and the formatted
            // date.
            return CustomerFetch.loginWithFacebook(url[0], facefirstname, facelastname, FacebookEmail, faceid, date, String.valueOf(New_Landing_Page.lang));

        }

        @Override
        protected void onPostExecute(CustomerResult result) {

            if (result != null) {

                isLoading = false;
                progressDialog.dismiss();
                AwfarApp.unlockOrientation(RegisterLoginActivity.this);
                // Server rejection and a null user get English-only toasts, and the activity stays
                // open in both cases.
                if (result.error == false) {
                    if (result.user != null) {

                        New_Landing_Page.currentCustomer = result.user;
                        // The customer is stored before the telephone check, so it stays logged in
                        // even if the user later cancels the phone dialog.
                        context.editSharePrefrences.putInt("currentUserId",
                                New_Landing_Page.currentCustomer.getCustomerId());
                        context.editSharePrefrences.putString("currentUserApiKey",
                                New_Landing_Page.currentCustomer.getApiKey());
                        context.editSharePrefrences.commit();


                        // A non-empty telephone completes the login the same way as Login does;
                        // return skips the phone dialog.
                        if (New_Landing_Page.currentCustomer != null && !New_Landing_Page.currentCustomer.getTelephone().equals("")) {

                            Intent intent = new Intent(RegisterLoginActivity.this, RegisterPsuhServerNotifucation.class);
                            startService(intent);
                            setResult(RESULT_OK);
                            finish();

                            return;
                        }

                        // customerPhoneNumberEditText is pointed at this dialog's field;
                        // validatePhoneNumber and sendCustomerPhoneNumberConnection both read it.
                        View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_phone_number, null);
                        customerPhoneNumberEditText = (EditText) dialogView.findViewById(R.id.customer_phone_number);
                        String message, title, postiveButton, neagtiveButton;
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            message = "Please enter your phone number";
                            title = "Please enter your phone number";
                            postiveButton = "Save";
                            neagtiveButton = "Cancel";
                        } else {
                            message = "من فضلك ادخل رقم التليفون";
                            title = "من فضلك ادخل رقم التليفون";
                            postiveButton = "حفظ";
                            neagtiveButton = "الغاء";
                        }
                        // Passing null as the positive listener and setting the real listener in
                        // onShow is what lets the handler decide whether to close the dialog.
                        final AlertDialog dlg = new AlertDialog.Builder(RegisterLoginActivity.this)
                                .setTitle(title)
                                .setMessage(message)
                                .setView(dialogView)
                                .setCancelable(false)
                                .setNegativeButton(neagtiveButton,
                                        new DialogInterface.OnClickListener() {
                                            // Cancelling still finishes with RESULT_OK because the
                                            // customer was already stored above; the push service
                                            // is not started on this path.
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                setResult(RESULT_OK);
                                                finish();

                                            }
                                        })

                                .setPositiveButton(postiveButton, null).create();
                        // The positive button validates before closing the dialog
                        dlg.setOnShowListener(new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(final DialogInterface dialog) {

                                // The button exists only after the dialog is shown, which is why
                                // it is looked up inside onShow.
                                Button positiveBtn = dlg.getButton(AlertDialog.BUTTON_POSITIVE);

                                positiveBtn.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        // An invalid number leaves the dialog open with the error
                                        // set by validatePhoneNumber.
                                        if (validatePhoneNumber()) {
                                            // The URL includes the customer id of the customer
                                            // stored above.
                                            String url = "https://api.store.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/info";
                                            new sendCustomerPhoneNumberConnection().execute(url);

                                            dlg.dismiss();

                                        }
                                    }
                                });
                            }
                        });
                        dlg.show();

                    } else {
                        // Reached when the server reports no error but returns no user; nothing is
                        // stored.
                        Toast.makeText(RegisterLoginActivity.this, "Data null", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterLoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!context.connectionDetector.isConnectingToInternet()) {
                    isLoading = false;
                    progressDialog.dismiss();
                    AwfarApp.unlockOrientation(RegisterLoginActivity.this);

                    /* No Connection */
                    final Dialog internetConnectionErrorDialog = new Dialog(RegisterLoginActivity.this);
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
                        public void onClick(View v) {
                            internetConnectionErrorDialog.dismiss();
                            String url = "https://api.store.example/login/facebook";
                            new loginWithFacebook().execute(url);
                        }
                    });
                    cancel = (Button) internetConnectionErrorDialog.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            internetConnectionErrorDialog.dismiss();
                        }
                    });

                    internetConnectionErrorDialog.show();
                } else {
                    // Same retry budget as the other tasks, using the Facebook login URL.
                    if (serverConnectionErrorCount < 3) {
                        String url = "https://api.store.example/login/facebook";
                        new loginWithFacebook().execute(url);
                        serverConnectionErrorCount++;
                    } else {
                        isLoading = false;
                        progressDialog.dismiss();
                        AwfarApp.unlockOrientation(RegisterLoginActivity.this);
                        // This alert uses fixed English text and the platform yes and no labels
                        // regardless of lang.
                        AlertDialog.Builder alert = new AlertDialog.Builder(RegisterLoginActivity.this);
                        alert.setTitle("Server Connection Error");
                        alert.setMessage("try again");
                        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                String url = "https://api.store.example/login/facebook";
                                new loginWithFacebook().execute(url);

                            }
                        });

                        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });

                        alert.setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                }
            }

        }

    }

    /**
     * Sends the email typed into the email dialog with faceid; success stores it on the current
     * customer and finishes with RESULT_OK, a false result keeps ChangeEmailFb open with an error.
     */
    private class sendCustomerEmail extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            // Unlike the login tasks this one neither sets isLoading nor locks orientation, so
            // onResume does not show the progress dialog again for it.
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... url) {

            // customerPhoneNumberEditText refers to the email field here, because
            // sendCustomerPhoneNumberConnection reassigned it before showing the email dialog.
            return CustomerFetch.changeCustomerEmail(url[0], customerPhoneNumberEditText.getText().toString().trim(), faceid);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            {
                if (result != null) {
                    progressDialog.dismiss();
                    // ChangeEmailFb must already exist, since this task is only started from that
                    // dialog's positive button.
                    if (result) {
                        New_Landing_Page.currentCustomer.setEmail(customerPhoneNumberEditText.getText().toString().trim());

                        ChangeEmailFb.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // The error text is set in Arabic regardless of lang, and the dialog stays
                        // open for another try.
                        customerPhoneNumberEditText.setError("الايميل مستخدم من قبل ");
                    }

                } else {
                    // Offline shows the shared field dialog only if it is non-null; otherwise the
                    // progress dialog closes and nothing else appears.
                    if (!context.connectionDetector.isConnectingToInternet()) {
                        progressDialog.dismiss();
                    /* No Connection */
                        if (internetConnectionErrorDialog != null)
                            internetConnectionErrorDialog.show();
                    } else {
                        // Shares the retry budget with the other tasks, using the email update
                        // URL.
                        if (serverConnectionErrorCount < 3) {
                            String url = "https://api.store.example/updatefbmail";
                            new sendCustomerEmail().execute(url);
                            serverConnectionErrorCount++;
                        } else {
                            progressDialog.dismiss();
                            String message, title, postiveButton, neagtiveButton;
                            if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                                title = "Server Connection Error";
                                message = "Try again";
                                postiveButton = "OK";
                                neagtiveButton = "Cancel";
                            } else {
                                title = "مشكلة فى السيرفر";
                                message = "أعد المحاولة";
                                postiveButton = "موافق";
                                neagtiveButton = "الغاء";
                            }
                            new AlertDialog.Builder(RegisterLoginActivity.this)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton(postiveButton, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            String url = "https://api.store.example/updatefbmail";
                                            new sendCustomerEmail().execute(url);
                                        }

                                    })
                                    .setNegativeButton(neagtiveButton, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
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
     * Sends the customer's current profile with the telephone typed into the phone dialog; on
     * success it stores the number and either asks for an email when none is stored or finishes
     * with RESULT_OK.
     */
    private class sendCustomerPhoneNumberConnection extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... url) {

            // Every field except the telephone comes from New_Landing_Page.currentCustomer, so
            // that object must hold the customer stored by loginWithFacebook when the task runs.
            return CustomerFetch.changeCustomerInfo(url[0], New_Landing_Page.currentCustomer.getFirstName(),
                    New_Landing_Page.currentCustomer.getLastName(), customerPhoneNumberEditText.getText().toString().trim(),
                    New_Landing_Page.currentCustomer.getBirthDate(), New_Landing_Page.currentCustomer.getEmail(),
                    New_Landing_Page.currentCustomer.getApiKey(), New_Landing_Page.lang);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            {
                if (result != null) {
                    progressDialog.dismiss();
                    // A false result only dismisses the progress dialog; the phone dialog was
                    // already closed by its click handler.
                    if (result) {
                        New_Landing_Page.currentCustomer.setTelephone(customerPhoneNumberEditText.getText().toString().trim());

                        // An empty email, such as when the Facebook account shared none, leads to
                        // the email dialog instead of finishing.
                        if (New_Landing_Page.currentCustomer.getEmail().equals("")) {
                            View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_email, null);
                            // The phone field reference is replaced by the email field, which
                            // sendCustomerEmail and emailValidate then read.
                            customerPhoneNumberEditText = (EditText) dialogView.findViewById(R.id.customer_email);
                            String message, title, postiveButton, neagtiveButton;
                            if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                                message = "Please enter your email";
                                title = "Please enter your email";
                                postiveButton = "Save";
                                neagtiveButton = "Cancel";
                            } else {
                                message = "من فضلك ادخل البريد الألكترونى";
                                title = "من فضلك ادخل البريد الألكترونى";
                                postiveButton = "حفظ";
                                neagtiveButton = "الغاء";
                            }
                            // Built like the phone dialog: a null positive listener with the real
                            // one set in onShow, so invalid input keeps it open.
                            ChangeEmailFb = new AlertDialog.Builder(RegisterLoginActivity.this)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setView(dialogView)
                                    .setCancelable(false)

                                    .setNegativeButton(neagtiveButton,
                                            new DialogInterface.OnClickListener() {
                                                // Cancelling finishes with RESULT_OK because the
                                                // customer and telephone are already stored.
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    setResult(RESULT_OK);
                                                    finish();

                                                }
                                            })

                                    .setPositiveButton(postiveButton, null).create();
                            ChangeEmailFb.setOnShowListener(new DialogInterface.OnShowListener() {

                                @Override
                                public void onShow(final DialogInterface dialog) {

                                    Button positiveBtn = ChangeEmailFb.getButton(AlertDialog.BUTTON_POSITIVE);

                                    positiveBtn.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {

                                            // Only an address accepted by emailValidate is sent;
                                            // the dialog stays open while the request runs and is
                                            // closed by sendCustomerEmail on success.
                                            if (emailValidate(customerPhoneNumberEditText.getText().toString().trim())) {
                                                String url = "https://api.store.example/updatefbmail";
                                                new sendCustomerEmail().execute(url);


                                            }
                                        }
                                    });
                                }
                            });
                            ChangeEmailFb.show();
                        } else {
                            // With an email already on record, the chain ends here as a completed
                            // login.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                } else {
                    // Offline shows the shared field dialog only if it is non-null, the same as
                    // sendCustomerEmail.
                    if (!context.connectionDetector.isConnectingToInternet()) {
                        progressDialog.dismiss();
                    /* No Connection */
                        if (internetConnectionErrorDialog != null)
                            internetConnectionErrorDialog.show();
                    } else {
                        // Shares the retry budget with the other tasks, rebuilding the URL from
                        // the current customer id.
                        if (serverConnectionErrorCount < 3) {
                            String url = "https://api.store.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/info";
                            new sendCustomerPhoneNumberConnection().execute(url);
                            serverConnectionErrorCount++;
                        } else {
                            progressDialog.dismiss();
                            String message, title, postiveButton, neagtiveButton;
                            if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                                title = "Server Connection Error";
                                message = "Try again";
                                postiveButton = "OK";
                                neagtiveButton = "Cancel";
                            } else {
                                title = "مشكلة فى السيرفر";
                                message = "أعد المحاولة";
                                postiveButton = "موافق";
                                neagtiveButton = "الغاء";
                            }
                            new AlertDialog.Builder(RegisterLoginActivity.this)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton(postiveButton, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            String url = "https://api.store.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/info";
                                            new sendCustomerPhoneNumberConnection().execute(url);
                                        }

                                    })
                                    .setNegativeButton(neagtiveButton, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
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
     * Checks the email first and the password only when the email passes, so one click sets at
     * most one field's new error. For example an empty email returns false and leaves any old
     * password error; a valid email with a valid password clears both errors and returns true.
     */
    boolean validateLogin(String email, String password) {
        boolean valid = false;
        // The email is trimmed before checking, and the email field's error is cleared only when
        // it passes.
        switch (ValidationField.emailValidate(email.toString().trim())) {
            case ValidationField.EMPTY_FIELD:
                if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                    this.email.setError("please enter email");
                } else {
                    this.email.setError("من فضلك ادخل البريد الألكترونى");
                }
                break;
            case ValidationField.INVALID_EMAIL:
                if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                    this.email.setError("Invalid Email");
                } else {
                    this.email.setError("البريد الألكترونى غير صحيح");
                }
                break;
            default:
                this.email.setError(null);
                // The password comes from the field itself, trimmed; the three failing cases each
                // set an error, and only the default case makes the method return true.
                switch (ValidationField.validatePassword(this.password.getText().toString().trim())) {
                    case ValidationField.EMPTY_FIELD:
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            this.password.setError("please enter password");
                        } else {
                            this.password.setError("من فضلك ادخل كلمة المرور");
                        }
                        break;
                    case ValidationField.INVALID_SHORT_PASSWORD:
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            this.password.setError("Invalid Password");
                        } else {
                            this.password.setError("كلمة المرور غير صحيحة");
                        }
                        break;
                    case ValidationField.INVALID_LONG_PASSWORD:
                        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                            this.password.setError("Invalid Password");
                        } else {
                            this.password.setError("كلمة المرور غير صحيح");
                        }
                        break;
                    default:
                        this.password.setError(null);
                        valid = true;
                        break;
                }


                break;
        }

        return valid;

    }

    /**
     * Checks the phone dialog's field with ValidationField.validateTelephoneViaFacebook;
     * EMPTY_FIELD and INVALID_FORMAT_TELEPHONE set an error and return false, and every other
     * result clears the error and returns true.
     */
    boolean validatePhoneNumber() {

        boolean valid = false;
        switch (ValidationField.validateTelephoneViaFacebook(customerPhoneNumberEditText.getText().toString().trim())) {
            case ValidationField.EMPTY_FIELD:
                if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                    customerPhoneNumberEditText.setError("please enter telephone");
                } else {
                    customerPhoneNumberEditText.setError("من فضلك ادخل التليفون");
                }
                break;
            case ValidationField.INVALID_FORMAT_TELEPHONE:
                if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                    customerPhoneNumberEditText.setError("invalid phone number format");
                } else {
                    customerPhoneNumberEditText.setError("من فضلك ادخل رقم صحيح");
                }
                break;
            default:
                customerPhoneNumberEditText.setError(null);
                valid = true;
                break;
        }

        return valid;
    }

    /**
     * Checks the email dialog's address: null or empty fails first, then EmailValidator decides;
     * each failure sets an Arabic error on customerPhoneNumberEditText, which by now is the email
     * field, and returns false.
     */
    public boolean emailValidate(String emailID) {

        if (emailID == null || emailID.length() == 0) {
            customerPhoneNumberEditText.setFocusable(true);
            customerPhoneNumberEditText.setError("من فضلك ادخل البريد الألكترونى");
            return false;
        } else {

            EmailValidator emailValidator = new EmailValidator();

            if (!emailValidator.validate(emailID)) {
                customerPhoneNumberEditText.setFocusable(true);
                customerPhoneNumberEditText.setError("من فضلك ادخل البريد الألكترونى صحيح ");
                return false;
            }

            return true;

        }

    }

}

/*
 * Signs a customer in from an email and password form and, on success, stores the returned
 * customer globally and in preferences, then closes with RESULT_OK. The login button checks the
 * fields locally, then runs the Login AsyncTask, which calls CustomerFetch off the main thread and
 * handles the result back on it. A null result is retried up to three times while the device
 * reports a connection; after that, a server-error dialog offers another attempt. With no
 * connection, a reusable dialog with retry and cancel buttons is shown. Texts and layouts are
 * English when New_Landing_Page.lang equals LANGUAGE_EN and Arabic for any other value.
 */
package com.velterel.awfar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.dataFetch.CustomerResult;

public class LoginActivity extends Activity {

	  EditText email;
	  EditText password;
	  Button login;
	  /**
	   * Counts automatic retries after a null login result. Only this class increments it and it
	   * is never reset here, so once it reaches 3 every later null result in this activity goes
	   * straight to the server-error dialog.
	   */
	  int serverConnectionErrorCount = 0;
	  Button retry;
	  Button cancel;
	  Dialog internetConnectionErrorDialog;
	  ProgressDialog progressDialog;

	  AwfarApp context;
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.login_layout);
	    // Cast to the application class to reach the preferences editor and connection detector
	    // that Login uses.
	    context = (AwfarApp)getApplicationContext();
	    
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setTitle("Login");
	    if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
	      progressDialog.setMessage("processing");
	    }else{
	      progressDialog.setMessage("جارى التنفيذ");
	    }
	    // Not cancelable, so it stays on screen until a branch of onPostExecute dismisses it.
	    progressDialog.setCancelable(false);

	    internetConnectionErrorDialog = new Dialog(this);
	    internetConnectionErrorDialog.setCancelable(false);

	    if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
	      internetConnectionErrorDialog.setTitle("No Internet");
	      internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);
	    }else{
	      internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
	      internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error_ar);
	    }
	    // The error dialog is built once and reused. Its buttons can be found only after
	    // setContentView, because findViewById on a Dialog searches the dialog's own content.
	    retry = (Button)internetConnectionErrorDialog.findViewById(R.id.retry);
	    retry.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        // The dialog is dismissed before the new task starts, and that task's onPreExecute
	        // brings the progress dialog back.
	        internetConnectionErrorDialog.dismiss();
	        String url = "https://android.store.example/login";
	        new Login().execute(url);

	      }
	    });

	    cancel = (Button)internetConnectionErrorDialog.findViewById(R.id.cancel);
	    cancel.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        internetConnectionErrorDialog.dismiss();

	      }
	    });
	    
	    email = (EditText)findViewById(R.id.loginEmail);
	    password = (EditText)findViewById(R.id.loginPassword);
	    login = (Button)findViewById(R.id.login);
	    login.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        // Validation is purely local. No request is made unless both the email and the
	        // password pass.
	        boolean isValide = validateLogin(email.getText().toString(), password.getText().toString());
	        if(isValide){
	          String url = "https://android.store.example/login";
		      new Login().execute(url);
	        }else{
	          Toast.makeText(getApplicationContext(),"Invalide Email Or Password",Toast.LENGTH_SHORT).show();
	        }
	      }
	    });
	  }
	  
	  boolean validatePassword(String password){
	    // Accepts lengths 4 through 20 inclusive: "abc" fails and "abcd" passes. Null returns
	    // false instead of throwing.
	    if(password==null || password.length()<4 || password.length()>20) {
	      return false;
	    }
	    return true;
	  }

	  boolean emailValidate(String email){
	    EmailValidator emailValidator = new EmailValidator();
	    return  emailValidator.validate(email);
	  }

	  boolean validateLogin(String email,String password){
	    if(emailValidate(email)&&validatePassword(password)){
	      return true;
	    }
	    return false;
	  }

	  /**
	   * The fields are read again when each task runs, so a retry sends whatever is typed at that
	   * moment rather than the values first validated.
	   */
	  private class Login extends AsyncTask<String, String, CustomerResult> {
	    @Override
	    protected void onPreExecute() {
	      progressDialog.show();
	    }
	    @Override
	    protected CustomerResult doInBackground(String... params) {
	      return  CustomerFetch.login(params[0],email.getText().toString(),password.getText().toString());
	    }
	    @Override
	    protected void onPostExecute(CustomerResult user) {
	      // A non-null result means the server answered, and its error flag separates rejected
	      // credentials from success. If error is false but user is null, only the progress dialog
	      // is dismissed and the screen stays open.
	      if(user!=null){
	        progressDialog.dismiss();
	        if(!user.error){
	          if(user.user!=null){
	            New_Landing_Page.currentCustomer = user.user;

	            // Stores the id and API key in shared preferences. commit writes them
	            // synchronously before finish closes the activity.
	            context.editSharePrefrences.putInt("currentUserId",New_Landing_Page.currentCustomer.getCustomerId());
                context.editSharePrefrences.putString("currentUserApiKey",New_Landing_Page.currentCustomer.getApiKey());
                context.editSharePrefrences.commit();
	            setResult(Activity.RESULT_OK);
	            finish();
	          }
	        }else{
	          Toast.makeText(getApplicationContext(),"Invalide Email Or Password",Toast.LENGTH_SHORT).show();
	        }
	      }else{
	    	  
	        // A null result is treated as a server problem when the detector reports a connection,
	        // and as a network problem otherwise.
	        if(context.connectionDetector.isConnectingToInternet()){
	          // retry silently a few times before reporting a server error
	          if(serverConnectionErrorCount<3) {
	            // The progress dialog is left showing across automatic retries. Each new task
	            // calls show again in onPreExecute.
	            String url = "https://android.store.example/login";
	            new Login().execute(url);
	            serverConnectionErrorCount++;
	          }else{
	            progressDialog.dismiss();
	            String title = null;
	            String message = null;
	            String positiveButton = null;
	            String negativeButton = null;

	            if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
	              title = "Server Connection Error";
	              message = "Try again";
	              positiveButton = "OK";
	              negativeButton = "Cancel";
	            }else{
	              title = "مشكلة فى السيرفر";
	              message = "أعد المحاولة";
	              positiveButton = "موافق";
	              negativeButton = "الغاء";
	            }

	            // The positive button starts a fresh task without resetting the counter, so a
	            // further null result brings this dialog straight back.
	            new AlertDialog.Builder(LoginActivity.this)
	                    .setTitle(title)
	                    .setMessage(message)
	                    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface dialog, int which) {
	                        String url = "https://android.store.example/login";
	                        new Login().execute(url);
	                      }

	                    })
	                    .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface dialog, int which) {
	                        // do nothing
	                      }
	                    })
	                    .setIcon(android.R.drawable.ic_dialog_alert)
	                    .show();
	          }
	        }else{
	          progressDialog.dismiss();
	          internetConnectionErrorDialog.show();
	        }
	      }
	    }
	  }

	  /**
	   * Both lifecycle overrides only forward to the superclass; nothing is saved or restored
	   * across pause and resume.
	   */
	  @Override
	  protected void onResume() {
	    super.onResume();
	  }

	  @Override
	  protected void onPause() {
	    super.onPause();
	  }

}

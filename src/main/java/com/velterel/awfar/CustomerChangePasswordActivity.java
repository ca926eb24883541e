/*
 * Lets the signed-in customer change their password: three fields are checked locally, then a
 * background task sends the current and new passwords with the api key to the customer's password
 * endpoint. onCreate sets the language-specific layout, records an analytics screen view, and
 * builds a progress dialog and a no-internet dialog that the task shares.
 * validateChangePasswordForm checks the fields in order and stops at the first one that fails. On
 * a true reply the activity finishes, and on false the current-password field is flagged. On a
 * null reply while online the task retries silently up to three times before showing a
 * server-error dialog.
 */
package com.velterel.awfar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import arg.awfar.dataFetch.CustomerFetch;

import com.google.android.gms.analytics.HitBuilders;

public class CustomerChangePasswordActivity extends BaseActivity
{

	ImageView cancelChangePassword;
	ImageView changePassword;

	ProgressDialog progressDialog;

	Dialog internetConnectionErrorDialog;
	Button retry;
	Button cancel;
	/**
	 * Counts automatic retries after a null reply while online; nothing resets it, so once it
	 * reaches 3 every later failure in this activity goes straight to the server-error dialog.
	 */
	int serverConnectionErrorCount = 0;

	EditText currentPassword;
	EditText newPassword;
	EditText confirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
		{
			setContentView(R.layout.customer_change_password);
			context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/ChangePass-en");
			context.appTracker.send(new HitBuilders.AppViewBuilder().build());
		}
		else
		{
			setContentView(R.layout.customer_change_password_ar);
			context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/ChangePass-ar");
			context.appTracker.send(new HitBuilders.AppViewBuilder().build());
		}

		// Action bar
		actionBarLeft = (RelativeLayout) findViewById(R.id.actionBarLeft);
		actionBarLeft.setVisibility(View.GONE);

		actionBarBack = (ImageView) findViewById(R.id.actionBarBack);
		actionBarBack.setVisibility(View.VISIBLE);
		actionBarBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		// Not cancelable, so it stays up until onPostExecute or onPause dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
		{
			progressDialog.setMessage("processing");
		}
		else
		{
			progressDialog.setMessage("جارى التنفيذ");
		}
		progressDialog.setCancelable(false);

		internetConnectionErrorDialog = new Dialog(this);
		internetConnectionErrorDialog.setCancelable(false);

		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
		{
			internetConnectionErrorDialog.setTitle("No Internet");
			internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);
		}
		else
		{
			internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
			internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error_ar);
		}

		// Retry rebuilds the password url and sends whatever the fields hold now, without running
		// validateChangePasswordForm again.
		retry = (Button) internetConnectionErrorDialog.findViewById(R.id.retry);
		retry.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				internetConnectionErrorDialog.dismiss();
				String url = "https://android.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/password";
				new ChangeCustomerPasswordConnection().execute(url);
			}
		});

		cancel = (Button) internetConnectionErrorDialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				internetConnectionErrorDialog.dismiss();
			}
		});

		currentPassword = (EditText) findViewById(R.id.currentPassword);
		currentPassword.requestFocus();

		newPassword = (EditText) findViewById(R.id.newPassword);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		changePassword = (ImageView) findViewById(R.id.changePassowrd);
		changePassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Nothing is sent unless all three fields pass; each failing field shows its
				// message as that field's error.
				if (validateChangePasswordForm())
				{
					String url = "https://android.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/password";
					new ChangeCustomerPasswordConnection().execute(url);
				}
			}
		});

		cancelChangePassword = (ImageView) findViewById(R.id.cancelChangePassowrd);
		cancelChangePassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

	}

	@Override
	protected void onPause()
	{
		// Closes the progress dialog whenever the screen pauses; a task still running will still
		// reach onPostExecute and act on its result.
		progressDialog.dismiss();
		super.onPause();
	}

	/**
	 * Checks current, then new, then confirm, in nested switches, so a later field is checked only
	 * after the earlier ones pass; returns true only when confirm matches. Example: an empty
	 * current field sets only its own error, and the other two fields keep whatever error text
	 * they already had.
	 */
	boolean validateChangePasswordForm()
	{
		boolean valid = false;
		// Too-short and too-long current passwords share one message.
		switch (ValidationField.validatePassword(currentPassword.getText().toString().trim()))
		{
		case ValidationField.EMPTY_FIELD:
			if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
			{
				currentPassword.setError("please enter password");
			}
			else
			{
				currentPassword.setError("من فضلك ادخل كلمة المرور");
			}
			break;
		case ValidationField.INVALID_SHORT_PASSWORD:
			if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
			{
				currentPassword.setError("Invalid Password");
			}
			else
			{
				currentPassword.setError("كلمة المرور غير صحيحة");
			}
			break;

		case ValidationField.INVALID_LONG_PASSWORD:
			if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
			{
				currentPassword.setError("Invalid Password");
			}
			else
			{
				currentPassword.setError("كلمة المرور غير صحيحة");
			}
			break;
		default:
			// Clearing the error once the field passes removes a message left from an earlier
			// attempt.
			currentPassword.setError(null);
			switch (ValidationField.validatePassword(newPassword.getText().toString().trim()))
			{
			case ValidationField.EMPTY_FIELD:
				if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
				{
					newPassword.setError("please enter new password");
				}
				else
				{
					newPassword.setError("من فضلك ادخل كلمة المرور الجديدة");
				}
				break;
			case ValidationField.INVALID_SHORT_PASSWORD:
				if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
				{
					newPassword.setError("password should be more than 3 characters ");
				}
				else
				{
					newPassword.setError("كلمة المرور يجب ان تكون اكثر من 3 حروف");
				}
				break;
			case ValidationField.INVALID_LONG_PASSWORD:
				if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
				{
					newPassword.setError("Password should be less than 20 characters");
				}
				else
				{
					newPassword.setError("كلمة المرور يجب ان تكون اقل من 20 حروف");
				}
				break;
			default:
				newPassword.setError(null);
				// Both values are trimmed before the comparison, so leading or trailing spaces in
				// either field do not count as a mismatch.
				switch (ValidationField.validateConfirmPassword(newPassword.getText().toString().trim(), confirmPassword.getText().toString().trim()))
				{
				case ValidationField.EMPTY_FIELD:
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
					{
						confirmPassword.setError("please enter password confirmation");
					}
					else
					{
						confirmPassword.setError("من فضلك ادخل تأكيد كلمة المرور");
					}
					break;
				case ValidationField.INVALID_CONFIRM_PASSWORD:
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
					{
						confirmPassword.setError("Password mismatch");
					}
					else
					{
						confirmPassword.setError("غير متطابقة");
					}
					break;
				default:
					confirmPassword.setError(null);
					valid = true;
					break;
				}
				break;
			}
			break;
		}

		return valid;
	}

	/**
	 * Shares progressDialog and serverConnectionErrorCount with the activity; every retry creates
	 * a new instance because an AsyncTask can execute only once.
	 */
	private class ChangeCustomerPasswordConnection extends AsyncTask<String, String, Boolean>
	{

		@Override
		protected void onPreExecute()
		{
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			// Sends the trimmed current and new passwords, the same values validation checked.
			return CustomerFetch.changeCustomerPassword(params[0], currentPassword.getText().toString().trim(), newPassword.getText().toString()
					.trim(), New_Landing_Page.currentCustomer.getApiKey());
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// A true reply finishes the activity; false is treated as a wrong current password and
			// shown on that field, leaving the screen open.
			if (result != null)
			{
				progressDialog.dismiss();
				if (result)
				{
					finish();
				}
				else
				{
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
					{
						currentPassword.setError("Incorrect password");
					}
					else
					{
						currentPassword.setError("كلمة المرور غير صحيحة");
					}
				}
			}
			else if (!context.connectionDetector.isConnectingToInternet())
			{
				progressDialog.dismiss();
				internetConnectionErrorDialog.show();
			}
			else if (serverConnectionErrorCount < 3)
			{
				String url = "https://android.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/password";
				new ChangeCustomerPasswordConnection().execute(url);
				serverConnectionErrorCount++;
			}
			else
			{
				//  connection error
				progressDialog.dismiss();
				String title;
				String message;
				String positiveBttnMsg;
				String negativeBttnMsg;

				if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
				{
					title = "Server Connection Error";
					message = "Try again";
					positiveBttnMsg = "OK";
					negativeBttnMsg = "Cancel";

				}
				else
				{
					title = "مشكلة فى السيرفر";
					message = "أعد المحاولة";
					positiveBttnMsg = "موافق";
					negativeBttnMsg = "الغاء";
				}

				// OK starts a new task directly; with the counter already at 3, another null reply
				// returns straight to this dialog.
				new AlertDialog.Builder(CustomerChangePasswordActivity.this).setTitle(title).setMessage(message)
						.setPositiveButton(positiveBttnMsg, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								String url = "https://android.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId()
										+ "/password";
								new ChangeCustomerPasswordConnection().execute(url);
							}
						}).setNegativeButton(negativeBttnMsg, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		}
	}
}

/*
 * Shows the signed-in customer's credit balances and transaction history. onCreate picks English
 * or Arabic layouts, row layout and screen-tracking name, builds the request URL from the current
 * customer's id and API key, and starts CustomerTransactionConnection. That task shows a progress
 * dialog, fetches a CustomerTransactionResult off the UI thread, then either shows the server's
 * error message, fills the credit lines and the transaction list, or, on a null result, offers a
 * retry dialog. isLoadingCustomerTransaction is shared with onResume so the progress dialog
 * reappears while a load is still running. The nested result classes map the response's JSON keys
 * through Gson annotations.
 */
package com.velterel.awfar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arg.awfar.dataFetch.CustomerFetch;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CustomerCreditActivity extends BaseActivity {

	ProgressDialog progressDialog;
	LinearLayout credit;
	ListView transacrionsListView;
	/**
	 * Row layout id chosen by language in onCreate and handed to CustomerTransactionAdapter for
	 * each transaction row.
	 */
	int resource;
	/**
	 * Set in onPreExecute and cleared whenever onPostExecute dismisses the progress dialog;
	 * onResume reads it to show the dialog again.
	 */
	boolean isLoadingCustomerTransaction;
	Dialog internetConnectionErrorDialog;
	/**
	 * Kept in a field so every retry handler re-runs the exact request built in onCreate.
	 */
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			setContentView(R.layout.customer_credit);
			resource = R.layout.customer_transaction_row;
			context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName()
					+ "/OrderCredit-en");
			context.appTracker.send(new HitBuilders.AppViewBuilder().build());
		} else {
			setContentView(R.layout.customer_credit_ar);
			resource = R.layout.customer_transaction_row_ar;
			context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName()
					+ "/OrderCredit-ar");
			context.appTracker.send(new HitBuilders.AppViewBuilder().build());
		}
		// Replaces the left action-bar area with a back arrow that behaves like the system back
		// button.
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
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			progressDialog.setMessage("Loading");
		} else {
			progressDialog.setMessage("جارى التحميل");
		}
		// Not cancelable, so only onPostExecute can dismiss it once a result or failure arrives.
		progressDialog.setCancelable(false);
		credit = (LinearLayout) findViewById(R.id.credit);
		transacrionsListView = (ListView) findViewById(R.id.creditTransactionListView);
		// New_Landing_Page.currentCustomer must already be set, since its id and API key go
		// straight into the path and query string.
		url = "https://android.store.example/users/" + New_Landing_Page.currentCustomer.getCustomerId() + "/transactions?api_key="
				+ New_Landing_Page.currentCustomer.getApiKey();
		new CustomerTransactionConnection().execute(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isLoadingCustomerTransaction) {
			progressDialog.show();
		}
	}

	/**
	 * Adds one bold 20sp line to the credit layout per call, so several credit entries stack
	 * vertically; for example, amount 12.5 with code "ABC" arrives as the text "12.5 ABC".
	 */
	public void addCreditViews(String amount) {
		TextView tx = new TextView(this);
		tx.setText(amount);
		tx.setTextSize(20);
		tx.setTypeface(null, Typeface.BOLD);
		credit.addView(tx);
	}

	class CustomerTransactionConnection extends
			AsyncTask<String, String, CustomerTransactionResult> {

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			isLoadingCustomerTransaction = true;
		}

		@Override
		protected CustomerTransactionResult doInBackground(String... params) {
			// execute is always called with the single URL, so params[0] is that URL.
			return CustomerFetch.getCustomerTransactions(params[0]);
		}

		@Override
		protected void onPostExecute(CustomerTransactionResult result) {
			// A non-null result means the server answered, even if it reported an error.
			if (result != null) {
				progressDialog.dismiss();
				isLoadingCustomerTransaction = false;
				// The server can answer with an error flag, and its message text is shown as is.
				if (result.isError()) {
					new AlertDialog.Builder(
							CustomerCreditActivity.this)
							.setTitle("Error Message")
							.setMessage(result.getMessage()).show();
				} else {
					// The first credit entry's amount becomes the customer's stored credit; with
					// an empty list nothing is stored and no credit lines are added.
					if (result.getCustomerCredit().size() > 0) {
						New_Landing_Page.currentCustomer.setCredit(result
								.getCustomerCredit().get(0).getAmountcredit());
						// One text line per entry, concatenating the double amount, a space and
						// the code.
						for (int i = 0; i < result.getCustomerCredit().size(); i++) {
							addCreditViews(result.getCustomerCredit().get(i)
									.getAmountcredit()
									+ " "
									+ result.getCustomerCredit().get(i)
											.getCodecredit());
						}

					}
					// The list is filled in the same branch as the credit lines, so it is only set
					// when the server reports no error.
					transacrionsListView
							.setAdapter(new CustomerTransactionAdapter(
									CustomerCreditActivity.this, resource,
									result.getCustomerTransactions()));
				}
			} else {
				// No result: tell a missing connection apart from a server failure
				if (!context.connectionDetector.isConnectingToInternet()) {
					progressDialog.dismiss();
					isLoadingCustomerTransaction = false;
					internetConnectionErrorDialog = new Dialog(
							CustomerCreditActivity.this);
					internetConnectionErrorDialog.setCancelable(false);
					if(New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN){
						internetConnectionErrorDialog.setTitle("No Internet");
						internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);
					}
					else{
						internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
						internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error_ar);
					}
					Button retry = (Button) internetConnectionErrorDialog
							.findViewById(R.id.retry);
					// Retry starts a fresh task instance because an AsyncTask can be executed only
					// once.
					retry.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							internetConnectionErrorDialog.dismiss();
							new CustomerTransactionConnection().execute(url);
						}
					});
					Button cancel = (Button) internetConnectionErrorDialog
							.findViewById(R.id.cancel);
					cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							internetConnectionErrorDialog.dismiss();
						}
					});
					internetConnectionErrorDialog.show();
				} else {
					progressDialog.dismiss();
					isLoadingCustomerTransaction = false;
					// Dialog texts are chosen per language; the structure of the alert is the same
					// for both.
					String title, message, positiveButton, negativeButton;
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
						title = "Server Connection Error";
						message = "try again";
						positiveButton = "OK";
						negativeButton = "Cancel";
					} else {
						title = "مشكلة فى السيرفر";
						message = "أعد المحاولة";
						positiveButton = "موافق";
						negativeButton = "الغاء";
					}
					new AlertDialog.Builder(CustomerCreditActivity.this)
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton(positiveButton,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// OK repeats the request with the same URL through a
											// new task.
											new CustomerTransactionConnection().execute(url);
										}
									})
							.setNegativeButton(negativeButton,
									new DialogInterface.OnClickListener() {
										// Cancel only closes the alert, which AlertDialog does by
										// default on any button press, so no reload happens.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				}
			}
		}
	}

	/**
	 * Response body for the transactions request: JSON keys "error", "message", "credit" and
	 * "transactions" map onto these fields.
	 */
	public static class CustomerTransactionResult implements Serializable {

		@SerializedName("error")
		private boolean error;

		@SerializedName("message")
		private String message;

		@SerializedName("credit")
		private List<CreditTotalTransaction> customerCredit;

		@SerializedName("transactions")
		private List<CustomerTransaction> customerTransactions;

		public boolean isError() {
			return error;
		}

		public void setError(boolean error) {
			this.error = error;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public List<CreditTotalTransaction> getCustomerCredit() {
			return customerCredit;
		}

		public void setCustomerCredit(
				List<CreditTotalTransaction> customerCredit) {
			this.customerCredit = customerCredit;
		}

		public List<CustomerTransaction> getCustomerTransactions() {
			return customerTransactions;
		}

		public void setCustomerTransactions(
				List<CustomerTransaction> customerTransactions) {
			this.customerTransactions = customerTransactions;
		}

		/**
		 * One credit balance: "credit" is parsed as a double amount and "code" as its label
		 * string.
		 */
		public static class CreditTotalTransaction implements Serializable {

			@SerializedName("credit")
			private double amountcredit;

			@SerializedName("code")
			private String codecredit;

			public double getAmountcredit() {
				return amountcredit;
			}

			public void setAmountcredit(double amountcredit) {
				this.amountcredit = amountcredit;
			}

			public String getCodecredit() {
				return codecredit;
			}

			public void setCodecredit(String codecredit) {
				this.codecredit = codecredit;
			}
		}

		/**
		 * One history row; the amount stays a String as delivered, while amountcredit above is
		 * numeric.
		 */
		public static class CustomerTransaction implements Serializable {

			@SerializedName("date_added")
			private String dateAdded;

			@SerializedName("amount")
			private String amount;

			@SerializedName("description")
			private String description;

			/**
			 * The JSON key "code" is stored under the name currency.
			 */
			@SerializedName("code")
			private String currency;

			public String getCurrency() {
				return currency;
			}

			public void setCurrency(String currency) {
				this.currency = currency;
			}

			public String getDescription() {
				return description;
			}

			public void setDescription(String description) {
				this.description = description;
			}

			public String getAmount() {
				return amount;
			}

			public void setAmount(String amount) {
				this.amount = amount;
			}

			public String getDateAdded() {
				return dateAdded;
			}

			public void setDateAdded(String dateAdded) {
				this.dateAdded = dateAdded;
			}
		}
	}

}

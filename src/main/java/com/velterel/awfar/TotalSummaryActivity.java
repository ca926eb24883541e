/*
 * Shows the order summary before checkout: subtotal, a stepped service fee, delivery fee, total,
 * and the effect of an optional coupon and of the customer's store credit. On start it opens the
 * address picker at once. That picker's result opens the delivery-slot picker, and the chosen
 * slot's price becomes the delivery fee before the totals are recomputed. The coupon-enabled check
 * and the coupon lookup run as background tasks over the shared HTTP client. They retry on their
 * own while the device is online and fall back to error dialogs. All amounts are read from and
 * written back to the static current store and its cart, and the continue button passes slot,
 * address and coupon to checkout, whose result goes straight back to this activity's caller.
 */
package com.velterel.awfar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import arg.awfar.model.Address;
import arg.awfar.model.Coupon;

import com.actionbarsherlock.app.SherlockActivity;
import com.velterel.awfar.Address.AddressActivity;
import com.velterel.awfar.DeliveryFees.DeliveryActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every visible text, layout and font is chosen at the point of use by the static language flag,
 * English or Arabic.
 */
public class TotalSummaryActivity extends SherlockActivity{

	/**
	 * Request code for the checkout screen. Any result for it is handed unchanged to this
	 * activity's caller, and the activity then finishes.
	 */
	static final int CHECKOUT_CONTINUE_REQUEST_NUMBER = 123;

	private ImageView continueCheckout;

	Typeface helveticaFont;
	private Typeface GESSTwoMediumFont;
	Typeface GESSTwoFont;
	Typeface myriadProFont;
	Typeface myriadProSemiboldFont;
	TextView deliveryFee;
	Button applyCouponButton;
	EditText customerCouponEditText;
	/**
	 * Both URLs are kept in fields so that the retry paths of the two tasks can resend the same
	 * request.
	 */
	String couponUrl,checkCouponUrl;
	/**
	 * Null until a lookup returns a coupon with a code. Once set, updateFinalTotal applies it and
	 * checkout receives its code. Nothing in this class ever clears it again.
	 */
	Coupon couponResult;

	TextView couponTextview,credit;
	LinearLayout couponLayout,creditLayout,customerCouponLayout,finalTotalLayout;
	TextView finalTotalTextView;
	TextView TotalValue;
	TextView subTotalValue;

	private TextView couponResultMessageTextView;
	ProgressDialog progressDialog;
	Dialog internetConnectionErrorDialog;
	Button retry,cancel;
	/**
	 * Shared by both background tasks and never reset. Together they get three automatic retries
	 * in total, after which each server failure shows the manual retry dialog.
	 */
	int serverConnectionErrorCount = 0;

	private TextView deliveryDate;
	private TextView deliveryTime;

	/**
	 * The selected slot: pos indexes a day in DeliveryActivity.delivery_days and index a time
	 * within that day. A value of -1 in either means no slot is chosen, which blocks checkout.
	 */
	int index = -1;
	int pos = -1;
	String address_id;
	/**
	 * Filled from the address picker's result. Of the three, only country and address are
	 * forwarded to checkout.
	 */
	String country;
	Address address;
	private TextView address_text;
	Button change_time;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger = AppEventsLogger.newLogger(this);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setCustomView(R.layout.back_custom_actionbar);

		context = (AwfarApp)getApplicationContext();

		if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
			setContentView(R.layout.activity_total_summary);
			logger.logEvent("Total Summary of order");
		}else{
			setContentView(R.layout.activity_total_summary_ar);
			logger.logEvent("تفاصيل الطلب");
		}

		backButton = (ImageView) findViewById(R.id.actionBarBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				onBackPressed();
			}
		});


		deliveryDate = (TextView) findViewById(R.id.deliveryDateValue);
		deliveryTime = (TextView) findViewById(R.id.deliveryTimeValue);
		address_text = (TextView) findViewById(R.id.addreess);

		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
			progressDialog.setMessage("processing");
		}else{
			progressDialog.setMessage("جارى التنفيذ");
		}
		progressDialog.setCancelable(false);

		// Shown when a task fails while the device reports no connection. Its retry button reruns
		// only the coupon-enabled check, whichever task failed.
		internetConnectionErrorDialog = new Dialog(this);
		internetConnectionErrorDialog.setCancelable(false);
		if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
			internetConnectionErrorDialog.setTitle("No Internet");
			internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error);
		}else{
			internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
			internetConnectionErrorDialog.setContentView(R.layout.internet_connection_error_ar);
		}


		change_time = (Button) findViewById(R.id.changeTime);
		// Both fields still hold their initial -1 here, so the first pass always sets the choose
		// label. onActivityResult switches it once a slot is picked.
		if(pos!=-1&&index!=-1){
			if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
				change_time.setText("Change Address & Time");
			}else{
				change_time.setText("تغير العنوان و الميعاد");
			}
		}else{
			if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
				change_time.setText("Choose Address & Time");
			}else{
				change_time.setText("اختيار العنوان والميعاد");
			}
		}
		change_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The shared day list is emptied before a new address and slot pick begins, and the
				// slot chosen in it goes with it.
				DeliveryActivity.delivery_days = new ArrayList<>();
				pos = -1;
				index = -1;
			Intent	intent = new Intent(TotalSummaryActivity.this, AddressActivity.class);
			startActivityForResult(intent, 2);
			}
		});

		retry = (Button) internetConnectionErrorDialog.findViewById(R.id.retry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				internetConnectionErrorDialog.dismiss();
				new CouponCheckConnection().execute(checkCouponUrl);

			}
		});

		cancel = (Button) internetConnectionErrorDialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				internetConnectionErrorDialog.dismiss();

			}
		});
		
		couponLayout = (LinearLayout)findViewById(R.id.couponLayout);
		couponResultMessageTextView = (TextView)findViewById(R.id.couponResultMessageTextView);
		customerCouponEditText = (EditText)findViewById(R.id.customer_coupon_edittext);
		applyCouponButton = (Button)findViewById(R.id.applyCouponButton);
		if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
			helveticaFont = Typeface.createFromAsset(context.getAssets(),"fonts/HelveticaNeueLTStd-BdEx.otf");
			applyCouponButton.setTypeface(helveticaFont);
			myriadProSemiboldFont = Typeface.createFromAsset(context.getAssets(), "fonts/MyriadPro-Semibold.otf");
			customerCouponEditText.setTypeface(myriadProSemiboldFont);
		}else{
			GESSTwoFont = Typeface.createFromAsset(context.getAssets(),"fonts/GE_SS_Two_Bold.otf");
			applyCouponButton.setTypeface(GESSTwoFont);
			GESSTwoMediumFont = Typeface.createFromAsset(context.getAssets(), "fonts/GE_SS_Two_Medium.otf");
			customerCouponEditText.setTypeface(GESSTwoMediumFont);
		}

		applyCouponButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// An empty or whitespace-only code is rejected locally with a field error, and no
				// request is made.
				if(customerCouponEditText.getText().toString().trim().isEmpty())
				{
					if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
						customerCouponEditText.setError("Please enter coupon code");
					}else{
						customerCouponEditText.setError("من فضلك ادخل رمز القسيمة");
					}
				}
				else
				{
					String enccuponCode = "";
					// UTF-8 is a required charset on every Java platform, so encoding does not
					// fail here. The trimmed code is escaped so that spaces or symbols cannot
					// break the query string.
					try {
						enccuponCode = URLEncoder.encode(customerCouponEditText.getText().toString().trim(),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The query carries the encoded code, the current customer's id and the cart
					// subtotal. The response is parsed by downloadCoupon inside the task.
					couponUrl = "https://api.shop.example/getCoupon?code=" +enccuponCode
							+"&customer_id="+New_Landing_Page.currentCustomer.getCustomerId() +"&sub_total="+ New_Landing_Page.currentStore.getStoreCart().getSubTotal();

					new CouponConnection().execute(couponUrl);
				}
				
				
			}
		});
		
		checkCouponUrl = "https://api.shop.example/check_coupon_enabled";
		// Starts the coupon-enabled check at once. The coupon entry row is made visible only if
		// the answer is true.
		new CouponCheckConnection().execute(checkCouponUrl);
		subTotalValue = (TextView)findViewById(R.id.subTotalValue);
		subTotalValue.setTypeface(myriadProFont, Typeface.BOLD);
		subTotalValue.setText(New_Landing_Page.currentStore.getStoreCart().getSubTotal().setScale(2, RoundingMode.HALF_UP)+"  "+
				New_Landing_Page.currentStore.getCurrency());
		TotalValue = (TextView)findViewById(R.id.totalValue);
		TotalValue.setTypeface(myriadProFont, Typeface.BOLD);


		// The stepped fee is stored on both the store and the cart before updateTotal, so the
		// total shown next already includes it.
		BigInteger totalservicefee = GetTotalServiceFees();
		New_Landing_Page.currentStore.setTotalservicefee(totalservicefee);
		New_Landing_Page.currentStore.getStoreCart().setServicefee(totalservicefee);
		New_Landing_Page.currentStore.getStoreCart().updateTotal();
		TotalValue.setText(New_Landing_Page.currentStore.getStoreCart().getTotal().setScale(2, RoundingMode.HALF_UP) + "  " +
				New_Landing_Page.currentStore.getCurrency());

		deliveryFee = (TextView)findViewById(R.id.deliveryFeeValue);
		deliveryFee.setTypeface(myriadProFont, Typeface.BOLD);

		TextView deliveryFeename = (TextView)findViewById(R.id.deliveryFeeName);
		// Until a slot is picked, this label shows only the service fee. onActivityResult later
		// replaces it with delivery plus service fee.
		deliveryFee.setText(totalservicefee+"  "+ New_Landing_Page.currentStore.getCurrency());
		// Opens a breakdown dialog with the service fee and the delivery fee. The delivery fee
		// reads 0 until a day has been picked, because only pos is checked.
		deliveryFeename.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String posbutton="Ok";
				String title= "Operation Fee details";
				 
				LayoutInflater inflater = getLayoutInflater();
		          
				//inflating layout operation_details.xml from layout folder
				
	            View dialoglayout = inflater.inflate(R.layout.operation_details, null);
	            
	            if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_AR)
	            {
	            	posbutton="حسنا";
	            	title="تفاصيل الخدمه";
	            	dialoglayout = inflater.inflate(R.layout.operation_details_ar, null);
	            }
				TextView servicefee =(TextView)dialoglayout.findViewById(R.id.servicefeeValue);
				TextView deliveryfee =(TextView)dialoglayout.findViewById(R.id.deliveryFeeValue);
				servicefee.setText(String.valueOf(totalservicefee)+" "+
	            		New_Landing_Page.currentStore.getCurrency());
	            if(pos!=-1)
	            deliveryfee.setText(String.valueOf(New_Landing_Page.currentStore.getDeliveryFee())+"  "+New_Landing_Page.currentStore.getCurrency());
	            else
	            	deliveryfee.setText(String.valueOf(0)+"  "+New_Landing_Page.currentStore.getCurrency());
				AlertDialog.Builder builder = new AlertDialog.Builder(TotalSummaryActivity.this);
				
				builder.setView(dialoglayout);
				
				builder.setTitle(title).setCancelable(false)
						.setPositiveButton(posbutton, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog b=builder.create();
				b.show();
			}
			
			
			
		});

		customerCouponLayout = (LinearLayout) findViewById(R.id.customerCouponLayout);

		couponTextview = (TextView)findViewById(R.id.couponValue);
		couponTextview.setTypeface(myriadProFont, Typeface.BOLD);

		creditLayout = (LinearLayout)findViewById(R.id.creditLayout);
		credit = (TextView)findViewById(R.id.creditValue);
		credit.setTypeface(myriadProFont, Typeface.BOLD);
		
		finalTotalLayout = (LinearLayout)findViewById(R.id.finalTotalLayout);
		finalTotalTextView = (TextView)findViewById(R.id.finalTotalValue);
		finalTotalTextView.setTypeface(myriadProFont, Typeface.BOLD);

		continueCheckout = (ImageView) findViewById(R.id.continueCheckout);
		continueCheckout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// Both parts of the slot must be set. The date and the chosen time object are read
				// from the shared day list, which must still hold the list the slot was picked
				// from.
				if(index!=-1&&pos!=-1){
					Intent intent = new Intent(TotalSummaryActivity.this,CheckoutActivity.class);

					Log.e("date", DeliveryActivity.delivery_days.get(pos).getDate());
					intent.putExtra("date", DeliveryActivity.delivery_days.get(pos).getDate());
					intent.putExtra("delivery_time", (Serializable) DeliveryActivity.delivery_days.get(pos).getDeliveryTimes().get(index));


					intent.putExtra("country", country);
					intent.putExtra("address", address);

					// The coupon code goes to checkout only when a coupon was accepted.
					if(couponResult!=null)
						intent.putExtra("coupon_code", couponResult.getCode());
					startActivityForResult(intent, CHECKOUT_CONTINUE_REQUEST_NUMBER);
				}else{
					if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
					Toast.makeText(context, "please, select Delivery time", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, "من فضلك قم باختيار ميعاد التوصيل", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		

		// Runs before any coupon or slot exists, so it can only show or hide the credit and
		// final-total rows, based on the customer's credit against the current total.
		updateFinalTotal();




		// Opens the address picker straight away with request 2. Its result leads on to the slot
		// picker in onActivityResult.
		DeliveryActivity.delivery_days = new ArrayList<>();
		Intent	intent = new Intent(TotalSummaryActivity.this, AddressActivity.class);
		startActivityForResult(intent, 2);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Results are dispatched in this order: checkout first, then anything with code 1 as a
		// slot pick, then code 2 as an address pick. A result code of 1 counts as a slot pick even
		// for an address request, because that check comes first.
		if(requestCode==CHECKOUT_CONTINUE_REQUEST_NUMBER)
		{
			setResult(resultCode,data);
			finish();
		}else
			if(resultCode==1 || requestCode ==1){
				if(data!=null){
					Bundle b = data.getExtras();
					// A result without both extras keeps the previous slot instead of clearing it.
					int temp_index = b.getInt("index",-1);
					int temp_pos = b.getInt("pos",-1);
					 if(temp_index!=-1&&temp_pos!=-1){
					index = temp_index;
					pos = temp_pos;
					 Log.e("index_pos",index+" "+pos);
					 }
				
				if(pos!=-1&&index!=-1){
					if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
				change_time.setText("Change Address & Time");
					}else{
						change_time.setText("تغير العنوان و الميعاد");
					}
				}else{
					if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
						change_time.setText("Choose Address & Time");
					}else{
						change_time.setText("اختيار  العنوان و الميعاد");
					}
				}
				
				if(pos!=-1&&index!=-1){


					// The slot price string must be a whole number, since it is parsed as a
					// BigInteger here. The same string is parsed again as a Double for the fee
					// setters below.
					BigInteger p = new BigInteger(DeliveryActivity.delivery_days.get(pos).getDeliveryTimes().get(index).getPrice());

					p.add(GetTotalServiceFees());
					// The slot price becomes the delivery fee on both the store and the cart.
					// updateTotal and updateFinalTotal then recompute the totals from it.
					New_Landing_Page.currentStore.setDeliveryFee(Double.valueOf(DeliveryActivity.delivery_days.get(pos).getDeliveryTimes().get(index).getPrice()));
					New_Landing_Page.currentStore.getStoreCart().setDeliveryFee(Double.valueOf(DeliveryActivity.delivery_days.get(pos).getDeliveryTimes().get(index).getPrice()));


					New_Landing_Page.currentStore.getStoreCart().updateTotal();
					updateFinalTotal();



					TotalValue.setText(New_Landing_Page.currentStore.getStoreCart().getTotal().setScale(2, RoundingMode.HALF_UP) + "  " +
							New_Landing_Page.currentStore.getCurrency());


					// The label shows delivery plus service fee, summed as BigDecimal from the
					// cart's stored values and written without a currency suffix.
					BigDecimal cartDeliveryFee = new BigDecimal(New_Landing_Page.currentStore.getStoreCart().getDeliveryFee());

					BigDecimal cartServiceFee = new BigDecimal(New_Landing_Page.currentStore.getStoreCart().getServicefee());
					deliveryFee.setText(""+cartDeliveryFee.add(cartServiceFee));
					deliveryDate.setText(DeliveryActivity.delivery_days.get(pos).getDate());
					
					Log.e("time",DeliveryActivity.delivery_days.get(pos).getDeliveryTimes().get(index).getFrom()+" - "+ DeliveryActivity.delivery_days.get(pos).getDeliveryTimes().get(index).getTo());
					// Both ends of the slot go through toAmPm, so each must start with a two-digit
					// hour and minute in the form HH:MM.
					deliveryTime.setText(toAmPm(DeliveryActivity.delivery_days.get(pos).getDeliveryTimes().get(index).getFrom())+" - "+ toAmPm(DeliveryActivity.delivery_days.get(pos).getDeliveryTimes().get(index).getTo()));
					Log.e("test", index+" "+pos);

				}else{
					if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
					Toast.makeText(context, "please, select Delivery time", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, "من فضلك قم باختيار ميعاد التوصيل", Toast.LENGTH_SHORT).show();
					}
				}
				}else{

				// With no data, only the total and the button label are refreshed. An earlier
				// slot, if any, stays in effect.
				TotalValue.setText(New_Landing_Page.currentStore.getStoreCart().getTotal().setScale(2, RoundingMode.HALF_UP) + "  " +
						New_Landing_Page.currentStore.getCurrency());
				if(pos==-1||index==-1){
					if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
						change_time.setText("Choose Address & Time");
					}else{
						change_time.setText("اختيار  العنوان و الميعاد");
					}
				}
				}
			}else if((resultCode ==2 || requestCode ==2)){
			
				// The address result supplies the area id used by the slot picker plus the address
				// fields kept for checkout. The label is set from the serialized Address, which
				// must be present.
				if(data!=null){
				Bundle b = data.getExtras();
				int area_id = b.getInt("area_id",-1);
				address_id = b.getString("address_id", "");
				country = b.getString("country", "");
				address = (Address) b.getSerializable("addresses");


				address_text.setText(address.getConcatinatedAddress());

				// Opening the slot picker with request 1 chains the two pickers, so each address
				// result with data leads straight to choosing a delivery slot.
				Intent start=new Intent(this,DeliveryActivity.class);
				start.putExtra("area_id", area_id);
				startActivityForResult(start, 1);
				}}
	}


	/**
	 * Starts from the cart total, applies the coupon and then the store credit, and shows the
	 * final row only if either one applied. Example: a total of 200 with a fixed coupon of 50 and
	 * credit of 30 gives 150 and then 120. A 10 percent coupon on the same total takes 20 off,
	 * leaving 180.
	 */
	void updateFinalTotal()
	{
		BigDecimal currentFinalTotal,couponDiscount,creditDiscount,totalDiscounts =new BigDecimal(0.0);
		boolean viewFinaltotal = false;
		currentFinalTotal = New_Landing_Page.currentStore.getStoreCart().getTotal();

		if(couponResult!=null)
		{
			// A shipping flag of 1 starts from the subtotal instead of the cart total. It rewrites
			// the fee label to 0.0 and the total label to that subtotal.
			if(couponResult.getShipping()==1){
				currentFinalTotal =New_Landing_Page.currentStore.getStoreCart().getSubTotal();
				deliveryFee.setText(String.valueOf(0.0) +"  "+
						New_Landing_Page.currentStore.getCurrency());
				TotalValue.setText(currentFinalTotal.setScale(2, RoundingMode.HALF_UP) + "  " +
						New_Landing_Page.currentStore.getCurrency());
			}
			// Type F is a fixed amount, capped at the current amount so the result stops at zero.
			// Any other type is read as a percentage.
			if(couponResult.getType().equals("F"))
			{
				if(new BigDecimal(couponResult.getDiscount()).compareTo(currentFinalTotal)>=0)
				{
					couponDiscount = currentFinalTotal;
					currentFinalTotal = new BigDecimal(0.0);
				}
				else
				{
					couponDiscount = new BigDecimal(couponResult.getDiscount());
					currentFinalTotal = currentFinalTotal.subtract(new BigDecimal(couponResult.getDiscount()));
				}
			}
			else
			{
				// Example: a discount of 15 on an amount of 80 gives 80 × 0.15 = 12 off, leaving
				// 68. This branch has no cap.
				couponDiscount = currentFinalTotal.multiply(new BigDecimal(couponResult.getDiscount()).divide(new BigDecimal(100)));
				currentFinalTotal = currentFinalTotal.subtract(couponDiscount);
			}

			couponTextview.setText(" - "+couponDiscount.setScale(2, RoundingMode.HALF_UP)+New_Landing_Page.currentStore.getCurrency());
			customerCouponLayout.setVisibility(LinearLayout.VISIBLE);
			viewFinaltotal = true;
		}else
		{
			customerCouponLayout.setVisibility(LinearLayout.GONE);
		}

		// Credit applies only when it is positive and something is still owed. A coupon that
		// already brought the amount to zero therefore leaves the credit row hidden.
		if(New_Landing_Page.currentCustomer.getCredit() > 0.0 && currentFinalTotal.compareTo(new BigDecimal(0.0)) > 0)
		{
			// Example: credit of 30 against 150 owed takes 30, leaving 120. Credit of 200 against
			// the same 150 takes only 150, leaving 0.
			if(new BigDecimal(New_Landing_Page.currentCustomer.getCredit()).compareTo(currentFinalTotal)>=0)
			{
				creditDiscount = currentFinalTotal;
				currentFinalTotal = new BigDecimal(0.0);
			}
			else
			{
				creditDiscount = new BigDecimal(New_Landing_Page.currentCustomer.getCredit());
				currentFinalTotal = currentFinalTotal.subtract(new BigDecimal(New_Landing_Page.currentCustomer.getCredit()));
			}

			credit.setText(" - "+creditDiscount.setScale(2, RoundingMode.HALF_UP)+New_Landing_Page.currentStore.getCurrency());
			creditLayout.setVisibility(LinearLayout.VISIBLE);
			viewFinaltotal = true;
		}else
		{
			creditLayout.setVisibility(LinearLayout.GONE);
		}


		if(viewFinaltotal) 
		{
			finalTotalLayout.setVisibility(LinearLayout.VISIBLE);
			finalTotalTextView.setText(currentFinalTotal.setScale(2, RoundingMode.HALF_UP)+"  "+New_Landing_Page.currentStore.getCurrency());
		}
		else
		{
			finalTotalLayout.setVisibility(LinearLayout.GONE);
		}
		
		
	}

	/**
	 * Looks up the entered coupon off the main thread and reads the three outcomes of
	 * downloadCoupon. Null means a network failure, a coupon without a code means invalid, and a
	 * coupon with a code means accepted.
	 */
	private class CouponConnection extends AsyncTask<String,String,Coupon>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
            // Errors from showing the dialog are swallowed, so a dialog that fails to show does
            // not stop the lookup.
            try{
                progressDialog.show();
            }catch(Exception e){}
		}

		@Override
		protected Coupon doInBackground(String... params)
		{
			return downloadCoupon(params[0]);
		}

		@Override
		protected void onPostExecute(Coupon result) 
		{
			if(result!=null)
			{
				if(result.getCode()!=null)
				{
					try{
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();

						}
					}catch (Exception e){}
					couponResult = result;

					couponResultMessageTextView.setVisibility(TextView.VISIBLE);
					// The colour is a packed ARGB int.
					couponResultMessageTextView.setTextColor(-8994749);
					if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
						couponResultMessageTextView.setText("Success: Your coupon discount has been applied!");
					}else{
						couponResultMessageTextView.setText("تم بنجاح قبول الخصم من قسيمة التخفيضات!");
					}
					updateFinalTotal();
				}
				else 
				{
					try{
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();

						}
					}catch (Exception e){}
					couponResultMessageTextView.setVisibility(TextView.VISIBLE);
					couponResultMessageTextView.setTextColor(Color.RED);
					if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
						couponResultMessageTextView.setText("Coupon is invalid");
					}else{
						couponResultMessageTextView.setText("قسيمة التخفيضات غير صالحة");
					}
				}
			}
			else
			{
				// While the device reports a connection and the shared retry budget lasts, the
				// same URL is resent automatically with the dialog left up. Past the budget, a
				// server error dialog offers a manual retry.
				if(context.connectionDetector.isConnectingToInternet())
				{
					if(serverConnectionErrorCount<3)
					{
						new CouponConnection().execute(couponUrl);
						serverConnectionErrorCount++;
					}
					else
					{
						try{
							if(progressDialog!=null&&progressDialog.isShowing()){
								progressDialog.dismiss();

							}
						}catch (Exception e){}
						String title,message,ok,cancel;
						if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
							title= "Server Connection Error";
							message="Try again";
							ok="OK";
							cancel="Cancel";
						}else{
							title= "مشكلة فى السيرفر";
							message="أعد المحاولة";
							ok="موافق";
							cancel="الغاء";
						}
						new AlertDialog.Builder(TotalSummaryActivity.this).setTitle(title)
								.setMessage(message)
								.setPositiveButton(ok,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										new CouponConnection().execute(couponUrl);
									}
								}).setNegativeButton(cancel,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{

							}
						}).setIcon(android.R.drawable.ic_dialog_alert).
								show();
					}
				}
				else
				{
					try{
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();

						}
					}catch (Exception e){}
					internetConnectionErrorDialog.show();
				}
			}
		}
	}

	/**
	 * Performs a blocking GET with the shared app client, so it must run off the main thread. The
	 * body lines are joined without separators and parsed as JSON, and the string under the coupon
	 * key is mapped to Coupon by Gson.
	 */
	public static Coupon downloadCoupon(String URL)
	{
		Coupon couponResult = new Coupon();
		HttpGet httpGet = new HttpGet(URL);
		Log.e("urllll",URL);
		HttpResponse response = null;

		BufferedReader reader = null;
		JSONObject jObject = null;
		try
		{
			response = AwfarApp.client.execute(httpGet);
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer();
			String json = null;
			while ((json = reader.readLine()) != null)
			{
				sb.append(json);
			}
			Log.e("result", sb.toString());
			jObject = new JSONObject(sb.toString());
			Gson gson = new Gson();


			couponResult =  gson.fromJson(jObject.getString("coupon"), Coupon.class);


		} 
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
		catch(ClientProtocolException e)
		{
			e.printStackTrace();  
			return null;
		} 
		catch(IOException e) 
		{
			e.printStackTrace();
			return null;  
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			return null;
		} finally
		{
			if(reader!=null)
			{
				try
				{
					reader.close();
				} 
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		// A null from Gson becomes an empty Coupon, so null stays reserved for failed requests.
		return (couponResult==null)?new Coupon():couponResult;
	}


	/**
	 * Asks whether coupons are enabled and shows the coupon entry row on true. A null result
	 * follows the same retry and dialog path as the coupon lookup.
	 */
	private class CouponCheckConnection extends AsyncTask<String,String,Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Replaces the shared progressDialog field, so later dismiss calls act on this dialog
			// and not the one built in onCreate. The one a failed check left showing goes first.
			progressDialog.dismiss();
			progressDialog = new ProgressDialog(TotalSummaryActivity.this);
			if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
				progressDialog.setMessage("processing");
			}else{
				progressDialog.setMessage("جارى التنفيذ");
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) 
		{
			return checkCouponStatus(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			if(result!=null)
			{
				try{
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();

					}
				}catch (Exception e) {
					Log.e("Exception in prog",e.toString());
				}

				// False leaves the row's visibility as it was.
				if(result==true)
				{
					couponLayout.setVisibility(LinearLayout.VISIBLE);
				}
			}
			else
			{
				if(context.connectionDetector.isConnectingToInternet())
				{
					if(serverConnectionErrorCount<3)
					{
						new CouponCheckConnection().execute(checkCouponUrl);
						serverConnectionErrorCount++;
					}
					else
					{
						try{
							if(progressDialog!=null&&progressDialog.isShowing()){
								progressDialog.dismiss();

							}
						}catch (Exception e){}
						String title,message,ok,cancel;
						if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
							title= "Server Connection Error";
							message="Try again";
							ok="OK";
							cancel="Cancel";
						}else{
							title= "مشكلة فى السيرفر";
							message="أعد المحاولة";
							ok="موافق";
							cancel="الغاء";
						}
						new AlertDialog.Builder(TotalSummaryActivity.this).setTitle(title)
								.setMessage(message)
								.setPositiveButton(ok,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										new CouponCheckConnection().execute(checkCouponUrl);
									}
								}).setNegativeButton(cancel,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{

							}
						}).setIcon(android.R.drawable.ic_dialog_alert).
								show();
					}
				}
				else
				{
					try{
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();

						}
					}catch (Exception e){}
					internetConnectionErrorDialog.show();
				}
			}
		}
	}

	/**
	 * Returns the boolean under result in the JSON body. A failed request or failed parsing gives
	 * null, except an unsupported encoding, which gives false. Null is what makes the caller
	 * retry.
	 */
	public static Boolean checkCouponStatus(String URL)
	{
		Boolean status = null;
		HttpGet httpGet = new HttpGet(URL);
		HttpResponse response = null;
		BufferedReader reader = null;
		StringBuffer sb = null;
		JSONObject jObject = null;
		try 
		{
			response = AwfarApp.client.execute(httpGet);
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			sb = new StringBuffer();
			String json = null;
			while((json=reader.readLine())!=null)
			{
				sb = sb.append(json);  
			}

			try
			{
				jObject = new JSONObject(sb.toString());
				status = (jObject.getBoolean("result"))?true:false;

			}
			catch(JSONException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
			status = false;
		}
		catch(ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch(IOException e) 
		{
			e.printStackTrace();
		}finally
		{
			if(reader!=null)
			{
				try
				{
					reader.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return status;
	}


	AppEventsLogger logger;


	ImageView backButton;

	AwfarApp context;

	/**
	 * Charges one step for each started block of the threshold above the threshold itself.
	 * Example: subtotal 250.00 with threshold 100 leaves 150, which has a remainder, so 1.50 + 1 =
	 * 2.50 truncates to 2 blocks, and times steps of 5 gives 10. A subtotal of 300 leaves 200 with
	 * no remainder, which is also 2 blocks and 10.
	 */
	public BigInteger GetTotalServiceFees() {
		final BigDecimal bigDecimal = new BigDecimal(New_Landing_Page.currentStore.getDeliveryFee());

		BigDecimal totalorder = New_Landing_Page.currentStore.getStoreCart().getSubTotal().setScale(2, RoundingMode.HALF_UP);

		BigDecimal servicesfee = new BigDecimal(New_Landing_Page.currentStore.getService_fee());

		// A zero threshold, or a subtotal not above it, gives no fee.
		int compare = totalorder.compareTo(servicesfee);
		BigInteger i = new BigInteger("0");
		if(servicesfee.equals(new BigDecimal(0)))
			i = new BigInteger("0");
		else if (compare == -1 || compare == 0)

			i = new BigInteger("0");

		else {

			BigDecimal totalorder_x = totalorder.subtract(new BigDecimal(New_Landing_Page.currentStore.getService_fee()));
			if (totalorder_x.remainder(servicesfee).compareTo(new BigDecimal(0)) == 0) {
				// it means the remainder is zero, there's no need to add 1
				i = totalorder_x.divide(servicesfee, 2, RoundingMode.HALF_UP).toBigInteger();
			}
			else {
				// there is a remainder and we need to add 1
				i = totalorder_x.divide(servicesfee, 2, RoundingMode.HALF_UP).add(new BigDecimal(1)).toBigInteger();
			}

			// The block count is multiplied by the step amount truncated to a whole number, so the
			// fee returned is always an integer.
			i = i.multiply(new BigDecimal(New_Landing_Page.currentStore.getService_fee_steps()).toBigInteger());

		}

		return i;
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(progressDialog!=null&&progressDialog.isShowing())
			progressDialog.dismiss();
	}


	/**
	 * Reformats a time whose first five characters are HH:MM into HH:MM with an AM or PM suffix.
	 * The hour is kept as given, and PM is chosen only if the text contains pm in any case.
	 * Example: 09:05 pm becomes 09:05 PM. Text shorter than five characters, or a non-digit hour
	 * or minute, makes it throw.
	 */
	String toAmPm(String time){
		String am_pm = "";
		int hour = Integer.valueOf(time.substring(0,2));
		int minute = Integer.valueOf(time.substring(3,5));
		time = time.toLowerCase();
		// Integer parsing drops the leading zero, so it is put back for hours and minutes below
		// 10.
		if(hour<10)
			am_pm += "0";
		am_pm += hour+":" ;
		if(minute< 10)
			am_pm +="0";
		if(time.contains("pm"))
			am_pm+= minute+" PM";

		else
			am_pm+= minute+" AM";
		return am_pm;
		
	}
}

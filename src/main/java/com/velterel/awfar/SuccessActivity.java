/*
 * Shows the order-confirmation screen after checkout. On create it logs a zero-amount purchase and
 * a checkout event to the Facebook app-event logger, records a screen view on the application's
 * tracker, and opens a dialog whose only button starts MainActivity and finishes this activity.
 * New_Landing_Page.lang selects the English or Arabic text, event name and screen name. onResume
 * and onPause activate and deactivate the app-event logger around the screen's visible time.
 */
package com.velterel.awfar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;

import java.math.BigDecimal;
import java.util.Currency;

public class SuccessActivity extends SherlockActivity {

	Button successButton;

	TextView successTitleTextView, successMessageTextView;
	AppEventsLogger logger;
	AwfarApp context ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success_layout);

		context= (AwfarApp) getApplicationContext();

		logger = AppEventsLogger.newLogger(this);

		// Currency.getInstance needs a valid ISO 4217 code from the current store and throws
		// IllegalArgumentException for any other string. The purchase is then logged with an
		// amount of 0 in that currency.
		Currency c = Currency.getInstance(New_Landing_Page.currentStore.getCurrency());
		logger.logPurchase(new BigDecimal(0), c);

		// Any language value other than LANGUAGE_EN takes the Arabic branch, with its own event
		// name and the "Success-ar" screen name.
		if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
			
			logger.logEvent("Checkout Success");
			context.appTracker.setScreenName("Success-en");
			context.appTracker.send(new HitBuilders.AppViewBuilder().build());
			
			// Because of setCancelable(false), a back press or an outside tap cannot dismiss the
			// dialog, so its button is the only way on. The finish() after startActivity takes
			// this screen off the back stack.
			new AlertDialog.Builder(new ContextThemeWrapper(SuccessActivity.this, R.style.AppTheme))
			.setCancelable(false)
			.setTitle("Order sent successfully")
			.setMessage("We have received your order and you will receive a call from AwfarMarket’s customer service to confirm your order. ")
			.setPositiveButton("Continue shopping", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(SuccessActivity.this,MainActivity.class));
					finish();
				}
			})
			.show();
		}else{
		
			logger.logEvent("أتمام الطلب");
			context.appTracker.setScreenName("Success-ar");
			context.appTracker.send(new HitBuilders.AppViewBuilder().build());
			
			new AlertDialog.Builder(new ContextThemeWrapper(SuccessActivity.this, R.style.AppTheme))
			.setCancelable(false)
			.setTitle("تم ارسال طلبك بنجاح")
			.setMessage("لقد تم استلام طلب سيادتكم وسوف تتلقى مكالمة من أحد ممثلى خدمة العملاء للتأكيد على بيانات طلبكم  ")
			.setPositiveButton("متابعة التسوق", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(SuccessActivity.this,MainActivity.class));
					finish();
				}
			})
			.show();
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}



	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}




}

/*
 * Shows one coupon's details on a screen whose layout and wording follow the language flag in
 * New_Landing_Page. onCreate picks the layout and title, then init reads the coupon held in
 * New_Landing_Page.coupon_view and fills five TextViews with the code, a discount sentence, the
 * end date, the per-customer use limit and an availability message. New_Landing_Page.coupon_view
 * must be set before this activity starts, because init calls its getters directly.
 */
package com.velterel.awfar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import arg.awfar.model.Coupon;

public class CouponActivity extends Activity{
	Intent intent;
	/**
	 * init overwrites this with New_Landing_Page.coupon_view, so the new Coupon created here is
	 * never displayed.
	 */
	Coupon coupon = new Coupon();

	TextView coupon_code,discount_value,end_date_value,conditions_value,available_text;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Below API level 11 the activity switches to the dialog theme.
		if(Build.VERSION.SDK_INT<11)
		{
			setTheme(android.R.style.Theme_Dialog);
		}
		// Any language value other than LANGUAGE_EN gets the Arabic layout and title.
		if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
			setContentView(R.layout.coupon_details_en);
			setTitle("Coupon");
		}
		else {
			setContentView(R.layout.coupon_details);
			setTitle("الكوبون");

		}
		init();
	}
	public void init(){
		coupon_code=(TextView)findViewById(R.id.coupon_code);
		discount_value=(TextView)findViewById(R.id.discount_value);
		end_date_value=(TextView)findViewById(R.id.end_date_value);
		conditions_value=(TextView)findViewById(R.id.conditions_value);
		available_text=(TextView)findViewById(R.id.available_text);
		// The coupon comes from shared static state, not from the Intent extras.
		coupon=New_Landing_Page.coupon_view;


		String discount="";
		String availability="";
		String end_date="";
		String uses_cus="";

		coupon_code.setText(coupon.getCode());
		// The text language is chosen by comparing against LANGUAGE_AR, while onCreate compares
		// against LANGUAGE_EN.
		if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_AR){
			discount="سوف يتم خصم "+coupon.getDiscount();
			// Type "F" or "f" marks a fixed EGP amount; any other type is shown as a percent, so a
			// discount of 10 with type "P" ends in "10 %".
			if( coupon.getType().equals("F") || coupon.getType().equals("f"))
				discount+=" EGP";
			else discount+=" %";

			// The minimum-purchase clause is added only when the total is above zero.
			if(coupon.getTotal()>0){
				discount+=" عند شرائك بقيمة "+ coupon.getTotal()+" EGP أو أكثر";
			}

			Log.e("uses",""+coupon.getUsesCustomer());
			// Use counts 1 and 2 get their own wording; any other count, such as 3, is inserted as
			// a number.
			if(coupon.getUsesCustomer()==1)
				uses_cus="يستخدم مرة واحدة للعميل الواحد";
			else
				if(coupon.getUsesCustomer()==2)
					uses_cus="يستخدم مرتين للعميل الواحد";
				else uses_cus="يستخدم "+ coupon.getUsesCustomer()+" مرات للعميل الواحد";

			end_date="صالح حتى تاريخ "+  coupon.getDateEnd();

			// Statuses 1, 3, 4 and 5 each map to a message, shown in green for 1 and red for the
			// rest; any other status leaves the message empty and the color unchanged.
			if(coupon.getStatus_for_user()==1){
				availability="الكود متوفر ويمكنك استخدامه";
				available_text.setTextColor(Color.parseColor("#76c043"));
			}
			else if(coupon.getStatus_for_user()==3){
				availability="الكود تخطى عدد الاستخدام المسموح بها للمستخدمين";
				available_text.setTextColor(Color.parseColor("#FF0000"));
			}
			else if(coupon.getStatus_for_user()==4){
				availability="الكود مستخدم من قبل برجاء محاولة ادخال كود اخر";
				available_text.setTextColor(Color.parseColor("#FF0000"));
			}
			else if(coupon.getStatus_for_user()==5){
				availability="الكود منتهى الصلاحية بتاريخ "+ coupon.getDateEnd();
				available_text.setTextColor(Color.parseColor("#FF0000"));
			}
		}
		else {
			discount="Discount will be "+coupon.getDiscount();
			if( coupon.getType().equals("F") || coupon.getType().equals("f"))
				discount+=" EGP";
			else discount+=" %";

			if(coupon.getTotal()>0){
				discount+=" When you buy "+ coupon.getTotal()+" EGP or more";
			}

			Log.e("uses",""+coupon.getUsesCustomer());
			if(coupon.getUsesCustomer()==1)
				uses_cus="Used once per customer";
			else
			if(coupon.getUsesCustomer()==2)
				uses_cus="Used twice per customer";
			else uses_cus="Used "+ coupon.getUsesCustomer()+" times per customer";

			end_date="Valid until date "+  coupon.getDateEnd();

			// The English branch sets no text color, so the message keeps the color from the
			// layout.
			if(coupon.getStatus_for_user()==1)
				availability="The code is available and you can use it";
			else if(coupon.getStatus_for_user()==3)
				availability="The code has exceeded the number of users allowed";
			else if(coupon.getStatus_for_user()==4)
				availability="this code is used Please try to enter another code";
			else if(coupon.getStatus_for_user()==5)
				availability="The code is expired on "+ coupon.getDateEnd();



		}
		Log.e("cond",uses_cus);
		// Every view is filled after the language branch, so a field that no case set shows an
		// empty string.
		discount_value.setText(discount);
		end_date_value.setText(end_date);
		conditions_value.setText(uses_cus);
		available_text.setText(availability);
	}

}

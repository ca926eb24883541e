/*
 * Binds each Order in the list to one row showing its number, date, total, store name and logo,
 * delivery time window, one inflated sub-view per product, and a five-step progress bar chosen
 * from order_status_id. getView drives everything: it looks up the row's widgets into instance
 * fields, then calls addView for each product, toAmPm for the time window, and setupStepView or
 * setupStepViewRefund. Those two helpers draw on the stepView field, so they must run only after
 * getView has assigned it for the same row. Every label's language comes from the static
 * New_Landing_Page.lang, read at bind time.
 */
package com.velterel.awfar.Tracking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arg.awfar.model.Order;
import arg.awfar.model.ProductOrder;

import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.Custom_Widget.HorizontalStepView;
import com.velterel.awfar.Custom_Widget.bean.StepBean;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.R;

import java.util.ArrayList;
import java.util.List;

public class TrackingOrderAdapter extends ArrayAdapter<Order> {
    Context context;
    int resource;
    List<Order> orders;
    ProductTrackingAdapter productTrackingAdapter;
    ListView listView;
    /**
     * These widget fields are overwritten on every getView call, so they always point at the row
     * bound most recently and should not be read outside that call.
     */
    HorizontalStepView stepView;
    TextView total, delivery_date, order_num, order_date, cancelled, store_name;
    Button follow_order;
    LinearLayout linear_items;
    ImageView logo;

    /**
     * Keeps the list as orders; getCount and getView index it directly by position.
     */
    public TrackingOrderAdapter(Context context, int resource, List<Order> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.orders = objects;
    }


    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {


        // A recycled row is reused with whatever text and visibility its last order left, so each
        // widget below is set again for this position.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(resource, null);
        }


        // Logs the product count and each product at error level under the tag "test" each time a
        // row is bound.
        Log.e("test", orders.get(position).productOrders.size() + " + " + position);
        for (int i = 0; i < orders.get(position).productOrders.size(); i++) {
            Log.e("test", orders.get(position).productOrders.get(i).toString());
        }


        total = (TextView) convertView.findViewById(R.id.total);
        order_num = (TextView) convertView.findViewById(R.id.order_num);
        order_date = (TextView) convertView.findViewById(R.id.order_date);
        follow_order = (Button) convertView.findViewById(R.id.follow_order);
        delivery_date = (TextView) convertView.findViewById(R.id.delivery_date);

        logo = (ImageView) convertView.findViewById(R.id.store_icon);

        store_name = (TextView) convertView.findViewById(R.id.store_name);


        cancelled = (TextView) convertView.findViewById(R.id.cancelled);
        stepView = (HorizontalStepView) convertView.findViewById(R.id.step_view);

        // The listener captures position and reads the order only at click time. putExtra accepts
        // the Order only because it is Serializable or Parcelable, and the TrackingOrder activity
        // receives it under the key "object".
        follow_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TrackingOrder.class);
                intent.putExtra("object", orders.get(position));
                context.startActivity(intent);
            }
        });


        linear_items = (LinearLayout) convertView.findViewById(R.id.linear_items);

        // Without clearing, a recycled row would keep the product views of the order it showed
        // before and append this order's products after them.
        linear_items.removeAllViews();

        for (int i = 0; i < orders.get(position).productOrders.size(); i++)

        {
            addView(linear_items, orders.get(position).productOrders.get(i));
        }


        order_num.setText(orders.get(position).order_id);
        // Shows the first ten characters of am_delivery_date; a shorter string throws
        // StringIndexOutOfBoundsException.
        order_date.setText(orders.get(position).am_delivery_date.substring(0, 10));

        total.setText(orders.get(position).total + " " + orders.get(position).currency_code);
        store_name.setText(orders.get(position).am_nickname_ar);
        // The Arabic nickname is the default and is replaced only when the language is English, so
        // any other language value shows Arabic.
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)

        {
            store_name.setText(orders.get(position).am_nickname_en);
        }


        ((AwfarApp) this.context.getApplicationContext())
                .imageLoader.displayImage(orders.get(position).store_image_url, logo, ((AwfarApp)
                context.getApplicationContext()).displayImageOptions,

                ((AwfarApp) context.getApplicationContext()).animateFirstDisplayListener);


        // Both ends of the window go through toAmPm, so each must start with two-digit hours and
        // minutes, or binding the row throws.
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_AR)
        {
            delivery_date.setText("ميعاد التسليم :" + toAmPm(orders.get(position).am_delivery_time_from) + " - " + toAmPm(orders.get(position).am_delivery_time_to));

        }

        else

        {
            delivery_date.setText("Delivery Time :" + toAmPm(orders.get(position).am_delivery_time_from) + " - " + toAmPm(orders.get(position).am_delivery_time_to));


        }


        // map the order status to the number of completed steps
        int index = 1;

        // Worked cases: status 2 gives 2 steps, 18 gives 5, 15 to 24 other than 18 give 3, and 25
        // or more give 4. Anything else, such as 1, 7, 11 or 14, keeps 1. The test for 18 must
        // come before the 15–25 range, or 18 would map to 3.
        if (orders.get(position).order_status_id == 2) {
            index = 2;
        } else if (orders.get(position).order_status_id == 18) {
            index = 5;
        } else if (orders.get(position).order_status_id >= 15 && orders.get(position).order_status_id < 25) {
            index = 3;
        } else if (orders.get(position).order_status_id >= 25) {
            index = 4;
        }

        // A recycled row may come from a cancelled or refunded order, so the layout's visibilities
        // are restored before those statuses change them.
        follow_order.setVisibility(View.VISIBLE);
        stepView.setVisibility(View.VISIBLE);
        cancelled.setVisibility(View.GONE);

        // Status 7 hides the button and progress bar and shows cancel_reason instead.
        // setupStepView still runs below with index 1 on the hidden bar.
        if (orders.get(position).order_status_id == 7) {
            follow_order.setVisibility(View.GONE);

            stepView.setVisibility(View.GONE);
            cancelled.setVisibility(View.VISIBLE);
            if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_AR) {

                cancelled.setText("تم الغاء الطلب " + orders.get(position).cancel_reason);


            } else {

                cancelled.setText("order has been cancelled, " + orders.get(position).cancel_reason);
            }
        }


        // Status 11 keeps the progress bar visible and draws the refund variant with all five
        // steps completed, ignoring the mapped index.
        if (orders.get(position).order_status_id == 11) {
            follow_order.setVisibility(View.GONE);
            cancelled.setVisibility(View.VISIBLE);
            if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_AR) {

                cancelled.setText("لم يتم استلام الطلب , " + orders.get(position).driver_comment);

            } else {
                cancelled.setText("Order Refund, " + orders.get(position).driver_comment);

            }
            setupStepViewRefund(convertView, 5);

        } else {
            setupStepView(convertView, index);
        }





        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return orders == null ? 0 : orders.size();
    }

    /**
     * Builds five labelled steps and marks the first input of them completed in display order.
     * getView always passes 5 here, so every step shows as completed.
     */
    public void setupStepViewRefund(View view, int input) {

        List<StepBean> stepsBeanList = new ArrayList<>();
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_AR) {


            StepBean stepBean0 = new StepBean("جارى التأكيد", StepBean.STEP_COMPLETED);
            StepBean stepBean1 = new StepBean(" تم التأكيد", StepBean.STEP_COMPLETED);
            StepBean stepBean2 = new StepBean("جارى التجهيز", StepBean.STEP_COMPLETED);
            StepBean stepBean3 = new StepBean("جارى التوصيل", StepBean.STEP_COMPLETED);
            StepBean stepBean4 = new StepBean("لم يتم الاستلام", StepBean.STEP_COMPLETED);


            // The Arabic list is reversed, so the first step ends up last and the final step
            // first.
            stepsBeanList.add(stepBean4);
            stepsBeanList.add(stepBean3);
            stepsBeanList.add(stepBean2);
            stepsBeanList.add(stepBean1);
            stepsBeanList.add(stepBean0);


            // Clearing the first 5 - input entries of the reversed list leaves the earliest input
            // steps completed, matching the English branch. For input 3, the last two steps are
            // set to -1 and the first three stay completed.
            for (int j = 0; j < 5 - input; j++) {

                stepsBeanList.get(j).setState(-1);

            }

        } else

        {
            // English beans start at -1, and the loop below marks the first input of them
            // completed.
            StepBean stepBean0 = new StepBean("Pending", -1);
            StepBean stepBean1 = new StepBean("Processing", -1);
            StepBean stepBean2 = new StepBean("Processed", -1);
            StepBean stepBean3 = new StepBean("On The Way", -1);
            StepBean stepBean4 = new StepBean("Refund", -1);


            stepsBeanList.add(stepBean0);
            stepsBeanList.add(stepBean1);
            stepsBeanList.add(stepBean2);
            stepsBeanList.add(stepBean3);
            stepsBeanList.add(stepBean4);


            // For input 5 all five are completed. An input above 5 would throw
            // IndexOutOfBoundsException, but getView only passes 5.
            for (int j = 0; j < input; j++) {

                stepsBeanList.get(j).setState(StepBean.STEP_COMPLETED);

            }
        }


        // This draws on the stepView field, which getView assigns from the current row just
        // before calling. Completed and uncompleted lines and texts share one color, so only the
        // icons show progress.
        stepView
                .setStepViewTexts(stepsBeanList)
                //总步骤
                .setTextSize(10)//set textSize
                .setStepsViewIndicatorCompletedLineColor(Color.parseColor("#CCCCCC"))//设置StepsViewIndicator完成线的颜色
                .setStepsViewIndicatorUnCompletedLineColor(Color.parseColor("#CCCCCC"))//设置StepsViewIndicator未完成线的颜色
                .setStepViewComplectedTextColor(Color.parseColor("#6d6e70"))//设置StepsView text完成线的颜色
                .setStepViewUnComplectedTextColor(Color.parseColor("#6d6e70"))//设置StepsView text未完成线的颜色
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(context, R.drawable.complted))//设置StepsViewIndicator CompleteIcon
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(context, R.drawable.default_icon))//设置StepsViewIndicator DefaultIcon
                .setPadding(0, 0, 0, 0);

    }


    /**
     * Same construction as setupStepViewRefund except for the last label, and it receives the
     * index mapped from the status, from 1 to 5. The view parameter is not used; drawing goes to
     * the stepView field.
     */
    public void setupStepView(View view, int input) {

        List<StepBean> stepsBeanList = new ArrayList<>();
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_AR) {


            StepBean stepBean0 = new StepBean("جارى التأكيد", StepBean.STEP_COMPLETED);
            StepBean stepBean1 = new StepBean(" تم التأكيد", StepBean.STEP_COMPLETED);
            StepBean stepBean2 = new StepBean("جارى التجهيز", StepBean.STEP_COMPLETED);
            StepBean stepBean3 = new StepBean("جارى التوصيل", StepBean.STEP_COMPLETED);
            StepBean stepBean4 = new StepBean("تم الاستلام", StepBean.STEP_COMPLETED);


            stepsBeanList.add(stepBean4);
            stepsBeanList.add(stepBean3);
            stepsBeanList.add(stepBean2);
            stepsBeanList.add(stepBean1);
            stepsBeanList.add(stepBean0);


            // For input 1 the first four entries of the reversed list are set to -1, so only the
            // first step stays completed.
            for (int j = 0; j < 5 - input; j++) {

                stepsBeanList.get(j).setState(-1);

            }

        } else

        {
            StepBean stepBean0 = new StepBean("Pending", -1);
            StepBean stepBean1 = new StepBean("Processing", -1);
            StepBean stepBean2 = new StepBean("Processed", -1);
            StepBean stepBean3 = new StepBean("On The Way", -1);
            StepBean stepBean4 = new StepBean("Delivered", -1);


            stepsBeanList.add(stepBean0);
            stepsBeanList.add(stepBean1);
            stepsBeanList.add(stepBean2);
            stepsBeanList.add(stepBean3);
            stepsBeanList.add(stepBean4);


            // For input 4, Pending through On The Way are completed and Delivered stays at -1.
            for (int j = 0; j < input; j++) {

                stepsBeanList.get(j).setState(StepBean.STEP_COMPLETED);

            }
        }


        stepView
                .setStepViewTexts(stepsBeanList)
                //总步骤
                .setTextSize(10)//set textSize
                .setStepsViewIndicatorCompletedLineColor(Color.parseColor("#CCCCCC"))//设置StepsViewIndicator完成线的颜色
                .setStepsViewIndicatorUnCompletedLineColor(Color.parseColor("#CCCCCC"))//设置StepsViewIndicator未完成线的颜色
                .setStepViewComplectedTextColor(Color.parseColor("#6d6e70"))//设置StepsView text完成线的颜色
                .setStepViewUnComplectedTextColor(Color.parseColor("#6d6e70"))//设置StepsView text未完成线的颜色
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(context, R.drawable.complted))//设置StepsViewIndicator CompleteIcon
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(context, R.drawable.default_icon))//设置StepsViewIndicator DefaultIcon
                .setPadding(0, 0, 0, 0);

    }

    /**
     * Inflates one product row, fills its image, name, price, quantity and missed marker, and
     * appends it to the given layout. getView calls it once for each product of the order.
     */
    public void addView(LinearLayout linearLayout, ProductOrder productOrder) {

        LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // The Arabic layout is inflated first and replaced by the English layout when the language
        // is English.
        View productItem = infalInflater.inflate(R.layout.product_order_tracking_item_ar, null);
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            productItem = infalInflater.inflate(R.layout.product_order_tracking_item, null);

        }
        TextView name = (TextView) productItem.findViewById(R.id.name);
        TextView price = (TextView) productItem.findViewById(R.id.price);
        TextView Quantity = (TextView) productItem.findViewById(R.id.Quantity);
        ImageView product_icon = (ImageView) productItem.findViewById(R.id.product_icon);


        ((AwfarApp) this.context.getApplicationContext())
                .imageLoader.displayImage(productOrder.image, product_icon, ((AwfarApp)
                context.getApplicationContext()).displayImageOptions,

                ((AwfarApp) context.getApplicationContext()).animateFirstDisplayListener);


        TextView missed = (TextView) productItem.findViewById(R.id.missed);

        name.setText(productOrder.name);

        // Only an exist value of exactly "1" hides the missed marker; any other value leaves the
        // layout's own visibility, and a null exist throws NullPointerException.
        if (productOrder.exist.equals("1")) {
            missed.setVisibility(View.GONE);
        }

        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            price.setText("price : " + productOrder.price + " " + productOrder.config_currency);
            Quantity.setText("Quantity : " + productOrder.order_quantity);


        } else {

            price.setText("السعر : " + productOrder.price + " " + productOrder.config_currency);
            Quantity.setText("الكمية : " + productOrder.order_quantity);

        }


        // Each call appends, so the caller must clear the layout first to avoid duplicate product
        // rows.
        linearLayout.addView(productItem);

    }

    // converts an "HH:mm..." time into 12-hour form with an AM/PM suffix
    String toAmPm(String time) {
        // Reads hours from characters 0–1 and minutes from 3–4, skipping the separator. Non-digits
        // throw NumberFormatException, and a string shorter than five characters throws
        // StringIndexOutOfBoundsException.
        int hours = Integer.valueOf(time.substring(0, 2));
        int min = Integer.valueOf(time.substring(3, 5));

        time.toLowerCase();
        String s_hours = "";
        String s_min = "";
        String result = "";
        // Hours below 10 keep a leading zero, 13 to 23 are reduced modulo 12 without padding, and
        // 10 to 12 stay as they are. For example "14:05" gives "2:", "09:30" gives "09:", and
        // "00:15" gives "00:".
        if (hours < 10)

        {
            s_hours = "0" + hours + ":";

        } else if (hours > 12)

        {
            int r = hours % 12;
            s_hours = r + ":";
        } else

        {
            s_hours = s_hours + hours + ":";
        }

        if (min < 10) {
            s_min = "0" + min;

        } else {
            s_min = s_min + min;
        }

        // Noon and later get the PM marker, so "12:00" becomes "12:00 PM" and "14:05" becomes
        // "2:05 PM". Earlier hours get AM, and Arabic uses its own one-letter markers.
        if (hours >= 12) {
            if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_AR) {
                result = s_hours + s_min + " م";

            } else {
                result = s_hours + s_min + " PM";
            }
        } else

        {
            if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_AR) {
                result = s_hours + s_min + " ص";


            } else {
                result = s_hours + s_min + " AM";
            }

        }


        return result;
    }
}

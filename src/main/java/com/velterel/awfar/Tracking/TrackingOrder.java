/*
 * Shows one order passed in the "object" extra: its number, status and product rows appear at
 * once, then OrderStatusConnection fetches the order status and showOrderStatus reveals the
 * driver, shopper, cancellation and missing-product lines when the answer holds them. The request
 * uses the current customer's id and API key, and the order's fields are read directly.
 */
package com.velterel.awfar.Tracking;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import arg.awfar.ConnectionHandler.Connection;
import arg.awfar.model.Order;
import arg.awfar.model.OrderStatus;

import com.google.gson.Gson;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.R;

import org.json.JSONObject;

/**
 * "Follow order" detail of the Order passed as "object": its number, status and products, then
 * the order status read from the server (driver, shopper, cancellation, missing products).
 */
public class TrackingOrder extends Activity {

    Order order;
    OrderStatus orderStatus;
    TextView orderNumber, status, driver, shopper, cancelled, missing;
    ListView productsListView;
    ProductTrackingAdapter productTrackingAdapter;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracking_order);

        // The order is required: its id, status name and product list are read straight away.
        order = (Order) getIntent().getSerializableExtra("object");

        orderNumber = (TextView) findViewById(R.id.tracking_order_number);
        status = (TextView) findViewById(R.id.tracking_order_status);
        driver = (TextView) findViewById(R.id.tracking_order_driver);
        shopper = (TextView) findViewById(R.id.tracking_order_shopper);
        cancelled = (TextView) findViewById(R.id.tracking_order_cancelled);
        missing = (TextView) findViewById(R.id.tracking_order_missing);
        productsListView = (ListView) findViewById(R.id.tracking_order_products);

        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            orderNumber.setText("Order : " + order.order_id);
            status.setText("Status : " + order.order_status_name);
        } else {
            orderNumber.setText("الطلب : " + order.order_id);
            status.setText("الحالة : " + order.order_status_name);
        }

        // The product rows come from the order itself, so they appear before and without the
        // server status.
        productTrackingAdapter = new ProductTrackingAdapter(this, R.layout.product_tracking_row, order.productOrders);
        productsListView.setAdapter(productTrackingAdapter);

        // backend: GET index.php/orderstatus, answered as {"error":false,"data":{OrderStatus}}
        url = "https://android.store.example/index.php/orderstatus?order_id=" + order.order_id
                + "&customer_id=" + New_Landing_Page.currentCustomer.getCustomerId()
                + "&api_key=" + New_Landing_Page.currentCustomer.getApiKey();
        // Runs as an asynchronous connection; the answer is handled in
        // OrderStatusConnection.onPostExecute.
        new OrderStatusConnection().execute(url);
    }

    class OrderStatusConnection extends Connection {
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                // An answer with "error" true changes nothing. Any exception, including one from a
                // null answer, bad JSON or showOrderStatus itself, is only logged, and the four
                // optional lines keep their state from the layout.
                if (!json.getBoolean("error")) {
                    orderStatus = new Gson().fromJson(json.getString("data"), OrderStatus.class);
                    showOrderStatus();
                }
            } catch (Exception e) {
                Log.e("OrderStatus", String.valueOf(e));
            }
        }
    }

    /**
     * Each optional line is filled and set visible only when its part of the status is present; a
     * missing driver, for example, leaves that line untouched.
     */
    void showOrderStatus() {
        boolean english = New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN;
        if (orderStatus.getDriver() != null) {
            driver.setText((english ? "Driver : " : "السائق : ") + orderStatus.getDriver().getName()
                    + "  " + orderStatus.getDriver().getPhone());
            driver.setVisibility(View.VISIBLE);
        }
        if (orderStatus.getShopper() != null) {
            shopper.setText((english ? "Shopper : " : "المجهز : ") + orderStatus.getShopper());
            shopper.setVisibility(View.VISIBLE);
        }
        if (orderStatus.getOrder_canceled() != null) {
            cancelled.setText((english ? "Order has been cancelled, " : "تم الغاء الطلب ")
                    + orderStatus.getOrder_canceled().getCancelReason());
            cancelled.setVisibility(View.VISIBLE);
        }
        // missingorderproduct must not return null here. A non-empty list is shown through its
        // string form after the label.
        if (!orderStatus.missingorderproduct().isEmpty()) {
            missing.setText((english ? "Missing products : " : "منتجات غير متوفرة : ")
                    + orderStatus.missingorderproduct());
            missing.setVisibility(View.VISIBLE);
        }
    }
}

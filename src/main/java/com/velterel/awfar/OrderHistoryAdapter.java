/*
 * Binds each past order of the current customer into a list row showing order id, localized
 * status, date, customer name, product count, total and store nickname. Every field is set on
 * every call, because the list may hand back a recycled row that still shows another order.
 * Tapping a row's view-order image builds a request URL from the customer's id and that order's
 * id, stores it in the activity's url field and runs the activity's OrderHistoryConnection task
 * with it. Name and id are read from the shared New_Landing_Page.currentCustomer, so it must be
 * set before rows are drawn or tapped.
 */
package com.velterel.awfar;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import arg.awfar.model.Customer;

import java.text.DecimalFormat;
import java.util.List;

public class OrderHistoryAdapter extends ArrayAdapter<Customer.OrderHistoryItem> {
	/**
	 * Held as the concrete activity type because the click handler writes its url field and
	 * creates its inner OrderHistoryConnection task.
	 */
	CustomerOrderHistoryActivity context;
	int resource;
	/**
	 * The same list handed to super; getCount and getItem read it directly, so changes to it
	 * appear on the next redraw.
	 */
	List<Customer.OrderHistoryItem> orderHistoryList;
	public OrderHistoryAdapter(CustomerOrderHistoryActivity context,
			int resource, List<Customer.OrderHistoryItem> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.orderHistoryList = objects;
	}

	@Override
	public int getCount() {
		return orderHistoryList.size();
	}

	@Override
	public Customer.OrderHistoryItem getItem(int position) {
		return orderHistoryList.get(position);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final Customer.OrderHistoryItem orderHistoryItem = getItem(position);
		// A new row is inflated only when no recycled view is supplied; with a null parent the
		// list does not supply layout params during inflation.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(resource, null);
		}
		
		TextView orderID = (TextView) convertView.findViewById(R.id.orderId);
		orderID.setText(String.valueOf(orderHistoryItem.getOrderId()));
		TextView orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
		orderStatus.setText(orderHistoryItem.getLocaleStatus());
		TextView orderDate = (TextView) convertView.findViewById(R.id.orderDateAdded);
		orderDate.setText(orderHistoryItem.getDateAdded());
		TextView orderCustomer = (TextView) convertView.findViewById(R.id.OrderCustomerName);
		orderCustomer.setText(New_Landing_Page.currentCustomer.getFirstName()+" "+New_Landing_Page.currentCustomer.getLastName());
		TextView orderProductsCount = (TextView) convertView.findViewById(R.id.orderproductsCount);
		orderProductsCount.setText(String.valueOf(orderHistoryItem.getOrderProductsCount()));
		TextView orderTotal = (TextView) convertView.findViewById(R.id.orderTotal);
		// "#.##" keeps at most two fraction digits and drops trailing zeros, e.g. 12.0 shows as
		// "12" and 7.126 as "7.13".
		DecimalFormat df= new DecimalFormat("#.##");
		orderTotal.setText(df.format(orderHistoryItem.getTotal()));
		TextView storeName = (TextView) convertView.findViewById(R.id.storeName);
		storeName.setText(String.valueOf(orderHistoryItem.getNickname()));
		ImageView orderView = (ImageView) convertView.findViewById(R.id.viewOrder);
		// The listener is replaced on every call, so a recycled row never keeps the previous
		// position's handler; the final orderHistoryItem ties the click to this row's order.
		orderView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The URL is both kept on the activity and passed to execute.
				context.url = "https://api.shop.example/users/"+New_Landing_Page.currentCustomer.getCustomerId()+"/orders/"+orderHistoryItem.getOrderId();
				Log.e("Orderhistory","Order Hostory "+context.url);
				context.new OrderHistoryConnection().execute(context.url);
			}
		});
		
		return convertView;
	}
}

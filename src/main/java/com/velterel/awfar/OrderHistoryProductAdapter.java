/*
 * Shows each product of a past order as a row that compares what was paid then with the current
 * price, and can put the product back into the current store's cart. getView takes the current
 * price as the special price when it is non-zero and the regular price otherwise, then fills old
 * and new unit prices, quantities and line totals. When the two prices differ it shows the reorder
 * price row and strikes through the old price and total. Weighted products scale by cart weight
 * divided by 1000 and labelled kg. Rows whose product reports disabled are tinted and cannot be
 * reordered, and the reorder button appears only when isReorder is true.
 */
package com.velterel.awfar;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velterel.awfar.CustomerOrderHistoryActivity.OrderHistoryProduct;

import java.math.BigDecimal;
import java.util.List;

public class OrderHistoryProductAdapter extends ArrayAdapter<OrderHistoryProduct> {
	/**
	 * Concrete ReorderActivity is needed for its decimalFormat and its updateCart method.
	 */
	ReorderActivity context;
	int resource;
	List<OrderHistoryProduct> orderHistoryProductList;
	/**
	 * Fixed for the adapter's lifetime; when false every row's reorder button is hidden.
	 */
	boolean isReorder;
	public OrderHistoryProductAdapter(ReorderActivity context,
			int resource, List<OrderHistoryProduct> objects, boolean isReorder) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.orderHistoryProductList = objects;
		this.isReorder = isReorder;
	}

	@Override
	public int getCount() {
		return orderHistoryProductList.size();
	}

	@Override
	public OrderHistoryProduct getItem(int position) {
		return orderHistoryProductList.get(position);
	}

	@Override
	public boolean isEnabled(int position) {
		// Overrides ArrayAdapter's default of all enabled, so the list treats disabled products as
		// not selectable; getView and the click handler also call it to style the row and block
		// adding.
		return orderHistoryProductList.get(position).isEnabled();
	}
	
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final OrderHistoryProduct orderHistoryProduct = getItem(position);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(resource, null);
		}
		// A special price of exactly 0.0 means no special, e.g. price 10 with special 8 gives 8,
		// and special 0 gives 10.
		double finalPrice;
		if(orderHistoryProduct.getSpecial() != 0.0)
		{
			finalPrice = orderHistoryProduct.getSpecial();
		}
		else
		{
			finalPrice = orderHistoryProduct.getPrice();
		}
		TextView productName = (TextView) convertView
				.findViewById(R.id.reorderProductName);
		productName.setText(orderHistoryProduct.getName());
		
		LinearLayout reorderProductRow = (LinearLayout) convertView.findViewById(R.id.reorderPriceRow);
		TextView orderProductPrice = (TextView) convertView.findViewById(R.id.orderProductPrice);
		TextView currency = (TextView) convertView.findViewById(R.id.currency);
		currency.setText(orderHistoryProduct.getConfig_currency());
		orderProductPrice.setText(context.decimalFormat.format(orderHistoryProduct.getOrderPrice())+" "+orderHistoryProduct.getConfig_currency());
		TextView orderProductQuantity = (TextView) convertView.findViewById(R.id.orderProductQuantity);
		// For a weighted product, quantity 2 with cart weight 1500 shows the quantity followed by
		// 1.5 kg in parentheses.
		if(orderHistoryProduct.isWeighted())
		{
				orderProductQuantity.setText(context.decimalFormat.format(orderHistoryProduct.getOrderQuantity())+"("+context.decimalFormat.format(new BigDecimal(orderHistoryProduct.getCartWeight()).divide(new BigDecimal(1000)))+" kg)");
		}
		else
			orderProductQuantity.setText(context.decimalFormat.format(orderHistoryProduct.getOrderQuantity()));
		
		TextView reorderProductPrice = (TextView) convertView.findViewById(R.id.reorderProductPrice);
		reorderProductPrice.setText(context.decimalFormat.format(finalPrice)+" "+orderHistoryProduct.getConfig_currency());
		TextView reorderProductQuantity = (TextView) convertView.findViewById(R.id.reorderProductQuantity);
		if(orderHistoryProduct.isWeighted())
		{
				// Same text as the ordered quantity, except the quantity is wrapped in a
				// BigDecimal before formatting.
				reorderProductQuantity.setText(context.decimalFormat.format(new BigDecimal(orderHistoryProduct.getOrderQuantity()))+"("+context.decimalFormat.format(new BigDecimal(orderHistoryProduct.getCartWeight()).divide(new BigDecimal(1000)))+" kg)");
		}
		else
			reorderProductQuantity.setText(context.decimalFormat.format(orderHistoryProduct.getOrderQuantity()));
		
		TextView orderProductTotal = (TextView) convertView.findViewById(R.id.orderProductTotal);
		// Old line total uses the price paid; weighted example: order price 20, cart weight 500,
		// quantity 3 gives 20 × 0.5 × 3 = 30, otherwise it is price × quantity.
		BigDecimal orderProductTotalDecimal = new BigDecimal(0.0);
		if(orderHistoryProduct.isWeighted())
		{
			BigDecimal totalWeightPrice = new BigDecimal(orderHistoryProduct.getOrderPrice()).multiply(new BigDecimal(orderHistoryProduct.getCartWeight()).divide(new BigDecimal(1000)));
			totalWeightPrice = totalWeightPrice.multiply(new BigDecimal(orderHistoryProduct.getOrderQuantity()));
			orderProductTotalDecimal = totalWeightPrice;
		}
		else
			orderProductTotalDecimal = new BigDecimal(orderHistoryProduct.getOrderPrice()).multiply(new BigDecimal(orderHistoryProduct.getOrderQuantity()));
		orderProductTotal.setText(context.decimalFormat.format(orderProductTotalDecimal));
		// New line total uses the same formula with finalPrice in place of the order price.
		BigDecimal reorderProductTotalDecimal = new BigDecimal(0.0);
		TextView reorderProductTotal = (TextView) convertView
				.findViewById(R.id.reorderProductTotal);
		
		if(orderHistoryProduct.isWeighted())
		{
			BigDecimal totalWeightPrice = new BigDecimal(finalPrice).multiply(new BigDecimal(orderHistoryProduct.getCartWeight()).divide(new BigDecimal(1000)));
			totalWeightPrice = totalWeightPrice.multiply(new BigDecimal(orderHistoryProduct.getOrderQuantity()));
			reorderProductTotalDecimal = totalWeightPrice;
		}
		else
			reorderProductTotalDecimal = new BigDecimal(finalPrice).multiply(new BigDecimal(orderHistoryProduct.getOrderQuantity()));
		
		reorderProductTotal.setText(context.decimalFormat.format(reorderProductTotalDecimal));
		
		// Exact double comparison: ordered at 10 and now 8 shows the reorder row with old values
		// struck through; equal prices hide the row and clear the flag, which a recycled view may
		// still carry from another row.
		if(finalPrice != orderHistoryProduct.getOrderPrice())
		{
			reorderProductRow.setVisibility(View.VISIBLE);
			orderProductPrice.setPaintFlags(orderProductPrice.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			orderProductTotal.setPaintFlags(orderProductTotal.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else
		{
			reorderProductRow.setVisibility(View.GONE);
			orderProductPrice.setPaintFlags(orderProductPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			orderProductTotal.setPaintFlags(orderProductTotal.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}

		
		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.orderHistoryProductLayout);
		ImageView reorderProduct = (ImageView) convertView.findViewById(R.id.reorderProduct);
		// Both branches set the background and button state, so a recycled row never keeps the
		// previous product's look.
		if(isEnabled(position))
		{
			layout.setBackgroundColor(context.getResources().getColor(
						R.color.white));
			reorderProduct.setEnabled(true);
		}
		else
		{
			// Disabled rows get a fixed ARGB color instead of the white resource.
			layout.setBackgroundColor(0x55000800);
			reorderProduct.setEnabled(false);
		}
		// The button is only ever hidden, never made visible again; this holds because isReorder
		// is the same for every row.
		if(!isReorder)
			reorderProduct.setVisibility(View.GONE);
		reorderProduct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-checked at click time for the captured position, so a disabled product is
				// never added.
				if(isEnabled(position))
				{
					// An index of -1 means the product id is not in the cart; otherwise the
					// product is not added again and an "already exists" toast is shown.
					if(New_Landing_Page.currentStore.getStoreCart().getItemIndexById(orderHistoryProduct.getProduct_id())==-1)
					{
						if(orderHistoryProduct.isWeighted())
						{
							
							double price;
							if(orderHistoryProduct.getSpecial() != 0.0)
							{
								price = orderHistoryProduct.getSpecial();
							}
							else
							{
								price = orderHistoryProduct.getPrice();
							}
							// Stores cart weight × current price on the product before toProduct
							// converts it, using the same special-over-regular choice as
							// finalPrice.
							BigDecimal productTotalPrice = new BigDecimal(orderHistoryProduct.getCartWeight()).multiply(new BigDecimal(price));
							orderHistoryProduct.setTotalWeightPrice(productTotalPrice);
						}
							// After adding, updateCart lets the activity refresh its cart display.
							New_Landing_Page.currentStore.getStoreCart().addToCart(orderHistoryProduct.toProduct());
						    context.updateCart();
							
						    // Chooses the English or Arabic message from the shared language
						    // setting.
						    if(New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
		    					Toast.makeText(context, "Product added", Toast.LENGTH_SHORT).show();
		    				else
		    					Toast.makeText(context, "المنتج اضيف الى السلة", Toast.LENGTH_SHORT).show();
					}
					
					else
					{
						if(New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
	    					Toast.makeText(context, "Product Already Exists", Toast.LENGTH_SHORT).show();
	    				else
	    					Toast.makeText(context, "المنتج مضاف مسبقا", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return convertView;
	}
}

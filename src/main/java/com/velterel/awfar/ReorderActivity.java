/*
 * Shows a past order received through the "order" intent extra next to what the same items would
 * cost now, and lets the customer copy its items into the current store's cart. onCreate first
 * fills the old figures from the stored order. It then sums a fresh subtotal from each enabled
 * product's special or regular price and looks up the store's present delivery fee in
 * New_Landing_Page.currentStores. Wherever old and new figures differ, it shows the reorder column
 * and strikes through the old value. The reorder button is hidden unless the order's store is the
 * current store; its click handler adds only enabled products not already in the cart, then calls
 * updateCart and toggles the right sliding menu.
 */
package com.velterel.awfar;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ReorderActivity extends BaseActivity{
	TextView orderId;
	TextView orderDate;
	TextView orderSubTotal;
	TextView orderDeliveryFee;
	TextView orderCoupon;
	TextView orderCreidt;
	TextView orderTotal;
	ImageView reorderOrder;
	ListView orderProducts;
	
	TextView reorderSubTotal;
	TextView reorderDeliveryFee;
	TextView reorderTotal;
	
	LinearLayout reorderSubTotalLayout;
	LinearLayout reorderDeliveryFeeLayout;
	LinearLayout reorderTotalLayout;
	
	LinearLayout orderCreditLayout;
	LinearLayout orderCouponLayout;
	
	/**
	 * True only when the order's store id equals the current store's id; it decides whether the
	 * reorder button stays visible and is handed to the product adapter.
	 */
	boolean isReorder;
	
	/**
	 * Every figure and product row on this screen is read from this object.
	 */
	CustomerOrderHistoryActivity.OrderHistoryCart orderHistoryCart;
	/**
	 * Sum rebuilt from the prices stored in the order, compared with reOrderSubTotalDecimal, which
	 * uses current prices of enabled products only.
	 */
	BigDecimal orderSubTotalDecimal;
	BigDecimal reOrderSubTotalDecimal;
	BigDecimal orderTotalDecimal;
	BigDecimal reOrderTotalDecimal;
	DecimalFormat decimalFormat;
	ListView orderHistoryProductListView;
	OrderHistoryProductAdapter productAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The English layout is used for LANGUAGE_EN and the Arabic one otherwise; both must
		// define every id looked up below, since the lookups are the same for either.
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			setContentView(R.layout.reorder_layout);
		} else {
			setContentView(R.layout.reorder_layout_ar);
		}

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
		
		// The starting activity must put an OrderHistoryCart under "order"; without it the cast
		// yields null and the getStoreId call on the next line throws.
		orderHistoryCart = (CustomerOrderHistoryActivity.OrderHistoryCart) getIntent().getSerializableExtra("order");
		
		isReorder = (orderHistoryCart.getStoreId() == New_Landing_Page.currentStore.getStoreId());
		orderId = (TextView) findViewById(R.id.orderId);
		orderId.setText(String.valueOf(orderHistoryCart.getOrderId()));
		
		orderDate = (TextView) findViewById(R.id.orderDate);
		orderDate.setText(orderHistoryCart.getDate());
		
		
		reorderSubTotalLayout = (LinearLayout) findViewById(R.id.reordersubTotalColumn);
		reorderDeliveryFeeLayout = (LinearLayout) findViewById(R.id.reorderDeliveryFeeColumn);
		reorderTotalLayout = (LinearLayout) findViewById(R.id.reorderTotalColumn);
		
		orderSubTotal = (TextView) findViewById(R.id.orderSubTotal);
		// This raw value is replaced further down by the formatted subtotal with its currency.
		orderSubTotal.setText(String.valueOf(orderHistoryCart.getSubTotal()));
		
		
		orderDeliveryFee = (TextView) findViewById(R.id.orderDeliveryFee);
		
		orderCreditLayout = (LinearLayout) findViewById(R.id.orderCreditLayout);
		orderCreidt = (TextView) findViewById(R.id.orderCredit);
		orderCreidt.setText(orderHistoryCart.getOrderCredit() + " " + orderHistoryCart.getConfig_currency());
		// The credit row is hidden only when the credit text is exactly "0"; any other text keeps
		// it shown.
		if (orderHistoryCart.getOrderCredit().equals("0")){
			orderCreditLayout.setVisibility(View.GONE);
		}
		
		orderCouponLayout = (LinearLayout) findViewById(R.id.orderCouponLayout);
		orderCoupon = (TextView) findViewById(R.id.orderCoupon);
		orderCoupon.setText(orderHistoryCart.getOrderCoupon() + " " + orderHistoryCart.getConfig_currency());
		if (orderHistoryCart.getOrderCoupon().equals("0")){
			orderCouponLayout.setVisibility(View.GONE);
		}
		
		orderTotal = (TextView) findViewById(R.id.orderTotal);		
		orderTotal.setText(String.valueOf(orderHistoryCart.getTotal()));
		
		reorderSubTotal = (TextView) findViewById(R.id.reorderSubTotal);
		reorderDeliveryFee = (TextView) findViewById(R.id.reorderDeliveryFee);
		reorderTotal = (TextView) findViewById(R.id.reorderTotal);
		
		// Both sums start at zero, so an order without products gives equal sums and leaves the
		// subtotal column hidden.
		orderSubTotalDecimal = new BigDecimal(0);
		reOrderSubTotalDecimal = new BigDecimal(0);
		
		orderTotalDecimal = new BigDecimal(0);
		reOrderTotalDecimal = new BigDecimal(0);
		
		// "#.##" keeps at most two fraction digits and drops trailing zeros, e.g. 12.50 shows as
		// "12.5" and 3.456 as "3.46".
		decimalFormat = new DecimalFormat("#.##");
		
		double finalPrice;
		for (int i = 0; i < orderHistoryCart.getOrderProducts().size(); i++){
			// Weighted lines scale the price by cart weight / 1000 and by quantity: price 20,
			// weight 500, quantity 2 gives 20 × 0.5 × 2 = 20.
			if (orderHistoryCart.getOrderProducts().get(i).isWeighted()){
				orderSubTotalDecimal =  orderSubTotalDecimal.add(new BigDecimal(orderHistoryCart.getOrderProducts().get(i).getOrderPrice())
						.multiply((new BigDecimal(orderHistoryCart.getOrderProducts().get(i).getCartWeight()).divide(new BigDecimal(1000))))
						.multiply(new BigDecimal(orderHistoryCart.getOrderProducts().get(i).getOrderQuantity())));
			} else{
				orderSubTotalDecimal =  orderSubTotalDecimal.add(new BigDecimal(orderHistoryCart.getOrderProducts().get(i).getOrderPrice()).
						multiply(new BigDecimal(orderHistoryCart.getOrderProducts().get(i).getOrderQuantity())));
			}
			// A disabled product adds to the old subtotal but not to the new one, so any disabled
			// line by itself makes the two subtotals differ.
			if (orderHistoryCart.getOrderProducts().get(i).isEnabled()){
				// A nonzero special price takes precedence over the regular price; the same choice
				// is repeated in the reorder click handler.
				if (orderHistoryCart.getOrderProducts().get(i).getSpecial() != 0){
					finalPrice = orderHistoryCart.getOrderProducts().get(i).getSpecial();
				} else{
					finalPrice = orderHistoryCart.getOrderProducts().get(i).getPrice();
				}
				if (orderHistoryCart.getOrderProducts().get(i).isWeighted()){
					reOrderSubTotalDecimal =  reOrderSubTotalDecimal.add(new BigDecimal(finalPrice)
							.multiply((new BigDecimal(orderHistoryCart.getOrderProducts().get(i).getCartWeight()).divide(new BigDecimal(1000))))
							.multiply(new BigDecimal(orderHistoryCart.getOrderProducts().get(i).getOrderQuantity())));
				} else{
					reOrderSubTotalDecimal =  reOrderSubTotalDecimal.add(new BigDecimal(finalPrice).multiply(new BigDecimal(orderHistoryCart.getOrderProducts().get(i).getOrderQuantity())));
				}
			}	
		}
		// The old subtotal shown is the stored getSubTotal, while the comparison below uses the
		// recomputed orderSubTotalDecimal.
		orderSubTotal.setText(decimalFormat.format(orderHistoryCart.getSubTotal()) + " " + orderHistoryCart.getConfig_currency());
		reorderSubTotal.setText(decimalFormat.format(reOrderSubTotalDecimal)+ " " + orderHistoryCart.getConfig_currency());
		
		// When the sums differ, the new column appears and the old value gets a strikethrough;
		// when they match, the column is hidden.
		if (!orderSubTotalDecimal.equals(reOrderSubTotalDecimal)){
			reorderSubTotalLayout.setVisibility(View.VISIBLE);
			orderSubTotal.setPaintFlags(orderSubTotal.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
		} else{
			reorderSubTotalLayout.setVisibility(View.GONE);
		}
		
		// Starts as the order's own fee and is replaced by the fee of the store in currentStores
		// with the order's store id; if several match, the last one wins.
		double reorderDeliveryfee = orderHistoryCart.getDeliveryFee();
		
		for (int i = 0; i < New_Landing_Page.currentStores.size(); i++){
			if (New_Landing_Page.currentStores.get(i).getStoreId() == orderHistoryCart.getStoreId()){
				reorderDeliveryfee =  New_Landing_Page.currentStores.get(i).getDeliveryFee();
			}
		}
		orderDeliveryFee.setText(decimalFormat.format(orderHistoryCart.getDeliveryFee())+ " " + orderHistoryCart.getConfig_currency());		
		reorderDeliveryFee.setText(decimalFormat.format(reorderDeliveryfee) + " "   + orderHistoryCart.getConfig_currency());
		
		// Only the differing case changes visibility; with equal fees the column keeps the
		// visibility set by the layout.
		if (!(new BigDecimal(orderHistoryCart.getDeliveryFee()).equals(new BigDecimal(reorderDeliveryfee )))){
			reorderDeliveryFeeLayout.setVisibility(View.VISIBLE);
			orderDeliveryFee.setPaintFlags(orderDeliveryFee.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
		} 
		
		// Both compared totals are subtotal plus delivery fee, while the text shown for the old
		// total is the stored getTotal.
		orderTotalDecimal = orderSubTotalDecimal.add(new BigDecimal(orderHistoryCart.getDeliveryFee()));
		reOrderTotalDecimal = reOrderSubTotalDecimal.add(new BigDecimal(reorderDeliveryfee));
		orderTotal.setText(decimalFormat.format(orderHistoryCart.getTotal()) + " " + orderHistoryCart.getConfig_currency());
		reorderTotal.setText(decimalFormat.format(reOrderTotalDecimal) + " "   + orderHistoryCart.getConfig_currency());
		
		if (!orderTotalDecimal.equals(reOrderTotalDecimal)){
			reorderTotalLayout.setVisibility(View.VISIBLE);
			orderTotal.setPaintFlags(orderTotal.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
		} 
		

		
		
		orderHistoryProductListView = (ListView) findViewById(R.id.OrderHistoryProducts);
		int resource;
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			resource = R.layout.order_history_product_row;
		} else {
			resource = R.layout.order_history_product_row_ar;
		}
		// The adapter gets isReorder along with the order's product list, so rows can be drawn
		// differently when reordering is possible.
		productAdapter = new OrderHistoryProductAdapter(this, resource,
				orderHistoryCart.getOrderProducts(), isReorder);
		orderHistoryProductListView.setAdapter(productAdapter);
		reorderOrder = (ImageView) findViewById(R.id.reorderOrder);
		if (!isReorder){
			reorderOrder.setVisibility(View.GONE);
		}
		reorderOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// When every product is disabled, only a localized toast appears and nothing is
				// added to the cart.
				if (orderHistoryCart.isAllOrderDisabled()) {
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
						Toast.makeText(ReorderActivity.this,
								"Products unavailable", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(ReorderActivity.this,
								"المنتجات غير متاحة", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					for (int i = 0; i < orderHistoryCart.getOrderProducts()
							.size(); i++) {
						if (orderHistoryCart.getOrderProducts().get(i)
								.isEnabled()) {
							// A product is added only when the cart lookup by its id returns -1,
							// so items already in the cart are not added a second time.
							if (New_Landing_Page.currentStore.getStoreCart()
									.getItemIndexById(
											orderHistoryCart.getOrderProducts()
													.get(i).getProduct_id()) == -1) {
								
								// Before conversion with toProduct, a weighted item's total weight
								// price is set to cart weight × current price, e.g. weight 250 at
								// price 4 gives 1000.
								if (orderHistoryCart.getOrderProducts().get(i).isWeighted()){
									double price;
									if (orderHistoryCart.getOrderProducts().get(i).getSpecial() != 0){
										price = orderHistoryCart.getOrderProducts().get(i).getSpecial();
									} else{
										price = orderHistoryCart.getOrderProducts().get(i).getPrice();
									}
									orderHistoryCart.getOrderProducts().get(i).setTotalWeightPrice(new BigDecimal(orderHistoryCart.getOrderProducts().get(i).getCartWeight()).multiply(new BigDecimal((price))));
								}
								
								New_Landing_Page.currentStore
										.getStoreCart()
										.addToCart(
												orderHistoryCart
														.getOrderProducts()
														.get(i).toProduct());
								
							}
						}
					}
					// Runs once after the loop, even when every enabled product was already in the
					// cart.
					updateCart();
					rightSlidingMenu.toggle();
				}
			}
		});
	}

}

/*
 * Adapter that draws the rows of the current store's cart, reading products straight from
 * New_Landing_Page.currentStore rather than from the adapter's own item list. getCount and getView
 * both index that cart, so after any change the adapter must be refreshed to stay in step. Each
 * row shows a status tint, thumbnail, name, unit price, quantity (with weight for weighted items)
 * and a two-decimal line total. Its delete icon removes the product at that position and asks the
 * hosting BaseActivity to update the cart.
 */
package com.velterel.awfar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import arg.awfar.model.Product;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class BasketCustomListAdapter extends
		ArrayAdapter<Product> {
	BaseActivity context;
	int resource;
	Typeface font;
	Bitmap bitmap;

	public BasketCustomListAdapter(BaseActivity context, int resource){
		super(context, resource);
		this.context = context;
		this.resource = resource;
		// The font is loaded from assets once per adapter and reused for every row, instead of
		// once per getView call.
		font = Typeface.createFromAsset(this.context.getAssets(),
				"fonts/MyriadPro-Bold.otf");
	}

	@Override
	public int getCount() {
		// The count comes from the live cart, so it changes as soon as products are added or
		// removed there.
		return (New_Landing_Page.currentStore.getStoreCart().getProducts().size());
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater;

		if (convertView == null) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(resource, null);
		}

		Product product = New_Landing_Page.currentStore.getStoreCart().getProducts().get(index);
		// Every branch sets a colour because recycled rows keep the previous row's background.
		// Disabled and changed-price items get tints and anything else gets white.
		if (product.getCartUpdateStatus()==Product.DISABLED){
			convertView.setBackgroundColor(Color.rgb(255, 153, 153));
		}
		else 
			if (product.getCartUpdateStatus()==Product.CHANGED_PRICE){
			convertView.setBackgroundColor(Color.rgb(255, 233, 206));
		}
		else{
			convertView.setBackgroundColor(Color.WHITE);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.itemImage);
		// The image loader, options and listener come from the activity's context field; empty or
		// failed thumbnails show the not-found image.
		context.context.imageLoader.displayImage(product.getImageThumb(),
				image, context.context.displayImageOptions,
				context.context.animateFirstDisplayListener);

		TextView name = (TextView) convertView.findViewById(R.id.itemName);
		name.setTypeface(font, Typeface.BOLD);
		name.setText(product.getLocaleName());

		TextView price = (TextView) convertView.findViewById(R.id.itemprice);
		price.setTypeface(font, Typeface.BOLD);
		price.setText(product.getCartProductPrice()+" "+New_Landing_Page.currentStore.getCurrency());

		TextView quantity = (TextView) convertView.findViewById(R.id.itemQuantity);
		quantity.setTypeface(font, Typeface.BOLD);
		if (product.isWeighted()){
			// Cart weight is divided by 1000 and shown with up to three decimals, e.g. quantity 2
			// and weight 1250 display as "2(1.25 kg)".
			quantity.setText(product.getQuantity()+""+"("+new DecimalFormat("#.###").format((double)product.getCartWeight()/1000)+
					" kg)");
		}
		else{
		quantity.setText(String.valueOf(product.getQuantity()));
		}

		TextView total = (TextView) convertView.findViewById(R.id.cartItemTotal);
		total.setTypeface(font, Typeface.BOLD);
		// The line total is rounded half up to two decimals, e.g. 12.345 shows as 12.35.
		total.setText(product.getProductTotal().setScale(2, BigDecimal.ROUND_HALF_UP).toString()+" "+New_Landing_Page.currentStore.getCurrency());
		
		ImageView deleteProduct=(ImageView) convertView.findViewById(R.id.itemDelete);
		deleteProduct.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("delete", "Delete iproduct"+index);
				// The index is captured when the row is bound, so the row must be rebound after a
				// delete; updateCart on the activity follows so the screen reflects the change.
				New_Landing_Page.currentStore.getStoreCart().deleteFromCart(index);
				context.updateCart();
			}
		});

		return (convertView);
	}

}

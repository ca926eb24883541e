/*
 * Feeds the related-products strip of a product-details screen, one row per product with
 * thumbnail, name cut to 20 characters, price and, when a special price exists, that price plus a
 * rounded-up discount percentage. Each row works on a new Product built from the list entry, which
 * takes the cart quantity when the product is already in New_Landing_Page.currentStore's cart.
 * Images load through the loader, options and listener held by the activity's context field.
 * Tapping a row's info area opens another ProductDetailsActivity with the whole related list and
 * the tapped position.
 */
package com.velterel.awfar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arg.awfar.model.Product;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class RelatedProductsAdapter extends BaseAdapter
{
	/**
	 * Concrete activity type gives access to its context field's image loader and is used to start
	 * the next details screen.
	 */
	ProductDetailsActivity    context;
	List<Product>             relatedProducts;
	Bitmap                    bitmap;
	int resource;
	Typeface font;
	public RelatedProductsAdapter(ProductDetailsActivity context, int res,
			List<Product> relatedProducts) {
		this.context = context;
		this.relatedProducts = relatedProducts;
		resource = res;
		// Loaded once per adapter and applied bold to the name, price and special price views of
		// every row.
		font = Typeface.createFromAsset(context.getAssets(),"fonts/MyriadPro-Bold.otf");
	}
	@Override
	public int getViewTypeCount() {
		// Returns BaseAdapter's value, so all rows share one view type and any recycled row fits
		// any position.
		return super.getViewTypeCount();
	}
	@Override
	public int getCount() {
		return relatedProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return relatedProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, not product ids.
		return position;
	}
	
	/**
	 * A fixed en-US format guarantees a '.' separator that Double.valueOf can parse, e.g. 3.14159
	 * becomes 3.14 and 2.0 becomes "2", read back as 2.0.
	 */
	public double roundTwoDecimals(double d)
	{
		Locale locale = new Locale("en","US");
    	String pattern = "#.##";
    	DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(locale);
    	decimalFormat.applyPattern(pattern); 
		return Double.valueOf(decimalFormat.format(d));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(resource, null);
		}
		
		// The cart is searched by the list product's id; on a match the cart quantity is set on
		// the new Product rather than on the list entry.
		int index = New_Landing_Page.currentStore.getStoreCart().getItemIndexById(((Product)getItem(position)).getProductId());
		Product product = new Product((Product)getItem(position));
		if(index != -1)
		{
			int cartQuantity = New_Landing_Page.currentStore.getStoreCart().getProducts().get(index).getQuantity();
			product.setQuantity(cartQuantity);
		}
		ImageView productImage = (ImageView)convertView.findViewById(R.id.productImage);
        context.context.imageLoader.displayImage(product.getImageThumb(), productImage, context.context.displayImageOptions, context.context.animateFirstDisplayListener);
		
		
		TextView productName = (TextView)convertView.findViewById(R.id.productName);
		// Names shorter than 20 characters show whole; longer ones keep their first 20 characters
		// followed by "...".
		if(product.getLocaleName().length()<20)
		{
			productName.setText(product.getLocaleName());
		}
		else
		{
			productName.setText(product.getLocaleName().substring(0, 20)+"...");
		}
		productName.setTypeface(font,Typeface.BOLD);
		
		TextView price = (TextView)convertView.findViewById(R.id.productPrice);
		price.setTypeface(font,Typeface.BOLD);
		TextView specialPrice = (TextView)convertView.findViewById(R.id.productSpecialPrice);
		specialPrice.setTypeface(font,Typeface.BOLD);
		// Always the regular price with the product's currency; rounding then String.valueOf can
		// show one decimal, e.g. "2.0".
		price.setText(String.valueOf(roundTwoDecimals(product.getPrice()))+" "+product.getConfig_currency());
		
		TextView discountValue = (TextView)convertView.findViewById(R.id.productDiscountValue);
		RelativeLayout discountLayout = (RelativeLayout)convertView.findViewById(R.id.productDiscountLayout);
		// A special price of exactly 0.0 is treated as none; the strike-through is cleared because
		// a recycled row may have been struck for another product.
		if(product.getSpecialPrice() == 0.0)  //no special price
		{
			discountLayout.setVisibility(View.GONE);
			specialPrice.setVisibility(View.GONE);

			
			price.setPaintFlags(price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			
		}

		else
		{
			discountLayout.setVisibility(View.VISIBLE);
			specialPrice.setVisibility(View.VISIBLE);
			// The discount is rounded up, e.g. price 100 with special 85 shows 15%, and special
			// 84.5 (15.5%) shows 16%. It is rounded to two decimals first, as 1 - 85/100 is not
			// exactly 0.15.
			double d = 1 - product.getSpecialPrice()/product.getPrice();
			double discount = d * 100;
			discountValue.setText(String.valueOf((int)Math.ceil(roundTwoDecimals(discount)))+"%");
			// The special price is followed by a fixed " LE" suffix, not the product's currency.
			specialPrice.setText(String.valueOf(roundTwoDecimals(product.getSpecialPrice()))+" LE");
			
			// Struck through so the regular price reads as replaced by the special price.
			price.setPaintFlags(price.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			
		}
		
		RelativeLayout productInfoLayout = (RelativeLayout)convertView.findViewById(R.id.productInfoLayout);
		// The listener is set again on every call, so the click always uses this row's position.
		productInfoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductDetailsActivity.class);
				  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				  // The cast requires the runtime list to be Serializable, or putExtra fails.
				  intent.putExtra("products", (Serializable)relatedProducts);
				  intent.putExtra("index", position);
				  intent.putExtra("isDataEnd", true);
				  context.startActivity(intent);
			}
		});
		
		return convertView;
	}

}

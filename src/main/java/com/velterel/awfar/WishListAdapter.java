/*
 * Binds wish-list products to list rows for CustomerWishListActivity. Each row shows a thumbnail,
 * the localized name, the price with its currency and a five-star rating, plus add-to-cart and
 * remove buttons. Cart membership is read from New_Landing_Page.currentStore's cart when a row is
 * drawn and again on each click. The activity is called back to update its cart, open product
 * details, or refresh its empty-list text. Removing an item edits the current customer's wish list
 * and the activity's list, then notifyDataSetChanged redraws the rows.
 */
package com.velterel.awfar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import arg.awfar.model.Product;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WishListAdapter extends ArrayAdapter<Product>
{
	CustomerWishListActivity context;
	int resource;
	Bitmap bitmap;
	/**
	 * getCount and getItem read from this list reference rather than from ArrayAdapter's own
	 * storage.
	 */
	List<Product> wishListProducts;
	Typeface myriadProFont;
	

	public WishListAdapter(CustomerWishListActivity context,
			int textViewResourceId, List<Product> objects) {
		super(context, textViewResourceId, objects);

		this.context= context;
		resource =textViewResourceId;
		this.wishListProducts= objects;
		// The font is loaded from assets once per adapter and then reused for every row.
		myriadProFont = Typeface.createFromAsset(context.getAssets(), "fonts/MyriadPro-Bold.otf");
	}
	
	public int getCount() 
	{
	   return wishListProducts.size();
	}

	public Product getItem(int position) 
	{
	   return wishListProducts.get(position);
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final Product product= getItem(position);
		
		// Rows are recycled. A null convertView is inflated from the row layout passed to the
		// constructor; otherwise every view below is reset for the new product.
		if(convertView==null)
		{
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(resource, null);
		}
		
		ImageView image= (ImageView) convertView.findViewById(R.id.wishListProductImage);
		// The thumbnail goes to the imageLoader held by the activity's context field, together
		// with that field's display options and first-display listener.
		context.context.imageLoader.displayImage(product.getImageThumb(), image,context.context.displayImageOptions, context.context.animateFirstDisplayListener);
		
		TextView name= (TextView) convertView.findViewById(R.id.wishListProductName);
		name.setTypeface(myriadProFont, Typeface.BOLD);
		name.setText(product.getLocaleName());
		
		TextView price= (TextView) convertView.findViewById(R.id.wishListProductPrice);
		price.setTypeface(myriadProFont, Typeface.BOLD);
		// The pattern "#.##" keeps at most two decimals and drops trailing zeros. For example,
		// 12.0 shows as "12" and 9.5 as "9.5", each followed by a space and the product's
		// currency.
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		price.setText(decimalFormat.format(product.getCartProductPrice()) + " " +product.getConfig_currency());
		
		List<ImageView> ratingImages= new ArrayList<ImageView>();
		ImageView rating1= (ImageView) convertView.findViewById(R.id.rating1);
		ratingImages.add(rating1);
		ImageView rating2= (ImageView) convertView.findViewById(R.id.rating2);
		ratingImages.add(rating2);
		ImageView rating3= (ImageView) convertView.findViewById(R.id.rating3);
		ratingImages.add(rating3);
		ImageView rating4= (ImageView) convertView.findViewById(R.id.rating4);
		ratingImages.add(rating4);
		ImageView rating5= (ImageView) convertView.findViewById(R.id.rating5);
		ratingImages.add(rating5);
		// Stars 1 to rating get the pressed image, the others (a recycled row may have kept them) the
		// plain one. The list holds five, so rating is expected in 0..5.
		for(ImageView star : ratingImages)
		{
			star.setImageResource(R.drawable.main_nav_top_star);
		}
		for(int i=0; i<product.getRating(); i++)
		{
			ratingImages.get(i).setImageResource(R.drawable.main_nav_top_star_press);
		}
		
		final ImageView wishListAddToCart= (ImageView) convertView.findViewById(R.id.wishListProductAddToCart);
		// An index of -1 means the product is not in the current store's cart, so the plain
		// add-to-cart image is shown. Any other index shows the pressed image to mark it as
		// already added.
		int index=New_Landing_Page.currentStore.getStoreCart().getItemIndexById(wishListProducts.get(position).getProduct_id());
		if(index==-1){
			wishListAddToCart.setImageResource(R.drawable.button_wishlist_add2cart);
		}
		else{
			wishListAddToCart.setImageResource(R.drawable.account_wishlist_add2cart_press);
		}
		wishListAddToCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The cart is checked again on click, because it may have changed since this row
				// was drawn.
				int index=New_Landing_Page.currentStore.getStoreCart().getItemIndexById(wishListProducts.get(position).getProduct_id());
				if(index==-1){
					// products with weight or options need the details screen before adding
					if(!wishListProducts.get(position).isWeighted() && (wishListProducts.get(position).getOptions() == null || wishListProducts.get(position).getOptions().isEmpty())){
						// This is the only path that adds directly to the cart. The icon switches
						// to the pressed image at once, without waiting for a redraw.
						New_Landing_Page.currentStore.getStoreCart().addToCart(wishListProducts.get(position));
						wishListAddToCart.setImageResource(R.drawable.account_wishlist_add2cart_press);
						if(New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN){
							Toast.makeText(context, "product is added to cart", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, "المنتج اضيف الى السله", Toast.LENGTH_SHORT).show();
						}
					}else{
						context.goToProductDetails(wishListProducts,position);
					}
				}
				else{
					if(New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN){
						Toast.makeText(context, "product is already exist in cart", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, "المنتج موجود فى السلة", Toast.LENGTH_SHORT).show();
					}
				}
				// This runs after every click, whether the product was added, sent to the details
				// screen, or already in the cart.
				context.updateCart();
				
			}
		});
		
		ImageView removeWishList= (ImageView) convertView.findViewById(R.id.wishListProductRemove);
		removeWishList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Removes the product from the customer's wish list for the current store, then
				// from the activity's list. The list view is told of it (and redraws), the empty
				// check follows, and changeInWishList records that the list was edited.
				New_Landing_Page.currentCustomer.removeFromWishList(New_Landing_Page.currentStore.getStoreId(), product.getProduct_id());
				// position is the one captured when this row was bound. notifyDataSetChanged
				// rebinds the rows, so later clicks get listeners that carry current positions.
				context.wishListProduts.remove(position);
				notifyDataSetChanged();
				context.changeInWishList = true;
				context.checkEmptyListAndViewEmptyText();

			}
		});
		
		return convertView;
	}

}

/*
 * Binds each product of one shopping list to a row with its thumbnail, bold name, total price,
 * five-star rating, a cart button and a remove button. Thumbnails go through the image loader and
 * options held by the activity's context field. Cart state is read from the current store's cart
 * in New_Landing_Page. The remove button deletes the product from the customer's stored list and
 * from the list this adapter draws, then notifies the activity.
 */
package com.velterel.awfar;

import android.app.Activity;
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

public class ShoppingListProductsAdapter extends ArrayAdapter<Product>{

	ShoppingListProductsActivity context;
	int resource;
	/**
	 * Same list object passed to the superclass; getCount, getItem and both click handlers read
	 * and change it directly, so a removal here is what shortens the displayed rows.
	 */
	List<Product> shoppingListProducts ;
	Bitmap bitmap;
	Typeface myriadProFont; 
	
	public ShoppingListProductsAdapter(ShoppingListProductsActivity context,
			int resource, List<Product> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		shoppingListProducts = objects;
		// Loaded once per adapter from the app's assets and reused for the name and price of every
		// row.
		myriadProFont = Typeface.createFromAsset(context.getAssets(),"fonts/MyriadPro-Bold.otf");
	}
	@Override
	public int getCount() {
		return shoppingListProducts.size();
	}
	@Override
	public Product getItem(int position) {
		return shoppingListProducts.get(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Product product = getItem(position);
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource,null);
        }
        ImageView productImage = (ImageView) convertView.findViewById(R.id.wishListProductImage);
        context.context.imageLoader.displayImage(product.getImageThumb(), productImage,context.context.displayImageOptions,context.context.animateFirstDisplayListener);
        TextView productName =  (TextView) convertView.findViewById(R.id.wishListProductName);
        productName.setTypeface(myriadProFont,Typeface.BOLD);
        productName.setText(product.getLocaleName());
        
        TextView productPrice =  (TextView) convertView.findViewById(R.id.wishListProductPrice);
        productPrice.setTypeface(myriadProFont,Typeface.BOLD);
        // Pattern "#.##" keeps at most two decimals and drops trailing zeros: a price of 2.5 with
        // quantity 3 shows "7.5", and 10.0 times 1 shows "10".
        DecimalFormat df = new DecimalFormat("#.##");
        productPrice.setText(df.format(product.getCartProductPrice()*product.getQuantity())+" "+product.getConfig_currency());
        
        // Five stars in fixed order, so getRating() must lie between 0 and 5 for the loop below.
        List<ImageView> ratings = new ArrayList<ImageView>();
        ImageView rating1 = (ImageView) convertView.findViewById(R.id.rating1); ratings.add(rating1);
        ImageView rating2 = (ImageView) convertView.findViewById(R.id.rating2);	ratings.add(rating2);
        ImageView rating3 = (ImageView) convertView.findViewById(R.id.rating3);	ratings.add(rating3);
        ImageView rating4 = (ImageView) convertView.findViewById(R.id.rating4);	ratings.add(rating4);
        ImageView rating5 = (ImageView) convertView.findViewById(R.id.rating5);	ratings.add(rating5);
        // Clears the stars a recycled row kept, then fills the first getRating() stars. A rating of 3
        // sets rating1 through rating3.
        for (ImageView star : ratings)
        	star.setImageResource(R.drawable.main_nav_top_star);
        for (int i = 0 ; i < product.getRating();i++)
        	ratings.get(i).setImageResource(R.drawable.main_nav_top_star_press);
        final ImageView wishListAddToCart = (ImageView) convertView.findViewById(R.id.wishListProductAddToCart);
        // -1 means the store cart holds no item with this product id; the pressed icon marks a
        // product already in the cart. It is set on every bind so a recycled row does not keep
        // another product's icon.
        int cartIndex  = New_Landing_Page.currentStore.getStoreCart().getItemIndexById(shoppingListProducts.get(position).getProduct_id());
        if (cartIndex == -1)
        	wishListAddToCart.setImageResource(R.drawable.button_wishlist_add2cart);
        else
        	wishListAddToCart.setImageResource(R.drawable.account_wishlist_add2cart_press);
        
        wishListAddToCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks the cart up again at click time, since it may have changed after the row
				// was drawn.
				if (New_Landing_Page.currentStore.getStoreCart().getItemIndexById(shoppingListProducts.get(position).getProduct_id()) == -1){
					// Weighted products and those with a non-empty option list open the product
					// details screen instead of being added here; a null option list counts as
					// none.
					if (shoppingListProducts.get(position).isWeighted() || ( shoppingListProducts.get(position).getOptions() != null && !shoppingListProducts.get(position).getOptions().isEmpty())){
						context.goToProductDetails(shoppingListProducts, position);
						}
					else{
						New_Landing_Page.currentStore.getStoreCart().addToCart(shoppingListProducts.get(position));
						wishListAddToCart.setImageResource(R.drawable.account_wishlist_add2cart_press);
						if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
							Toast.makeText(context, "product is added to cart", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(context, "تم اضافه المنتج الى السلة", Toast.LENGTH_SHORT).show();
						}
				}
				else
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
						Toast.makeText(context, "product is already exist in cart", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(context, "المنتج موجود فى السلة", Toast.LENGTH_SHORT).show();
					
					// Runs after every click, whichever branch was taken, including the details
					// case.
					context.updateCart();
			}
		});
        
        ImageView shoppingListRemoveProduct = (ImageView) convertView.findViewById(R.id.wishListProductRemove);
        shoppingListRemoveProduct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes by product id from the customer's stored list, chosen by the current
				// store id and the activity's index, before the local list loses the row at
				// position.
				New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).get(context.index).removeFromShoppingList(product.getProduct_id());
				shoppingListProducts.remove(position);
				// Tells the list view of the shortened list, which redraws the visible rows.
				notifyDataSetChanged();
				// Marks for the activity that the list changed, then lets it show the empty text
				// if no products remain.
				context.changeInShoppingList = true;
				context.checkEmptyListAndViewEmptyText();
			}
		});
        
        return convertView;
	}
	
}

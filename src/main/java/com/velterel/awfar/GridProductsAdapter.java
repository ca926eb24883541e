/*
 * Fills grid cells with products and lets the user add items, remove them or change their quantity
 * straight from the grid. For each position, getView looks up the product in the shared cart
 * reached through New_Landing_Page.currentStore. It builds a new Product from the list item, gives
 * it the cart quantity, and shows the name, price and discount along with one of three controls:
 * the add button, the weight button or the plus/minus box. Each listener writes its change to that
 * cart, calls the activity's updateCart and starts an image animation through imageAnimate.
 * Weighted products, and products with options, open the details screen instead, which receives
 * the list, the position and customSectionIndex.
 */
package com.velterel.awfar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import arg.awfar.model.Product;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class GridProductsAdapter extends BaseAdapter {
	/**
	 * The activity serves both as the Android Context and as the source of the image loader, the
	 * cart refresh, the animation and the details navigation used by the cells.
	 */
	MainActivity context;
	/**
	 * Kept by reference, so getCount and getItem see later changes to the list; the same list is
	 * handed to goToProductDetails.
	 */
	List<Product> products;
	/**
	 * Layout resource inflated for each cell that has no recycled view.
	 */
	int resource;
	Typeface font;
	Bitmap bitmap;
	/**
	 * Stays 0 when the three-argument constructor is used, since that is the default value of an
	 * int field.
	 */
	int customSectionIndex;

	/**
	 * The font is loaded from assets once per adapter, and every cell reuses that one Typeface.
	 */
	public GridProductsAdapter(MainActivity context, int resource,
			List<Product> products) {

		this.context = context;
		this.products = products;
		this.resource = resource;
		font = Typeface.createFromAsset(context.getAssets(),
				"fonts/MyriadPro-Bold.otf");

	}

	/**
	 * Same as the other constructor, but also stores the section index that is passed on when
	 * product details are opened.
	 */
	public GridProductsAdapter(MainActivity context, int resource,
			List<Product> products, int customSectionIndex) {

		this.context = context;
		this.products = products;
		this.resource = resource;
		font = Typeface.createFromAsset(context.getAssets(),
				"fonts/MyriadPro-Bold.otf");
		this.customSectionIndex = customSectionIndex;

	}

	/**
	 * Delegates to BaseAdapter, which reports a single view type, so any recycled convertView can
	 * be reused as a cell without checks.
	 */
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id follows the slot and not the product if the list
		// changes.
		return position;
	}

	/**
	 * Rounds through text: the value is formatted with "#.##", which keeps at most two decimals
	 * and drops trailing zeros, and is then parsed back. For example, 3.14159 becomes "3.14" and
	 * then 3.14, and 19.999 becomes "20" and then 20.0.
	 */
	public double roundTwoDecimals(double d) {
		// A fixed US locale keeps the decimal separator a dot, which Double.valueOf needs; a
		// locale that writes a comma would produce text it cannot parse.
		Locale locale = new Locale("en", "US");
		String pattern = "#.##";

		DecimalFormat decimalFormat = (DecimalFormat) NumberFormat
				.getNumberInstance(locale);
		decimalFormat.applyPattern(pattern);
		return Double.valueOf(decimalFormat.format(d));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final View rowView;

		// Reuses a recycled cell when one is given. Every later step resets visibility, text and
		// paint flags, so nothing left from the earlier product shows through.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(resource, null);
		} else {
			rowView = convertView;
		}

		// A value of -1 means the product is not in the cart; this index decides which controls
		// the cell shows further down.
		int itemIndex = New_Landing_Page.currentStore.getStoreCart()
				.getItemIndexById(
						((Product) getItem(position)).getProductId());

		// The listeners below change the quantity of this object, not the list item, and send each
		// change to the cart by product id.
		final Product product = new Product((Product) getItem(position));

		// Shows the quantity held in the cart, so the cell matches the cart even after the cell
		// has been recycled.
		if (itemIndex != -1) {
			int quntity = New_Landing_Page.currentStore.getStoreCart()
					.getProducts().get(itemIndex).getQuantity();
			product.setQuantity(quntity);
		}

		final ImageView productImage = (ImageView) rowView
				.findViewById(R.id.productImage);

		context.context.imageLoader.displayImage(product.getImageThumb(),
				productImage, context.context.displayImageOptions,
				context.context.animateFirstDisplayListener);

		final ImageView addToCart = (ImageView) rowView
				.findViewById(R.id.productAddToCart);
		final ImageView updateWeight = (ImageView) rowView
				.findViewById(R.id.productUpdateWeight);

		final LinearLayout productPlusMinus = (LinearLayout) rowView
				.findViewById(R.id.productPlusMinus);
		final EditText productQuantity = (EditText) rowView
				.findViewById(R.id.gridProductQuantity);

		TextView productName = (TextView) rowView
				.findViewById(R.id.productName);

		// Names of 20 characters or more are cut to their first 20 characters followed by "..."; a
		// 25-character name shows 20 characters and "...".
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {

			if (product.getName().length() < 20) {
				productName.setText(product.getName());
			} else
				productName.setText(product.getName().substring(0, 20) + "...");
		}

		else {
			if (product.getNameArabic().length() < 20)
				productName.setText(product.getNameArabic());
			else
				productName.setText(product.getNameArabic().substring(0, 20)
						+ "...");
		}

		productName.setTypeface(font, Typeface.BOLD);

		TextView price = (TextView) rowView.findViewById(R.id.productPrice);
		price.setTypeface(font, Typeface.BOLD);
		TextView specialPrice = (TextView) rowView
				.findViewById(R.id.productSpecialPrice);
		specialPrice.setTypeface(font, Typeface.BOLD);
		price.setText(String.valueOf(roundTwoDecimals(product.getPrice()))
				+ " " + product.getConfig_currency()); // discount is being
														// calculated from
														// product.getPrice()
		TextView discountValue = (TextView) rowView
				.findViewById(R.id.productDiscountValue);
		RelativeLayout discountLayout = (RelativeLayout) rowView
				.findViewById(R.id.productDiscountLayout);

		// A price of 0 is shown as blank text instead of a number with the currency.
		if (product.getPrice() == 0) {
			price.setVisibility(View.VISIBLE);
			price.setText(" ");
		}
		// A special price of 0 means there is no discount. The strike-through flag is cleared
		// because a recycled view may still carry it from a discounted product.
		if (product.getSpecialPrice() == 0) {
			discountLayout.setVisibility(View.GONE);
			specialPrice.setVisibility(View.INVISIBLE);
			price.setPaintFlags(price.getPaintFlags()
					& (~Paint.STRIKE_THRU_TEXT_FLAG));
		} else {
			discountLayout.setVisibility(View.VISIBLE);
			specialPrice.setVisibility(View.VISIBLE);
			// The discount percent is rounded up. Example: price 80 and special price 60 give 25%;
			// price 30 and special price 20 give 33.3, shown as 34%.
			// It is rounded to two decimals first, so price 100 and special price 85 give 15%, not 16%.
			double discountDouble = (1.0 - product.getSpecialPrice()
					/ product.getPrice()) * 100;
			discountValue.setText(String.valueOf((int) (Math
					.ceil(roundTwoDecimals(discountDouble))))
					+ "%");
			specialPrice.setText(String.valueOf(roundTwoDecimals(product
					.getSpecialPrice()))
					+ " "
					+ product.getConfig_currency());
			// The regular price is struck through so the special price reads as the one that
			// applies.
			price.setPaintFlags(price.getPaintFlags()
					| (Paint.STRIKE_THRU_TEXT_FLAG));
		}

		// The cell has three states: not in the cart shows the add button and resets the field to
		// 1, a weighted product in the cart shows the weight button, and any other product in the
		// cart shows plus/minus with its cart quantity.
		if (itemIndex == -1) {
			addToCart.setVisibility(View.VISIBLE);
			productPlusMinus.setVisibility(View.GONE);
			updateWeight.setVisibility(View.GONE);
			productQuantity.setText("1");
		} else {
			addToCart.setVisibility(View.GONE);
			if (product.isWeighted()) {
				updateWeight.setVisibility(View.VISIBLE);
				productPlusMinus.setVisibility(View.GONE);
			} else {
				productPlusMinus.setVisibility(View.VISIBLE);
				updateWeight.setVisibility(View.GONE);
				productQuantity
						.setText(String.valueOf(product.getQuantity()));
			}
		}
		// Weighted products are changed on the details screen, not in the grid.
		updateWeight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				context.goToProductDetails(products, position,
						customSectionIndex);

			}

		});

		addToCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only plain products are added from the grid; anything weighted or carrying a
				// non-empty options list needs the details screen first.
				if (product.isWeighted()
						|| (product.getOptions() != null && !product
								.getOptions().isEmpty())) {
					context.goToProductDetails(products, position,
							customSectionIndex); // Open Product details only if
													// options or weighted are
													// available

				} else {
					addToCart.setVisibility(View.GONE);
					productPlusMinus.setVisibility(View.VISIBLE);
					// Adds the product with the quantity it holds, then refreshes the activity's
					// cart display.
					New_Landing_Page.currentStore.getStoreCart().addToCart(
							product);
					context.updateCart();

					int[] viewCoords = new int[2];

					// The button's position on screen, read after the visibility switch, becomes
					// startX and startY for the animation.
					addToCart.getLocationOnScreen(viewCoords);

					int startX = viewCoords[0];
					int startY = viewCoords[1];

					DisplayMetrics displaymetrics = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay()
							.getMetrics(displaymetrics);
					int endX = displaymetrics.heightPixels;

					int endY = displaymetrics.widthPixels;

					ImageView imgToAnimate = (ImageView) context
							.findViewById(R.id.imageToAnimate);
					// If the thumbnail has no bitmap yet, imgToAnimate keeps whatever image it had
					// before.
					Bitmap bm = ((BitmapDrawable) productImage.getDrawable())
							.getBitmap();
					if (bm != null) {
						imgToAnimate.setImageBitmap(bm);

					}
					// The arguments are a 100dp by 100dp size, 1, the button's x and y, then endY,
					// which holds the display width, and 0; the remove paths below pass the two
					// pairs in the opposite order.
					context.imageAnimate(imgToAnimate, context.dpToPx(100,
							context), context.dpToPx(100, context), 1, startX,
							startY, endY, 0);
				}

			}
		});

		final ImageView plusQuantity = (ImageView) rowView
				.findViewById(R.id.plusQuantity);
		plusQuantity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				// A max quantity of 0 means no limit.
				if (product.getMaxProdQuantity() != 0
						&& product.getQuantity() >= product
								.getMaxProdQuantity()) {

					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
						Toast.makeText(
								context,
								"Max order quantity of this product is "
										+ product.getMaxProdQuantity(), Toast.LENGTH_SHORT)
								.show();
					else
						Toast.makeText(
								context,
								"العدد المسموح من هذا المنتج هو "
										+ product.getMaxProdQuantity(), Toast.LENGTH_SHORT)
								.show();
				} else {

					// Increments the local copy first, then writes that number into the cart by
					// product id, so the field and the cart hold the same value.
					product.setQuantity(product.getQuantity() + 1);
					productQuantity.setText(String.valueOf(product
							.getQuantity()));
					New_Landing_Page.currentStore.getStoreCart().upadteQuantity(
							product.getProductId(), product.getQuantity());
					context.updateCart();
					int[] viewCoords = new int[2];

					plusQuantity.getLocationOnScreen(viewCoords);

					int startX = viewCoords[0];
					int startY = viewCoords[1];

					DisplayMetrics displaymetrics = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay()
							.getMetrics(displaymetrics);
					int endX = displaymetrics.heightPixels;

					int endY = displaymetrics.widthPixels;

					ImageView imgToAnimate = (ImageView) context
							.findViewById(R.id.imageToAnimate);
					Bitmap bm = ((BitmapDrawable) productImage.getDrawable())
							.getBitmap();
					if (bm != null) {
						imgToAnimate.setImageBitmap(bm);

					}
					context.imageAnimate(imgToAnimate, context.dpToPx(100,
							context), context.dpToPx(100, context), 1, startX,
							startY, endY, 0);
				}

			}
		});
		final ImageView minusQuantity = (ImageView) rowView
				.findViewById(R.id.minusQuantity);
		minusQuantity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				// At quantity 1, minus removes the item instead of going to 0. The local quantity
				// stays 1, so a later add starts from 1.
				if (product.getQuantity() == 1) {

					New_Landing_Page.currentStore.getStoreCart().deleteFromCart(
							New_Landing_Page.currentStore.getStoreCart()
									.getItemIndexById(product.getProduct_id()));

					addToCart.setVisibility(View.VISIBLE);
					productPlusMinus.setVisibility(View.GONE);
					context.updateCart();
					int[] viewCoords = new int[2];

					addToCart.getLocationOnScreen(viewCoords);

					int startX = viewCoords[0];
					int startY = viewCoords[1];

					DisplayMetrics displaymetrics = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay()
							.getMetrics(displaymetrics);
					int endX = displaymetrics.heightPixels;

					int endY = displaymetrics.widthPixels;

					ImageView imgToAnimate = (ImageView) context
							.findViewById(R.id.imageToAnimate);
					Bitmap bm = ((BitmapDrawable) productImage.getDrawable())
							.getBitmap();
					if (bm != null)
						imgToAnimate.setImageBitmap(bm);
					context.imageAnimate(imgToAnimate, context.dpToPx(100,
							context), context.dpToPx(100, context), 1, endY, 0,
							startX, startY);
				} else {
					// Above 1, the quantity is decreased and written to the cart in the same way
					// as the plus button.
					product.setQuantity(product.getQuantity() - 1);
					productQuantity.setText(String.valueOf(product
							.getQuantity()));
					New_Landing_Page.currentStore.getStoreCart().upadteQuantity(
							product.getProductId(), product.getQuantity());
					context.updateCart();
					int[] viewCoords = new int[2];

					minusQuantity.getLocationOnScreen(viewCoords);

					int startX = viewCoords[0];
					int startY = viewCoords[1];

					DisplayMetrics displaymetrics = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay()
							.getMetrics(displaymetrics);
					int endX = displaymetrics.heightPixels;

					int endY = displaymetrics.widthPixels;

					ImageView imgToAnimate = (ImageView) context
							.findViewById(R.id.imageToAnimate);
					Bitmap bm = ((BitmapDrawable) productImage.getDrawable())
							.getBitmap();
					if (bm != null)
						imgToAnimate.setImageBitmap(bm);
					context.imageAnimate(imgToAnimate, context.dpToPx(100,
							context), context.dpToPx(100, context), 1, endY, 0,
							startX, startY);
				}

			}
		});
		productQuantity.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only an Enter key press is handled; any other key returns false so the EditText
				// still processes normal typing.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

					// An empty field, or a number too long for an int, puts back the quantity in
					// the cart.
					try {
						// Parsed here only to test the text; the value is parsed again below.
						Integer.parseInt(productQuantity.getText().toString());
					} catch (NumberFormatException e) {
						productQuantity.setText(String.valueOf(product.getQuantity()));
						return true;
					}

					// Typing 0 removes the item and resets the field and the local quantity to 1.
					// Any other number, up to the max quantity, is written to the cart as the new
					// quantity.
					if (Integer.parseInt(productQuantity.getText().toString()) == 0) {
						// The cart index is looked up again at the moment of removal, not taken
						// from the itemIndex found when the cell was built.
						New_Landing_Page.currentStore.getStoreCart()
								.deleteFromCart(
										New_Landing_Page.currentStore
												.getStoreCart()
												.getItemIndexById(
														product.getProduct_id()));

						addToCart.setVisibility(View.VISIBLE);
						productPlusMinus.setVisibility(View.GONE);
						product.setQuantity(1);
						productQuantity.setText("1");
						int[] viewCoords = new int[2];

						addToCart.getLocationOnScreen(viewCoords);

						int startX = viewCoords[0];
						int startY = viewCoords[1];

						DisplayMetrics displaymetrics = new DisplayMetrics();
						context.getWindowManager().getDefaultDisplay()
								.getMetrics(displaymetrics);
						int endX = displaymetrics.heightPixels;

						int endY = displaymetrics.widthPixels;

						ImageView imgToAnimate = (ImageView) context
								.findViewById(R.id.imageToAnimate);
						Bitmap bm = ((BitmapDrawable) productImage
								.getDrawable()).getBitmap();
						if (bm != null) {
							imgToAnimate.setImageBitmap(bm);

						}
						context.imageAnimate(imgToAnimate, context.dpToPx(100,
								context), context.dpToPx(100, context), 1,
								endY, 0, startX, startY);

					} else {
						// Above the max quantity (0 means no limit) the max is taken, as with the
						// plus button.
						if (product.getMaxProdQuantity() != 0
								&& Integer.parseInt(productQuantity.getText()
										.toString()) > product.getMaxProdQuantity()) {
							if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
								Toast.makeText(
										context,
										"Max order quantity of this product is "
												+ product.getMaxProdQuantity(), Toast.LENGTH_SHORT)
										.show();
							else
								Toast.makeText(
										context,
										"العدد المسموح من هذا المنتج هو "
												+ product.getMaxProdQuantity(), Toast.LENGTH_SHORT)
										.show();
							productQuantity.setText(String.valueOf(product
									.getMaxProdQuantity()));
						}
						// The field is read again after the clamp above, so with a max of 5,
						// typing 9 shows the message, sets the field to 5 and stores 5.
						product.setQuantity(Integer.parseInt(productQuantity
								.getText().toString()));
						New_Landing_Page.currentStore.getStoreCart()
								.upadteQuantity(product.getProductId(),
										product.getQuantity());
					}
					// Runs after both a removal and a quantity change; returning true marks the
					// Enter key as consumed.
					context.updateCart();
					return true;
				}

				return false;
			}
		});

		RelativeLayout productInfoLayout = (RelativeLayout) rowView
				.findViewById(R.id.productInfoLayout);

		// Tapping the info area opens the details screen at this cell's position within the same
		// list.
		productInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.goToProductDetails(products, position,
						customSectionIndex);

			}

		});

		return rowView;
	}
}

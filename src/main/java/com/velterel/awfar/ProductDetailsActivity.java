/*
 * Shows one product from a list passed in by the launching screen, and lets the user put it in the
 * store cart, change its quantity or weight, pick options, add a comment, rate it, share it and
 * keep it in a wish list or shopping list. Cart edits go straight to the shared cart of the
 * current store, found by the product id, while wish list and shopping list edits only set flags
 * that onPause turns into server updates. Previous and next buttons restart this same activity on
 * a neighbouring index, first downloading another page when the list came from a url. Related
 * products and ratings are sent or fetched by background tasks that retry a few times on failure.
 */
package com.velterel.awfar;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.dataFetch.ProductFetch;
import arg.awfar.model.Product;
import arg.awfar.model.Product.CartOption;
import arg.awfar.model.ProductOption;
import arg.awfar.model.ProductOption.OptionValue;
import arg.awfar.model.ShoppingList;

import com.google.android.gms.analytics.HitBuilders;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

/**
 * Screen for a single product; most behaviour is wired up as listeners inside onCreate, and the
 * fields below hold the views and state those listeners share.
 */
public class ProductDetailsActivity extends BaseActivity {

	TextView detailsProductName;
	TextView detailsProductDiscountValue;
	TextView detailsPrice;
	TextView detailsSpecialPrice;
	ImageView productImage;
	RelativeLayout imageLayout;
	EditText itemQuantity;
	ImageView plusQuantity;
	ImageView minusQuantity;
	ImageView addToCart;
	ImageView share;
	ExtendedViewPager additionalImagesViewPager;
	ImageView closeAdditionalImagesDialog;
	ImageView plusWeight;
	ImageView minusWeight;
	EditText weightEditText;
	TextView weightPrice;
	RelativeLayout editQuantityLayout;
	LinearLayout editWeightLayout;
	RelativeLayout productOptionButton;
	RelativeLayout productDescriptionButton;
	private TextView productCommentTextView;
	EditText productCommentEditText;

	ImageView addToList;
	TextView description;
	TextView productDescriptionTextView;
	TextView productOptionTextView;

	RelativeLayout discountLayout;

	ShoppingListViewAdpter shoppingListViewAdpter;
	ListView shoppingListView;

	ImageView descriptionOptionSeparator;
	ImageView addRemoveWishList;
	ImageView createNewList;

	LinearLayout optionsLayout;
	LinearLayout descriptionLayout;
	LinearLayout linearLayout;
	ViewPager pager;

	/**
	 * The whole product list passed in the intent extras; it is passed on unchanged to the
	 * neighbouring screens, and the next-page download appends to it.
	 */
	List<Product> products;

	Dialog additionalImagesDialog;
	Dialog ratingDialog;
	Bitmap bitmap;
	CirclePageIndicator additionalImagesIndicator;
	ViewPagerAdapter additionalImagesViewPagerAdapter;
	/**
	 * Working product for this screen, built from the list entry at productIndex; quantity,
	 * weight, options and comment are edited here and pushed into the cart by product id.
	 */
	Product product;
	/**
	 * True while the product is in the customer's wish list for the current store; only meaningful
	 * for a logged-in customer.
	 */
	boolean isWishList;
	/**
	 * index is this product's position in the store cart, or -1 when it is not in the cart;
	 * productIndex is its position in products.
	 */
	int index, productIndex;

	LinearLayout ratingLayout;
	ImageView rating1;
	ImageView rating2;
	ImageView rating3;
	ImageView rating4;
	ImageView rating5;
	/**
	 * Star views on the page, filled to show the product's stored rating.
	 */
	List<ImageView> ratingImages;
	/**
	 * Star views inside the rating dialog, in order, so the tag of a star (1 to 5) equals how many
	 * of them are filled.
	 */
	List<ImageView> dialogRatingImages;

	Dialog shoppingListDialog;
	LoadingIndicator loadingProgressBar;

	ScrollView scrollView;

	EditText ratingEditText;
	ImageView postRating;
	ImageView cancelRating;
	ImageView dialogRating1;
	ImageView dialogRating2;
	ImageView dialogRating3;
	ImageView dialogRating4;
	ImageView dialogRating5;

	String reviewUrl;
	/**
	 * Star count picked in the rating dialog, from 1 to 5; stays 0 if no star was tapped before
	 * posting.
	 */
	int ratingValue;
	String ratingText;
	OnClickListener ratingDialogClickListener;
	/**
	 * Set when the wish list differs from what the server last got; each toggle flips it, and
	 * onPause sends the update and clears it.
	 */
	boolean isUpdateWishList = false;
	/**
	 * Retry counters for the background tasks; each task retries at most three times while the
	 * device still has a connection.
	 */
	int updateWishListServerConnectionErrorCount = 0;
	int postRateServerConnectionCount = 0;
	/**
	 * Set when a shopping list gained this product or a list changed, so onPause sends all the
	 * store's shopping lists.
	 */
	boolean isUpdateShoppingList = false;
	int updateShoppingServerConnectionErrorCount = 0;

	private TextView relatedProductsTextView;
	LinearLayout relatedProductsLayout;

	/**
	 * Page size for the next-page download; a page shorter than this marks the end of the data.
	 */
	int limit = 10;
	/**
	 * True once a page has come back shorter than limit, so the next button stops asking the
	 * server for more.
	 */
	boolean isDataEnd = false;
	boolean isLoadingData = false;

	ImageView previousProduct;
	ImageView nextProduct;
	String relatedProductsUrl;
	/**
	 * Related products received so far, shown in a horizontal gallery once a non-empty result
	 * arrives.
	 */
	List<Product> relatedProductsList;
	/**
	 * Retry counter for the related products download, which retries up to three times on a null
	 * result.
	 */
	int serverConnectionErrorCount = 0;

	private RelativeLayout productCommentLayout;

	/**
	 * Reads the product list and index from the intent, restores this product's cart state, builds
	 * the dialogs and wires every control. The cart index is looked up before the controls are set
	 * up, because most listeners branch on whether the product is already in the cart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout follows the app language: the English layout, or the right-to-left one for
		// any other language.
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
			setContentView(R.layout.product_details_layout);
		else {
			setContentView(R.layout.product_details_layout_ar);
		}

		actionBarLeft = (RelativeLayout) findViewById(R.id.actionBarLeft);
		actionBarLeft.setVisibility(View.GONE);

		actionBarBack = (ImageView) findViewById(R.id.actionBarBack);
		actionBarBack.setVisibility(View.VISIBLE);
		actionBarBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});

		// The intent must carry "products" as a serializable list and "index" as a position in it;
		// it may also carry "url" for paging and "isDataEnd".
		Bundle bundle = getIntent().getExtras();
		products = (List<Product>) bundle.getSerializable("products");
		productIndex = getIntent().getExtras().getInt("index");
		product = new Product(products.get(productIndex));

		if (getIntent().getExtras().containsKey("isDataEnd")) {
			isDataEnd = getIntent().getExtras().getBoolean("isDataEnd");
		}

		// Reports a screen view named after the store and the product to the analytics tracker.
		context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName() + "/product/" + product.getLocaleName());
		context.appTracker.send(new HitBuilders.AppViewBuilder().build());

		loadingProgressBar = new LoadingIndicator(this);

		productCommentLayout = (RelativeLayout) findViewById(R.id.productCommentLayout);
		productCommentTextView = (TextView) findViewById(R.id.productCommentTextView);

		// When the product is already in the cart, the comment stored on the cart entry is shown
		// rather than the one on the list entry.
		index = New_Landing_Page.currentStore.getStoreCart().getItemIndexById(product.getProductId());
		if (index != -1) {
			productCommentTextView.setText(New_Landing_Page.currentStore.getStoreCart().getProducts().get(index).getProductComment());
		}
		// Opens a dialog to edit the product comment, prefilled from the working product.
		productCommentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_product_comment, null);

				productCommentEditText = (EditText) dialogView.findViewById(R.id.productCommentEditText);
				if (product.getProductComment() != null) {
					productCommentEditText.setText(product.getProductComment());
				}

				// Dialog texts follow the app language.
				String message, title, positiveButton, negativeButton;
				if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
					message = "Product Comment";
					title = "Product Comment";
					positiveButton = "Add";
					negativeButton = "Cancel";
				} else {
					message = "التعليق على المنتج";
					title = "التعليق على المنتج";
					positiveButton = "اضافة";
					negativeButton = "الغاء";
				}
				final AlertDialog dlg = new AlertDialog.Builder(ProductDetailsActivity.this).setTitle(title).setMessage(message).setView(dialogView)
						.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setPositiveButton(positiveButton, null).create();

				// The positive button gets its own listener so the dialog is dismissed only after the comment is stored
				dlg.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {

						Button positiveBtn = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
						positiveBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {

								// While the product is in the cart the comment is written to the
								// cart entry; otherwise it stays on the working product and goes
								// into the cart with it when added.
								productCommentTextView.setText(productCommentEditText.getText().toString());
								if (index != -1) {
									New_Landing_Page.currentStore.getStoreCart().getProducts().get(index).setProductComment(productCommentEditText.getText().toString());
								} else {
									product.setProductComment(productCommentEditText.getText().toString());
								}
								dlg.dismiss();
							}
						});
					}
				});

				dlg.show();

			}
		});

		previousProduct = (ImageView) findViewById(R.id.previousProduct);
		relatedProductsLayout = (LinearLayout) findViewById(R.id.related_products_layout);
		relatedProductsTextView = (TextView) findViewById(R.id.relatedProductsTextView);
		// Related products are asked for by the product id and the current store id.
		relatedProductsUrl = "https://api.shop.example/products/" + product.getProduct_id() + "/related?" + "store_id=" + New_Landing_Page.currentStore.getStoreId();
		relatedProductsList = new ArrayList<Product>();
		new RelatedProdcutsConnection().execute(relatedProductsUrl);

		// Previous goes back one place in the list by restarting this activity on productIndex -
		// 1; at the first product it only shows a toast.
		previousProduct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (productIndex == 0) {
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
						Toast.makeText(ProductDetailsActivity.this, "No more products", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(ProductDetailsActivity.this, "لا يوجد منتجات اخرى", Toast.LENGTH_SHORT).show();
				} else {

					Intent intent = new Intent(ProductDetailsActivity.this, ProductDetailsActivity.class);

					// The list, the paging url and isDataEnd are all passed on, so the new screen
					// can keep paging from the same state.
					intent.putExtra("products", (Serializable) products);
					intent.putExtra("index", productIndex - 1);
					if (getIntent().getExtras().containsKey("url")) {
						intent.putExtra("url", getIntent().getExtras().getString("url"));
					}
					intent.putExtra("isDataEnd", isDataEnd);
					startActivity(intent);
					overridePendingTransition(R.anim.animate_left_to_screen, R.anim.animate_screen_to_right);
					// This screen is finished so that moving between products does not pile up
					// screens on the back stack.
					finish();
				}

			};
		});

		nextProduct = (ImageView) findViewById(R.id.nextProduct);
		// Next moves one place forward; at the last loaded product it either downloads the next
		// page or reports that there are no more products.
		nextProduct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (productIndex == products.size() - 1) {

					// At the end of the loaded list, fetch the next page when the list came from a url
					if (getIntent().getExtras().containsKey("url")) {
						if (!isDataEnd) {
							int start = products.size();
							// The stored url must already end with "?" or "&", because the paging
							// parameters are appended directly; with 20 products loaded this adds
							// "start=20&limit=10".
							String url = getIntent().getExtras().getString("url") + "start=" + start + "&limit=" + limit;
							new ProductsConnection().execute(url);
						} else {
							if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
								Toast.makeText(ProductDetailsActivity.this, "No products more", Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(ProductDetailsActivity.this, "لا يوجد منتجات اخرى", Toast.LENGTH_SHORT).show();
						}
					} else {
						if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
							Toast.makeText(ProductDetailsActivity.this, "No products more", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(ProductDetailsActivity.this, "لا يوجد منتجات اخرى", Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(ProductDetailsActivity.this, ProductDetailsActivity.class);

					intent.putExtra("products", (Serializable) products);
					intent.putExtra("index", productIndex + 1);
					if (getIntent().getExtras().containsKey("url")) {
						intent.putExtra("url", getIntent().getExtras().getString("url"));
					}
					intent.putExtra("isDataEnd", isDataEnd);
					startActivity(intent);
					overridePendingTransition(R.anim.animate_right_to_screen, R.anim.animate_screen_to_left);
					finish();
				}

			};
		});

		// Endpoint that PostRateConnection posts ratings to.
		reviewUrl = "https://api.shop.example/" + "review";
		editQuantityLayout = (RelativeLayout) findViewById(R.id.productEditQuantity);
		editWeightLayout = (LinearLayout) findViewById(R.id.productEditWeight);
		weightEditText = (EditText) findViewById(R.id.productWeightEditText);
		weightPrice = (TextView) findViewById(R.id.detailsWeightPrice);
		weightPrice.setTypeface(myriadProFont, Typeface.BOLD);

		addToCart = (ImageView) findViewById(R.id.addToCart);
		// Restores the cart state: a product in the cart hides the add button and shows the weight
		// or quantity editor, and takes its quantity, weight, options and comment from the cart
		// entry.
		index = New_Landing_Page.currentStore.getStoreCart().getItemIndexById(product.getProductId());
		if (index != -1) {
			addToCart.setVisibility(View.GONE);
			product.setQuantity(New_Landing_Page.currentStore.getStoreCart().getProducts().get(index).getQuantity());
			if (product.isWeighted()) {
				editWeightLayout.setVisibility(View.VISIBLE);
				editQuantityLayout.setVisibility(View.GONE);
				product.setCartWeight(New_Landing_Page.currentStore.getStoreCart().getProducts().get(index).getCartWeight());
				// The total weight price is grams times the unit price, so 1250 grams at 40 gives
				// 50000; the display later divides by 1000 to get 50.00.
				product.setTotalWeightPrice(new BigDecimal(product.getCartWeight()).multiply(new BigDecimal(product.getCartProductPrice())));
			} else {
				editQuantityLayout.setVisibility(View.VISIBLE);
				editWeightLayout.setVisibility(View.GONE);
			}
			product.setCartOption(New_Landing_Page.currentStore.getStoreCart().getProducts().get(index).getCartOption());
			product.setProductComment(New_Landing_Page.currentStore.getStoreCart().getProducts().get(index).getProductComment());
		} else {
			addToCart.setVisibility(View.VISIBLE);
			editQuantityLayout.setVisibility(View.GONE);
			editWeightLayout.setVisibility(View.GONE);
			if (product.isWeighted()) {
				// A weighted product that is not in the cart starts at its minimum weight, so the
				// editor has a valid value when it is added.
				product.setCartWeight(product.getMinWeight());
				product.setTotalWeightPrice(new BigDecimal(product.getCartWeight()).multiply(new BigDecimal(product.getCartProductPrice())));
			}
		}

		// Adds the product to the cart once every required option has a value; when one is missing
		// it switches to the options tab and shows a toast instead.
		addToCart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (index == -1) {
					if (checkRequiredOption()) {
						// The cart gets a new Product built from this one and returns its
						// position, which becomes index; later edits reach the cart through
						// upadteQuantity and updateWeight by id, not through this object.
						index = New_Landing_Page.currentStore.getStoreCart().addToCart(new Product(product));
						addToCart.setVisibility(View.GONE);
						if (product.isWeighted()) {
							editQuantityLayout.setVisibility(View.GONE);
							editWeightLayout.setVisibility(View.VISIBLE);
						} else {
							editQuantityLayout.setVisibility(View.VISIBLE);
							editWeightLayout.setVisibility(View.GONE);
						}
						animateAddtoCart();
					} else {
						if (product.getOptions() != null && !product.getOptions().isEmpty()) {
							productDescriptionButton.setBackgroundColor(0xff666666);
							productOptionButton.setBackgroundColor(0xfffdc300);
							descriptionOptionSeparator.setImageResource(R.drawable.pr_details_option_02);
							descriptionLayout.setVisibility(View.GONE);
							optionsLayout.setVisibility(View.VISIBLE);
						}

						if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
							Toast.makeText(ProductDetailsActivity.this, "There is required option", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(ProductDetailsActivity.this, "يوجد  خيار ناقص", Toast.LENGTH_SHORT).show();
					}
				}
				// Runs on every tap, also when the product was already in the cart or the option
				// check failed.
				updateCart();
			}
		});

		// Dialog with a pager over the product images, opened by tapping the main image.
		additionalImagesDialog = new Dialog(this);
		additionalImagesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		additionalImagesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		additionalImagesDialog.setCancelable(true);
		additionalImagesDialog.setContentView(R.layout.additional_images_pager);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		WindowManager.LayoutParams addtionalImagesLp = new WindowManager.LayoutParams();
		addtionalImagesLp.copyFrom(additionalImagesDialog.getWindow().getAttributes());
		// The dialog takes 90% of each screen side; on a 1080 by 1920 screen that is 972 by 1728
		// pixels.
		addtionalImagesLp.width = (int) (width * 0.90);
		addtionalImagesLp.height = (int) (height * 0.90);
		additionalImagesDialog.getWindow().setAttributes(addtionalImagesLp);

		additionalImagesViewPager = (ExtendedViewPager) additionalImagesDialog.findViewById(R.id.additionalImagesPager);
		// The image list is created when absent and the main image is put first when it is not
		// already in it, so the pager always has at least the main image.
		if (product.getAdditonalImages() == null) {
			product.setAdditonalImages(new ArrayList<String>());
		}
		if (!product.getAdditonalImages().contains(product.getImage())) {
			product.getAdditonalImages().add(0, product.getImage());
		}
		additionalImagesViewPagerAdapter = new ViewPagerAdapter(this, product.getAdditonalImages());
		additionalImagesViewPager.setAdapter(additionalImagesViewPagerAdapter);

		additionalImagesIndicator = (CirclePageIndicator) additionalImagesDialog.findViewById(R.id.indicator);
		additionalImagesIndicator.setViewPager(additionalImagesViewPager);

		closeAdditionalImagesDialog = (ImageView) additionalImagesDialog.findViewById(R.id.closeImageDialog);
		closeAdditionalImagesDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				additionalImagesDialog.dismiss();
			}
		});

		productImage = (ImageView) findViewById(R.id.detailsProductImage);
		// The shared image loader fetches the main image into the view, using the options and
		// listener held by the application context.
		context.imageLoader.displayImage(product.getImage(), productImage, context.displayImageOptions, context.animateFirstDisplayListener);

		imageLayout = (RelativeLayout) findViewById(R.id.detailsImageLayout);
		imageLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				additionalImagesDialog.show();
			}
		});

		detailsProductName = (TextView) findViewById(R.id.detailsProductName);
		detailsProductName.setTypeface(myriadProFont, Typeface.BOLD);

		detailsProductName.setText(product.getLocaleName());

		discountLayout = (RelativeLayout) findViewById(R.id.productDiscountLayout);
		detailsProductDiscountValue = (TextView) findViewById(R.id.detailsProductDiscountValue);

		detailsPrice = (TextView) findViewById(R.id.productDetailsPrice);
		detailsPrice.setTypeface(myriadProFont, Typeface.BOLD);

		// Regular price with the store currency after it.
		detailsPrice.setText(String.valueOf(product.getPrice()) + " " + product.getConfig_currency());
		if (product.getPrice() == 0) {
			detailsPrice.setText("الووووووو");
		}

		detailsSpecialPrice = (TextView) findViewById(R.id.productDetailsSpecialPrice);
		detailsSpecialPrice.setTypeface(myriadProFont, Typeface.BOLD);

		detailsSpecialPrice.setText(String.valueOf(product.getSpecial()) + " " + product.getConfig_currency());
		// A non-zero special price strikes through the regular price, shows the special price and
		// shows the discount badge.
		if (product.getSpecial() != 0) {
			detailsPrice.setPaintFlags(detailsPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			detailsSpecialPrice.setVisibility(View.VISIBLE);
			// Discount percentage from the two prices; a price of 100 with a special price of 85
			// gives about 15.000000000000002.
			double percentage = (1 - product.getSpecialPrice() / product.getPrice()) * 100;
			discountLayout.setVisibility(View.VISIBLE);
			// Rounded to two decimals before rounding up, as 1 - 85/100 is not exactly 0.15
			detailsProductDiscountValue.setText(String.valueOf((int) Math.ceil(Math.round(percentage * 100) / 100.0)) + "%");
		}

		ratingLayout = (LinearLayout) findViewById(R.id.detailsRatingLayout);
		// Tapping the stars on the page opens the rating dialog.
		ratingLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ratingDialog.show();
			}
		});

		ratingImages = new ArrayList<ImageView>();

		rating1 = (ImageView) findViewById(R.id.rating1);
		ratingImages.add(rating1);

		rating2 = (ImageView) findViewById(R.id.rating2);
		ratingImages.add(rating2);

		rating3 = (ImageView) findViewById(R.id.rating3);
		ratingImages.add(rating3);

		rating4 = (ImageView) findViewById(R.id.rating4);
		ratingImages.add(rating4);

		rating5 = (ImageView) findViewById(R.id.rating5);
		ratingImages.add(rating5);

		// Rating dialog with five tappable stars, a review text field, a post button and a cancel
		// button.
		ratingDialog = new Dialog(this);
		ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			ratingDialog.setContentView(R.layout.rating_dialog);
		} else {
			ratingDialog.setContentView(R.layout.rating_dialog_ar);
		}

		ratingDialog.setCancelable(true);

		// One listener serves all five dialog stars: it reads the star number from the tag, clears
		// all five and fills the first that many, so a tap on star 3 fills stars 1 to 3.
		ratingDialogClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				int rate = (Integer) v.getTag();

				ratingValue = rate;

				for (int i = 0; i < 5; i++) {
					dialogRatingImages.get(i).setImageResource(R.drawable.main_nav_top_star);
				}

				for (int i = 0; i < rate; i++) {
					dialogRatingImages.get(i).setImageResource(R.drawable.main_nav_top_star_press);
				}
			}
		};

		ratingEditText = (EditText) ratingDialog.findViewById(R.id.reviewEditText);

		postRating = (ImageView) ratingDialog.findViewById(R.id.postRating);
		// Posts the chosen stars and review text in the background and closes the dialog without
		// waiting for the result.
		postRating.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ratingText = ratingEditText.getText().toString();
				new PostRateConnection().execute(reviewUrl);
				ratingDialog.dismiss();
			}
		});

		cancelRating = (ImageView) ratingDialog.findViewById(R.id.cancelRating);
		cancelRating.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ratingDialog.dismiss();
			}
		});

		dialogRatingImages = new ArrayList<ImageView>();
		// Each star's tag holds its number from 1 to 5, which the shared listener reads as the
		// rating.
		dialogRating1 = (ImageView) ratingDialog.findViewById(R.id.dialogRating1);
		dialogRating1.setTag(1);
		dialogRating1.setOnClickListener(ratingDialogClickListener);
		dialogRatingImages.add(dialogRating1);

		dialogRating2 = (ImageView) ratingDialog.findViewById(R.id.dialogRating2);
		dialogRating2.setTag(2);
		dialogRating2.setOnClickListener(ratingDialogClickListener);
		dialogRatingImages.add(dialogRating2);

		dialogRating3 = (ImageView) ratingDialog.findViewById(R.id.dialogRating3);
		dialogRating3.setTag(3);
		dialogRating3.setOnClickListener(ratingDialogClickListener);
		dialogRatingImages.add(dialogRating3);

		dialogRating4 = (ImageView) ratingDialog.findViewById(R.id.dialogRating4);
		dialogRating4.setTag(4);
		dialogRating4.setOnClickListener(ratingDialogClickListener);
		dialogRatingImages.add(dialogRating4);

		dialogRating5 = (ImageView) ratingDialog.findViewById(R.id.dialogRating5);
		dialogRating5.setTag(5);
		dialogRating5.setOnClickListener(ratingDialogClickListener);
		dialogRatingImages.add(dialogRating5);

		// Fills as many page stars as the product's stored rating.
		for (int i = 0; i < product.getRating(); i++) {
			ratingImages.get(i).setImageResource(R.drawable.main_nav_top_star_press);
		}

		itemQuantity = (EditText) findViewById(R.id.detailsProductQuantity);
		itemQuantity.setText(String.valueOf(product.getQuantity()));

		// Applies a typed quantity when Enter goes down; returning false lets the key event carry
		// on to the field.
		itemQuantity.setOnKeyListener(new OnKeyListener()

		{

			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// An empty field, or a number too long for an int, puts back the quantity
					try {
						Integer.parseInt(itemQuantity.getText().toString());
					} catch (NumberFormatException e) {
						itemQuantity.setText(String.valueOf(product.getQuantity()));
						return false;
					}
					// Typing 0 removes the product from the cart, resets the quantity to 1 and
					// shows the add button again.
					if (Integer.parseInt(itemQuantity.getText().toString().trim()) == 0) {
						product.setQuantity(1);
						itemQuantity.setText("1");
						New_Landing_Page.currentStore.getStoreCart().deleteFromCart(index);
						index = -1;
						addToCart.setVisibility(View.VISIBLE);
						editQuantityLayout.setVisibility(View.GONE);
						animateRemoveFromCart();
					} else {
						int quantity = Integer.parseInt(itemQuantity.getText().toString());
						// A max quantity of 0 means there is no limit
						if (product.getMaxProdQuantity() != 0 && quantity > product.getMaxProdQuantity()) {
							if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
								Toast.makeText(context, "Max order quantity of this product is " + product.getMaxProdQuantity(), Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(context, "العدد المسموح من هذا المنتج هو " + product.getMaxProdQuantity(), Toast.LENGTH_SHORT).show();

							itemQuantity.setText("" + product.getMaxProdQuantity());
						}

						product.setQuantity(Integer.parseInt(itemQuantity.getText().toString()));
						// The cart is only updated while the product is in it; otherwise the new
						// quantity is kept on the working product for when it is added.
						if (index != -1) {
							New_Landing_Page.currentStore.getStoreCart().upadteQuantity(product.getProductId(), product.getQuantity());
						}
					}
					updateCart();
				}

				return false;
			}
		});

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		plusQuantity = (ImageView) findViewById(R.id.plusQuantity);
		// Adds one to the quantity unless the product has a non-zero max quantity and has reached
		// it.
		plusQuantity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (product.getMaxProdQuantity() == 0 || product.getQuantity() < product.getMaxProdQuantity()) {
					product.setQuantity(product.getQuantity() + 1);
					itemQuantity.setText(String.valueOf(product.getQuantity()));
					New_Landing_Page.currentStore.getStoreCart().upadteQuantity(product.getProductId(), product.getQuantity());
					updateCart();
					animatePlussQuantity();
				} else {
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
						Toast.makeText(context, "Max order quantity of this product is " + product.getMaxProdQuantity(), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(context, "العدد المسموح من هذا المنتج هو " + product.getMaxProdQuantity(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		minusQuantity = (ImageView) findViewById(R.id.minusQuantity);
		// Removes one from the quantity; at a quantity of 1 the product is taken out of the cart
		// instead of going to 0.
		minusQuantity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (product.getQuantity() == 1) {
					New_Landing_Page.currentStore.getStoreCart().deleteFromCart(index);
					index = -1;
					addToCart.setVisibility(View.VISIBLE);
					editQuantityLayout.setVisibility(View.GONE);
					animateRemoveFromCart();
				} else {
					product.setQuantity(product.getQuantity() - 1);
					itemQuantity.setText(String.valueOf(product.getQuantity()));
					New_Landing_Page.currentStore.getStoreCart().upadteQuantity(product.getProductId(), product.getQuantity());
					animateMinusQuantity();
				}
				updateCart();
			}
		});

		// Weights are kept in grams and shown in kilograms
		weightEditText.setText(String.valueOf((new BigDecimal(product.getCartWeight()).divide(new BigDecimal(1000).setScale(3, BigDecimal.ROUND_HALF_UP)))));
		weightPrice.setText(product.getTotalWeightPrice().divide(new BigDecimal(1000)).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " LE");

		plusWeight = (ImageView) findViewById(R.id.plusWeight);
		// Adds one step to the weight with no upper limit and recomputes the total price; the cart
		// is updated only while the product is in it.
		plusWeight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				product.setCartWeight(product.getCartWeight() + product.getStepWeight());
				product.setTotalWeightPrice(new BigDecimal(product.getCartWeight()).multiply(new BigDecimal(product.getCartProductPrice())));
				weightEditText.setText(String.valueOf((new BigDecimal(product.getCartWeight()).divide(new BigDecimal(1000).setScale(3, BigDecimal.ROUND_HALF_UP)))));
				weightPrice.setText(product.getTotalWeightPrice().divide(new BigDecimal(1000)).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " LE");
				if (index != -1) {
					New_Landing_Page.currentStore.getStoreCart().updateWeight(product.getProduct_id(), product.getCartWeight(), product.getTotalWeightPrice());
				}
				animatePlussWeight();
				updateCart();
			}
		});

		minusWeight = (ImageView) findViewById(R.id.minusWeight);
		// At the minimum weight, minus removes the product from the cart; above it, one step is
		// taken off but never below the minimum.
		minusWeight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (product.getCartWeight() == product.getMinWeight()) {
					New_Landing_Page.currentStore.getStoreCart().deleteFromCart(index);
					index = -1;
					addToCart.setVisibility(View.VISIBLE);
					editWeightLayout.setVisibility(View.GONE);
					animateRemoveFromCart();
				} else {
					// With 600 grams, a step of 250 and a minimum of 500, the result would be 350,
					// so the weight is set to 500 instead.
					if (product.getCartWeight() - product.getStepWeight() < product.getMinWeight()) {
						product.setCartWeight(product.getMinWeight());
					} else {
						product.setCartWeight(product.getCartWeight() - product.getStepWeight());
					}
					product.setTotalWeightPrice(new BigDecimal(product.getCartWeight()).multiply(new BigDecimal(product.getCartProductPrice())));
					weightEditText.setText(String.valueOf((new BigDecimal(product.getCartWeight()).divide(new BigDecimal(1000).setScale(3, BigDecimal.ROUND_HALF_UP)))));
					weightPrice.setText(product.getTotalWeightPrice().divide(new BigDecimal(1000)).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " LE");

					if (index != -1) {
						New_Landing_Page.currentStore.getStoreCart().updateWeight(product.getProduct_id(), product.getCartWeight(), product.getTotalWeightPrice());
					}
					animateMinusWeight();
				}
				updateCart();
			}
		});

		// Applies a typed weight in kilograms when Enter goes down, converting it to whole grams
		// and raising it to the minimum weight when lower.
		weightEditText.setOnKeyListener(new OnKeyListener()

		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean isPressedEnter = false;

				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// An empty field, or one that is not a number, puts back the weight
					try {
						Double.valueOf(weightEditText.getText().toString());
					} catch (NumberFormatException e) {
						weightEditText.setText(String.valueOf((new BigDecimal(product.getCartWeight()).divide(new BigDecimal(1000).setScale(3, BigDecimal.ROUND_HALF_UP)))));
						// Returning true consumes the Enter key after the old weight is put back.
						return true;
					}
					// The quantity field is also read here and stored on the product before the
					// weight is applied.
					product.setQuantity(Integer.parseInt(itemQuantity.getText().toString()));
					double enterdWeight = Double.valueOf(weightEditText.getText().toString());

					// Kilograms become whole grams by truncation: 1.2345 gives 1234 grams, and 0.3
					// gives 300, which is below a minimum of 500 and so becomes 500.
					if ((int) (enterdWeight * 1000) < product.getMinWeight()) {
						product.setCartWeight(product.getMinWeight());
					} else {
						product.setCartWeight((int) (enterdWeight * 1000));
					}
					product.setTotalWeightPrice(new BigDecimal(product.getCartWeight()).multiply(new BigDecimal(product.getCartProductPrice())));
					weightEditText.setText(String.valueOf((new BigDecimal(product.getCartWeight()).divide(new BigDecimal(1000).setScale(3, BigDecimal.ROUND_HALF_UP)))));
					weightPrice.setText(product.getTotalWeightPrice().divide(new BigDecimal(1000)).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " LE");

					if (index != -1) {
						New_Landing_Page.currentStore.getStoreCart().updateWeight(product.getProduct_id(), product.getCartWeight(), product.getTotalWeightPrice());
					}
					isPressedEnter = true;
					updateCart();
				}

				return isPressedEnter;
			}
		});

		addRemoveWishList = (ImageView) findViewById(R.id.addRemoveWishList);
		// Wish list state is only read for a logged-in customer, marked by a non-zero customer id.
		if (New_Landing_Page.currentCustomer.getCustomerId() != 0) {
			isWishList = New_Landing_Page.currentCustomer.getStoreWishList(New_Landing_Page.currentStore.getStoreId()).contains(product.getProduct_id());
		} else {
			isWishList = false;
		}

		if (isWishList) {
			addRemoveWishList.setImageResource(R.drawable.pr_wish_on);
		} else {
			addRemoveWishList.setImageResource(R.drawable.pr_wish_off);
		}
		// Toggles the product in the customer's local wish list for this store and flips the
		// image; a guest only gets a login toast.
		addRemoveWishList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (New_Landing_Page.currentCustomer.getCustomerId() != 0) {
					if (isWishList) {
						New_Landing_Page.currentCustomer.removeFromWishList(New_Landing_Page.currentStore.getStoreId(), product.getProduct_id());
						addRemoveWishList.setImageResource(R.drawable.pr_wish_off);
						if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
							Toast.makeText(ProductDetailsActivity.this, "Removed from wishList", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(ProductDetailsActivity.this, "تم الحذف من رغباتى", Toast.LENGTH_SHORT).show();

					} else {
						New_Landing_Page.currentCustomer.addToWishList(New_Landing_Page.currentStore.getStoreId(), product.getProduct_id());
						addRemoveWishList.setImageResource(R.drawable.pr_wish_on);
						if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
							Toast.makeText(ProductDetailsActivity.this, "Added to wishList", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(ProductDetailsActivity.this, "تم الإضافة الى رغباتى", Toast.LENGTH_SHORT).show();

					}
					isWishList = !isWishList;
					// Toggling twice restores the original state, so no server update is needed then
					isUpdateWishList = !isUpdateWishList;
				} else {
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
						Toast.makeText(ProductDetailsActivity.this, "please login first", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(ProductDetailsActivity.this, "من فضلك سجل الدخول اولا", Toast.LENGTH_SHORT).show();
				}
			}
		});

		share = (ImageView) findViewById(R.id.detailsShareProduct);
		// Shares the product url as plain text through the system chooser.
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, product.getProductUrl());
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with..."));

			}
		});

		// Dialog and row layouts follow the app language.
		int layoutResource;
		int listLayout;
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			layoutResource = R.layout.product_add_to_list_dialog;
			listLayout = R.layout.shopping_list_row;
		} else {
			layoutResource = R.layout.product_add_to_list_dialog_ar;
			listLayout = R.layout.shopping_list_row_ar;
		}

		shoppingListDialog = new Dialog(this);
		shoppingListDialog.setCancelable(true);
		shoppingListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shoppingListDialog.setContentView(layoutResource);

		WindowManager.LayoutParams shoppingListLp = new WindowManager.LayoutParams();
		shoppingListLp.copyFrom(shoppingListDialog.getWindow().getAttributes());
		// The shopping list dialog takes 75% of each screen side.
		shoppingListLp.width = (int) (width * 0.75);
		shoppingListLp.height = (int) (height * 0.75);
		shoppingListDialog.getWindow().setAttributes(shoppingListLp);

		shoppingListView = (ListView) shoppingListDialog.findViewById(R.id.shoppingList);
		// The adapter is given the customer's shopping lists for the current store.
		shoppingListViewAdpter = new ShoppingListViewAdpter(this, listLayout, New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()));
		shoppingListView.setAdapter(shoppingListViewAdpter);

		addToList = (ImageView) findViewById(R.id.detailsAddtoList);
		// Opens the shopping list picker for a logged-in customer; a guest only gets a login
		// toast.
		addToList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (New_Landing_Page.currentCustomer.getCustomerId() == 0) {
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
						Toast.makeText(ProductDetailsActivity.this, "please login first", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(ProductDetailsActivity.this, "من فضلك سجل الدخول اولا", Toast.LENGTH_SHORT).show();
				} else {
					shoppingListDialog.show();
				}

			}
		});

		// Adds the product id to the tapped shopping list unless it is already there, which
		// isExist reports with a value other than -1.
		shoppingListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).get(position).isExist(product.getProduct_id()) != -1) {
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
						Toast.makeText(ProductDetailsActivity.this, "Product is already exist", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(ProductDetailsActivity.this, "المنتج مضاف من قبل", Toast.LENGTH_SHORT).show();
				} else {

					New_Landing_Page.currentCustomer.getShoppingLists().get(New_Landing_Page.currentStore.getStoreId()).get(position).getProducts().add(product.getProduct_id());

					shoppingListDialog.dismiss();
					// The shopping list change is only local here; the flag makes onPause send it
					// to the server.
					isUpdateShoppingList = true;
					String listName = New_Landing_Page.currentCustomer.getShoppingLists().get(New_Landing_Page.currentStore.getStoreId()).get(position).getName();
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
						Toast.makeText(ProductDetailsActivity.this, "Product added to " + listName, Toast.LENGTH_SHORT).show();
					else {
						String toastText = " المنتج اضيف الى ";
						Toast.makeText(ProductDetailsActivity.this, toastText + listName, Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		createNewList = (ImageView) shoppingListDialog.findViewById(R.id.createNewList);
		// Opens the list creation screen; its result is handled in onActivityResult, which puts
		// the product into the new list.
		createNewList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ProductDetailsActivity.this, CreateListActivity.class);
				intent.putExtra("type", CreateListActivity.CREATE_LIST_TYPE);
				startActivityForResult(intent, CreateListActivity.CREATE_LIST_REQUEST_CODE);

			}
		});

		// Two tab buttons switch between the description panel and the options panel, with the
		// active one highlighted and the separator image changed to match.
		productDescriptionButton = (RelativeLayout) findViewById(R.id.productDescriptionButton);
		productOptionButton = (RelativeLayout) findViewById(R.id.productOptionsButton);

		productDescriptionTextView = (TextView) findViewById(R.id.productDescriptionText);
		productOptionTextView = (TextView) findViewById(R.id.productOptionText);
		descriptionOptionSeparator = (ImageView) findViewById(R.id.productOptionsDescriptionSeparator);
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			productDescriptionTextView.setText("Description");
			productOptionTextView.setText("Options");
		} else {
			productDescriptionTextView.setText("مواصفات المنتج");
			productOptionTextView.setText("خيارات المنتج");
		}

		optionsLayout = (LinearLayout) findViewById(R.id.optionsFrame);
		descriptionLayout = (LinearLayout) findViewById(R.id.descriptionFrame);
		description = (TextView) findViewById(R.id.description);
		description.setTypeface(myriadProFont, Typeface.BOLD);

		// The description arrives HTML-escaped, so it is decoded twice
		description.setText(Html.fromHtml(Html.fromHtml(product.getLocaleDescription()).toString()));

		// A product with options opens on the options tab, and the option controls are built once
		// here.
		if (product.getOptions() != null && !product.getOptions().isEmpty()) {
			productDescriptionButton.setBackgroundColor(0xff666666);
			productOptionButton.setBackgroundColor(0xfffdc300);
			descriptionOptionSeparator.setImageResource(R.drawable.pr_details_option_02);
			descriptionLayout.setVisibility(View.GONE);
			optionsLayout.setVisibility(View.VISIBLE);

			drawOptions(product.getOptions());
		}

		productDescriptionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				productDescriptionButton.setBackgroundColor(0xfffdc300);
				productOptionButton.setBackgroundColor(0xff666666);
				descriptionOptionSeparator.setImageResource(R.drawable.pr_details_description_02);
				descriptionLayout.setVisibility(View.VISIBLE);
				optionsLayout.setVisibility(View.GONE);

			}
		});

		productOptionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				productDescriptionButton.setBackgroundColor(0xff666666);
				productOptionButton.setBackgroundColor(0xfffdc300);
				descriptionOptionSeparator.setImageResource(R.drawable.pr_details_option_02);
				descriptionLayout.setVisibility(View.GONE);
				optionsLayout.setVisibility(View.VISIBLE);

			}
		});

		// The cart may have changed in the sliding menu, so refresh the cart controls when it closes
		rightSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {

				index = New_Landing_Page.currentStore.getStoreCart().getItemIndexById(product.getProductId());

				if (index != -1) {
					addToCart.setVisibility(View.GONE);
					if (product.isWeighted()) {
						editQuantityLayout.setVisibility(View.GONE);
						editWeightLayout.setVisibility(View.VISIBLE);
					} else {
						editQuantityLayout.setVisibility(View.VISIBLE);
						editWeightLayout.setVisibility(View.GONE);
					}
				} else {
					addToCart.setVisibility(View.VISIBLE);
					editQuantityLayout.setVisibility(View.GONE);
					editWeightLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Builds a horizontal gallery of the given products with 5 dp padding and 6 dp between items,
	 * and adds it to the related products layout; each call adds a new gallery.
	 */
	private void drawLayout(List<Product> products) {

		TwoWayView gallery = new TwoWayView(this);

		gallery.setPadding(dpToPx(5, this), dpToPx(5, this), dpToPx(5, this), dpToPx(5, this));
		gallery.setItemMargin(dpToPx(6, this));

		gallery.setOrientation(TwoWayView.Orientation.HORIZONTAL);

		int rsource;
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
			rsource = R.layout.related_products_item_layout;
		else
			rsource = R.layout.related_products_item_layout_ar;

		RelatedProductsAdapter galleryProductsAdapter = new RelatedProductsAdapter(this, rsource, products);
		gallery.setAdapter(galleryProductsAdapter);

		relatedProductsLayout.addView(gallery);
	}

	/**
	 * Builds one block per option: its name in bold, then controls chosen by the option type. Only
	 * "radio", "textarea" and "checkbox" get a block; any other type adds nothing.
	 */
	void drawOptions(List<ProductOption> optionsList) {

		for (int i = 0; i < optionsList.size(); i++) {
			LinearLayout optionItem = new LinearLayout(this);
			optionItem.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams optionNameLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
				optionNameLayoutParams.gravity = Gravity.LEFT;
			} else {
				optionNameLayoutParams.gravity = Gravity.RIGHT;
			}
			TextView optionNameTextview = new TextView(this);
			optionNameTextview.setLayoutParams(optionNameLayoutParams);
			optionNameTextview.setText(optionsList.get(i).getName());

			// Base price passed to the value builders; with 0 a value shows its own price, or its
			// negative for a "-" prefix.
			double price = 0;

			optionNameTextview.setTextColor(0xff5a9e33);
			optionNameTextview.setTypeface(null, Typeface.BOLD);
			optionItem.addView(optionNameTextview);

			if (optionsList.get(i).getType().equals("radio")) {
				LinearLayout optionValues = (LinearLayout) drawRadioOptionValues(i, price);
				optionItem.addView(optionValues);

				optionsLayout.addView(optionItem);
			} else if (optionsList.get(i).getType().equals("textarea")) {
				LinearLayout optionValues = (LinearLayout) drawTextAreaOptionValue(i);
				optionItem.addView(optionValues);

				optionsLayout.addView(optionItem);
			} else if (optionsList.get(i).getType().equals("checkbox")) {
				LinearLayout optionValues = (LinearLayout) drawCheckboxOptionValues(i, price);
				optionItem.addView(optionValues);

				optionsLayout.addView(optionItem);
			}
		}
	}

	/**
	 * Builds a radio group for option i, one button per value, checking the value already chosen
	 * in the cart; picking a button replaces the option's cart entry with the picked value.
	 */
	View drawRadioOptionValues(final int i, double price) {

		List<OptionValue> optionValues = product.getOptions().get(i).getOption_value();
		LinearLayout optionValuesLayout = new LinearLayout(this);
		optionValuesLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams optionValueLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int gravity;
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			optionValueLayoutParams.gravity = Gravity.LEFT;
			gravity = Gravity.LEFT;
		} else {
			optionValueLayoutParams.gravity = Gravity.RIGHT;
			gravity = Gravity.RIGHT;
		}

		RadioGroup radioGroup = new RadioGroup(this);
		radioGroup.setLayoutParams(optionValueLayoutParams);
		radioGroup.setOrientation(RadioGroup.VERTICAL);

		for (int j = 0; j < optionValues.size(); j++) {
			RadioButton radioButton = new RadioButton(this);
			radioButton.setLayoutParams(optionValueLayoutParams);
			radioButton.setGravity(gravity);
			// A value with price 5 shows as its name plus "5.0" for a "+" prefix or "-5.0" for a
			// "-" prefix; any other prefix leaves the button without text.
			if (optionValues.get(j).getPrice_prefix().equals("+")) {
				radioButton.setText(optionValues.get(j).getLocalName() + "  " + (optionValues.get(j).getPrice() + price));
			} else if (optionValues.get(j).getPrice_prefix().equals("-")) {
				radioButton.setText(optionValues.get(j).getLocalName() + "  " + (price - optionValues.get(j).getPrice()));
			}
			// The view id is the index of the option value
			radioButton.setId(j);
			radioButton.setTextColor(0xff3c3c3b);
			radioButton.setButtonDrawable(R.drawable.radiobutton);
			radioGroup.addView(radioButton);
			// Restores the choice from the cart only while the product is in it, matching both the
			// option id and the value id.
			if (index != -1) {
				for (int k = 0; k < product.getCartOption().size(); k++) {
					if (product.getCartOption().get(k).getType().equals("radio")) {
						if (product.getCartOption().get(k).getProductOptionId() == product.getOptions().get(i).getProduct_option_id()) {
							if (product.getCartOption().get(k).getProductOptionValueId() == product.getOptions().get(i).getOption_value().get(j).getProduct_option_value_id()) {
								radioButton.setChecked(true);
							}
						}
					}
				}
			}
			// Set on every pass of the loop, so each call replaces the group's listener with an
			// equivalent one. Restoring a check after the first pass fires the earlier listener,
			// which only puts the same value back into the cart options.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int selectedId) {
					int selectedIndex = selectedId;

					// Only one value per radio option is kept: any cart entry for this option id
					// is removed before the new value is added.
					int cartOptionIndex = product.getCartOptionIndexById(product.getOptions().get(i).getProduct_option_id());

					if (cartOptionIndex != -1) {
						product.getCartOption().remove(cartOptionIndex);
					}
					product.getCartOption().add(new CartOption(product.getOptions().get(i).getProduct_option_id(), product.getOptions().get(i).getOption_value().get(selectedIndex)
							.getProduct_option_value_id(), product.getOptions().get(i).getName(), product.getOptions().get(i).getOption_value().get(selectedIndex).getName(), product.getOptions().get(i)
							.getType()));
				}
			});
		}

		optionValuesLayout.addView(radioGroup);
		return optionValuesLayout;
	}

	/**
	 * Builds one checkbox per value of option i; unlike radio options, several values of one
	 * option can be in the cart options at the same time.
	 */
	View drawCheckboxOptionValues(final int i, double price) {

		List<OptionValue> optionValues = product.getOptions().get(i).getOption_value();
		LinearLayout optionValuesLayout = new LinearLayout(this);
		optionValuesLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams optionValueLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int gravity;
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			optionValueLayoutParams.gravity = Gravity.LEFT;
			gravity = Gravity.LEFT;
		} else {
			optionValueLayoutParams.gravity = Gravity.RIGHT;
			gravity = Gravity.RIGHT;
		}

		for (int j = 0; j < optionValues.size(); j++) {
			CheckBox checkbox = new CheckBox(this);
			checkbox.setLayoutParams(optionValueLayoutParams);
			checkbox.setGravity(gravity);
			// Every prefix other than "+" is shown as a negative price.
			if (optionValues.get(j).getPrice_prefix().equals("+")) {
				checkbox.setText(optionValues.get(j).getLocalName() + "  " + (optionValues.get(j).getPrice() + price));
			} else {
				checkbox.setText(optionValues.get(j).getLocalName() + "  " + (price - optionValues.get(j).getPrice()));
			}
			// The view id is the index of the option value
			checkbox.setId(j);
			checkbox.setTextColor(0xff3c3c3b);
			checkbox.setButtonDrawable(R.drawable.radiobutton);

			// Checks are restored before the listener is attached, so restoring does not change
			// the cart options.
			if (index != -1) {
				for (int k = 0; k < product.getCartOption().size(); k++) {
					if (product.getCartOption().get(k).getType().equals("checkbox")) {
						if (product.getCartOption().get(k).getProductOptionId() == product.getOptions().get(i).getProduct_option_id()) {
							if (product.getCartOption().get(k).getProductOptionValueId() == product.getOptions().get(i).getOption_value().get(j).getProduct_option_value_id()) {
								checkbox.setChecked(true);
							}
						}
					}
				}
			}
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int selectedIndex = buttonView.getId();

					// The entry for this exact option and value is removed first, then added back
					// only when checked, so repeated checks never leave duplicates.
					int cartOptionIndex = product.getCartOptionIndexByIdAndValueId(product.getOptions().get(i).getProduct_option_id(), product.getOptions().get(i).getOption_value()
							.get(selectedIndex).getProduct_option_value_id());

					if (cartOptionIndex != -1) {
						product.getCartOption().remove(cartOptionIndex);
					}
					if (isChecked) {
						product.getCartOption().add(new CartOption(product.getOptions().get(i).getProduct_option_id(), product.getOptions().get(i).getOption_value().get(selectedIndex)
								.getProduct_option_value_id(), product.getOptions().get(i).getName(), product.getOptions().get(i).getOption_value().get(selectedIndex).getName(), product.getOptions()
								.get(i).getType()));
					}
				}
			});

			optionValuesLayout.addView(checkbox);
		}
		return optionValuesLayout;
	}

	/**
	 * Builds a text field for option i whose text is stored as the option's cart value, with a
	 * value id of 0.
	 */
	View drawTextAreaOptionValue(final int i) {

		LinearLayout optionValuesLayout = new LinearLayout(this);
		optionValuesLayout.setOrientation(LinearLayout.VERTICAL);

		final EditText editText = new EditText(this);
		editText.setBackgroundResource(R.drawable.edit_text);
		editText.setTextColor(0xff3c3c3b);
		// Every textarea cart option found is written into the field without matching the option
		// id, so the last one found is the text shown.
		if (index != -1) {
			for (int k = 0; k < product.getCartOption().size(); k++) {
				if (product.getCartOption().get(k).getType().equals("textarea")) {
					editText.setText(product.getCartOption().get(k).getOptionValue());
				}
			}
		}
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only text leaves the previous cart entry for this option in
				// place.
				if (editText.getText().toString() != null && !editText.getText().toString().trim().equals("")) {
					int cartOptionIndex = product.getCartOptionIndexById(product.getOptions().get(i).getProduct_option_id());

					if (cartOptionIndex != -1) {
						product.getCartOption().remove(cartOptionIndex);
					}
					product.getCartOption().add(
							new CartOption(product.getOptions().get(i).getProduct_option_id(), 0, product.getOptions().get(i).getName(), editText.getText().toString(), product.getOptions().get(i)
									.getType()));
				}
			}
		});
		optionValuesLayout.addView(editText);
		return optionValuesLayout;
	}

	/**
	 * Returns false when any option with required equal to 1 has no cart option with its id; a
	 * product whose option list is null passes.
	 */
	boolean checkRequiredOption() {

		if (product.getOptions() == null) {
			return true;
		}
		boolean exist;
		for (int i = 0; i < product.getOptions().size(); i++) {
			if (product.getOptions().get(i).getRequired() == 1) {
				exist = false;
				for (int j = 0; j < product.getCartOption().size(); j++) {
					if (product.getOptions().get(i).getProduct_option_id() == product.getCartOption().get(j).getProductOptionId()) {
						exist = true;
					}
				}
				if (exist == false) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * After the default back handling, the cart controls are set again from the current cart state
	 * in the same way as when the sliding menu closes.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		index = New_Landing_Page.currentStore.getStoreCart().getItemIndexById(product.getProductId());
		if (index != -1) {
			addToCart.setVisibility(View.GONE);
			if (product.isWeighted()) {
				editQuantityLayout.setVisibility(View.GONE);
				editWeightLayout.setVisibility(View.VISIBLE);
			} else {
				editQuantityLayout.setVisibility(View.VISIBLE);
				editWeightLayout.setVisibility(View.GONE);
			}
		} else {
			addToCart.setVisibility(View.VISIBLE);
			editQuantityLayout.setVisibility(View.GONE);
			editWeightLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends pending wish list and shopping list changes for a logged-in customer before the screen
	 * pauses. The wish list flag is cleared once the upload starts, while the shopping list flag
	 * stays set.
	 */
	@Override
	protected void onPause() {

		if (New_Landing_Page.currentCustomer.getCustomerId() != 0) {
			if (isUpdateWishList) {
				String url = "https://api.shop.example/" + "users" + "/" + New_Landing_Page.currentCustomer.getCustomerId() + "/" + "wishlist";
				new updatWishListConnection().execute(url);
				isUpdateWishList = false;
			}
			if (isUpdateShoppingList) {
				String url = "https://api.shop.example/" + "users" + "/" + New_Landing_Page.currentCustomer.getCustomerId() + "/" + "shoppingLists";
				new updateShoppingListConnection().execute(url);
			}
		}
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// CREATE_LIST_REQUEST_CODE adds the product to the last list of the store, taken to be the
		// one just created; UPDATE_LIST_REQUEST_CODE only redraws the list rows.
		switch (requestCode) {
		case CreateListActivity.CREATE_LIST_REQUEST_CODE:
			// A new list was created; the product goes into it, the last list of the store
			if (resultCode == RESULT_OK) {
				New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId())
						.get(New_Landing_Page.currentCustomer.getShoppingLists().get(New_Landing_Page.currentStore.getStoreId()).size() - 1).getProducts()
						.add(product.getProduct_id());

				shoppingListDialog.dismiss();
				String listName = New_Landing_Page.currentCustomer.getShoppingLists().get(New_Landing_Page.currentStore.getStoreId())
						.get(New_Landing_Page.currentCustomer.getShoppingLists().get(New_Landing_Page.currentStore.getStoreId()).size() - 1).getName();
				if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
					Toast.makeText(this, "Product added to " + listName, Toast.LENGTH_SHORT).show();
				else {
					String toastText = " المنتج اضيف الى ";
					Toast.makeText(this, toastText + listName, Toast.LENGTH_SHORT).show();
				}
				isUpdateShoppingList = true;
			}
			break;
		case CreateListActivity.UPDATE_LIST_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				shoppingListView.invalidateViews();
				isUpdateShoppingList = true;
			}
		}
	}

	/**
	 * When the requested index equals this product's cart position, the right sliding menu is
	 * toggled instead of opening another product screen.
	 */
	@Override
	public void goToProductDetails(List<Product> products, int index) {
		if (index == this.index) {
			rightSlidingMenu.toggle();
		} else
			super.goToProductDetails(products, index);
	}

	/**
	 * Converts dp to pixels using the screen's horizontal dpi over the 160 dpi baseline: at 320
	 * xdpi, 5 dp gives 10 pixels.
	 */
	@Override
	public int dpToPx(int dp, Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Multiplies by the scaled density, so 14 sp at a scaled density of 2 gives 28 pixels.
	 */
	public float spToPx(float sp, Context context) {

		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return sp * scaledDensity;
	}

	/**
	 * Animates a 100 dp copy of the product image between the add button and the top-right corner
	 * of the screen. The cast requires the main image drawable to be a BitmapDrawable.
	 */
	void animateAddtoCart() {
		int x1, y1;
		int[] location = new int[2];

		addToCart.getLocationOnScreen(location);
		x1 = location[0];
		y1 = location[1];

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		ImageView imgToAnimate = (ImageView) findViewById(R.id.imageToAnimate);

		Bitmap bm = ((BitmapDrawable) productImage.getDrawable()).getBitmap();
		if (bm != null) {
			imgToAnimate.setImageBitmap(bm);
		}
		imageAnimate(imgToAnimate, dpToPx(100, context), dpToPx(100, context), 1, x1, y1, width, 0);
	}

	void animateRemoveFromCart() {
		int x1, y1;
		int[] location = new int[2];

		addToCart.getLocationOnScreen(location);
		x1 = location[0];
		y1 = location[1];

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		ImageView imgToAnimate = (ImageView) findViewById(R.id.imageToAnimate);

		Bitmap bm = ((BitmapDrawable) productImage.getDrawable()).getBitmap();
		if (bm != null) {
			imgToAnimate.setImageBitmap(bm);
		}
		// Same points as animateAddtoCart, passed in the reverse order.
		imageAnimate(imgToAnimate, dpToPx(100, context), dpToPx(100, context), 1, width, 0, x1, y1);
	}

	/**
	 * Same animation as adding to the cart, starting from the plus weight button.
	 */
	void animatePlussWeight() {
		int x1, y1;
		int[] location = new int[2];

		plusWeight.getLocationOnScreen(location);
		x1 = location[0];
		y1 = location[1];

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		ImageView imgToAnimate = (ImageView) findViewById(R.id.imageToAnimate);

		Bitmap bm = ((BitmapDrawable) productImage.getDrawable()).getBitmap();
		if (bm != null) {
			imgToAnimate.setImageBitmap(bm);
		}
		imageAnimate(imgToAnimate, dpToPx(100, context), dpToPx(100, context), 1, x1, y1, width, 0);

	}

	/**
	 * Same animation as removing from the cart, ending at the minus quantity button.
	 */
	void animateMinusQuantity() {
		int x1, y1;
		int[] location = new int[2];

		minusQuantity.getLocationOnScreen(location);
		x1 = location[0];
		y1 = location[1];

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		ImageView imgToAnimate = (ImageView) findViewById(R.id.imageToAnimate);

		Bitmap bm = ((BitmapDrawable) productImage.getDrawable()).getBitmap();
		if (bm != null) {
			imgToAnimate.setImageBitmap(bm);
		}
		imageAnimate(imgToAnimate, dpToPx(100, context), dpToPx(100, context), 1, width, 0, x1, y1);

	}

	/**
	 * Same animation as adding to the cart, starting from the plus quantity button.
	 */
	void animatePlussQuantity() {
		int x1, y1;
		int[] location = new int[2];

		plusQuantity.getLocationOnScreen(location);
		x1 = location[0];
		y1 = location[1];

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		ImageView imgToAnimate = (ImageView) findViewById(R.id.imageToAnimate);

		Bitmap bm = ((BitmapDrawable) productImage.getDrawable()).getBitmap();
		if (bm != null) {
			imgToAnimate.setImageBitmap(bm);
		}
		imageAnimate(imgToAnimate, dpToPx(100, context), dpToPx(100, context), 1, x1, y1, width, 0);

	}

	/**
	 * Same animation as removing from the cart, ending at the minus weight button.
	 */
	void animateMinusWeight() {
		int x1, y1;
		int[] location = new int[2];

		minusWeight.getLocationOnScreen(location);
		x1 = location[0];
		y1 = location[1];

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		ImageView imgToAnimate = (ImageView) findViewById(R.id.imageToAnimate);

		Bitmap bm = ((BitmapDrawable) productImage.getDrawable()).getBitmap();
		if (bm != null) {
			imgToAnimate.setImageBitmap(bm);
		}
		imageAnimate(imgToAnimate, dpToPx(100, context), dpToPx(100, context), 1, width, 0, x1, y1);
	}

	/**
	 * Removes the shopping list at index from the store's lists after the base handling, cancels
	 * its reminder alarm and marks the lists for upload.
	 */
	@Override
	void removeShoppingLsit(int index) {
		super.removeShoppingLsit(index);
		int code = New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).get(index).getRequestCode();
		Intent intentAlarm = new Intent(this, AlarmReciever.class);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// Cancel the reminder alarm registered for this list
		alarmManager.cancel(PendingIntent.getBroadcast(context, code, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));

		New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).remove(index);
		shoppingListView.invalidateViews();
		isUpdateShoppingList = true;

	}

	/**
	 * Uploads the current store's wish list ids as JSON with the customer's API key.
	 */
	private class updatWishListConnection extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			return CustomerFetch.updateWishList(params[0], New_Landing_Page.currentStore.getStoreId(),
					New_Landing_Page.currentCustomer.productsWishListIdsToJson(New_Landing_Page.currentStore.getStoreId()), New_Landing_Page.currentCustomer.getApiKey());
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// A null result with a working connection is retried up to three times; after the
			// third retry the counter goes back to 0 so a later upload can retry again.
			if (result == null && context.connectionDetector.isConnectingToInternet()) {
				if (updateWishListServerConnectionErrorCount < 3) {
					updateWishListServerConnectionErrorCount++;
					String url = "https://api.shop.example/" + "users" + "/" + New_Landing_Page.currentCustomer.getCustomerId() + "/" + "wishlist";
					new updatWishListConnection().execute(url);
				} else
					updateWishListServerConnectionErrorCount = 0;
			}
		}
	}

	/**
	 * Posts the rating for this product with the customer's id, full name, the review text and the
	 * star count.
	 */
	private class PostRateConnection extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			return ProductFetch.rateProduct(params[0], product.getProduct_id(), New_Landing_Page.currentCustomer.getCustomerId(),
					New_Landing_Page.currentCustomer.getFirstName() + " " + New_Landing_Page.currentCustomer.getLastName(), ratingText, ratingValue);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result == null && context.connectionDetector.isConnectingToInternet()) {
				if (postRateServerConnectionCount < 3) {
					postRateServerConnectionCount++;
					new PostRateConnection().execute(reviewUrl);
				} else
					postRateServerConnectionCount = 0;
			}
		}
	}

	/**
	 * Uploads the current store's shopping lists as JSON with the customer's API key.
	 */
	private class updateShoppingListConnection extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			return CustomerFetch.updateShoppingList(params[0], New_Landing_Page.currentStore.getStoreId(),
					New_Landing_Page.currentCustomer.shoppingListIdsToJson(New_Landing_Page.currentStore.getStoreId()), New_Landing_Page.currentCustomer.getApiKey());
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Retries up to three times on a null result with a working connection; this counter
			// is not reset, so at most three retries happen over the activity's life.
			if (result == null && context.connectionDetector.isConnectingToInternet()) {
				if (updateShoppingServerConnectionErrorCount < 3) {
					updateShoppingServerConnectionErrorCount++;
					String url = "https://api.shop.example/" + "users" + "/" + New_Landing_Page.currentCustomer.getCustomerId() + "/" + "shoppingLists";
					new updateShoppingListConnection().execute(url);
				}
			}

		}
	}

	/**
	 * Downloads the related products and shows the section only when the result is non-empty.
	 */
	private class RelatedProdcutsConnection extends AsyncTask<String, String, List<Product>> {

		@Override
		protected List<Product> doInBackground(String... params) {

			return ProductsGroupFragment.downloadProducts(params[0], context);
		}

		@Override
		protected void onPostExecute(List<Product> result) {

			if (result != null) {
				if (result.size() != 0) {
					relatedProductsList.addAll(result);
					relatedProductsLayout.setVisibility(View.VISIBLE);
					relatedProductsTextView.setVisibility(View.VISIBLE);
					drawLayout(relatedProductsList);
				}
			} else {
				// A null result is retried up to three times, whatever the connection state.
				if (serverConnectionErrorCount < 3) {
					serverConnectionErrorCount++;
					new RelatedProdcutsConnection().execute(relatedProductsUrl);
				}
			}
		}
	}

	/**
	 * Downloads the next page of the paged list behind a loading indicator, then opens the first
	 * product of the new page.
	 */
	private class ProductsConnection extends AsyncTask<String, String, List<Product>> {

		@Override
		protected void onPreExecute() {

			isLoadingData = true;
			loadingProgressBar.show();
		}

		@Override
		protected List<Product> doInBackground(String... params) {

			return ProductsGroupFragment.downloadProducts(params[0], context);
		}

		@Override
		protected void onPostExecute(List<Product> result) {

			isLoadingData = false;
			loadingProgressBar.dismiss();
			if (result != null) {
				// A short page, such as 7 products with a limit of 10, marks the end of the data.
				if (result.size() < limit) {
					isDataEnd = true;
				}

				// The new products are appended to the list and the next screen opens at
				// productIndex + 1, the first new product, without an "isDataEnd" extra.
				if (result.size() > 0) {
					products.addAll(result);
					Intent intent = new Intent(ProductDetailsActivity.this, ProductDetailsActivity.class);

					intent.putExtra("products", (Serializable) products);
					intent.putExtra("index", productIndex + 1);
					if (getIntent().getExtras().containsKey("url")) {
						intent.putExtra("url", getIntent().getExtras().getString("url"));
					}
					startActivity(intent);
					overridePendingTransition(R.anim.animate_right_to_screen, R.anim.animate_screen_to_left);
					finish();
				} else {
					Toast.makeText(ProductDetailsActivity.this, "No more products", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null result shows a different toast depending on whether the device has an
				// internet connection.
				if (!context.connectionDetector.isConnectingToInternet())
					Toast.makeText(ProductDetailsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
				else {
					Toast.makeText(ProductDetailsActivity.this, "Loading Connection Error", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
}

/*
 * Serves as the shared base screen: it sets up a custom action bar and two sliding menus, with
 * navigation on the left and the basket on the right. It shows the current store's cart totals and
 * savings, and it drives checkout. Shared state lives in static fields of New_Landing_Page, which
 * onCreate restores through AwfarApp when null and which onStop saves back. Checkout runs in a
 * fixed order. goToCheckout first prunes the cart and checks the charge limits, then
 * ProductsCheckUpdatesConnection asks the server about each cart product. TotalSummaryActivity
 * returns a result, and success starts updateCustomerInfo and SuccessActivity. Both background
 * tasks retry silently up to three times before showing a dialog.
 */
package com.velterel.awfar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.dataFetch.CustomerResult;
import arg.awfar.dataFetch.ProductFetch;
import arg.awfar.dataFetch.ProductUpdatesResult;
import arg.awfar.model.AlarmObject;
import arg.awfar.model.Category;
import arg.awfar.model.Product;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Holds every view, dialog and retry counter that its own methods and two inner AsyncTask classes
 * share, with the cart and customer data read from New_Landing_Page statics each time.
 */
public class BaseActivity extends SherlockFragmentActivity {
	/**
	 * Display density scale factor, read from the resources' DisplayMetrics in onCreate.
	 */
	float deviceDensity;
	// left sliding menu
	SlidingMenu leftSlidingMenu;
	SlidingMenu rightSlidingMenu;
	// to refer to global objects
	AwfarApp context;
	// app font
	Typeface myriadProFont, helveticaFont;
	// to display total from actionbar
	TextView subTotalValue, minOrderTotal;
	// basket objects
	ListView basketListview;
	BasketCustomListAdapter basketAdpter;
	// sliding buttons for both sides
	ImageView barLeftButton, barRightButton, actionBarBack, checkout;
	// progress dialog for loading screen
	ProgressDialog progressDialog;
	// for update customer information
	ProgressDialog updateCustomerInfoProgressDialog;
	// to check for the current state of the progress bar
	boolean isLoading;
	/**
	 * Set true while its dialog's task runs. onPause dismisses the dialogs but leaves these flags,
	 * so onResume can show the dialog again.
	 */
	boolean updateCustomerInfoProgressbarIsLoading;
	RelativeLayout actionBarLeft,customerHeader;
	List<Category> currentCategories;
	/**
	 * The English label goes before the amount and the Arabic label after it. That order is why
	 * the Arabic one carries its leading spaces.
	 */
	public static String YOU_SAVED_EN="You Saved  ";
	public static String YOU_SAVED_AR="  انت وفرت";
	// cart saving views
	RelativeLayout cartSavingLayout;
	TextView cartSavingTextview;
	//customer image in the right sliding menu
	ImageView customerImage;
	//min total logical layout
	LinearLayout minTotalLayout;
	//customer image bitmap
	Bitmap customerImageBitmap;
	//customer name
	TextView customerName;
	/**
	 * Counts silent automatic retries of each task. A counter resets to 0 on success or once the
	 * error dialog is shown, so a manual retry from that dialog gets three fresh automatic
	 * retries.
	 */
	int checkProductUpdatesServerConnectionCount = 0;
	int updateCustomerInfoServerConnectionCount = 0;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	static final int CHECKOUT_REQUEST_NUMBER = 1;
	static final int CUSTOMER_REQUEST_NUMBER=2;
	


	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so this call comes before
		// the action bar is configured.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setCustomView(R.layout.custom_actionbar);
		
		// The application object is expected to be AwfarApp; it owns preferences, the image
		// loader, the connection detector and persistence of the shared objects.
		context = (AwfarApp) getApplicationContext();
		//if there is some null objects, just retrive them!
		if (New_Landing_Page.currentCustomer == null)
			context.retriveCurrentCustomerObject();
		if (New_Landing_Page.currentStore == null)
			context.retriveCurrentStoreObject();
		if (New_Landing_Page.currentStores == null)
			context.retriveStoreArray();
		
		// Runs only when lang holds neither known constant. The "lang" preference decides,
		// defaulting to "en"; any stored value other than "en" selects Arabic.
		if (New_Landing_Page.lang != New_Landing_Page.LANGUAGE_EN && New_Landing_Page.lang != New_Landing_Page.LANGUAGE_AR) {
			if(context.sharedPreferences.getString("lang", "en").equals("en"))
				New_Landing_Page.lang = New_Landing_Page.LANGUAGE_EN;
			else
				New_Landing_Page.lang=New_Landing_Page.LANGUAGE_AR;
			
		}
		// app font
		myriadProFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/MyriadPro-Bold.otf");
		helveticaFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/HelveticaLTStd-Bold.otf");
		// initializing our progress bar
		updateCustomerInfoProgressDialog = new ProgressDialog(BaseActivity.this);
		updateCustomerInfoProgressDialog
				.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog = new ProgressDialog(BaseActivity.this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog messages are chosen once here by language, so a later language change does
		// not reach them until the activity is created again.
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			progressDialog.setMessage("Processing");
			updateCustomerInfoProgressDialog.setMessage("Updating Customer Information");
		} else
			{progressDialog.setMessage("جارى التنفيذ");
			updateCustomerInfoProgressDialog.setMessage("جارى تحديث بيانات العميل");}
		// Neither progress dialog can be dismissed by the user; only the task callbacks and
		// onPause close them.
		progressDialog.setCancelable(false);
		updateCustomerInfoProgressDialog.setCancelable(false);
		// initializing our sliding menu layout
		leftSlidingMenu = new SlidingMenu(this);
		leftSlidingMenu.setMode(SlidingMenu.LEFT);
		// With TOUCHMODE_NONE the menus cannot be swiped open; they open and close only through
		// toggle() from the bar buttons or onBackPressed.
		leftSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		leftSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		leftSlidingMenu.setShadowDrawable(R.drawable.shadow);
		leftSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		leftSlidingMenu.setFadeDegree(0.35f);
		// SLIDING_WINDOW makes the whole window, custom action bar included, slide with the menu.
		leftSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		// assigning our layout to our left sliding menu

		leftSlidingMenu.setMenu(R.layout.left_slider_layout);

		rightSlidingMenu = new SlidingMenu(this);
		rightSlidingMenu.setMode(SlidingMenu.RIGHT);
		rightSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		rightSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		rightSlidingMenu.setShadowDrawable(R.drawable.shadow);
		rightSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		rightSlidingMenu.setFadeDegree(0.35f);
		rightSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		

		// Both basket layouts must contain every view id looked up below, because each
		// findViewById result is used without a null check.
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			// assigning our layout to our right sliding menu

			rightSlidingMenu.setMenu(R.layout.basket_layout);
		} else {
			rightSlidingMenu.setMenu(R.layout.basket_layout_ar);
			
		}

		// deviceDensity is the scale factor, for example 2.0 on a 320 dpi bucket.
		DisplayMetrics metrices = getResources().getDisplayMetrics();
		deviceDensity = metrices.density;

		// to allow it to assign a listener to open and close our left sliding
		// menu
		barLeftButton = (ImageView) findViewById(R.id.barLeftButton);
		barLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leftSlidingMenu.toggle();

			}
		});

		barRightButton = (ImageView) findViewById(R.id.barRightButton);
		barRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightSlidingMenu.toggle();

			}
		});
		
		customerName=(TextView)findViewById(R.id.customerName);
		customerName.setTypeface(helveticaFont,Typeface.BOLD);
		// Needs currentCustomer to be non-null, which the restore step at the start of onCreate is
		// there to ensure.
		customerName.setText(New_Landing_Page.currentCustomer.getFirstName()+ " "+New_Landing_Page.currentCustomer.getLastName());
		
		
		basketListview = (ListView) findViewById(R.id.cartItems);
		basketAdpter = new BasketCustomListAdapter(this,
				R.layout.basket_row_item_layout);
		basketListview.setAdapter(basketAdpter);
		basketListview.setOnItemClickListener(new ListView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row position is used directly as an index into the cart's product
				// list, so the adapter rows must follow that list's order.
				goToProductDetails(New_Landing_Page.currentStore.getStoreCart().getProducts(), position);
				
			}
			
		});
		
		
		minTotalLayout=(LinearLayout)findViewById(R.id.minTotal);
		minOrderTotal = (TextView) findViewById(R.id.minTotalValue);
		minOrderTotal.setTypeface(myriadProFont, Typeface.BOLD);
		// "#.##" keeps at most two decimals and drops trailing zeros, so a minimum charge of 50.0
		// shows as "50" and 12.5 as "12.5". The currency is appended with no space.
		minOrderTotal.setText(new DecimalFormat("#.##").format(New_Landing_Page.currentStore.getMinCharge())+New_Landing_Page.currentStore.getCurrency());
				
		subTotalValue = (TextView) findViewById(R.id.subTotalValue);
		subTotalValue.setTypeface(myriadProFont, Typeface.BOLD);
		// This first value is printed unscaled with no space. onResume then calls updateCart,
		// which rewrites it with two decimals and a space.
		subTotalValue.setText(New_Landing_Page.currentStore.getStoreCart().getSubTotal()+New_Landing_Page.currentStore.getCurrency());
		
		
		
		cartSavingLayout=(RelativeLayout)findViewById(R.id.cartSavingLayout);
		cartSavingTextview=(TextView)findViewById(R.id.cartSavingTextView);
		cartSavingTextview.setTypeface(myriadProFont, Typeface.ITALIC);
		
		if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN)
			cartSavingTextview.setText(YOU_SAVED_EN+New_Landing_Page.currentStore.getStoreCart().getCartSaving().setScale(2, BigDecimal.ROUND_HALF_UP)+New_Landing_Page.currentStore.getCurrency());
		else
			cartSavingTextview.setText(New_Landing_Page.currentStore.getStoreCart().getCartSaving().setScale(2, BigDecimal.ROUND_HALF_UP)+New_Landing_Page.currentStore.getCurrency()+YOU_SAVED_AR);
		
		//if there is no saving make the saving invisible
		if(New_Landing_Page.currentStore.getStoreCart().getCartSaving().compareTo(new BigDecimal(0.0))==1){
			// compareTo returns -1, 0 or 1, so the layout shows only when the saving is strictly
			// above zero. A saving of exactly zero hides it.
			cartSavingLayout.setVisibility(View.VISIBLE);
		}else{
			cartSavingLayout.setVisibility(View.GONE);
		}
		
		//to show the customer image in the sliding right menu
		customerImage=(ImageView)findViewById(R.id.customerImage);
		
		// The profile picture is fetched only for a non-null, non-empty Facebook id; otherwise the
		// layout's own image stays until updateCustomer sets the default avatar.
		if(New_Landing_Page.currentCustomer.getFacebookId()!=null&&!New_Landing_Page.currentCustomer.getFacebookId().isEmpty()){
			String imageUrl = "http://graph.facebook.com/" + New_Landing_Page.currentCustomer.getFacebookId()
					+ "/picture?type=large";
			context.imageLoader.displayImage(imageUrl, customerImage,
					context.customerDisplayImageOptions, context.animateFirstDisplayListener);
			
		}
		
		customerHeader=(RelativeLayout)findViewById(R.id.customerHeader);
		customerHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent=null;
				 // Customer id 0 marks a guest, who is sent to login or registration; otherwise
				 // the profile opens. The CUSTOMER_REQUEST_NUMBER result is ignored, and onResume
				 // refreshes the name and image instead.
				 if(New_Landing_Page.currentCustomer.getCustomerId()==0)
				 intent=new Intent(getApplicationContext(),RegisterLoginActivity.class);
				 else
				 intent=new Intent(getApplicationContext(),CustomerProfileActivity.class);
				 startActivityForResult(intent, CUSTOMER_REQUEST_NUMBER);
				
			}
		});
		
		checkout = (ImageView) findViewById(R.id.checkout);
		checkout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// go to check out intent
				Log.e("CheckOut","base Activity");
				goToCheckout();
				
				
			}
		});
	}
	//to go to this class whenever a product needed Details 
	public void goToProductDetails(List<Product> products,int index){
		// The intent is built on the application context, so FLAG_ACTIVITY_NEW_TASK is added. The
		// cast needs the list object itself to be Serializable at runtime, or it throws
		// ClassCastException.
		Intent intent = new Intent(context, ProductDetailsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("products", (Serializable) products);
		intent.putExtra("index", index);
		startActivity(intent);
	}
	
	
	
	
	
	
	/**
	 * Can be reached from the basket's checkout button. A cart with flagged products needs two
	 * taps: the first server check flags the changes and shows a dialog, and the next call removes
	 * or accepts them here.
	 */
	public void goToCheckout() {
		ListIterator<Product> iterator = New_Landing_Page.currentStore.getStoreCart().getProducts()
				.listIterator();
		// Products marked DISABLED by an earlier server check are dropped, and CHANGED_PRICE marks
		// are cleared to AVAILABLE. The total is then recomputed and the views refreshed before
		// the limits are tested.
		while (iterator.hasNext()) {
			Product temp = iterator.next();
			if (temp.getCartUpdateStatus() == Product.DISABLED) {
				iterator.remove();
			} else if (temp.getCartUpdateStatus() == Product.CHANGED_PRICE) {
				temp.setCartUpdateStatus(Product.AVAILABLE);
			}
		}
		New_Landing_Page.currentStore.getStoreCart().updateTotal();
		updateCart();
		
		// check the cart against the maximum and minimum charge
		
			
				if(New_Landing_Page.currentStore.getStoreCart()
							.getSubTotal().compareTo(new BigDecimal(New_Landing_Page.currentStore.getMax_charge()))==1){
					Log.e("CHEEEEEEEEEEECkOUTTTTTt", "I Am Here");
					// Checks run in order: above max, then non-empty and strictly above min, then
					// empty, then not above min. With min 50 and max 500, a subtotal of 600 shows
					// the max toast, 120 proceeds, and exactly 50 shows the minimum toast.
					if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN)
						Toast.makeText(getApplicationContext(), "Max Charge is "+new BigDecimal(New_Landing_Page.currentStore.getMax_charge()).setScale(2, BigDecimal.ROUND_HALF_UP), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(),"الحد الاقصى للطلب "+new BigDecimal(New_Landing_Page.currentStore.getMax_charge()).setScale(2, BigDecimal.ROUND_HALF_UP), Toast.LENGTH_SHORT).show();
			
				}else if (!New_Landing_Page.currentStore.getStoreCart().isEmbptyCart()
						&& New_Landing_Page.currentStore.getStoreCart().getSubTotal()
								.compareTo(new BigDecimal(New_Landing_Page.currentStore.getMinCharge())) == 1) {
					// Only a logged-in customer reaches the server check. The ids are sent as a
					// JSON array concatenated into the query, for example products=[12,7], and
					// doInBackground appends the store id.
					if (New_Landing_Page.currentCustomer.getCustomerId() != 0) {
					String productsIdsJson = productsToJsonIds(New_Landing_Page.currentStore.getStoreCart()
								.getProducts());
						// make the check connection first
						String url = "https://android.market.example/products/checkUpdates?products="
								+ productsIdsJson;
						new ProductsCheckUpdatesConnection().execute(url);
					} else {
						// Guests are sent to login first; after they return, checkout must be
						// tapped again.
						Intent intent = new Intent(getApplicationContext(),RegisterLoginActivity.class);
						startActivityForResult(intent, CUSTOMER_REQUEST_NUMBER);

					}
				
				}else if(New_Landing_Page.currentStore.getStoreCart().isEmbptyCart()){
					if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN)
						Toast.makeText(getApplicationContext(), "Cart is Empty", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(), "السلة خالية", Toast.LENGTH_SHORT).show();
				
				}else if(New_Landing_Page.currentStore.getStoreCart().getSubTotal()
								.compareTo(new BigDecimal(New_Landing_Page.currentStore.getMinCharge())) != 1){
					if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN)
						Toast.makeText(getApplicationContext(), "Minimum Charge is "+new BigDecimal(New_Landing_Page.currentStore.getMinCharge()).setScale(2, BigDecimal.ROUND_HALF_UP), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(),"الحد الأدنى للطلب "+new BigDecimal(New_Landing_Page.currentStore.getMinCharge()).setScale(2, BigDecimal.ROUND_HALF_UP), Toast.LENGTH_SHORT).show();
				
				}
				
	}

	

	/**
	 * Fades the view out while moving it over timeInSecond seconds, then hides it. The offsets are
	 * absolute pixels from the view's own position. With width 40, height 40, from (100,300) and
	 * to (500,0), it starts at (100,260) and ends at (460,0).
	 */
	public void imageAnimate(final View view, int width, int height,
			int timeInSecond, int fromX, int fromY, int toX, int toY) {

		// combine a fade and a move into one animation set
		AnimationSet animationSet = new AnimationSet(true);

		// fade-out
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		// The duration is given in seconds and converted to milliseconds, so 2 becomes 2000 ms.
		fadeOut.setDuration(timeInSecond * 1000);
		animationSet.addAnimation(fadeOut);
		// Made visible before starting; onAnimationEnd sets it GONE again, so the view appears
		// only while the animation runs.
		view.setVisibility(View.VISIBLE);
		// move
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, toX - width,
				Animation.ABSOLUTE, fromY - height, Animation.ABSOLUTE, toY);
		animation.setDuration(timeInSecond * 1000);
		animationSet.addAnimation(animation);

		view.startAnimation(animationSet);

		// The listener is attached after startAnimation, but the animation only advances on later
		// frames, so onAnimationEnd still fires.
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Redraws the visible basket rows from the current product objects, then recomputes every
	 * total label. Callers run it after any change to the cart or its totals.
	 */
	public void updateCart() {
		basketListview.invalidateViews();
		// Rounded to two places HALF_UP, with a space before the currency; for example 99.995
		// becomes "100.00 EGP"-style text.
		subTotalValue.setText(New_Landing_Page.currentStore.getStoreCart().getSubTotal().setScale(2, BigDecimal.ROUND_HALF_UP)+" "+New_Landing_Page.currentStore.getCurrency());
		//if the sub total got below the minimum charge show it
		if(New_Landing_Page.currentStore.getStoreCart().getSubTotal().compareTo(new BigDecimal(New_Landing_Page.currentStore.getMinCharge()))==1){
			minTotalLayout.setVisibility(View.GONE);
		}else{
			minTotalLayout.setVisibility(View.VISIBLE);
		}
		if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN)
			cartSavingTextview.setText(YOU_SAVED_EN+New_Landing_Page.currentStore.getStoreCart().getCartSaving().setScale(2, BigDecimal.ROUND_HALF_UP)+" "+New_Landing_Page.currentStore.getCurrency());
		else
			cartSavingTextview.setText(New_Landing_Page.currentStore.getStoreCart().getCartSaving().setScale(2, BigDecimal.ROUND_HALF_UP)+"  "+New_Landing_Page.currentStore.getCurrency()+YOU_SAVED_AR);
		
		//if the cart saving got below zero make it invisible
		
		if(New_Landing_Page.currentStore.getStoreCart().getCartSaving().compareTo(new BigDecimal(0.0))==1){
			cartSavingLayout.setVisibility(View.VISIBLE);
		}else{
			cartSavingLayout.setVisibility(View.GONE);
		}
		
	}
	
	

	/**
	 * Uses listNumber as an index into the current customer's shopping lists for the current
	 * store, so an out-of-range index throws. Every saved alarm whose request code matches is
	 * removed, not just the first, and the filtered list is saved back.
	 */
	void removeShoppingLsit(int listNumber) {
		// the list's saved reminder goes with it, or BootReciever would set its alarm again
		int code = New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).get(listNumber).getRequestCode();
		List<AlarmObject> alarms = context.retriveAlarms();
		for (ListIterator<AlarmObject> iter = alarms.listIterator(); iter.hasNext(); )
			if (iter.next().getRequestCode() == code)
				iter.remove();
		context.saveAlarms(alarms);
				
	}
	
	
	/**
	 * Called from onResume and after profile or login screens return. A customer without a
	 * Facebook id gets the default cart avatar, which replaces any earlier picture.
	 */
	void updateCustomer(){
		customerName.setText(New_Landing_Page.currentCustomer.getFirstName()+ " "+New_Landing_Page.currentCustomer.getLastName());
		if(New_Landing_Page.currentCustomer.getFacebookId()!=null&&!New_Landing_Page.currentCustomer.getFacebookId().isEmpty()){
			
			String imageUrl = "http://graph.facebook.com/" + New_Landing_Page.currentCustomer.getFacebookId()
					+ "/picture?type=large";
			context.imageLoader.displayImage(imageUrl, customerImage,
					context.customerDisplayImageOptions, context.animateFirstDisplayListener);
		}else{
			customerImage.setImageResource(R.drawable.cart_avatar);
		}
	}
	
	
	/**
	 * Returns 0 when no id is stored, the same value used elsewhere to mark a guest.
	 */
	int getLoggedCustomerId(){
		return context.sharedPreferences.getInt("currentUserId", 0);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The customer branch is left empty on purpose in the flow: onResume refreshes the header
		// after the child screen closes.
		if(requestCode==CUSTOMER_REQUEST_NUMBER){
			
		}else if (requestCode == CHECKOUT_REQUEST_NUMBER) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				SharedPreferences sharedPreferences = context.sharedPreferences;
				String url = "https://android.market.example/users/"  + sharedPreferences.getInt("currentUserId", 0);
				Log.e("FETCHUSer",url);
				new updateCustomerInfo().execute(url);
							
				Intent intent = new Intent(context,
						SuccessActivity.class);
				startActivity(intent);
				
			} else {
				// Only error code 304 from the summary screen gets a message, saying the store is
				// unavailable. The default of -1 and all other codes close silently.
				if (data != null && data.getIntExtra("error_code", -1) == 304) {
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
						new AlertDialog.Builder(BaseActivity.this)
								.setTitle("Checkout faild")
								.setMessage("Sorry "+New_Landing_Page.currentStore.getLocaleName()+" is not available now Please wait new offers")
								.setPositiveButton("Continue shopping", null)
								.show();
					else
						new AlertDialog.Builder(BaseActivity.this)
								.setTitle("خطأ فى اجراء الطلب")
								.setMessage("عفوا غير متاح حاليا قريبا عروض "+New_Landing_Page.currentStore.getLocaleName())
								.setPositiveButton("متابعة التسوق", null)
								.show();
				}
			}

		}
	}
	
	
	
	/**
	 * Asks the server whether each cart product is still offered and at what price, marks the cart
	 * products to match, and then moves on to the summary screen or reports the changes.
	 */
	class ProductsCheckUpdatesConnection
	extends
	AsyncTask<String, String, Map<Integer, ProductUpdatesResult>> {
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Locks orientation for the task's lifetime. Every path that ends the task unlocks it; the
		// silent retry path leaves the lock on because the next task locks again.
		AwfarApp.lockOrientation(BaseActivity.this);
		isLoading = true;
		progressDialog.show();
	}
	

	@Override
	protected Map<Integer, ProductUpdatesResult> doInBackground(String... params) {
	
		// Runs off the main thread and reads the current store id at execution time.
		String url = params[0] + "&store_id="
				+ New_Landing_Page.currentStore.getStoreId();
		Log.e("Check Ava", "doInBackground: " + url);

		// A map keyed by product id; a null result is treated as a failed request in
		// onPostExecute.
		return ProductFetch.checkProductsUpdates(url);
	}

	@Override
	protected void onPostExecute(Map<Integer, ProductUpdatesResult> result) {

		if (result != null) {
			checkProductUpdatesServerConnectionCount = 0;
			isLoading = false;
			progressDialog.dismiss();
			AwfarApp.unlockOrientation(BaseActivity.this);
			boolean changes = false;
				// Each cart product is checked against the map. A missing id or a false status
				// means DISABLED. Otherwise the special price, or the regular price when there is
				// none, is compared with the cart price, and a difference triggers an update.
				ListIterator<Product> iterator = New_Landing_Page.currentStore
						.getStoreCart().getProducts().listIterator();

				while (iterator.hasNext()) {

					Product temp = iterator.next();

					if (result.get(temp.getProductId()) != null) {
						if (!result.get(temp.getProductId()).isStatus()) {
							temp.setCartUpdateStatus(Product.DISABLED);
							changes = true;
							continue;

						} else {
							// For example, price 12.0 with special 9.0 gives 9.0, while price 12.0
							// with no special gives 12.0.
							Double newPrice = (result
									.get(temp.getProductId())
									.getSpecialPrice() == null ? result
									.get(temp.getProductId()).getPrice()
									: result.get(temp.getProductId())
											.getSpecialPrice());

							if (!newPrice.equals(temp
									.getCartProductPrice())) {
								// The regular price is always stored, the special only when
								// present. The cart price then takes whichever value was compared
								// above, so the next check sees them as equal.
								temp.setPrice(result.get(
										temp.getProductId()).getPrice());
								if (result.get(temp.getProductId())
										.getSpecialPrice() != null) {
									temp.setSpecial(result.get(
											temp.getProductId())
											.getSpecialPrice());
									temp.setCartProductPrice(result.get(
											temp.getProductId())
											.getSpecialPrice());
								} else {
									temp.setCartProductPrice(result.get(
											temp.getProductId()).getPrice());
								}
								// Weighted items keep a line total of weight times unit price. A
								// weight of 1.5 at 12.0 gives 18.0.
								if (temp.isWeighted()) {
									temp.setTotalWeightPrice(new BigDecimal(
											temp.getCartWeight())
											.multiply(new BigDecimal(
													temp.getCartProductPrice())));
								}
								temp.setCartUpdateStatus(Product.CHANGED_PRICE);
								changes = true;
							}

						}
					} else {
						temp.setCartUpdateStatus(Product.DISABLED);
						changes = true;
					}
				}

			// With no changes, the summary screen opens for a result. Otherwise totals and views
			// are refreshed and a modal dialog explains the change; the user must tap checkout
			// again, where the marks are applied.
			if (!changes) {
				Intent intent = new Intent (getApplicationContext(), TotalSummaryActivity.class);
				startActivityForResult(intent, CHECKOUT_REQUEST_NUMBER);
			} else {

				New_Landing_Page.currentStore.getStoreCart().updateTotal();
				updateCart();
				final Dialog dialog = new Dialog(BaseActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
					dialog.setContentView(R.layout.cart_update_dialog);
				else
					dialog.setContentView(R.layout.cart_update_dialog_ar);

				Button ok = (Button) dialog
						.findViewById(R.id.cartUpdateDialogOk);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		} else {

			// A null result is split into two cases: no connection, which asks the user at once,
			// and a server failure, which retries silently first.
			if (!context.connectionDetector.isConnectingToInternet()) {
				// Internet Connection is not present
				isLoading = false;
				progressDialog.dismiss();
				AwfarApp.unlockOrientation(BaseActivity.this);
				final Dialog internetConnectionErrorDialog = new Dialog(
						BaseActivity.this);
				internetConnectionErrorDialog.setCancelable(false);

				if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
					internetConnectionErrorDialog
							.setTitle("No Internet");
					internetConnectionErrorDialog
							.setContentView(R.layout.internet_connection_error);
				} else {
					internetConnectionErrorDialog
							.setTitle("لا يوجد اتصال بالشبكة");
					internetConnectionErrorDialog
							.setContentView(R.layout.internet_connection_error_ar);
				}

				// set ok to connect to the internet
				Button retry = (Button) internetConnectionErrorDialog
						.findViewById(R.id.retry);
				// Retry rebuilds the id list from the cart as it is now, not from the failed
				// request.
				retry.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						internetConnectionErrorDialog.dismiss();
						String productsIdsJson = productsToJsonIds(New_Landing_Page.currentStore
								.getStoreCart().getProducts());
						// make the check connection first
						String url = "https://android.market.example/products/checkUpdates?products="
								+ productsIdsJson;
						new ProductsCheckUpdatesConnection()
								.execute(url);

					}
				});

				// set ok to Quit the Application.
				Button cancel = (Button) internetConnectionErrorDialog
						.findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel returns to SplashActivity with CLEAR_TOP and an EXIT extra for
						// that screen to act on.
						Intent intent = new Intent(BaseActivity.this,
								SplashActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("EXIT", true);
						startActivity(intent);
						internetConnectionErrorDialog.dismiss();
					}
				});

				internetConnectionErrorDialog.show();

			} else {
				// The counter goes 0→1→2→3, so the first request plus three silent retries means
				// four attempts before the dialog. The progress dialog stays up across them.
				if (checkProductUpdatesServerConnectionCount < 3) {
					checkProductUpdatesServerConnectionCount++;
					String productsIdsJson = productsToJsonIds(New_Landing_Page.currentStore
							.getStoreCart().getProducts());
					// make the check connection first
					String url = "https://android.market.example/products/checkUpdates?products="
							+ productsIdsJson;
					new ProductsCheckUpdatesConnection().execute(url);
				} else {
					checkProductUpdatesServerConnectionCount = 0;
					isLoading = false;
					progressDialog.dismiss();
					AwfarApp.unlockOrientation(BaseActivity.this);
					String title;
					String message;
					String ok;
					String cancel;
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
						title = "Server Connection Error";
						message = "Try again";
						ok = "OK";
						cancel = "Cancel";
					} else {
						title = "مشكلة فى السيرفر";
						message = "أعد المحاولة";
						ok = "موافق";
						cancel = "الغاء";
					}
					// OK starts a new check with the counter already reset; Cancel just closes the
					// dialog and leaves the cart as it was.
					new AlertDialog.Builder(BaseActivity.this)
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton(
									ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											String productsIdsJson = productsToJsonIds(New_Landing_Page.currentStore
													.getStoreCart()
													.getProducts());
											// make the check connection first
											String url = "https://android.market.example/products/checkUpdates?products="
													+ productsIdsJson;
											new ProductsCheckUpdatesConnection()
													.execute(url);

										}
									}
									)
							.setNegativeButton(
									cancel,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											// just cancel the dialog
										}
									}
									)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				}

			}
		}
	}
}
	
	/**
	 * Fetches the customer record from the given users URL with the stored API key, which defaults
	 * to an empty string. On success it replaces currentCustomer.
	 */
	private class updateCustomerInfo extends AsyncTask<String, String, CustomerResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AwfarApp.lockOrientation(BaseActivity.this);
			updateCustomerInfoProgressbarIsLoading = true;
			updateCustomerInfoProgressDialog.show();
			// Checkout is disabled while this request runs; the success branch enables it again.
			checkout.setEnabled(false);
		}

		@Override
		protected CustomerResult doInBackground(String... params) {

			return CustomerFetch.getCustomerById(params[0], context.sharedPreferences.getString("currentUserApiKey", ""), context);
		}

		@Override
		protected void onPostExecute(CustomerResult result) {

			if (result != null) {
				updateCustomerInfoServerConnectionCount = 0;
				updateCustomerInfoProgressbarIsLoading = false;
				updateCustomerInfoProgressDialog.dismiss();
				checkout.setEnabled(true);
				AwfarApp.unlockOrientation(BaseActivity.this);
				// The stored customer is replaced only when the response reports no error and
				// carries a user; otherwise the old object stays.
				if (!result.error && result.user != null) {
					New_Landing_Page.currentCustomer = result.user;
					updateCart();
				}
			} else {

				if (!context.connectionDetector
						.isConnectingToInternet()) {
					// Internet Connection is not present
					updateCustomerInfoProgressbarIsLoading = false;
					updateCustomerInfoProgressDialog.dismiss();
					AwfarApp.unlockOrientation(BaseActivity.this);

					final Dialog internetConnectionErrorDialog = new Dialog(
							BaseActivity.this);
					internetConnectionErrorDialog.setCancelable(false);
					if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
						internetConnectionErrorDialog.setTitle("No Internet");
						internetConnectionErrorDialog
								.setContentView(R.layout.update_customer_info_internet_connection_error);
					} else {
						internetConnectionErrorDialog.setTitle("لا يوجد اتصال بالشبكة");
						internetConnectionErrorDialog
								.setContentView(R.layout.update_customer_info_internet_connection_error_ar);
					}

					// set ok to connect to the internet
					Button retry = (Button) internetConnectionErrorDialog
							.findViewById(R.id.retry);
					// Retry rebuilds the URL from the stored current user id, defaulting to 0, the
					// same way onActivityResult does.
					retry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							internetConnectionErrorDialog.dismiss();
							
							SharedPreferences sharedPreferences = context.sharedPreferences;
							String url = "https://android.market.example/users/"  + sharedPreferences.getInt("currentUserId", 0);
								
							new updateCustomerInfo().execute(url);

						}
					});

					internetConnectionErrorDialog.show();

				} else {
					// Same scheme as the product check: up to three silent retries before a
					// dialog.
					if (updateCustomerInfoServerConnectionCount < 3) {
						updateCustomerInfoServerConnectionCount++;
						
						SharedPreferences sharedPreferences = context.sharedPreferences;
						String url = "https://android.market.example/users/"
								+ sharedPreferences.getInt("currentUserId", 0);
							
						new updateCustomerInfo().execute(url);
						
					} else {
						updateCustomerInfoServerConnectionCount = 0;
						updateCustomerInfoProgressbarIsLoading = false;
						updateCustomerInfoProgressDialog.dismiss();
						AwfarApp.unlockOrientation(BaseActivity.this);

						String title;
						String message;
						String ok;
						if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
							title = "Server Connection Error";
							message = "Try again";
							ok = "OK";
						} else {
							title = "مشكلة فى السيرفر";
							message = "أعد المحاولة";
							ok = "موافق";
						}
						// This dialog cannot be cancelled and has only OK, which restarts the
						// fetch, so the user stays on it until a request is made.
						new AlertDialog.Builder(BaseActivity.this)
								.setTitle(title)
								.setMessage(message)
								.setCancelable(false)
								.setPositiveButton(
										ok,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												
												SharedPreferences sharedPreferences = context.sharedPreferences;
												String url = "https://android.market.example/users/"
														+ sharedPreferences.getInt("currentUserId", 0);
													
												new updateCustomerInfo().execute(url);

											}
										})
								.setIcon(android.R.drawable.ic_dialog_alert)
								.show();
					}

				}
			}
		}
	}
	
	
	


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void onLowMemory() {

		super.onLowMemory();
		// Only the image loader's memory cache is cleared; the disk cache and the shared objects
		// are kept.
		context.imageLoader.clearMemoryCache();
	}
	
	protected void onPause() {
		super.onPause();
		// Dismissed here so no dialog window outlives the paused activity; isLoading and its
		// partner flag stay set for onResume.
		progressDialog.dismiss();
		updateCustomerInfoProgressDialog.dismiss();
	}

	protected void onStop() {
		super.onStop();
		// Saves what onCreate restores when the statics are null: customer, store, store list and
		// cart.
		context.saveCurrentCustomerObject();
		context.saveCurrentStoreObject();
		context.saveStoreArray();
		context.setCartToSharedPrefrences();
	}

	protected void onResume() {
		super.onResume();
		Log.i("onresume", "true");
		if (isLoading)
			progressDialog.show();
		if(updateCustomerInfoProgressbarIsLoading)
			updateCustomerInfoProgressDialog.show();
		// Runs on every return to this screen, so changes made elsewhere to the cart or customer
		// show up here.
		updateCart();
		updateCustomer();

	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu first, checking the left one before the right; only with both
		// closed does the activity handle it.
		if (leftSlidingMenu.isMenuShowing()) {
			leftSlidingMenu.toggle();
		} else if (rightSlidingMenu.isMenuShowing()) {
			rightSlidingMenu.toggle();
		} else
			super.onBackPressed();
	}
	
	

	public int dpToPx(int dp, Context context) {

	    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    // Scales by the physical horizontal dpi over DENSITY_DEFAULT (160), not the density
	    // bucket: at xdpi 320, 10 dp gives 20 px.
	    return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	
	/**
	 * Returns the product ids as a JSON array in cart order, for example "[12,7]", or "[]" for an
	 * empty cart; duplicate ids are kept.
	 */
	String productsToJsonIds(List<Product> products) {
		Gson gson = new Gson();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < products.size(); i++) {
			ids.add(products.get(i).getProductId());
		}
		return gson.toJson(ids);
	}
	
}

/*
 * Shows the results of a multi-term search as a vertical scroll of sections, one for each
 * MultiSearchResult held by MainActivity. Each section has a header with the search text and a
 * "more" link, followed by a horizontal TwoWayView of that term's products. onCreateView builds
 * the whole view tree in code through drawLayout, which picks the English or Arabic header builder
 * and item layout from New_Landing_Page.lang. Each section's adapter is kept in a list that is
 * refreshed on resume and when the right sliding menu closes. Tapping "more" reads the section
 * index stored as the view's tag, builds a search URL and swaps in a ProductsGroupFragment through
 * MainActivity.
 */
package com.velterel.awfar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import arg.awfar.model.MultiSearchResult;

import com.google.android.gms.analytics.HitBuilders;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

public class MultiSearchFragment extends Fragment {

	/**
	 * Holds one adapter per section, in section order. It is recreated on every onCreateView, so
	 * only the current view's adapters get refreshed.
	 */
	List<GridProductsAdapter> gridProductsAdaptersList;
	LinearLayout linearLayout;
	ScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		gridProductsAdaptersList = new ArrayList<GridProductsAdapter>();
		// Without results, drawLayout is skipped and scrollView keeps its earlier value. On a
		// fresh fragment that value is null, and a fragment returning null from onCreateView has
		// no UI.
		if(((MainActivity)getActivity()).multiSearchResults!=null){
			drawLayout(((MainActivity)getActivity()).multiSearchResults);
		}

		((MainActivity) getActivity()).context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName()+"/MultiSearch");
		((MainActivity) getActivity()).context.appTracker.send(new HitBuilders.AppViewBuilder().build());

		((MainActivity)getActivity()).rightSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener(){
			// When the right menu closes, every section's row is told to redraw from its adapter's
			// current data.
			@Override
			public void onClose() {
				for(int i=0;i<gridProductsAdaptersList.size();i++){
					gridProductsAdaptersList.get(i).notifyDataSetChanged();
				}
			}
		});

		// Returns the root ScrollView that drawLayout created, not the column inside it.
		return scrollView;
	}


	/**
	 * Builds the sections in result order and passes index i to the header builder, the adapter
	 * and the row tag. The "more" click looks up MainActivity.multiSearchResults by that index, so
	 * the list given here must be that same list in the same order.
	 */
	private void drawLayout(List<MultiSearchResult> result){


		linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		for(int i = 0;i<result.size();i++){

			// This placeholder is always replaced by the header builder's return value.
			RelativeLayout headerLayout = new RelativeLayout(getActivity());

			if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
				headerLayout = drawHeaderEnglish(i, result.get(i));
			}else{
				headerLayout = drawHeaderArabic(i, result.get(i));
			}

			linearLayout.addView(headerLayout);

			TwoWayView lvItems;
			GridProductsAdapter galleryProductsAdapter;

			// Each row has 5dp padding and a 6dp gap between items, both converted by dpToPx. The
			// tag records the section index.
			lvItems = new TwoWayView(getActivity());
			LinearLayout.LayoutParams twoWayViewLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lvItems.setPadding(dpToPx(5,getActivity()), dpToPx(5,getActivity()), dpToPx(5,getActivity()), dpToPx(5,getActivity()));
			lvItems.setItemMargin(dpToPx(6,getActivity()));
			lvItems.setOrientation(TwoWayView.Orientation.HORIZONTAL);
			lvItems.setTag(i);
			int productGridResource;

			if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_EN){
				productGridResource = R.layout.products_grid_item_layout;
			}else{
				productGridResource = R.layout.products_grid_item_layout_ar;
			}

			// The item layout follows the language, and the adapter also receives the section
			// index.
			galleryProductsAdapter = new GridProductsAdapter(((MainActivity)getActivity()),productGridResource, result.get(i).getProducts(),i);
			gridProductsAdaptersList.add(galleryProductsAdapter);
			lvItems.setAdapter(galleryProductsAdapter);

			linearLayout.addView(lvItems);


		}

		// The scroll view is created only after every section has been added, then wraps the
		// finished column. It must exist before onCreateView returns it.
		scrollView = new ScrollView(getActivity());
		scrollView.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		scrollView.addView(linearLayout);

	}

	/**
	 * Builds a left-to-right header: a 50dp grey bar with 5dp margins, the title pinned left and
	 * the "More" text plus arrow pinned right, both centred vertically. Unlike the Arabic builder,
	 * its text sizes go through spToPx.
	 */
	RelativeLayout drawHeaderEnglish(final int i, MultiSearchResult multiSearchResult){

		RelativeLayout headerLayout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50, getActivity()));
		headerLayoutParams.setMargins(dpToPx(5,getActivity()),dpToPx(5,getActivity()),dpToPx(5,getActivity()),dpToPx(5,getActivity()));
		headerLayout.setLayoutParams(headerLayoutParams);
		headerLayout.setBackgroundColor(0xFF575756);


		TextView title = new TextView(getActivity());
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.setMargins(dpToPx(5,getActivity()), dpToPx(5,getActivity()), dpToPx(5,getActivity()), dpToPx(5,getActivity()));
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		title.setLayoutParams(titleLayoutParams);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setTextColor(Color.WHITE);
		title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Bold.otf"),Typeface.BOLD);
		// spToPx returns the capped product of sp and scaled density, and setTextSize(float) reads
		// its argument in sp. For example, at scaledDensity 3 the value passed for 12 is 24.
		title.setTextSize(spToPx(12,getActivity()));
		title.setText(multiSearchResult.getSearchText());
		headerLayout.addView(title);

		LinearLayout moreProductsLayout = new LinearLayout(getActivity());
		moreProductsLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams moreProductsLayoutParams = new RelativeLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		moreProductsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		moreProductsLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		moreProductsLayoutParams.setMargins(dpToPx(5,getActivity()), dpToPx(5,getActivity()), dpToPx(5,getActivity()), dpToPx(5,getActivity()));
		moreProductsLayout.setLayoutParams(moreProductsLayoutParams);
		moreProductsLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView more = new TextView(getActivity());
		more.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Bold.otf"),Typeface.BOLD);

		more.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		more.setText("More  ");
		more.setGravity(Gravity.CENTER_VERTICAL);
		more.setTextSize(spToPx(14,getActivity()));
		more.setTextColor(0xFFC6C6C6);

		ImageView moreArrow = new ImageView(getActivity());
		moreArrow.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		moreArrow.setImageResource(R.drawable.home_tiltle_bar_order_more_arrow);


		moreProductsLayout.addView(more);
		moreProductsLayout.addView(moreArrow);

		// The tag carries the section index that the click handler reads back.
		moreProductsLayout.setTag(i);
		moreProductsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The index comes from the tag rather than the captured i, though both hold the
				// same value.
				int index = (Integer)view.getTag();

				String groupName = ((MainActivity)getActivity()).multiSearchResults.get(index).getSearchText();
				String text="";
				try {
					// URL-encodes as form data, so "red shoes" becomes "red+shoes". If encoding
					// throws, text stays empty and the URL carries an empty text parameter.
					text = URLEncoder.encode(((MainActivity)getActivity()).multiSearchResults.get(index).getSearchText(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The query combines the encoded term with the current store's id.
				String url = "https://android.store.example/search/products/text?text="+text+"&store_id="+New_Landing_Page.currentStore.getStoreId()+"&";

				Bundle bundle = new Bundle();
				bundle.putString("url",url);
				bundle.putString("groupType", "multi_search");
				bundle.putString("groupName","MultiSearch/" + groupName);
				// groupName keeps the raw search text behind a "MultiSearch/" prefix. The title
				// runs it through Html.fromHtml, so markup and entities in the text are rendered
				// to plain characters for display.
				bundle.putString("title",Html.fromHtml(groupName).toString());

				((MainActivity)getActivity()).productsGroupFragment = new ProductsGroupFragment();
				((MainActivity)getActivity()).productsGroupFragment.setArguments(bundle);

				// Replaces whatever fragment sits in R.id.fragment; commit is applied
				// asynchronously. Afterwards MainActivity saves currentFragment into
				// previousFragment before overwriting it, and reversing those two steps would lose
				// the previous screen.
				FragmentTransaction fragmentTransaction = ((MainActivity)getActivity()).getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment, ((MainActivity)getActivity()).productsGroupFragment);
				fragmentTransaction.commit();

				((MainActivity)getActivity()).previousFragment = ((MainActivity)getActivity()).currentFragment;
				((MainActivity)getActivity()).currentFragment=MainActivity.PRODUCTS_GROUP_FRAGMENT;

			}
		});


		headerLayout.addView(moreProductsLayout);
		return headerLayout;
	}

	/**
	 * Mirrors the English header for right-to-left display: the title is pinned right and the
	 * "more" group left. Text sizes are set directly in sp: 14 for the title and 12 for "more",
	 * the reverse of the English sizes.
	 */
	RelativeLayout drawHeaderArabic(final int i, MultiSearchResult multiSearchResult){

		RelativeLayout headerLayout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50, getActivity()));
		headerLayoutParams.setMargins(dpToPx(5,getActivity()),dpToPx(5,getActivity()),dpToPx(5,getActivity()),dpToPx(5,getActivity()));
		headerLayout.setLayoutParams(headerLayoutParams);
		headerLayout.setBackgroundColor(0xFF575756);


		TextView title = new TextView(getActivity());
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.setMargins(dpToPx(5,getActivity()), dpToPx(5,getActivity()), dpToPx(5,getActivity()), dpToPx(5,getActivity()));
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		title.setLayoutParams(titleLayoutParams);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setTextColor(Color.WHITE);
		title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Bold.otf"),Typeface.BOLD);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		title.setText(multiSearchResult.getSearchText());
		headerLayout.addView(title);

		LinearLayout moreProductsLayout = new LinearLayout(getActivity());
		moreProductsLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams moreProductsLayoutParams = new RelativeLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		moreProductsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		moreProductsLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		moreProductsLayoutParams.setMargins(dpToPx(5,getActivity()), dpToPx(5,getActivity()), dpToPx(5,getActivity()), dpToPx(5,getActivity()));
		moreProductsLayout.setLayoutParams(moreProductsLayoutParams);
		moreProductsLayout.setGravity(Gravity.CENTER_VERTICAL);



		TextView more = new TextView(getActivity());
		more.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Bold.otf"),Typeface.BOLD);

		more.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		more.setText("  المزيد  ");
		more.setGravity(Gravity.CENTER_VERTICAL);
		more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		more.setTextColor(0xFFC6C6C6);


		ImageView moreArrow = new ImageView(getActivity());
		moreArrow.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		moreArrow.setImageResource(R.drawable.home_tiltle_bar_order_more_arrow_ar);

		// The arrow is added before the text, so it ends up leftmost, pointing away from the
		// title.
		moreProductsLayout.addView(moreArrow);
		moreProductsLayout.addView(more);

		moreProductsLayout.setTag(i);
		moreProductsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Same lookup and navigation as the English handler, driven by the section index
				// stored in the tag.
				int index = (Integer)view.getTag();

				String groupName = ((MainActivity)getActivity()).multiSearchResults.get(index).getSearchText();
				String text="";
				try {
					text = URLEncoder.encode(((MainActivity)getActivity()).multiSearchResults.get(index).getSearchText(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String url = "https://android.store.example/search/products/text?text="+text+"&store_id="+New_Landing_Page.currentStore.getStoreId()+"&";

				Bundle bundle = new Bundle();
				bundle.putString("url",url);
				bundle.putString("groupName","MultiSearch/" + groupName);
				bundle.putString("groupType", "multi_search");
				bundle.putString("title",Html.fromHtml(groupName).toString());

				((MainActivity)getActivity()).productsGroupFragment = new ProductsGroupFragment();
				((MainActivity)getActivity()).productsGroupFragment.setArguments(bundle);

				FragmentTransaction fragmentTransaction = ((MainActivity)getActivity()).getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment, ((MainActivity)getActivity()).productsGroupFragment);
				fragmentTransaction.commit();

				((MainActivity)getActivity()).previousFragment = ((MainActivity)getActivity()).currentFragment;
				((MainActivity)getActivity()).currentFragment=MainActivity.PRODUCTS_GROUP_FRAGMENT;

			}
		});


		headerLayout.addView(moreProductsLayout);
		return headerLayout;
	}

	/**
	 * Scales by the screen's horizontal physical dpi over DENSITY_DEFAULT (160) rather than the
	 * density bucket, then rounds. For example, with xdpi 320, 5dp gives 10px.
	 */
	public int dpToPx(int dp,Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Multiplies by the font scaled density with the factor capped at 2. For example, 12 at
	 * scaledDensity 1.5 gives 18, and at 3 it gives 24 instead of 36.
	 */
	public float spToPx(float sp,Context context) {

		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// the scale factor is capped at 2
		if(scaledDensity > 2){                              
			scaledDensity = 2;
		}
		return sp * scaledDensity;
	}

	/**
	 * Converts with the display's logical density through TypedValue.applyDimension, so it ignores
	 * both xdpi and the cap used above.
	 */
	public static float dipToPixels(Context ctx, float dipValue) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	/**
	 * Refreshes every section each time the fragment resumes. The adapter list already exists here
	 * because onCreateView runs before onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		for(int i=0;i<gridProductsAdaptersList.size();i++){
			gridProductsAdaptersList.get(i).notifyDataSetChanged();
		}

	}


}

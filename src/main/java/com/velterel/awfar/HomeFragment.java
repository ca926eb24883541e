/*
 * Builds the home screen entirely in code from the current store's custom sections. drawLayout
 * stacks a title bar and a horizontal product gallery for each section in a vertical LinearLayout
 * inside a ScrollView, and onCreateView returns that ScrollView. New_Landing_Page.lang decides
 * whether drawHeaderEnglish or drawHeaderArabic builds each header. A header's More control opens
 * a ProductsGroupFragment for its section through MainActivity's fragment manager. Every gallery
 * adapter is kept in gridProductsAdaptersList so that onResume and the closing of MainActivity's
 * right sliding menu can refresh them all.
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

import arg.awfar.model.CustomSection;

import com.google.android.gms.analytics.HitBuilders;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

public class HomeFragment extends Fragment {
	/**
	 * Root view returned from onCreateView. drawLayout builds it and gives it linearLayout as its
	 * only child, since a ScrollView takes one child.
	 */
	ScrollView scrollView;
	LinearLayout linearLayout;
	List<CustomSection> customSections;
	/**
	 * Gallery adapters, one per section in section order, kept so onResume and the right menu's
	 * close listener can refresh every gallery.
	 */
	List<GridProductsAdapter> gridProductsAdaptersList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		((MainActivity) getActivity()).context.appTracker.setScreenName(New_Landing_Page.currentStore.getLocaleName()+"/Home");
		((MainActivity) getActivity()).context.appTracker.send(new HitBuilders.AppViewBuilder().build());
		// Reset on every view creation because drawLayout only appends. Without it, a recreated
		// view would keep refreshing adapters from the discarded layout.
		gridProductsAdaptersList = new ArrayList<GridProductsAdapter>();
		// With no custom sections, drawLayout is skipped and scrollView is not rebuilt, so the
		// method returns whatever the field already holds, which is null on a fresh instance.
		if (New_Landing_Page.currentStore.getCustomSections() != null) {
			drawLayout(New_Landing_Page.currentStore.getCustomSections());
		}

		((MainActivity) getActivity()).rightSlidingMenu
				.setOnCloseListener(new SlidingMenu.OnCloseListener() {
					@Override
					public void onClose() {
						// When the menu closes, each adapter is told its data changed so its
						// gallery rebinds the visible items.
						for (int i = 0; i < gridProductsAdaptersList.size(); i++) {
							gridProductsAdaptersList.get(i)
									.notifyDataSetChanged();
						}
					}
				});

		return scrollView;
	}

	/**
	 * Converts dp to pixels with the screen's horizontal physical dpi over the 160 dpi baseline,
	 * rounded. For example, 5 dp at xdpi 320 gives 5 * 2 = 10 px. Because it uses the measured
	 * xdpi rather than the density value, results can differ from dipToPixels on the same device.
	 */
	public int dpToPx(int dp, Context context) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		return Math.round(dp
				* (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	public float spToPx(float valueInSp, Context context) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// The scale factor is capped at 2, so 12 sp at scaledDensity 3 gives 24 px, while at 1.5
		// it gives 18 px.
		if (scaledDensity > 2) {
			return valueInSp * (2);
		} else {

			return valueInSp * (scaledDensity);
		}

	}

	/**
	 * Platform conversion that multiplies dipValue by the display density without rounding, so 5
	 * dip at density 1.5 gives 7.5.
	 */
	public static float dipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				metrics);
	}

	/*
	 * *********** English Archetecutre ********
	 */
	RelativeLayout drawHeaderEnglish(final int sectionIndex, CustomSection customSection) {
		// Left-to-right header: a full-width bar 50 dp high with 5 dp margins, the title pinned
		// left and a "More" label with an arrow pinned right, both vertically centred.
		RelativeLayout titleBarLayout = new RelativeLayout(getActivity());

		RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				dpToPx(50, getActivity()));
		titleBarLayoutParams.setMargins(dpToPx(5, getActivity()),
				dpToPx(5, getActivity()), dpToPx(5, getActivity()),
				dpToPx(5, getActivity()));
		titleBarLayout.setLayoutParams(titleBarLayoutParams);

		titleBarLayout.setBackgroundColor(0xFF575756);

		// Section Title
		TextView titleTextVeiw = new TextView(getActivity());
		android.widget.RelativeLayout.LayoutParams bestValueTitleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bestValueTitleParams.setMargins(dpToPx(5, getActivity()),
				dpToPx(5, getActivity()), dpToPx(5, getActivity()),
				dpToPx(5, getActivity()));
		bestValueTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bestValueTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleTextVeiw.setLayoutParams(bestValueTitleParams);
		titleTextVeiw.setGravity(Gravity.CENTER_VERTICAL);
		titleTextVeiw.setTextColor(Color.WHITE);
		titleTextVeiw.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/HelveticaLTStd-Bold.otf"), Typeface.BOLD);
		titleTextVeiw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		titleTextVeiw.setText(customSection.getLocaleTiltle());

		titleBarLayout.addView(titleTextVeiw);

		// More Products Layout
		LinearLayout moreProducts = new LinearLayout(getActivity());
		moreProducts.setOrientation(LinearLayout.HORIZONTAL);
		android.widget.RelativeLayout.LayoutParams moreProductsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		moreProductsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		moreProductsParams.addRule(RelativeLayout.CENTER_VERTICAL);
		moreProductsParams.setMargins(dpToPx(5, getActivity()),
				dpToPx(5, getActivity()), dpToPx(5, getActivity()),
				dpToPx(5, getActivity()));
		moreProducts.setLayoutParams(moreProductsParams);
		moreProducts.setGravity(Gravity.CENTER_VERTICAL);

		// More
		TextView moreTextVeiw = new TextView(getActivity());
		moreTextVeiw
				.setTypeface(
						Typeface.createFromAsset(getActivity().getAssets(),
								"fonts/HelveticaLTStd-Bold.otf"),
						Typeface.BOLD);
		moreTextVeiw.setLayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		moreTextVeiw.setText("More  ");
		moreTextVeiw.setGravity(Gravity.CENTER_VERTICAL);
		moreTextVeiw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		moreTextVeiw.setTextColor(0xFFC6C6C6);
		// More Arrow
		ImageView moreArrowImageView = new ImageView(getActivity());
		moreArrowImageView.setLayoutParams(new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		moreArrowImageView
				.setImageResource(R.drawable.home_tiltle_bar_order_more_arrow);
		moreProducts.addView(moreTextVeiw);
		moreProducts.addView(moreArrowImageView);
		// The section index travels on the view as a tag so the click handler knows which section
		// was tapped. The handler casts it back to Integer, so the tag must stay an Integer.
		moreProducts.setTag(sectionIndex);
		moreProducts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int location = (Integer) v.getTag();
				// The section is looked up again in the current store's list at click time rather
				// than taken from customSection, so the index must still match that list when the
				// user taps.
				String title = New_Landing_Page.currentStore
						.getCustomSections().get(location).getLocaleTiltle();
				// The request address is the fixed base, then the section's URL, then a trailing
				// "?". For example, a section URL "deals" gives base + "deals?".
				String url = "https://api.shop.example/"
						+ New_Landing_Page.currentStore.getCustomSections()
								.get(location).getUrl() + "?";
				Bundle args = new Bundle();
				args.putString("url", url);
				// groupName keeps the raw title, while title goes through Html.fromHtml to drop
				// markup and decode entities, so "A &amp; B" becomes "A & B".
				args.putString("groupName", "home"+"/"+title);
				args.putString("title", Html.fromHtml(title).toString());
				((MainActivity) getActivity()).productsGroupFragment = new ProductsGroupFragment();
				((MainActivity) getActivity()).productsGroupFragment
						.setArguments(args);
				// Replacing the container swaps the home screen for the new fragment, and commit
				// only schedules the change. Afterwards previousFragment takes the current value
				// before currentFragment is overwritten, so those two assignments must stay in
				// that order.
				FragmentTransaction fragmentTransaction = ((MainActivity) getActivity())
						.getSupportFragmentManager().beginTransaction();
				fragmentTransaction
						.replace(R.id.fragment,
								((MainActivity) getActivity()).productsGroupFragment);
				fragmentTransaction.commit();
				((MainActivity) getActivity()).previousFragment = ((MainActivity) getActivity()).currentFragment;
				((MainActivity) getActivity()).currentFragment = MainActivity.PRODUCTS_GROUP_FRAGMENT;
			}
		});
		titleBarLayout.addView(moreProducts);

		return titleBarLayout;
	}

	/*
	 * ********** Arabic Archeticture *************
	 */
	RelativeLayout drawHeaderArabic(final int sectionIndex, CustomSection customSection) {

		// Right-to-left mirror of drawHeaderEnglish: the title is pinned right at 14 sp, the More
		// label is pinned left at 12 sp, and a mirrored arrow drawable is used.
		RelativeLayout titleBarLayout = new RelativeLayout(getActivity());

		RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				dpToPx(50, getActivity()));
		titleBarLayoutParams.setMargins(dpToPx(5, getActivity()),
				dpToPx(5, getActivity()), dpToPx(5, getActivity()),
				dpToPx(5, getActivity()));
		titleBarLayout.setLayoutParams(titleBarLayoutParams);

		titleBarLayout.setBackgroundColor(0xFF575756);

		// Section Title
		TextView titleTextVeiw = new TextView(getActivity());
		android.widget.RelativeLayout.LayoutParams bestValueTitleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bestValueTitleParams.setMargins(dpToPx(5, getActivity()),
				dpToPx(5, getActivity()), dpToPx(5, getActivity()),
				dpToPx(5, getActivity()));
		bestValueTitleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bestValueTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleTextVeiw.setLayoutParams(bestValueTitleParams);
		titleTextVeiw.setGravity(Gravity.CENTER_VERTICAL);
		titleTextVeiw.setTextColor(Color.WHITE);
		titleTextVeiw.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/HelveticaLTStd-Bold.otf"), Typeface.BOLD);
		titleTextVeiw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleTextVeiw.setText(customSection.getLocaleTiltle());

		titleBarLayout.addView(titleTextVeiw);

		// More Products Layout
		LinearLayout moreProducts = new LinearLayout(getActivity());
		moreProducts.setOrientation(LinearLayout.HORIZONTAL);
		android.widget.RelativeLayout.LayoutParams moreProductsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		moreProductsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		moreProductsParams.addRule(RelativeLayout.CENTER_VERTICAL);
		moreProductsParams.setMargins(dpToPx(5, getActivity()),
				dpToPx(5, getActivity()), dpToPx(5, getActivity()),
				dpToPx(5, getActivity()));
		moreProducts.setLayoutParams(moreProductsParams);
		moreProducts.setGravity(Gravity.CENTER_VERTICAL);

		// More
		TextView moreTextVeiw = new TextView(getActivity());
		moreTextVeiw
				.setTypeface(
						Typeface.createFromAsset(getActivity().getAssets(),
								"fonts/HelveticaLTStd-Bold.otf"),
						Typeface.BOLD);
		moreTextVeiw.setLayoutParams(new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		moreTextVeiw.setText("  المزيد  ");
		moreTextVeiw.setGravity(Gravity.CENTER_VERTICAL);
		moreTextVeiw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		moreTextVeiw.setTextColor(0xFFC6C6C6);
		// More Arrow
		ImageView moreArrowImageView = new ImageView(getActivity());
		moreArrowImageView.setLayoutParams(new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		moreArrowImageView
				.setImageResource(R.drawable.home_tiltle_bar_order_more_arrow_ar);
		// The arrow is added before the label so it sits on the outer left edge of the
		// right-to-left bar.
		moreProducts.addView(moreArrowImageView);
		moreProducts.addView(moreTextVeiw);
		moreProducts.setTag(sectionIndex);
		// Same navigation as the English header: the section is found by its tag index, and the
		// URL, arguments and fragment bookkeeping are the same.
		moreProducts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int location = (Integer) v.getTag();
				String title = New_Landing_Page.currentStore
						.getCustomSections().get(location).getLocaleTiltle();
				String url = "https://api.shop.example/"
						+ New_Landing_Page.currentStore.getCustomSections()
								.get(location).getUrl() + "?";
				Bundle args = new Bundle();
				args.putString("url", url);
				args.putString("groupName", "home"+"/"+title);
				args.putString("title", Html.fromHtml(title).toString());
				
				((MainActivity) getActivity()).productsGroupFragment = new ProductsGroupFragment();
				((MainActivity) getActivity()).productsGroupFragment
						.setArguments(args);
				FragmentTransaction fragmentTransaction = ((MainActivity) getActivity())
						.getSupportFragmentManager().beginTransaction();
				fragmentTransaction
						.replace(R.id.fragment,
								((MainActivity) getActivity()).productsGroupFragment);
				fragmentTransaction.commit();

				((MainActivity) getActivity()).previousFragment = ((MainActivity) getActivity()).currentFragment;
				((MainActivity) getActivity()).currentFragment = MainActivity.PRODUCTS_GROUP_FRAGMENT;
			}

		});
		titleBarLayout.addView(moreProducts);

		return titleBarLayout;
	}

	/**
	 * Sections are processed in list order; each gets a header chosen by language, then a
	 * TwoWayView gallery beneath it. An empty list yields a scroll view holding an empty column.
	 */
	private void drawLayout(List<CustomSection> result) {
		linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < result.size(); i++) {
			RelativeLayout titleBarLayout = new RelativeLayout(getActivity());
			// Only LANGUAGE_EN gets the English header; any other language value gets the Arabic
			// one.
			if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
				titleBarLayout = drawHeaderEnglish(i, result.get(i));

			} else {
				titleBarLayout = drawHeaderArabic(i, result.get(i));

			}
			linearLayout.addView(titleBarLayout);

			TwoWayView productsGallery;

			productsGallery = new TwoWayView(getActivity());
			LinearLayout.LayoutParams productsGalleryParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			productsGallery.setPadding(dpToPx(5, getActivity()),
					dpToPx(5, getActivity()), dpToPx(5, getActivity()),
					dpToPx(5, getActivity()));
			// 5 dp of padding around the gallery and 6 dp between items, both converted with
			// dpToPx.
			productsGallery.setItemMargin(dpToPx(6, getActivity()));
			productsGallery.setOrientation(TwoWayView.Orientation.HORIZONTAL);
			// The gallery's tag is the section index, matching the header's tag for the same
			// section.
			productsGallery.setTag(i);
			int gridItemResource = R.layout.products_grid_item_layout;
			// Same rule as for headers: any non-English language uses the Arabic item layout.
			if (New_Landing_Page.lang != New_Landing_Page.LANGUAGE_EN) {
				gridItemResource = R.layout.products_grid_item_layout_ar;
			}
			// Each adapter gets its section's products and index, and it is appended to
			// gridProductsAdaptersList in the same order, so a list position equals a section
			// index.
			GridProductsAdapter galleryProductsAdapter = new GridProductsAdapter(
					(MainActivity) getActivity(), gridItemResource, result
							.get(i).getProducts(), i);
			gridProductsAdaptersList.add(galleryProductsAdapter);
			productsGallery.setAdapter(galleryProductsAdapter);
			linearLayout.addView(productsGallery);
		}
		// The ScrollView is created only after the loop, so it wraps the finished column.
		scrollView = new ScrollView(getActivity());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(layoutParams);
		scrollView.addView(linearLayout);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes every gallery whenever the fragment returns to the foreground. This relies on
		// onCreateView having filled the list first.
		for (int i = 0; i < gridProductsAdaptersList.size(); i++) {
			gridProductsAdaptersList.get(i).notifyDataSetChanged();
		}
	}

}

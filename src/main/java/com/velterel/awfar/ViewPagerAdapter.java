/*
 * Pager adapter that creates one full-size ImageView per image url, loads it through the
 * application's image loader with its display options, and removes it when the pager drops that
 * page.
 */
package com.velterel.awfar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per image url, each an ImageView filled by the app's image loader.
 */
public class ViewPagerAdapter extends PagerAdapter {

	Context context;
	List<String> imageUrls;

	public ViewPagerAdapter(Context context, List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The context's application must be an AwfarApp, which holds the shared image loader,
		// options and first-display listener.
		AwfarApp app = (AwfarApp) context.getApplicationContext();
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		app.imageLoader.displayImage(imageUrls.get(position), imageView,
				app.displayImageOptions, app.animateFirstDisplayListener);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

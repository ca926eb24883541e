/*
 * A ViewPager for the product's additional images, built from code or from layout XML, with the
 * standard ViewPager behaviour unchanged.
 */
package com.velterel.awfar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the product's additional images (additional_images_pager).
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

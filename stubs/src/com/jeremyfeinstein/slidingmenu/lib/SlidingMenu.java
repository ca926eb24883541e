/*
 * Stand-in for the SlidingMenu library (not served by any registry): a small working side menu.
 * attachToActivity lays this view over the activity's window; setMenu inflates the menu at the LEFT or
 * RIGHT edge; toggle shows and hides it. The look setters are accepted and ignored.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int SLIDING_WINDOW = 0;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnCloseListener {
		void onClose();
	}

	private int mode = LEFT;
	private int behindOffset;
	private View menu;
	private OnCloseListener onCloseListener;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
		setBackgroundColor(0x66000000);
		// a touch beside the open menu closes it
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getContext().getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP));
	}

	public void setMenu(int layoutRes) {
		if (menu != null)
			removeView(menu);
		menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		menu.setClickable(true);
		LayoutParams params = new LayoutParams(getResources().getDisplayMetrics().widthPixels - behindOffset,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(mode == RIGHT ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
		addView(menu, params);
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing()) {
			setVisibility(GONE);
			if (onCloseListener != null)
				onCloseListener.onClose();
		} else {
			setVisibility(VISIBLE);
			bringToFront();
		}
	}

	public void setOnCloseListener(OnCloseListener listener) {
		onCloseListener = listener;
	}
}

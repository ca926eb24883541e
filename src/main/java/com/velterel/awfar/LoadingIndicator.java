package com.velterel.awfar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinning wheel shown over the screen while data loads. Back is handed on to the activity
 * that shows it, so the activity decides what Back does during loading.
 */
public class LoadingIndicator extends Dialog {

	Context context;

	public LoadingIndicator(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}

	@Override
	public void onBackPressed() {
		if (context instanceof Activity)
			((Activity) context).onBackPressed();
	}
}

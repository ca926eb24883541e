/*
 * An array adapter for stores that shows only each store's image. It inflates the given layout
 * resource when no row is recycled, then has the application's shared image loader load the
 * store's image URL into the storeImage view, using the app-wide display options and first-display
 * listener. The row count comes from the list given to the constructor.
 */
package com.velterel.awfar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import arg.awfar.model.Store;

import java.util.List;

public class StoreListviewAdpter extends ArrayAdapter<Store> {

	Context context;
	List<Store> stores;
	Bitmap bitmap;
	int resource;

	public StoreListviewAdpter(Context context,
			int textViewResourceId, List<Store> stores) {

		super(context, textViewResourceId, stores);
		this.context = context;
		resource = textViewResourceId;
		this.stores = stores;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {

		// A recycled row is reused as it is, but its image is reloaded for the new position every
		// time.
		if (convertView == null) {
			LayoutInflater vi;

			vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = vi.inflate(resource, null);

		}

		ImageView storeImage = (ImageView) convertView
				.findViewById(R.id.storeImage);

		((AwfarApp) context.getApplicationContext()).imageLoader
				.displayImage(
						stores.get(position).getImageUrl(),
						storeImage,
						((AwfarApp) context
								.getApplicationContext()).displayImageOptions,
						((AwfarApp) context
								.getApplicationContext()).animateFirstDisplayListener);

		return convertView;
	}

	@Override
	public int getCount() {
		return stores.size();
	}

}

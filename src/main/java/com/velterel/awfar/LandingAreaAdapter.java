/*
 * Adapter that shows each Area's localized name in the city_name text of a row inflated from the
 * given layout, using the same row for the closed view and the drop-down list. The context is cast
 * to AwfarApp to localize names, so it must be the application object.
 */
package com.velterel.awfar;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import arg.awfar.model.Area;

import java.util.List;

public class LandingAreaAdapter  extends  ArrayAdapter<Area> {
	Context context;
	int resource;
	List<Area> areas;

	public LandingAreaAdapter(Context context, int resource, List<Area> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.areas = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only a missing row is inflated, and without a parent.
		if (convertView == null) {			
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(resource, null);						
		}
		TextView city_name = (TextView)convertView.findViewById(R.id.city_name);
		city_name.setText(areas.get(position).getLocalName(((AwfarApp)context)));
		city_name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MyriadPro-Bold.otf"), Typeface.BOLD);
		return convertView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Same binding as getView, so the drop-down rows look like the selected row.
		if (convertView == null) {			
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(resource, null);						
		}
		TextView city_name = (TextView)convertView.findViewById(R.id.city_name);
		city_name.setText(areas.get(position).getLocalName(((AwfarApp)context)));
		city_name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MyriadPro-Bold.otf"), Typeface.BOLD);
		return convertView;
	}
	
	@Override
	public int getCount() {		
		// A null list counts as empty, so no rows are drawn.
		return areas != null ? areas.size() :0;		
	}
}

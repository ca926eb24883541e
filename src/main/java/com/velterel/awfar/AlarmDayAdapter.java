/*
 * Adapter for a list of day labels that highlights the day selected in CreateListActivity.
 * notifyType chooses which activity field to compare: 1 means a day of the month, 2 a day of the
 * week. For any other value, the background is left as the recycled row had it.
 */
package com.velterel.awfar;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AlarmDayAdapter extends BaseAdapter
{
	int resource;
	CreateListActivity context;
	List<String>days;
	int notifyType;
	public AlarmDayAdapter(CreateListActivity context, int resource, List<String> objects,int notifytype)
	{
		this.resource = resource;
		this.context = context;
		days = objects;
		notifyType = notifytype;
	}
	@Override
	public int getCount()
	{
		return days.size();
	}
	@Override
	public Object getItem(int position) {
		// Always returns null; getView reads labels straight from days instead.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(resource, null);
		}
		TextView day = (TextView)convertView.findViewById(R.id.alarmDayTextview);
			day.setText(days.get(position));
			// Both branches set a colour on every bind, so a recycled row loses a stale highlight.
			switch(notifyType)
			{
				case 1:
					// monthNotifyDay counts from 1 while positions count from 0, so day 15 is
					// highlighted at position 14.
					if(position == context.monthNotifyDay-1)//day of month starts from 1
					{
						day.setBackgroundColor(Color.BLUE);
					}
					else
					{
						day.setBackgroundColor(Color.WHITE);
					}
					break;
				case 2:
					// weekNotifyDay is compared as is, so 0 highlights the first label.
					if(position == context.weekNotifyDay)
					{
						day.setBackgroundColor(Color.BLUE);
					}
					else
					{
						day.setBackgroundColor(Color.WHITE);
					}
					break;
			}
		return convertView;
	}
	
	

}

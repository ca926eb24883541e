/*
 * Broadcast receiver that reschedules the stored reminder alarms when it is fired. onReceive opens
 * the USER_FILE_NAME preferences, loads the alarm list saved under "alarms_setted" (the key
 * AwfarApp.saveAlarms writes), then calls setAlarm for each entry. setAlarm works out how many
 * days ahead the next monthly or weekly occurrence falls and registers a repeating RTC_WAKEUP
 * alarm that broadcasts the two messages and id to AlarmReciever.
 */
package com.velterel.awfar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import arg.awfar.model.AlarmObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BootReciever extends BroadcastReceiver {
	
	public SharedPreferences sharedPreferences;
	List<AlarmObject> alarms;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Must run before retriveAlarms, which reads this field.
		sharedPreferences = context.getSharedPreferences(AwfarApp.USER_FILE_NAME, Context.MODE_PRIVATE);
		alarms = retriveAlarms(context);
		for(int i = 0; i < alarms.size(); i++){
			setAlarm(context, alarms.get(i).getNotifyType(), alarms.get(i).getNotifyDay(), 
					alarms.get(i).getMessage1(), alarms.get(i).getMessage2(),
					alarms.get(i).getRequestCode());
		}

	}
	
	public void setAlarm(Context context, int notifyType, int notifyDay, String message1, String message2, int requestCode){
		long repeatinterval = 0;
		int daysToadd = 0;
		
		switch (notifyType) {
		case 1:
			// Monthly reminders count days on a 30-day cycle: notifyDay 5 on day 28 gives (5 - 28
			// + 30) % 30 = 7 days ahead.
			daysToadd = (notifyDay - Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 30) % 30;
			repeatinterval = 30;
			break;
		case 2:
			// Weekly reminders use DAY_OF_WEEK (1 to 7): notifyDay 2 on day 6 gives (2 - 6 + 7) %
			// 7 = 3 days ahead.
			daysToadd = (notifyDay - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
			repeatinterval = 7;
			break;
		}
		
		Intent intentAlarm = new Intent(context, AlarmReciever.class);
		intentAlarm.putExtra("message1", message1);
		intentAlarm.putExtra("message2", message2);
		intentAlarm.putExtra("id", requestCode);
		
		Calendar cal = Calendar.getInstance();
		// Only whole days are added, so the alarm fires at the current time of day on the target
		// date.
		cal.add(Calendar.DAY_OF_MONTH, daysToadd);
		//set the alarm for particular time
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The interval is computed in long arithmetic, e.g. 30 days = 2,592,000,000 ms. Reusing
		// the request code with FLAG_UPDATE_CURRENT replaces the earlier alarm for the same
		// reminder instead of adding a second one.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), repeatinterval * 24 * 60 * 60 * 1000, 
				PendingIntent.getBroadcast(context, requestCode, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Returns an empty list when nothing is stored or when parsing throws.
	 */
	List<AlarmObject> retriveAlarms(Context context){
		List<AlarmObject> alarms = new ArrayList<AlarmObject>();
		try {
			Gson gson = new Gson();
			String json = sharedPreferences.getString("alarms_setted","");
			if (json.equals("")) {
				alarms = new ArrayList<AlarmObject>();
			}
			else{
				Type listType = new TypeToken<ArrayList<AlarmObject>>(){}.getType();
				alarms = gson.fromJson(json, listType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alarms;
	}
}

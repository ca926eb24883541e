/*
 * Broadcast receiver that posts a notification when its intent arrives. The title and text come
 * from the extras message1 and message2, and the notification id comes from the extra id. Tapping
 * the notification starts SplashActivity the way the launcher would and then dismisses the
 * notification.
 */
package com.velterel.awfar;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

public class AlarmReciever extends BroadcastReceiver
{
	private NotificationManager notificationManager;	
	     @Override
		public void onReceive(Context context, Intent intent) 
		 {
			notificationManager =    (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE); 
				 Intent myIntent = new Intent(context.getApplicationContext(),SplashActivity.class);
				 myIntent.setAction(Intent.ACTION_MAIN);
				 myIntent.addCategory(Intent.CATEGORY_LAUNCHER);		         
		         // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm share one
		         // PendingIntent, and a later alarm updates it. The wrapped intent carries no
		         // extras, so nothing is overwritten.
		         PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,              myIntent, PendingIntent.FLAG_UPDATE_CURRENT);	
				 // getExtras() returns null for an intent with no extras, and the builder calls
				 // below would then throw.
				 NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			         .setSmallIcon(R.drawable.awfar_icon_2)
			         .setTicker(context.getResources().getString(R.string.app_name))
			         .setContentTitle(intent.getExtras().getString("message1"))
			         .setContentText(intent.getExtras().getString("message2"))
			         .setContentIntent(pendingNotificationIntent)
			         .setAutoCancel(true)
			         .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
				 
				 NotificationManager notificationmanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				 // Posting with an id already in use replaces that notification; distinct ids
				 // appear side by side.
				 notificationmanager.notify(intent.getExtras().getInt("id"), builder.build());
		}
}

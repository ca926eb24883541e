/*
 * Turns each incoming push message into a system notification: onMessageReceived reads the
 * "message" extra and passes it, with the app name as title, to createNotification.
 * createNotification picks which activity a tap opens from the shared static
 * New_Landing_Page.currentStore, wraps that intent in a PendingIntent and posts the notification
 * under one fixed id.
 */
package com.velterel.awfar.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.velterel.awfar.MainActivity;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.R;
import com.velterel.awfar.SplashActivity;
import com.google.android.gms.gcm.GcmListenerService;

public class GcmMessageHandler extends GcmListenerService {

    /**
     * A single fixed id means a new message replaces the notification still on screen instead of
     * adding another one.
     */
    public static final int MESSAGE_NOTIFICATION_ID = 435345;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Bundle.getString gives null when the payload has no "message" key, and that null is
        // passed on as the body.
        String message = data.getString("message");
        createNotification(getResources().getString(R.string.app_name), message);
    }

    private void createNotification(String title, String body) {

        Context context = getBaseContext();
        Intent notificationIntent ;
        // open the main screen only when a store is already loaded, otherwise start from the splash
        if(New_Landing_Page.currentStore != null){
            notificationIntent = new Intent(context, MainActivity.class);
        }else{
            notificationIntent = new Intent(context, SplashActivity.class);
        }
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 and a matching
        // intent, so a tap uses the activity chosen on this call.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.awfar_icon_2)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(contentIntent);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(NOTIFICATION_SERVICE);

        mNotificationManager.notify(MESSAGE_NOTIFICATION_ID, mBuilder.build());
    }
}

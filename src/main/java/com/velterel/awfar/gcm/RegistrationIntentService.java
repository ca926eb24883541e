/*
 * Fetches a push token on the IntentService worker thread and stores it in the static
 * AwfarApp.pushNotificationToken. It then starts RegisterPsuhServerNotifucation, so that field is
 * already set when that service runs.
 */
package com.velterel.awfar.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.RegisterPsuhServerNotifucation;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        InstanceID instanceID = InstanceID.getInstance(this);
        String senderID = "YOUR_GCM_SENDER_ID";
        try {
            // request token that will be used by the server to send push notifications
            String token = instanceID.getToken(senderID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);

            // This runs before startService so the started service sees the new token; if getToken
            // throws IOException, neither step runs.
            AwfarApp.pushNotificationToken = token;

          startService(new Intent(getApplicationContext(), RegisterPsuhServerNotifucation.class));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

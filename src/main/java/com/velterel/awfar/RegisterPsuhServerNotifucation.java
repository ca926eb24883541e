/*
 * Runs on IntentService's worker thread: unregisters the app's push token, then registers it again
 * under the customer id saved as "currentUserId", or 0 when none is stored.
 */
package com.velterel.awfar;

import android.app.IntentService;
import android.content.Intent;

import arg.awfar.dataFetch.CustomerFetch;

public class RegisterPsuhServerNotifucation extends IntentService {

	public RegisterPsuhServerNotifucation() {
		super("RegisterPsuhServerNotifucation");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		CustomerFetch.unRegisterPushNotification(AwfarApp.pushNotificationToken);
		int customer_id = ((AwfarApp)getApplicationContext()).sharedPreferences.getInt("currentUserId", 0);
		CustomerFetch.registerPushNotification(String.valueOf(customer_id), AwfarApp.pushNotificationToken);
	}

}

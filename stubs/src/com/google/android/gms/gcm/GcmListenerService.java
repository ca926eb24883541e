/*
 * Stand-in for Google Play services GCM (not served by any registry): a service that, started with a
 * message's extras ("from" and the payload), hands the message to onMessageReceived.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null)
			onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/* Stand-in for Google Play services GCM (not served by any registry): the token scope name. */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";
}

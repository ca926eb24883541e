/*
 * Stand-in for httpclient's SchemeRegistryFactory (it comes first on the class path): the legacy Android client's
 * schemes. Under Robolectric the android-all jar's own org.apache.http.conn.ssl.SSLSocketFactory, of the legacy
 * client, wins over httpclient's and lacks SchemeSocketFactory, so https is registered through the legacy
 * constructor that adapts a LayeredSocketFactory, as that client did.
 */
package org.apache.http.impl.conn;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

public final class SchemeRegistryFactory {

	@SuppressWarnings("deprecation")
	public static SchemeRegistry createDefault() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return registry;
	}
}

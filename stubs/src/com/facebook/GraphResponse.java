/* Stand-in for the Facebook SDK's graph response (a sign-in service, not served as a jar). */
package com.facebook;

public class GraphResponse {

	public FacebookException getError() {
		return null;
	}
}

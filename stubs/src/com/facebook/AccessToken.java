/* Stand-in for the Facebook SDK's access token (a sign-in service, not served as a jar): the signed-in identity. */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

	final JSONObject identity;

	public AccessToken(JSONObject identity) {
		this.identity = identity;
	}
}

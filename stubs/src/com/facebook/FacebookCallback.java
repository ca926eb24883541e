/* Stand-in for the Facebook SDK's sign-in callback (a sign-in service, not served as a jar). */
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}

/*
 * Stand-in for the Facebook SDK's sign-in button (a sign-in service, not served as a jar).
 * A click signs in the identity given by the setting "facebook.identity" (a system property holding a
 * JSON object with id, first_name, last_name, email, birthday); with none set, the sign-in is cancelled.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class LoginButton extends Button {

	private FacebookCallback<LoginResult> callback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Log in with Facebook");
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	private void signIn() {
		if (callback == null)
			return;
		String identity = System.getProperty("facebook.identity");
		if (identity == null || identity.isEmpty()) {
			callback.onCancel();
			return;
		}
		try {
			callback.onSuccess(new LoginResult(new AccessToken(new JSONObject(identity))));
		} catch (JSONException e) {
			callback.onError(new FacebookException(e.getMessage()));
		}
	}
}

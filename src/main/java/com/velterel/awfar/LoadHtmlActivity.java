/*
 * Shows a web page whose HTML is fetched by hand. onCreate sets up a custom action bar with a back
 * button, reads the "URL" extra and starts fetchHTML. That task shows the progress bar, downloads
 * the body through the shared AwfarApp.client with getHTML on a background thread, and loads the
 * result into the WebView. A null result opens a localized dialog whose positive button starts a
 * new fetch and whose negative button finishes the activity.
 */
package com.velterel.awfar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class LoadHtmlActivity extends SherlockActivity {

	WebView htmlDatawebView;
	Intent intent;
	private String URL;
	ProgressBar progress;
	ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The action bar feature is requested before setContentView, which the window requires for
		// it to take effect.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.back_custom_actionbar);
		// The back button belongs to the custom action bar view set just above, so it is looked up
		// after setCustomView.
		backButton = (ImageView)findViewById(R.id.actionBarBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		setContentView(R.layout.activity_load_html);
		htmlDatawebView = (WebView) findViewById(R.id.webView);
		progress = (ProgressBar) findViewById(R.id.progress_bar);
		intent = getIntent();
		URL = intent.getStringExtra("URL");
		new fetchHTML().execute(URL);
	}

	private Dialog connectionErrorDialog() {
		
		String TITLE,MESSAGE,nagetiveButton,positveButton;
		AlertDialog.Builder ConnectionError = new AlertDialog.Builder(this);
		// Only LANGUAGE_EN gets the English strings; any other language gets the Arabic set.
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			TITLE = "Server Connection Error";
			MESSAGE = "Try again";
			nagetiveButton = "Cancel";
			positveButton= "Ok";
		} else {
			TITLE = "مشكلة فى الاتصال";
			MESSAGE = "أعد المحاولة";
			nagetiveButton = "الغاء";
			positveButton= "موافق";
		}
		ConnectionError.setTitle(TITLE);
		ConnectionError.setMessage(MESSAGE);
		ConnectionError.setPositiveButton(positveButton,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Retry starts a fresh task, because an AsyncTask instance can run only
						// once.
						new fetchHTML().execute(URL);
					}
				});

		ConnectionError.setNegativeButton(nagetiveButton,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		return ConnectionError.create();
	}

	/**
	 * Lines are appended without separators because readLine strips line terminators, so "a\nb"
	 * comes back as "ab". The HTTP status is not checked, so an error page's body is returned like
	 * any other. Any of the caught exceptions leaves the result null.
	 */
	public static String getHTML(String urlToRead) {
		HttpGet request = new HttpGet(urlToRead);
		BufferedReader rd = null;
		String result = null;

		try {
			HttpResponse response = AwfarApp.client.execute(request);
			rd = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			String line;
			StringBuffer sb = new StringBuffer();
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed whether or not reading succeeded; a failure to close is only
			// printed.
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	private class fetchHTML extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			return getHTML(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Nothing is shown once the user has left (or the screen was recreated). On failure the
			// progress bar stays shown behind the dialog.
			if (isFinishing() || isDestroyed())
				return;
			if (result == null) {
				Dialog dlg = connectionErrorDialog();
				dlg.show();
			} else {
				progress.setVisibility(View.GONE);
				// The page address is used as the base URL so that relative links and resources
				// resolve against it.
				htmlDatawebView.loadDataWithBaseURL(URL, result, "text/html",
						"UTF-8", "");
			}
		}

	}

}

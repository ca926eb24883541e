/*
 * Static helpers that make customer-account requests over the shared client AwfarApp.client and
 * turn each JSON reply into a result for the caller. The requests cover login and registration,
 * profile, password and email changes, wish and shopping lists, order history, credit
 * transactions, addresses and push subscription. Each network method builds name/value pairs and
 * sends them as a UTF-8 form body, or as a query string for GET. It then reads the whole reply
 * into one string and hands it to a parse helper or reads a single boolean flag. Failures are not
 * thrown to callers: they get null, -1 or the result's initial value. customerIdParseJson also
 * writes the new id and API key into New_Landing_Page.currentCustomer.
 */
package arg.awfar.dataFetch;

import android.util.Log;

import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.CustomerCreditActivity;
import com.velterel.awfar.CustomerOrderHistoryActivity;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.SplashActivity;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerFetch {
	/**
	 * Posts email and password and parses the reply with customerResultParseJson, so the returned
	 * object has the same shape as the ones from getCustomerById and loginWithFacebook.
	 */
	public static CustomerResult login(String link, String email, String password) {
		CustomerResult customerResult = null;
        Log.e("Login URL  Problem",link);
        Log.e("Login Email  Problem",email);
		HttpPost httppost = new HttpPost(link);
		// The timeout is set on the shared client's parameters, so the 300000 ms (5 * 60 * 1000)
		// socket timeout also applies to every later request made by any method here, not only to
		// this login.
		AwfarApp.client.getParams().setParameter("http.socket.timeout", new Integer(5 * 60 * 1000));
		BufferedReader br = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));

		try {
			// The form body is encoded as UTF-8 so that non-ASCII characters in the email or
			// password reach the server intact.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = AwfarApp.client.execute(httppost);

			// The reply is decoded with the platform default charset, because InputStreamReader is
			// given no charset.
			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result = new StringBuffer();
			String line = "";
			// readLine strips line terminators, so the collected text is the reply with its lines
			// joined and no newlines. This does not change the meaning of JSON.
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			
			customerResult = customerResultParseJson(result.toString());

		} catch (Exception ex) {
			// Any failure, from network errors to an unparseable reply, gives the caller null
			// rather than an exception.
			customerResult = null;
		} finally {
			// The reader is closed in finally so the response stream is released whether parsing
			// succeeded or threw.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return customerResult;
	}

	/**
	 * Register Function
	 *
	 */
	public static int register(String link, String firstname, String lastname, String telephone, String email,
			String password, int lang_id) {
		
		// -1 is returned unchanged when the request fails before a reply is parsed.
		int customerId = -1;
		BufferedReader br = null;
		HttpPost httppost = new HttpPost(link);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("firstname", firstname));
		nameValuePairs.add(new BasicNameValuePair("lastname", lastname));
		nameValuePairs.add(new BasicNameValuePair("telephone", telephone));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("language_id", String.valueOf(lang_id)));

		try {
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = AwfarApp.client.execute(httppost);

			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			
			// The value kept is the server's "message" status from customerIdParseJson, not the
			// customer id. On success customerIdParseJson has already stored the id and API key in
			// New_Landing_Page.currentCustomer.
			customerId = customerIdParseJson(result.toString());

		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Only the three checked I/O exceptions are caught here, each leaving -1.
		// customerIdParseJson handles its own parse errors.
		return customerId;
	}

	/**
	 * Posts only the API key, and the reply goes through the same Gson mapping as login. The
	 * result is null if the request or parsing fails.
	 */
	public static CustomerResult getCustomerById(String link, String api_key, AwfarApp context) {
		CustomerResult customer = null;
		HttpPost httppost = new HttpPost(link);
		BufferedReader br = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("api_key", api_key));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = AwfarApp.client.execute(httppost);

			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			
			// customerResultParseJson returns null for a body that is not a JSON object, so
			// customer may be null even without an exception.
			customer = customerResultParseJson(result.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("ExceptionCustomer",ex.toString());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return customer;
	}

	public static CustomerResult customerResultParseJson(String result) {
		CustomerResult customerResult = null;

		try {
			// throws if the response is not a JSON object
			new JSONObject(result);
			// Gson fills CustomerResult fields by matching JSON key names. Keys with no matching
			// field are ignored, and fields with no matching key keep their defaults.
			Gson gson = new Gson();
			customerResult = gson.fromJson(result, CustomerResult.class);
		} catch (Exception e) {
			Log.e("customerResultParseJson", e.toString());
			
			e.printStackTrace();
			// An empty body, a JSON array or a non-JSON page makes the JSONObject check throw, so
			// all of these end up here as null.
			customerResult = null;
		}

		return customerResult;
	}

	/**
	 * Reads the registration reply. The returned number is the "message" status in both the
	 * success and the error branch, and -1 means the reply could not be read. For example,
	 * {"error":false,"message":1,"customer_id":42,"api_key":"k"} stores 42 and "k" on the current
	 * customer and returns 1. {"error":true,"message":3} returns 3 and changes nothing.
	 */
	public static int customerIdParseJson(String result) {
		int customer_id = -1;
		int errorOrSuccess = -1;

		try {
			JSONObject jResult = new JSONObject(result);
			// A missing or non-boolean "error" key throws, which leaves errorOrSuccess at -1.
			boolean error = jResult.getBoolean("error");
			int status;

			if (error == false) {
				// getInt also accepts a numeric string such as "1". The id and key are only read
				// when the status equals 1.
				status = jResult.getInt("message");
				if (status == 1) {
					customer_id = jResult.getInt("customer_id");
					if (customer_id != -1) {
						
						// New_Landing_Page.currentCustomer must already exist. If it is null, the
						// exception is caught below and -1 is returned.
						New_Landing_Page.currentCustomer.setCustomerId(customer_id);
					}

					// The key is read after the id has been stored, so a reply with customer_id
					// but no api_key throws here. In that case the customer keeps the new id but
					// the method returns -1.
					String api_key = jResult.getString("api_key");
					if (api_key != null) {
						New_Landing_Page.currentCustomer.setApiKey(api_key);
					}
				}
			} else {
				status = jResult.getInt("message");
			}
			// Only reached when every read above succeeded, so a partial reply never returns its
			// status.
			errorOrSuccess = status;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorOrSuccess;
	}

	/**
	 * Sends the profile fields as a PUT. It returns true or false from the server's "result" flag,
	 * and null when the request fails or the reply has no readable flag.
	 */
	public static Boolean changeCustomerInfo(String link, String firstName, String lastName, String Telephone, String fb_birthdate,
			String email, String api_key, int lang_id) {
		Boolean result = null;
		BufferedReader br = null;
		try{
		Log.e("Info", "changeCustomerInfo:url "+link);
		HttpPut httpPut = new HttpPut(link);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("firstname", firstName));
		nameValuePairs.add(new BasicNameValuePair("lastname", lastName));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("telephone", Telephone));
		// fb_birthdate must be non-null, since equals is called on it and a NullPointerException
		// is not among the exceptions caught below. An empty value leaves the field out of the
		// request entirely.
		if (!fb_birthdate.equals("")) {
			nameValuePairs.add(new BasicNameValuePair("fb_birthdate", fb_birthdate));
	
		}
		nameValuePairs.add(new BasicNameValuePair("language_id", String.valueOf(lang_id)));
		// The API key goes last in the form, alongside the language id, and identifies the
		// customer being edited.
		nameValuePairs.add(new BasicNameValuePair("api_key", api_key));

		
			httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = AwfarApp.client.execute(httpPut);
			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer resultJSon = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				resultJSon.append(line);
			}
			
			try {
				JSONObject jResult = new JSONObject(resultJSon.toString());
				// A reply without a boolean "result" throws, and is caught by the inner handlers.
				// That leaves result null instead of false.
				boolean isUpdated = jResult.getBoolean("result");
				if (isUpdated) {
					result = true;
				} else {
					result = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("Info", "UnsupportedEncodingException of edit"+e.getMessage().toString());
		} catch (ClientProtocolException e) {
			Log.e("Info", "ClientProtocolException of edit"+e.getMessage().toString());
		} catch (IOException e) {
			Log.e("Info", "Exception of edit"+e.getMessage().toString());

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Log.e("Info", "IOException2 of edit"+e.getMessage().toString());
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Sends the current and new passwords with the API key as a PUT. The server's "result" flag
	 * becomes true or false, and any failure leaves null.
	 */
	public static Boolean changeCustomerPassword(String link, String currentPass, String newPass, String api_key) {
		Boolean result = null;
		HttpPut httpPut = new HttpPut(link);
		BufferedReader br = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("current_password", currentPass));
		nameValuePairs.add(new BasicNameValuePair("new_password", newPass));
		nameValuePairs.add(new BasicNameValuePair("api_key", api_key));

		try {
			httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = AwfarApp.client.execute(httpPut);
			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer resultJSon = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				resultJSon.append(line);
			}
			
			try {
				JSONObject jResult = new JSONObject(resultJSon.toString());
				// null, as opposed to false, tells the caller that no verdict was read: the
				// request failed or the reply lacked "result".
				boolean isUpdated = jResult.getBoolean("result");
				if (isUpdated) {
					result = true;
				} else {
					result = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Unlike the other update methods, this sends a GET with its parameters in the query string
	 * and reads the flag from "data" rather than "result".
	 */
	public static Boolean changeCustomerEmail(String link, String email, String id) {
		Boolean result = null;
		BufferedReader br = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("facebook_id", id));
		String myLink = link + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8");
		HttpGet httpGet = new HttpGet(myLink);
		Log.e("ParamsChangeCustomer", nameValuePairs.toString());

		try {
			HttpResponse response = AwfarApp.client.execute(httpGet);
			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer resultJSon = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				resultJSon.append(line);
			}
			
			try {
				JSONObject jResult = new JSONObject(resultJSon.toString());
				Log.e("aaaaa", resultJSon.toString());
				// getBoolean also accepts the strings "true" and "false". Any other value throws
				// and leaves result null.
				boolean isUpdated = jResult.getBoolean("data");
				if (isUpdated) {
					result = true;
				} else {
					result = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Replaces the wish list for one store with a PUT. The products string is sent as given, so
	 * its format is set by the caller. The return value follows the same true, false or null rule
	 * as the other updates.
	 */
	public static Boolean updateWishList(String link, int store_id, String wishList, String api_key) {
		Boolean result = null;
		HttpPut httpPut = new HttpPut(link);
		BufferedReader br = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("store_id", String.valueOf(store_id)));
		nameValuePairs.add(new BasicNameValuePair("products", wishList));
		nameValuePairs.add(new BasicNameValuePair("api_key", api_key));

		try {
			httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = AwfarApp.client.execute(httpPut);
			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer resultJSon = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				resultJSon.append(line);
			}
			
			try {
				JSONObject jResult = new JSONObject(resultJSon.toString());
				boolean isUpdated = jResult.getBoolean("result");
				if (isUpdated) {
					result = true;
				} else {
					result = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Same request as updateWishList, but the caller's string goes under the "lists" key. The
	 * result follows the same true, false or null rule.
	 */
	public static Boolean updateShoppingList(String link, int store_id, String lists, String api_key) {
		Boolean result = null;
		HttpPut httpPut = new HttpPut(link);
		BufferedReader br = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("store_id", String.valueOf(store_id)));
		nameValuePairs.add(new BasicNameValuePair("lists", lists));
		nameValuePairs.add(new BasicNameValuePair("api_key", api_key));

		try {
			httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = AwfarApp.client.execute(httpPut);
			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer resultJSon = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				resultJSon.append(line);
			}
			
			try {
				JSONObject jResult = new JSONObject(resultJSon.toString());
				boolean isUpdated = jResult.getBoolean("result");
				if (isUpdated) {
					result = true;
				} else {
					result = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Posts the API key and returns the parsed cart, or null when the request fails or the server
	 * reports no order.
	 */
	public static CustomerOrderHistoryActivity.OrderHistoryCart getOrderHistory(String url, String apiKey) {
		CustomerOrderHistoryActivity.OrderHistoryCart orderHistory = null;
		HttpPost request = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("api_key", apiKey));
		try {
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = AwfarApp.client.execute(request);
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer result = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			Log.i("OrderHistory", result.toString());
			// The raw reply is logged just before parsing.
			orderHistory = parseOrderHistoryCart(result.toString());
		} catch (Exception e) {
			Log.i("OrderHistoryException", e.toString());
			e.printStackTrace();
			orderHistory = null;
		}
		return orderHistory;
	}

	/**
	 * Maps the "order" value to OrderHistoryCart only when the top-level "result" is true. A false
	 * "result" returns null without any error.
	 */
	public static CustomerOrderHistoryActivity.OrderHistoryCart parseOrderHistoryCart(String result) {
		CustomerOrderHistoryActivity.OrderHistoryCart order = null;
		try {
			JSONObject jsonObject = new JSONObject(result);

			boolean hasOrder = jsonObject.getBoolean("result");
			if (hasOrder) {
				Gson gson = new Gson();
				// Gson parses the text of the nested "order" value on its own, so field names must
				// match that inner object rather than the outer reply.
				order = gson.fromJson(jsonObject.getString("order"),
						CustomerOrderHistoryActivity.OrderHistoryCart.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			order = null;
		} catch (Exception e) {
			e.printStackTrace();
			order = null;
		}
		return order;
	}

	/**
	 * Posts the profile data obtained for a login through Facebook and parses the reply like a
	 * normal login. Unlike changeCustomerInfo, fb_birthdate is always sent, even when empty, and
	 * lang_id arrives already as a string.
	 */
	public static CustomerResult loginWithFacebook(String link, String firstName, String lastName,
			String email,String facebook_Id,String fb_birthdate,String lang_id) {
		CustomerResult customerResult = null;
		HttpPost httppost = new HttpPost(link);

		BufferedReader br = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("firstname", firstName));
		nameValuePairs.add(new BasicNameValuePair("lastname", lastName));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("facebook_id", facebook_Id));
		nameValuePairs.add(new BasicNameValuePair("fb_birthdate", fb_birthdate));
		nameValuePairs.add(new BasicNameValuePair("language_id", lang_id));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = AwfarApp.client.execute(httppost);

			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			// A reply that is not a JSON object yields null here without reaching the catch below.
			customerResult = customerResultParseJson(result.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("ExceptionLoginFaceBook", ex.toString());

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return customerResult;
	}
	
	
	/**
	 * Returns 1 when the reply's "error" is false and 2 when it is true. It returns null when the
	 * request fails or "error" cannot be read, so callers can tell all three outcomes apart.
	 */
	public static Integer forgetPassword(String link, String email,int lang_id) {
		Integer result = null;
		HttpPut httpPut = new HttpPut(link);
		BufferedReader br = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("language_id", String.valueOf(lang_id)));
		
		try {
			
			httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// The request is a PUT carrying only the email and language id, with no API key, since
			// the customer is not signed in.
			HttpResponse response = AwfarApp.client.execute(httpPut);
			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer resultJSon = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				resultJSon.append(line);
			}
			
			try {
				JSONObject jResult = new JSONObject(resultJSon.toString());
				boolean error = jResult.getBoolean("error");
				if (!error) {
					result = 1;
				} else {
					result = 2;
				}
			} catch (JSONException e) {
				Log.e("EXXXXXXXXXXXXXXX", e.toString());
				e.printStackTrace();
				
			} catch (Exception e) {
				Log.e("EXXXXXXXXXXXXXXX", e.toString());
				e.printStackTrace();
				
			}
		} catch (UnsupportedEncodingException e) {
			
			} catch (ClientProtocolException e) {
			
		} catch (IOException e) {
		
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	//**********************credit points ***************************************************************************
	public static CustomerCreditActivity.CustomerTransactionResult parseCustomerTransaction(String result) {
		// Unlike customerResultParseJson, this gives the text straight to Gson with no JSONObject
		// check. Malformed input makes Gson throw, which is caught and leaves null.
		CustomerCreditActivity.CustomerTransactionResult customerTransaction = null;

		try {
			Gson gson = new Gson();
			customerTransaction = gson.fromJson(result, CustomerCreditActivity.CustomerTransactionResult.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return customerTransaction;
	}
	
	/**
	 * Sends a GET with no added parameters, so anything the server needs to pick the customer must
	 * already be in url. The result is null on any caught failure.
	 */
	public static CustomerCreditActivity.CustomerTransactionResult getCustomerTransactions(String url) {
		
		CustomerCreditActivity.CustomerTransactionResult customerTransactions = null;
		HttpGet httpGet = new HttpGet(url);
		BufferedReader br = null;

		try {
			HttpResponse response = AwfarApp.client.execute(httpGet);
			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			
			// parse data
			customerTransactions = parseCustomerTransaction(result.toString());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return customerTransactions;
	}

	/**
	 * Fetches addresses with a GET on the given link and returns AddressesParseJson's result. It
	 * returns null on any exception.
	 */
	public static CustomerAddressResult getCustomerAddresses(String link) {
		CustomerAddressResult customerAddressResult = null;
		HttpGet httpGet = new HttpGet(link);
		BufferedReader br = null;
		
		try {
			HttpResponse response = AwfarApp.client.execute(httpGet);

			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer result = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			customerAddressResult = AddressesParseJson(result.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("Exception addres", ex.toString());

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return customerAddressResult;
	}

	/**
	 * Only the "data" object is mapped, and only when "error" is false. An error reply gives null,
	 * and so does a "data" value that is not an object, because getJSONObject throws.
	 */
	public static CustomerAddressResult AddressesParseJson(String result) {
		Log.i("customer", result);
		CustomerAddressResult customerAddressResult = null;
		try {
			JSONObject jResult = new JSONObject(result);
			boolean error = jResult.getBoolean("error");
			if (error == false) {
				Gson gson = new Gson();
				// The "data" object is turned back into text so that Gson parses just that inner
				// object into CustomerAddressResult.
				customerAddressResult = gson.fromJson(jResult.getJSONObject("data").toString(),
						CustomerAddressResult.class);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.e("JSONException addres", e1.toString());
			customerAddressResult = null;
		} catch (Exception ex2) {
			ex2.printStackTrace();
			Log.e("JSONException addres", ex2.toString());
			customerAddressResult = null;
		}
		return customerAddressResult;
	}
	
	/**
	 * Posts a new address. It returns 1 when the reply's "error" is false and 0 when it is true.
	 * It returns null when the request fails or the reply has no readable "error".
	 */
	public static Integer addAddress(String link,String api_key,String firstName,String lastName,String area_id,String street,String building_number,
			String floor,String apartment_number,String landmark,String is_default,String lat,String lng,int countryId,String phone){
		Integer result = null;
		HttpPost httpPost = new HttpPost(link);
		BufferedReader br = null;
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("api_key", api_key));
		nameValuePairs.add(new BasicNameValuePair("first_name", firstName));
		nameValuePairs.add(new BasicNameValuePair("last_name", lastName));
		nameValuePairs.add(new BasicNameValuePair("area_id", area_id));
		nameValuePairs.add(new BasicNameValuePair("street", street));
		nameValuePairs.add(new BasicNameValuePair("building_number", building_number));
		nameValuePairs.add(new BasicNameValuePair("floor", floor));
		nameValuePairs.add(new BasicNameValuePair("apartment_number", apartment_number));
		nameValuePairs.add(new BasicNameValuePair("landmark", landmark));
		nameValuePairs.add(new BasicNameValuePair("is_default", is_default));
		nameValuePairs.add(new BasicNameValuePair("lat", lat));
		// The longitude is sent under the key "long", not "lng".
		nameValuePairs.add(new BasicNameValuePair("long", lng));
		nameValuePairs.add(new BasicNameValuePair("country_id", String.valueOf(countryId)));
		nameValuePairs.add(new BasicNameValuePair("phone", phone));
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = AwfarApp.client.execute(httpPost);

			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer resultJson = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				resultJson.append(line);
			}
			JSONObject jResult = new JSONObject(resultJson.toString());
			boolean error = jResult.getBoolean("error");
			// For example, {"error":false} gives 1 and {"error":true} gives 0. A reply without
			// "error" throws a JSONException and leaves null.
			result = error?0:1;
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		}  catch (IOException e) {

		} catch (JSONException e) {

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Posts the API key and the given id under "address_ids". The result follows the same 1, 0 or
	 * null mapping as addAddress.
	 */
	public static Integer deleteAddress(String link,String api_key,String addressId){
		Integer result = null;
		HttpPost httpPost = new HttpPost(link);
		BufferedReader br = null;
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("api_key", api_key));
		nameValuePairs.add(new BasicNameValuePair("address_ids", addressId));
				
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = AwfarApp.client.execute(httpPost);

			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer resultJson = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				resultJson.append(line);
			}
			
			
			JSONObject jResult = new JSONObject(resultJson.toString());
			boolean error = jResult.getBoolean("error");
			result = error?0:1;
		} catch (UnsupportedEncodingException e) {

		} catch (ClientProtocolException e) {

		}  catch (IOException e) {

		} catch (JSONException e) {

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	//****************************push notifications****************************************************
	public static void registerPushNotification(String id,String token){
		// The URL is the push service base from SplashActivity with "subscribe" appended. The
		// request goes there rather than to the link-based endpoints used elsewhere.
		String regURL = SplashActivity.PUSH_NOTIFICATION_BASE_URL + "subscribe";
		String type = "android";
		HttpPost post = new HttpPost(regURL);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Log.e("Token", token);
		Log.e("user", id);
		Log.e("type", type);
		nameValuePairs.add(new BasicNameValuePair("type", type));
		nameValuePairs.add(new BasicNameValuePair("user", id));
		nameValuePairs.add(new BasicNameValuePair("token", token));
		
		
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// Nothing is sent while the shared client is still null, and no error is reported.
			if(AwfarApp.client!=null){
				// The reply is not read, but consumeContent drains the entity so the shared
				// client's connection is released for reuse.
				AwfarApp.client.execute(post).getEntity().consumeContent();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sends its single argument to the "unsubscribe" endpoint under the "token" key. As with
	 * registration, it does nothing if the client is null and only prints any exception.
	 */
	public static void unRegisterPushNotification(String id){
		String regURL = SplashActivity.PUSH_NOTIFICATION_BASE_URL + "unsubscribe";
	       HttpPost post = new HttpPost(regURL);
	       List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	       nameValuePairs.add(new BasicNameValuePair("token", id));
	       try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			if(AwfarApp.client!=null){
				AwfarApp.client.execute(post).getEntity().consumeContent();
			}
	       }catch(Exception ex){
	    	   ex.printStackTrace();
	       }
	}
}

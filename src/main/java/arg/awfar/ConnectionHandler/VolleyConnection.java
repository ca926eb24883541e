/*
 * Wraps one Volley request queue for the app's API calls and unwraps the server's JSON reply
 * before handing it to a ServiceCallback. getInstance must run first, and only its first call
 * creates the singleton, the queue, the stored Context and the base URL; later calls return the
 * same object whatever arguments they pass. SendRequest turns the method name into a Volley
 * method, puts GET parameters in the query string, and routes the reply to onSuccess or onFail,
 * and getTrackingOrder builds one such call.
 */
package arg.awfar.ConnectionHandler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velterel.awfar.New_Landing_Page;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyConnection {

    static RequestQueue queue;
    static Context context;
    private static VolleyConnection connector;
    static String APIURL;
    public static String GET = "GET";
    public static String POST = "POST";

    private VolleyConnection() {
    }

    public static VolleyConnection getInstance(Context c, String APIURL) {

        if (connector == null) {
            connector = new VolleyConnection();
            queue = Volley.newRequestQueue(c);
            context = c;
            connector.APIURL = APIURL;

        }
        return connector;
    }


    /**
     * Uses the Context stored by the first getInstance call, and returns true when an active
     * network is connected or still connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public void SendRequest(String api, String Method, final Map<String, String> fparams, final ServiceCallback callback) {
        // Any method name other than GET or POST falls back to GET.
        int finalMethod = Request.Method.GET;
        if (Method.equals(connector.GET)) {
            finalMethod = Request.Method.GET;
        } else if (Method.equals(connector.POST)) {
            finalMethod = Request.Method.POST;
        }
        Log.e("test", api);
        // Volley sends getParams only as a POST body: a GET carries them in its query string.
        if (finalMethod == Request.Method.GET && fparams != null) {
            // For example, a path x with an offset of 0 becomes x?offset=0, and Uri.Builder
            // encodes each key and value.
            Uri.Builder uri = Uri.parse(api).buildUpon();
            for (Map.Entry<String, String> param : fparams.entrySet())
                uri.appendQueryParameter(param.getKey(), param.getValue());
            api = uri.build().toString();
        }
        StringRequest stringRequest = new StringRequest(finalMethod, api,
                new Response.Listener<String>() {
                    String resp;

                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply is expected to be an object with an error flag, and when
                            // that flag reads "false" only the data field is passed on.
                            if (jsonObject.getString("error").equals("false")) {
                                 response = jsonObject.getString("data");
                            }else {
                                // On an error flag, onFail gets the message, and onSuccess is
                                // not called.
                                response="";
                                callback.onFail(jsonObject.getString("message"));
                                return;
                            }

                        } catch (JSONException e) {
                            // If the reply is not JSON or lacks the error or data field, the raw
                            // reply text still reaches onSuccess.
                            e.printStackTrace();
                            Log.e("res", e.getMessage());

                        }

                        Log.e("response", response);
                        callback.onSuccess(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error statuses reach onFail as the error's text.
                callback.onFail(error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return fparams;
            }
        };

        // Add the request to the RequestQueue.
        queue.add(stringRequest);

    }

    /**
     * A logged-in current customer is needed for the api key. The path is appended to the base URL
     * with no separator, so that URL needs its own trailing slash.
     */
    public void getTrackingOrder(int customer_id, int offset, ServiceCallback serviceCallback) {
        Map<String, String> fparams = new HashMap<>();
        fparams.put("customer_id", customer_id + "");
        fparams.put("offset", offset + "");
        fparams.put("api_key", New_Landing_Page.currentCustomer.getApiKey());
        connector.SendRequest(connector.APIURL+"index.php/ordertrack", connector.GET, fparams, serviceCallback);
    }

}

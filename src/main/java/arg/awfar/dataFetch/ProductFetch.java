/*
 * Fetches product data over HTTP and turns the JSON replies into Product lists, per-product update
 * maps or a review result. Every public method goes through read, which runs the request on the
 * shared AwfarApp.client and joins the body lines. Each method catches any exception, prints it
 * and returns null. Callers must therefore treat null as a failed call and an empty collection as
 * a reply whose "result" was false. getProducts also writes the raw body to the app's disk cache
 * with an expiry time, so a later reader can parse it again with productsJsonParse.
 */
package arg.awfar.dataFetch;

import arg.awfar.model.Product;

import com.velterel.awfar.AwfarApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ProductFetch {

    /**
     * Returns null on any network or parse failure. A body that parses is also stored in
     * context.dataCache under the key ProductsGroupFragment.downloadProducts reads (the raw MD5
     * bytes of the url as a String) with metadata "time" = expiry, now + AwfarApp.CACHE_TIME.
     */
    public static List<Product> getProducts(String url, AwfarApp context) {
        List<Product> products = null;
        try {
            // read throws IOException on a network failure; it is caught below, and products stays
            // null.
            String result = read(new HttpGet(url));
            products = productsJsonParse(result);
            // A reply with "result" false yields an empty, non-null list, so it is cached too;
            // only a malformed or failed reply is skipped.
            if (products != null && context.dataCache != null) {
                Map<String, Serializable> metaData = new HashMap<>();
                // The stored value is the expiry instant, not the write time: with now = 1000000
                // ms and a CACHE_TIME of 60000, "time" holds 1060000.
                metaData.put("time", System.currentTimeMillis() + AwfarApp.CACHE_TIME);
                // products is already assigned, so if this put throws, the parsed list is still
                // returned.
                context.dataCache.put(new String(DigestUtils.md5(url)), result, metaData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Parses {"result":true,"products":[...]}. A false "result" gives an empty list, malformed
     * input null.
     */
    public static List<Product> productsJsonParse(String result) {
        List<Product> products = null;
        try {
            JSONObject json = new JSONObject(result);
            // A missing or non-boolean "result" throws JSONException, which makes the method
            // return null.
            if (json.getBoolean("result")) {
                Type collectionType = new TypeToken<ArrayList<Product>>() {
                }.getType();
                // getString on an array gives its JSON text, which Gson then parses into an
                // ArrayList<Product>.
                products = new Gson().fromJson(json.getString("products"), collectionType);
            } else {
                products = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            products = null;
        }
        return products;
    }

    /**
     * Reads {"result":true,"products":{"<product id>":{"status":..,"price":..,"special":..}}}.
     * A product missing from the map no longer exists. Returns null on failure.
     */
    public static Map<Integer, ProductUpdatesResult> checkProductsUpdates(String url) {
        Map<Integer, ProductUpdatesResult> updates = null;
        try {
            JSONObject json = new JSONObject(read(new HttpGet(url)));
            if (json.getBoolean("result")) {
                // Gson turns the object's string keys into Integer keys; a non-numeric product id
                // fails the whole call with null.
                Type mapType = new TypeToken<HashMap<Integer, ProductUpdatesResult>>() {
                }.getType();
                updates = new Gson().fromJson(json.getString("products"), mapType);
            } else {
                updates = new HashMap<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            updates = null;
        }
        return updates;
    }

    /**
     * Posts a review as form fields and returns the server's "result", or null on failure.
     */
    public static Boolean rateProduct(String url, int productId, int customerId, String customerName, String text, int rating) {
        HttpPost request = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("product_id", String.valueOf(productId)));
        params.add(new BasicNameValuePair("customer_id", String.valueOf(customerId)));
        params.add(new BasicNameValuePair("name", customerName));
        params.add(new BasicNameValuePair("text", text));
        params.add(new BasicNameValuePair("rating", String.valueOf(rating)));
        Boolean rated = null;
        try {
            // Any encoding failure from building the form entity is caught below like a network
            // error.
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // A reply without a boolean "result" throws here, so rated stays null.
            rated = new JSONObject(read(request)).getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
            rated = null;
        }
        return rated;
    }

    /**
     * Executes the request with AwfarApp.client and returns the body, lines joined without
     * newlines.
     */
    static String read(HttpUriRequest request) throws IOException {
        BufferedReader reader = null;
        try {
            HttpResponse response = AwfarApp.client.execute(request);
            // The stream is decoded with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line;
            StringBuffer result = new StringBuffer();
            // readLine strips line terminators, so the body's lines are concatenated; JSON parsing
            // does not depend on them.
            while ((line = reader.readLine()) != null)
                result.append(line);
            return result.toString();
        } finally {
            // reader stays null if execute or getContent threw, so there is nothing to close then.
            // A failing close is only printed, so it cannot replace the returned body or the
            // original exception.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

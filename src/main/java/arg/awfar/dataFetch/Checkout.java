/*
 * Places an order by POSTing a URL-encoded form built from the checkout arguments. The JSON reply
 * is parsed by Gson into `CheckoutResult`. Any exception during encoding, sending, reading or
 * parsing makes `checkout` return `null`, so callers must treat `null` as a failed checkout. The
 * request body, the cart and the response are written to the Android log along the way.
 */
package arg.awfar.dataFetch;

import android.util.Log;

import com.velterel.awfar.AwfarApp;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class Checkout {

    public static CheckoutResult checkout(String url, int store_id, int customer_id, String address_id,
                                          String telephone, String email, String comment, String date, String time, String cart, String apiKey, int lang_id, int requireCsCall, String paymentMethodCode, String paymentMethod, String coupon_code, String totalservicefee) {

        HttpPost request = new HttpPost(url);
        Log.e("URL", url);
        BufferedReader reader = null;
        // Each pair becomes one form field whose key is the server's field name. The numeric
        // arguments are sent as their decimal text, for example `store_id` 3 becomes "3".
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("store_id", String.valueOf(store_id)));
        params.add(new BasicNameValuePair("customer_id", String.valueOf(customer_id)));
        params.add(new BasicNameValuePair("address_id", address_id));
        params.add(new BasicNameValuePair("telephone", telephone));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("comment", comment));
        params.add(new BasicNameValuePair("am_delivery_date", date));
        params.add(new BasicNameValuePair("am_delivery_time_id", time));
        params.add(new BasicNameValuePair("payment_method", paymentMethod));
        params.add(new BasicNameValuePair("payment_code", paymentMethodCode));
        Log.i("cartJson",cart);
        params.add(new BasicNameValuePair("cart", cart));
        params.add(new BasicNameValuePair("api_key", apiKey));
        params.add(new BasicNameValuePair("language_id", String.valueOf(lang_id)));
        params.add(new BasicNameValuePair("require_cs_call", String.valueOf(requireCsCall)));
        // When `coupon_code` is `null` the field is left out of the form entirely instead of being
        // sent empty.
        if (coupon_code != null)
            params.add(new BasicNameValuePair("coupon_code", String.valueOf(coupon_code)));

        Log.e("Checkoutservice_fee", totalservicefee);
        params.add(new BasicNameValuePair("service_fee", totalservicefee));

        CheckoutResult checkoutResult = null;

        try {

            // The form is encoded as UTF-8, so non-ASCII values such as comments or addresses are
            // percent-encoded from their UTF-8 bytes.
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = AwfarApp.client.execute(request);

            reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
            // This logs the reader object itself; the response text is only logged after it has
            // been read, at the `checkoutParseJson` log below.
            Log.e("Response Checkout", reader.toString());
            String line;
            StringBuffer result = new StringBuffer();
            while ((line = reader.readLine()) != null)
                result.append(line);
            Log.e("checkoutParseJson",result.toString());
            checkoutResult = checkoutParseJson(result.toString());
        } catch (Exception e) {

            e.printStackTrace();
            Log.e("Exception Checkout", e.toString());
            checkoutResult = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                    Log.e("aaaaaaaaaaaaaa", "aaaaaaaaaa");
                } catch (IOException e) {
                    Log.e("Exception Checkout", e.toString());
                    e.printStackTrace();
                }
            }
        }

        return checkoutResult;

    }

    /**
     * The whole body is mapped onto `CheckoutResult` without checking a `result` flag first.
     * Malformed JSON makes Gson throw, and this method then returns `null`.
     */
    public static CheckoutResult checkoutParseJson(String result) {
        CheckoutResult checkoutResult = null;
        try {
            Gson gson = new Gson();
            checkoutResult = gson.fromJson(result, CheckoutResult.class);

        } catch (Exception e) {
            Log.e("Exception CheckoutRes", e.toString());
            e.printStackTrace();
            checkoutResult = null;
        }
        return checkoutResult;
    }
}

package arg.awfar.dataFetch;

import arg.awfar.model.Order;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class OrderFetch {

    /**
     * Reads {"error":false,"data":[orders],"message":".."}, the envelope VolleyConnection expects
     * from the same endpoint. Always an ArrayList (the caller casts to it); an error flag gives an
     * empty list, a failure null.
     */
    public static List<Order> getTrackingOrder(String url) {
        ArrayList<Order> orders = null;
        try {
            JSONObject json = new JSONObject(ProductFetch.read(new HttpGet(url)));
            if (!json.getBoolean("error")) {
                Type collectionType = new TypeToken<ArrayList<Order>>() {
                }.getType();
                orders = new Gson().fromJson(json.getString("data"), collectionType);
            } else {
                orders = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            orders = null;
        }
        return orders;
    }

    /**
     * The answers travel in the query string. Returns the server's "result", or null on failure.
     */
    public static Boolean addSurvey(String url) {
        Boolean added = null;
        try {
            added = new JSONObject(ProductFetch.read(new HttpGet(url))).getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
            added = null;
        }
        return added;
    }
}

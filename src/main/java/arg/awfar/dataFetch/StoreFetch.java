package arg.awfar.dataFetch;

import arg.awfar.model.DeliveryTime;
import arg.awfar.model.PaymentMethod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class StoreFetch {

    /**
     * Reads {"result":..,"categories":[..],"home_sections":[..]} as a whole. Returns null on
     * failure.
     */
    public static StoreDataResult getStoreData(String url) {
        StoreDataResult storeDataResult = null;
        try {
            storeDataResult = new Gson().fromJson(ProductFetch.read(new HttpGet(url)), StoreDataResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            storeDataResult = null;
        }
        return storeDataResult;
    }

    /**
     * Reads {"result":true,"delivery_times":[..]}. Always an ArrayList (callers cast to it); a
     * false "result" gives an empty list, a failure null.
     */
    public static List<DeliveryTime> getAvailableDeliveryTime(String url) {
        Type collectionType = new TypeToken<ArrayList<DeliveryTime>>() {
        }.getType();
        return getList(url, "delivery_times", collectionType);
    }

    /**
     * Reads {"result":true,"payment_methods":[..]}; a false "result" gives an empty list, a
     * failure null.
     */
    public static List<PaymentMethod> getPaymentMethods(String url) {
        Type collectionType = new TypeToken<ArrayList<PaymentMethod>>() {
        }.getType();
        return getList(url, "payment_methods", collectionType);
    }

    private static <T> ArrayList<T> getList(String url, String key, Type collectionType) {
        ArrayList<T> list = null;
        try {
            JSONObject json = new JSONObject(ProductFetch.read(new HttpGet(url)));
            if (json.getBoolean("result"))
                list = new Gson().fromJson(json.getString(key), collectionType);
            else
                list = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }
}

package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of product ids in one store, with an optional reminder: notifyType 0 none,
 * 1 monthly (notifyTime = day of month), 2 weekly (notifyTime = week position from SAT).
 * requestCode identifies the reminder alarm.
 */
public class ShoppingList {

    @SerializedName("name")
    private String name;
    @SerializedName("notify_type")
    private int notifyType;
    @SerializedName("notify_time")
    private int notifyTime;
    @SerializedName("request_code")
    private int requestCode;
    @SerializedName("products")
    private List<Integer> products = new ArrayList<Integer>();

    public ShoppingList(String name, int notifyType, int notifyTime, int requestCode) {
        this.name = name;
        this.notifyType = notifyType;
        this.notifyTime = notifyTime;
        this.requestCode = requestCode;
    }

    public String getName() {
        return name;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public int getNotifyTime() {
        return notifyTime;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public List<Integer> getProducts() {
        if (products == null)
            products = new ArrayList<Integer>();
        return products;
    }

    public void setProducts(List<Integer> products) {
        this.products = products;
    }

    /**
     * Index of the product in this list, or -1.
     */
    public int isExist(int productId) {
        return getProducts().indexOf(productId);
    }

    public void removeFromShoppingList(int productId) {
        getProducts().remove(Integer.valueOf(productId));
    }
}

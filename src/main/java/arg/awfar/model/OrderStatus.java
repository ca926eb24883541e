/*
 * Groups the parts of an order's state that one JSON response can carry: a cancellation record, a
 * list of missing products, and the driver and shopper details. Gson fills each from the key in
 * its annotation and leaves it null when that key is absent. toString relies on
 * missingorderproduct to flatten the list into text.
 */
package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderStatus {


    @SerializedName("order_canceled")
    private OrderCanceled order_canceled;


    @SerializedName("missing_order_product")
    private ArrayList<MissingOrderProduct> missing_order_product;


    @SerializedName("driver_info")
    private Driver driver;


    @SerializedName("shopper_info")
    private Shopper shopper;


    public OrderCanceled getOrder_canceled() {
        return order_canceled;
    }

    public void setOrder_canceled(OrderCanceled order_canceled) {
        this.order_canceled = order_canceled;
    }

    public ArrayList<MissingOrderProduct> getMissing_order_product() {
        return missing_order_product;
    }

    public void setMissing_order_product(ArrayList<MissingOrderProduct> missing_order_product) {
        this.missing_order_product = missing_order_product;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public Shopper getShopper() {
        return shopper;
    }

    public void setShopper(Shopper shopper) {
        this.shopper = shopper;
    }


    @Override
    public String toString() {
        return "OrderStatus{" +
                "order_canceled=" + order_canceled +
                ", missing_order_product=" + missingorderproduct() +
                ", driver=" + driver +
                ", shopper=" + shopper +
                '}';
    }


    /**
     * Concatenates each element's toString with no separator, so elements A and B give A's text
     * directly followed by B's. A null or empty list gives the empty string, and a null element
     * inside the list throws NullPointerException.
     */
    public String missingorderproduct() {
        String res = "";
        if (missing_order_product != null) {
            for (int i = 0; i < missing_order_product.size(); i++) {
                res = res + missing_order_product.get(i).toString();
            }
        }
        return res;
    }
}

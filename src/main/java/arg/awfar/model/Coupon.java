package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

/**
 * Discount coupon. type "F" is a fixed amount, otherwise discount is a percentage; total is the
 * minimum order total; status_for_user 1 usable, 3 total uses exhausted, 4 already used,
 * 5 expired.
 */
public class Coupon {
    @SerializedName("code")
    private String code;
    @SerializedName("type")
    private String type;
    @SerializedName("discount")
    private double discount;
    @SerializedName("total")
    private double total;
    @SerializedName("shipping")
    private int shipping;
    @SerializedName("uses_customer")
    private int usesCustomer;
    @SerializedName("date_end")
    private String dateEnd;
    @SerializedName("status_for_user")
    private int status_for_user;

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public double getDiscount() {
        return discount;
    }

    public double getTotal() {
        return total;
    }

    public int getShipping() {
        return shipping;
    }

    public int getUsesCustomer() {
        return usesCustomer;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public int getStatus_for_user() {
        return status_for_user;
    }
}

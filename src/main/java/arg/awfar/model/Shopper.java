package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped shopper who collects an order; values are kept as Strings, like Driver.
 */
public class Shopper {
    @SerializedName("user_id")
    private String mUserId;
    @SerializedName("name")
    private String mName;
    @SerializedName("phone")
    private String mPhone;

    /** As the order tracking screen shows the shopper: name and phone, like the driver. */
    @Override
    public String toString() {
        return mName + "  " + mPhone;
    }
}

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

    @Override
    public String toString() {
        return "Shopper{" +
                "mUserId='" + mUserId + '\'' +
                ", mName='" + mName + '\'' +
                ", mPhone='" + mPhone + '\'' +
                '}';
    }
}

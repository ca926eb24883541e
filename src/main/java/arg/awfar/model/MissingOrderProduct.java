package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped product of an order that could not be delivered; values are kept as Strings.
 */
public class MissingOrderProduct {
    @SerializedName("product_id")
    private String mProductId;
    @SerializedName("name")
    private String mName;
    @SerializedName("quantity")
    private String mQuantity;

    @Override
    public String toString() {
        return "MissingOrderProduct{" +
                "mProductId='" + mProductId + '\'' +
                ", mName='" + mName + '\'' +
                ", mQuantity='" + mQuantity + '\'' +
                '}';
    }
}

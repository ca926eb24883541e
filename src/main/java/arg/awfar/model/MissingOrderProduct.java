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

    /** As the order tracking screen lists it: a line with the name and the missing quantity. */
    @Override
    public String toString() {
        return "\n" + mName + " x" + mQuantity;
    }
}

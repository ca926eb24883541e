package arg.awfar.dataFetch;

import com.google.gson.annotations.SerializedName;

/**
 * Current state of one cart product. specialPrice is null when the product has no special price.
 */
public class ProductUpdatesResult {

    @SerializedName("status")
    private boolean status;
    @SerializedName("price")
    private Double price;
    @SerializedName("special")
    private Double specialPrice;

    public boolean isStatus() {
        return status;
    }

    public Double getPrice() {
        return price;
    }

    public Double getSpecialPrice() {
        return specialPrice;
    }
}

package arg.awfar.dataFetch;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the checkout response. message is an error code when result is false.
 */
public class CheckoutResult {

    @SerializedName("result")
    private boolean result;
    @SerializedName("message")
    private int message;
    @SerializedName("order_id")
    private int orderId;

    public boolean isResult() {
        return result;
    }

    public int getMessage() {
        return message;
    }

    public int getOrderId() {
        return orderId;
    }
}

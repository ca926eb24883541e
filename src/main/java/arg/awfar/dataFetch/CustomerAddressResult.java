package arg.awfar.dataFetch;

import arg.awfar.model.Address;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the "data" object of the address book response.
 */
public class CustomerAddressResult {

    @SerializedName("addresses")
    private List<Address> addresses = new ArrayList<>();
    @SerializedName("default_address_id")
    private int defaultAddressId;

    public List<Address> getAddresses() {
        return addresses;
    }

    public int getDefaultAddressId() {
        return defaultAddressId;
    }
}

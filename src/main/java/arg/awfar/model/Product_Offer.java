/*
 * Gson-mapped offer record, read only through getters: product names in both languages, its image,
 * the selling store, the old and new prices with currency, the offer dates as texts and the area
 * ids where it applies.
 */
package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The featured offer: one product of a store at a reduced price until date_end, valid in the
 * listed area ids.
 */
public class Product_Offer implements Serializable {
    /**
     * No constructor is declared, so Gson builds it through the implicit no-argument one and fills
     * the fields by their serialized names.
     */
    @SerializedName("product_id")
    private long product_id;
    @SerializedName("product_name_en")
    private String product_name_en;
    @SerializedName("product_name_ar")
    private String product_name_ar;
    @SerializedName("image")
    private String image;
    @SerializedName("store")
    private Store store;
    @SerializedName("old_price")
    private double old_price;
    @SerializedName("new_price")
    private double new_price;
    @SerializedName("currency")
    private String currency;
    /**
     * Start and end dates stay as the server's text; nothing here parses or compares them.
     */
    @SerializedName("date")
    private String date;
    @SerializedName("date_end")
    private String date_end;
    /**
     * Long values, so contains(long areaId) matches.
     */
    @SerializedName("areas")
    private List<Long> areas;

    public long getProduct_id() {
        return product_id;
    }

    public String getProduct_name_en() {
        return product_name_en;
    }

    public String getProduct_name_ar() {
        return product_name_ar;
    }

    public String getImage() {
        return image;
    }

    public Store getStore() {
        return store;
    }

    public double getOld_price() {
        return old_price;
    }

    public double getNew_price() {
        return new_price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDate() {
        return date;
    }

    public String getDate_end() {
        return date_end;
    }

    /**
     * Returns the held list itself, or null when the JSON has no areas key.
     */
    public List<Long> getAreas() {
        return areas;
    }
}

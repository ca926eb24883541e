/*
 * Gson-mapped search hit, read only through getters: names in both languages, image, the store
 * selling it and its prices with currency.
 */
package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

/**
 * A product found by the cross-store search, with the store selling it. new_price 0 means no
 * discount.
 */
public class Product_Search {
    @SerializedName("product_id")
    private long product_id;
    @SerializedName("name_en")
    private String name_en;
    @SerializedName("name_ar")
    private String name_ar;
    @SerializedName("image")
    private String image;
    /**
     * Nested Store object, null when the JSON has no store key.
     */
    @SerializedName("store")
    private Store store;
    /**
     * Both prices are doubles; with new_price 0, old_price is the only price that applies.
     */
    @SerializedName("old_price")
    private double old_price;
    @SerializedName("new_price")
    private double new_price;
    @SerializedName("currency")
    private String currency;

    public long getProduct_id() {
        return product_id;
    }

    public String getName_en() {
        return name_en;
    }

    public String getName_ar() {
        return name_ar;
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
}

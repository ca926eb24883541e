package arg.awfar.model;

import com.velterel.awfar.New_Landing_Page;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Home screen section of a store. url is a relative product-list path without "?".
 * Serializable because Store holds a list of them.
 */
public class CustomSection implements Serializable {

    @SerializedName("title")
    private String title;
    @SerializedName("title_ar")
    private String titleArabic;
    @SerializedName("url")
    private String url;
    @SerializedName("products")
    private List<Product> products;

    public CustomSection() {
    }

    public String getLocaleTiltle() {
        return New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? title : titleArabic;
    }

    public String getUrl() {
        return url;
    }

    public List<Product> getProducts() {
        return products;
    }
}

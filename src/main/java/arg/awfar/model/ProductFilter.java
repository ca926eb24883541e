package arg.awfar.model;

import com.velterel.awfar.New_Landing_Page;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A category filter. Serializable because the filter list is saved in a Bundle.
 */
public class ProductFilter implements Serializable {

    @SerializedName("filter_id")
    private String filterId;
    @SerializedName("name")
    private String name;
    @SerializedName("name_ar")
    private String nameArabic;

    public ProductFilter() {
    }

    public String getFilterId() {
        return filterId;
    }

    public String getLocalName() {
        return New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? name : nameArabic;
    }
}

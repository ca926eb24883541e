/*
 * Holds the store_data reply that StoreFetch.getStoreData parses with Gson: a success flag, the
 * category tree and the home-screen sections. Only Gson sets the fields; a list the reply omits
 * stays null.
 */
package arg.awfar.dataFetch;

import arg.awfar.model.Category;
import arg.awfar.model.CustomSection;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the store_data response.
 */
public class StoreDataResult {

    @SerializedName("result")
    private boolean result;
    @SerializedName("categories")
    private List<Category> categories;
    @SerializedName("home_sections")
    private List<CustomSection> customSections;

    public boolean isResult() {
        return result;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<CustomSection> getCustomSections() {
        return customSections;
    }
}

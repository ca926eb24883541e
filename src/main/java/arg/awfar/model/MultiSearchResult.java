package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The products found for one search text of a multi-search.
 */
public class MultiSearchResult {

    @SerializedName("search_text")
    private String searchText;
    @SerializedName("products")
    private List<Product> products;

    public MultiSearchResult() {
    }

    public String getSearchText() {
        return searchText;
    }

    public List<Product> getProducts() {
        return products;
    }
}

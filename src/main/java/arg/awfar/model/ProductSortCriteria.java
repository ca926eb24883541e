package arg.awfar.model;

import com.velterel.awfar.New_Landing_Page;
import com.google.gson.annotations.SerializedName;

/**
 * A product sort order offered by the server; the id is sent back as sort_criteria_id.
 */
public class ProductSortCriteria {

    @SerializedName("sort_criteria_id")
    private String sortCriteriaId;
    @SerializedName("description_en")
    private String descriptionEnglish;
    @SerializedName("description_ar")
    private String descriptionArabic;

    public ProductSortCriteria() {
    }

    public String getSortCriteriaId() {
        return sortCriteriaId;
    }

    public String getLocalDescription() {
        return New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? descriptionEnglish : descriptionArabic;
    }
}

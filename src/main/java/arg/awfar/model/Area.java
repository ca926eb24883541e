package arg.awfar.model;

import com.velterel.awfar.AwfarApp;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Area with English and Arabic names and the stores serving it; stores is null until they are
 * loaded.
 */
public class Area implements Serializable {
    @SerializedName("area_id")
    private int areaId;
    @SerializedName("area_name")
    private String areaName;
    @SerializedName("area_name_ar")
    private String areaNameArabic;
    @SerializedName("stores")
    private List<Store> stores;

    public int getAreaId() {
        return areaId;
    }

    public List<Store> getStores() {
        return stores;
    }

    public void setStores(List<Store> stores) {
        this.stores = stores;
    }

    /**
     * English name when the stored "lang" is "en" (the default), else the Arabic name.
     */
    public String getLocalName(AwfarApp context) {
        if (context.sharedPreferences.getString("lang", "en").equals("en"))
            return areaName;
        else
            return areaNameArabic;
    }
}

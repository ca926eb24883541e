package arg.awfar.model;

import com.velterel.awfar.AwfarApp;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * City with English and Arabic names and its areas; areas is null until they are loaded.
 */
public class City implements Serializable {
    @SerializedName("city_id")
    private int cityId;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("city_name_ar")
    private String cityNameArabic;
    @SerializedName("city_enabled")
    private int city_enabled;
    @SerializedName("areas")
    private List<Area> areas;

    public int getCityId() {
        return cityId;
    }

    public int getCity_enabled() {
        return city_enabled;
    }

    public List<Area> getAreas() {
        return areas;
    }

    public void setAreas(List<Area> areas) {
        this.areas = areas;
    }

    /**
     * English name when the stored "lang" is "en" (the default), else the Arabic name.
     */
    public String getLocalName(AwfarApp context) {
        if (context.sharedPreferences.getString("lang", "en").equals("en"))
            return cityName;
        else
            return cityNameArabic;
    }
}

/*
 * Holds one country's id, English and Arabic names and an optional city list, filled by Gson from
 * country_id, country_name and country_name_ar, and picks the name to show from the app's stored
 * language.
 */
package arg.awfar.model;

import com.velterel.awfar.AwfarApp;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Country implements Serializable {
    @SerializedName("country_id")
    private int counrtyid;
    @SerializedName("country_name")
    private String counrtyname;
    @SerializedName("country_name_ar")
    private String counrtynameArabic;
    /**
     * Has no SerializedName, so Gson matches it to the JSON key cities; the three-argument
     * constructor leaves it null.
     */
    private List<City> cities;

    public Country() {

    }

    public Country(int ID, String name, String namear) {

        this.counrtyname = name;

        this.counrtynameArabic = namear;

        this.counrtyid = ID;


    }

    public int getCounrtyid() {
        return counrtyid;
    }

    public void setCounrtyid(int counrtyid) {
        this.counrtyid = counrtyid;
    }

    public String getCounrtyname() {
        return counrtyname;
    }

    public void setCounrtyname(String counrtyname) {
        this.counrtyname = counrtyname;
    }

    public String getCounrtynameArabic() {
        return counrtynameArabic;
    }

    public void setCounrtynameArabic(String counrtynameArabic) {
        this.counrtynameArabic = counrtynameArabic;
    }

    /**
     * These accessors read and write the same fields as getCounrtyname and getCounrtynameArabic,
     * so the two sets are interchangeable.
     */
    public String getCountryName() {
        return counrtyname;
    }

    public void setCountryName(String countryName) {
        this.counrtyname = countryName;
    }

    public String getCountryNameArabic() {
        return counrtynameArabic;
    }

    public void setCountryNameArabic(String countryNameArabic) {
        this.counrtynameArabic = countryNameArabic;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    /**
     * Reads the lang preference with en as the default; any stored value other than en, including
     * an unexpected one, yields the Arabic name.
     */
    public String getLocalName(AwfarApp context) {
        if (context.sharedPreferences.getString("lang", "en").equals("en"))
            return getCountryName();
        else
            return getCountryNameArabic();
    }

}

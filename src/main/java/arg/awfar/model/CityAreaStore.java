package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson wrapper of the location replies: the countries, cities, areas or stores list, whichever
 * the reply holds; the others stay null.
 */
public class CityAreaStore implements Serializable {

    @SerializedName("countries")
    private List<Country> countries;
    @SerializedName("cities")
    private List<City> cities;
    @SerializedName("areas")
    private List<Area> areas;
    @SerializedName("stores")
    private List<Store> stores;

    public List<Country> getCountries() {
        return countries;
    }

    public List<City> getCities() {
        return cities;
    }

    public List<Area> getAreas() {
        return areas;
    }

    public List<Store> getStores() {
        return stores;
    }
}

/*
 * Gson-filled, Serializable delivery address with read-only getters, so its values come only from
 * deserialization. getConcatinatedAddress builds one display line from the location parts and
 * leaves out the name and phone.
 */
package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A customer's delivery address from the address book.
 */
public class Address implements Serializable {
    @SerializedName("address_id")
    private int addressID;
    @SerializedName("area_id")
    private int areaID;
    @SerializedName("country_id")
    private int country_id;
    @SerializedName("street")
    private String street;
    @SerializedName("building_number")
    private String buildingNumber;
    @SerializedName("floor")
    private String floor;
    @SerializedName("apartment_number")
    private String apartmentNumber;
    @SerializedName("landmark")
    private String landmark;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("phone")
    private String phone;

    public int getAddressID() {
        return addressID;
    }

    public int getAreaID() {
        return areaID;
    }

    public int getCountry_id() {
        return country_id;
    }

    public String getStreet() {
        return street;
    }

    public String getBuildingNumber() {
        return buildingNumber;
    }

    public String getFloor() {
        return floor;
    }

    public String getApartmentNumber() {
        return apartmentNumber;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The non-empty parts street, building, floor, apartment and landmark, joined with ", ".
     */
    public String getConcatinatedAddress() {
        // Example: street " Main St ", building "", floor null, apartment "4" and landmark " "
        // give "Main St, 4". Null or blank parts are skipped, and kept parts are trimmed.
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{street, buildingNumber, floor, apartmentNumber, landmark}) {
            if (part != null && !part.trim().isEmpty()) {
                // The separator goes before every kept part except the first, so the result never
                // starts or ends with a comma. When all parts are blank, the result is "".
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }
}

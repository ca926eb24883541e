/*
 * Holds a section's int id and its Arabic and English names as public fields filled by Gson, with
 * a toString that quotes all three for debugging.
 */
package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

public class Section {
    @SerializedName("id")
    public int id;
    @SerializedName("ar_name")
    public String ar_name;
    @SerializedName("en_name")
    public String en_name;

    @Override
    public String toString() {
        return "Section{" +
                "id='" + id + '\'' +
                ", ar_name='" + ar_name + '\'' +
                ", en_name='" + en_name + '\'' +
                '}';
    }
}

/*
 * Holds one question with its section id, Arabic and English names, a user type and a comment_rate
 * string, all public fields filled by Gson from the annotated keys.
 */
package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

public class Question {
    @SerializedName("id")
    public int id;
    @SerializedName("section_id")
    public int section_id;
    @SerializedName("ar_name")
    public String ar_name;
    @SerializedName("en_name")
    public String en_name;
    @SerializedName("user_type")
    public String user_type;

    @SerializedName("comment_rate")
    public String comment_rate;

    /**
     * Leaves comment_rate out of the printed text and quotes the int id and section_id as if they
     * were strings.
     */
    @Override
    public String toString() {
        return "Question{" +
                "id='" + id + '\'' +
                ", section_id='" + section_id + '\'' +
                ", ar_name='" + ar_name + '\'' +
                ", en_name='" + en_name + '\'' +
                ", user_type='" + user_type + '\'' +
                '}';
    }
}

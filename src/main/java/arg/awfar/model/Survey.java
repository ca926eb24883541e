/*
 * Gson model for a survey tied to a store, an order and a customer, carrying its questions and
 * sections. toString builds a debug string by appending each question's and each section's own
 * toString in list order.
 */
package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Survey {

    @SerializedName("store_id")
    public String store_id;
    @SerializedName("order_id")
    public String order_id;
    @SerializedName("customer_id")
    public String customer_id;
    @SerializedName("total")
    public String total;
    @SerializedName("image_url")
    public String image_url;
    @SerializedName("am_nickname_ar")
    public String am_nickname_ar;
    @SerializedName("am_nickname_en")
    public String am_nickname_en;
    @SerializedName("num_comments")
    public int num_comment;
    @SerializedName("num_rates")
    public int num_rate;
    @SerializedName("questions")
    public List<Question> questions;
    @SerializedName("sections")
   public List<Section> sections;


    @Override
    public String toString() {
        // customer_id is not included in this string.
        return "Survey{" +
                "store_id='" + store_id + '\'' +
                ", order_id='" + order_id + '\'' +
                ", total='" + total + '\'' +
                ", am_nickname_ar='" + am_nickname_ar + '\'' +
                ", am_nickname_en='" + am_nickname_en + '\'' +
                ", image_url='" + image_url + '\'' +
                ", num_comment='" + num_comment + '\'' +
                ", num_rate='" + num_rate + '\'' +
                ", questions=" + getStringQuestions() +
                ", sections=" + getStringSections() +
                '}';
    }

    public String getStringQuestions()
    {
        String result="";
        // Appends entries with no separator. Throws NullPointerException when questions is null,
        // for example when the JSON had no "questions" key, and toString fails the same way.
        for(int i=0;i<questions.size();i++)
        {
            result=result+questions.get(i).toString();
        }

        return result;
    }

    public String getStringSections()
    {
        String result="";
        // Same as getStringQuestions, and it throws the same way when sections is null.
        for(int i=0;i<sections.size();i++)
        {
            result=result+sections.get(i).toString();
        }

        return result;
    }
}

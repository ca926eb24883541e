package arg.awfar.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One delivery slot. price is a String holding an integer; from and to are "HH:MM" texts.
 * day 1 is the requested delivery_date, 2 the day after, and so on.
 */
public class DeliveryTime implements Serializable {

    @SerializedName("delivery_time_id")
    private int deliveryTimeId;
    @SerializedName("from")
    private String from;
    @SerializedName("to")
    private String to;
    @SerializedName("price")
    private String price;
    @SerializedName("ava")
    private boolean ava;
    @SerializedName("day")
    private int day;
    @SerializedName("date")
    private String date;

    public DeliveryTime() {
    }

    public int getDeliveryTimeId() {
        return deliveryTimeId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getPrice() {
        return price;
    }

    public boolean isAva() {
        return ava;
    }

    public int getDay() {
        return day;
    }

    public String getDate() {
        return date;
    }

}

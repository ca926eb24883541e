package arg.awfar.model;

import java.util.ArrayList;

/**
 * One day of delivery slots, built on the client from DeliveryTime items.
 */
public class Delivery_day {

    private String date;
    private int day;
    /**
     * Starts empty: slots are added to a fresh object.
     */
    private ArrayList<DeliveryTime> deliveryTimes = new ArrayList<>();

    public Delivery_day() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public ArrayList<DeliveryTime> getDeliveryTimes() {
        return deliveryTimes;
    }
}

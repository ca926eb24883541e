/*
 * Draws each Delivery_day as a row with a day label and one radio button for each delivery slot.
 * Available slots can be selected; unavailable ones are disabled and have their time and price
 * struck through. getView sets the label, then drawDeliverTimeRadioButtons rebuilds the row's slot
 * views, formatting each slot's from and to times with fillAllDeliveryTime and toAmPm. Checking an
 * available slot calls finish_activity on the context, so the adapter has to be created with a
 * DeliveryActivity. Rows without slots are hidden.
 */
package com.velterel.awfar.DeliveryFees;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import arg.awfar.model.DeliveryTime;
import arg.awfar.model.Delivery_day;

import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeliveryAdapter extends ArrayAdapter<Delivery_day> {
    Context context;
    Bitmap bitmap;
    int resource;
    List<Delivery_day> delivery_days;
    /**
     * Each slot button drawn is appended here, across all rows and every redraw; nothing in this
     * adapter removes them.
     */
    public ArrayList<RadioButton> radioButtons;
    RadioGroup radioGroup;
    /**
     * Holds the formatted times of the row drawn most recently and is replaced for each row drawn.
     */
    List<Pair<Integer, String>> convertedDeliveryTimes;

    public DeliveryAdapter(Context mcontext, int resource, List<Delivery_day> objects) {
        super(mcontext, resource, objects);
        this.context = mcontext;
        this.resource = resource;
        delivery_days = objects;
        radioButtons = new ArrayList<>();
        radioGroup = new RadioGroup(context);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A reused row view keeps its old slot views only until drawDeliverTimeRadioButtons clears
        // them below.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(resource, null);
        }
        TextView text_day = (TextView) convertView.findViewById(R.id.text_day);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String Today, Tomorrow, afterTomorrow;
        if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
            Today = "Today";
            Tomorrow = "Tomorrow";
            afterTomorrow = "After Tomorrow";
        } else {
            Today = "اليوم";
            Tomorrow = "غدا";
            afterTomorrow = "بعد غد";
        }
        // Days 1 to 3 get relative labels. Other days show the weekday taken from getDate(), which
        // is expected as yyyy-MM-dd. A day without slots has no date and is hidden below.
        if (delivery_days.get(position).getDay() == 1) {
            text_day.setText(Today);
        } else if (delivery_days.get(position).getDay() == 2) {
            text_day.setText(Tomorrow);
        } else if (delivery_days.get(position).getDay() == 3) {
            text_day.setText(afterTomorrow);
        } else if (delivery_days.get(position).getDate() != null) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = inFormat.parse(delivery_days.get(position).getDate());
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e("error", e.getMessage());
            }

            calendar.setTime(date);
            String day_names[] = {"الاحد", "الاثنين", "الثلاثاء", "الاربعاء", "الخميس", "الجمعة", "السبت"};
            if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
                String days_english[] = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
                day_names = days_english;
            }
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes both
            // name arrays; a Wednesday gives 4, index 3.
            String day = day_names[(calendar.get(Calendar.DAY_OF_WEEK) - 1) % 7];
            text_day.setText(day);
        }
        LinearLayout linear_day = (LinearLayout) convertView.findViewById(R.id.linear_day);
        drawDeliverTimeRadioButtons(linear_day, delivery_days.get(position).getDeliveryTimes(), position);
        // Hiding the view leaves the row in getCount, so an empty bucket still takes a position
        // and finish_activity's position matches delivery_days.
        if (delivery_days.get(position).getDeliveryTimes().size() == 0) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of an exception.
        return delivery_days == null ? 0 : delivery_days.size();
    }

    void drawDeliverTimeRadioButtons(LinearLayout linearLayout, ArrayList<DeliveryTime> deliveryTimes, int pos) {
        // Clearing first stops a reused row from showing the slots of the day it showed before.
        linearLayout.removeAllViews();
        convertedDeliveryTimes = deliveryTimeToString(deliveryTimes);
        // Index i is valid in both lists because fillAllDeliveryTime builds one pair per slot, in
        // the same order.
        for (int i = 0; i < deliveryTimes.size(); i++) {
            if (deliveryTimes.get(i).isAva()) {
                addAvailableCar(linearLayout, deliveryTimes.get(i), convertedDeliveryTimes.get(i).second, i, pos);
            } else {
                addUnAvailableCar(linearLayout, deliveryTimes.get(i), convertedDeliveryTimes.get(i).second);
            }
        }
    }

    /**
     * index is the slot's position within its day and pos is the row position; both are passed
     * unchanged to finish_activity.
     */
    void addAvailableCar(LinearLayout linearLayout, final DeliveryTime deliveryTime, String convertedTime, final int index, final int pos) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.delivery_item, null);
        RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio_button);
        radioButton.setText(convertedTime);
        TextView price = (TextView) view.findViewById(R.id.price);
        price.setText(deliveryTime.getPrice() + " " + New_Landing_Page.currentStore.getCurrency());
        radioButtons.add(radioButton);
        // Any change of checked state ends the activity and returns this slot and row; the cast
        // requires the adapter's context to be a DeliveryActivity.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.e("test", "checked");
                ((DeliveryActivity) context).finish_activity(index, pos);

            }
        });
        linearLayout.addView(view);
    }

    void addUnAvailableCar(LinearLayout linearLayout, DeliveryTime deliveryTime, String convertedTime) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.delivery_item_false, null);
        TextView price = (TextView) view.findViewById(R.id.price);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.linear_time);
        price.setText(deliveryTime.getPrice() + " " + New_Landing_Page.currentStore.getCurrency());
        // OR-ing in the strike flag keeps the paint flags the text view already has.
        price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio_button);
        radioButton.setText(convertedTime);
        // A disabled button cannot be checked by the user, so the listener below only logs.
        radioButton.setEnabled(false);
        radioButton.setPaintFlags(radioButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        radioButtons.add(radioButton);
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.e("test", "checked");
            }
        });
        linearLayout.addView(view);
    }

    /**
     * Expects a two-digit hour at characters 0-1 and minutes at 3-4, and adds PM if "pm" appears
     * anywhere in the string, ignoring case, or AM otherwise. The hour is not converted, and
     * single digits are padded back to two: "07:05pm" gives "07:05 PM" and "14:30" gives "14:30
     * AM". A shorter string or non-digits in those places makes it throw.
     */
    String toAmPm(String time) {
        String s = "";
        int h = Integer.valueOf(time.substring(0, 2));
        int m = Integer.valueOf(time.substring(3, 5));
        String value = time.toLowerCase();
        if (value.contains("pm")) {
            if (h < 10) s += "0";
            s += h + ":";
            if (m < 10) s += "0";
            s += m + " PM";
        } else {
            if (h < 10) s += "0";
            s += h + ":";
            if (m < 10) s += "0";
            s += m + " AM";
        }
        return s;
    }

    public List<Pair<Integer, String>> deliveryTimeToString(ArrayList<DeliveryTime> deliveryTimes) {
        return fillAllDeliveryTime(deliveryTimes);
    }

    /**
     * Pairs each slot's id with its range text in the form "from  -  to"; the list keeps the order
     * of the input, and the drawing code depends on that.
     */
    List<Pair<Integer, String>> fillAllDeliveryTime(ArrayList<DeliveryTime> deliveryTimes) {
        List<Pair<Integer, String>> deliveryTimeList = new ArrayList<>();
        for (int i = 0; i < deliveryTimes.size(); i++) {
            String from = deliveryTimes.get(i).getFrom();
            String to = deliveryTimes.get(i).getTo();
            deliveryTimeList
                    .add(new Pair(deliveryTimes.get(i).getDeliveryTimeId(), toAmPm(from) + "  -  " + toAmPm(to)));
        }
        return deliveryTimeList;
    }
}

/*
 * Binds a list of ProductOrder entries to rows of a list view. The constructor keeps the context,
 * row layout id and list; getView reuses or inflates a row, looks up its name, price and quantity
 * views and fills them from the entry at the given position. getCount reports the kept list's
 * size, or 0 when that list is null.
 */
package com.velterel.awfar.Tracking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import arg.awfar.model.ProductOrder;

import com.velterel.awfar.R;

import java.util.ArrayList;

public class ProductTrackingAdapter extends ArrayAdapter<ProductOrder> {
    Context context;
    int resource;
    ArrayList<ProductOrder> productOrders;

    /**
     * Shared by all getView calls; each call overwrites these with the current row's views, so
     * they only ever hold the row bound last.
     */
    TextView name, price, quantity;
    ImageView product_icon;

    public ProductTrackingAdapter(@NonNull Context context, int resource, @NonNull ArrayList<ProductOrder> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.productOrders = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // our View which is the root of our layout.
        View mView = convertView;

        // check if convertView exists OR not. if it does not exist we will inflate our own.
        if (mView == null) {
            //inflate our root layout
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout parameters of the row's root, as
            // written in the XML, are not applied against the list.
            mView = infalInflater.inflate(this.resource, null);
        }

        //find the Views from our Mview
        name = (TextView) mView.findViewById(R.id.name);
        price = (TextView) mView.findViewById(R.id.price);
        quantity = (TextView) mView.findViewById(R.id.Quantity);

        // set our views.
        name.setText(productOrders.get(position).name);
        // Concatenating with an empty string turns the numeric price into its string form, so a
        // price of 12.5 shows as "12.5".
        price.setText("" + productOrders.get(position).price);
        quantity.setText(productOrders.get(position).quantity);

        return mView;
    }

    @Override
    public int getCount() {
        Log.e("orders",""+productOrders.size());
        return (productOrders == null) ? 0 : productOrders.size();
    }
}

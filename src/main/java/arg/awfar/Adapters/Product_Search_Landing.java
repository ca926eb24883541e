/*
 * Fills a list of product search results, each row showing the product image, the store name, a
 * product name chosen by the app-wide language setting, and the price. Rows reuse recycled views,
 * and the image is loaded through the imageLoader, options and listener held on the application
 * object. Tapping the row or its start-shopping button sets the static current store, reloads the
 * cart from shared preferences and opens DownlaodCategoryActivity with type "search" and the
 * product id.
 */
package arg.awfar.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import arg.awfar.model.Product_Search;

import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.DownlaodCategoryActivity;
import com.velterel.awfar.New_Landing_Page;
import com.velterel.awfar.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class Product_Search_Landing extends BaseAdapter {

    Activity context;
    List<Product_Search> relatedProducts;
    Bitmap bitmap;
    int resource;
    AwfarApp contextapp;
    public Product_Search_Landing(Activity context, int resource, List<Product_Search> relatedProducts,AwfarApp contextapp) {
        this.context = context;
        this.relatedProducts=relatedProducts;
        this.resource=resource;
        this.contextapp=contextapp;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {

        return relatedProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return relatedProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rounds to at most two decimals by formatting and then reparsing: 3.14159 formats as "3.14"
     * and 10.0 as "10", which Double.valueOf reads back as 3.14 and 10.0. The US locale fixes the
     * decimal separator as a dot, so parsing does not depend on the device locale.
     */
    public double roundTwoDecimals(double d) {
        Locale locale = new Locale("en", "US");
        String pattern = "#.##";
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        format.applyPattern(pattern);
        return Double.valueOf(format.format(d));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(resource, null);
        }
        final Product_Search product = relatedProducts.get(position);
        final ImageView product_image, startshopping;
        final TextView Store_name, product_name, old_price, new_price;
        product_image = (ImageView) convertView.findViewById(R.id.product_img);
        Store_name = (TextView) convertView.findViewById(R.id.storeName_name);
        product_name = (TextView) convertView.findViewById(R.id.product_name);
        old_price = (TextView) convertView.findViewById(R.id.old_price);
        new_price = (TextView) convertView.findViewById(R.id.new_price);
        startshopping = (ImageButton) convertView.findViewById(R.id.startshopping);
        // OR-ing in the strike-through flag keeps the existing paint flags and changes nothing on
        // a recycled view that already has it.
        old_price.setPaintFlags(old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if(New_Landing_Page.lang==New_Landing_Page.LANGUAGE_AR) {
            product_name.setText(product.getName_ar());
        } else {
            product_name.setText(product.getName_en());
        }
        Store_name.setText(product.getStore().getLocaleName());
        // A new price of zero means no discount, so the old price with its currency becomes the
        // only price shown and the struck-out view is hidden. With a new price of 80 and an old
        // price of 100, the row shows 80 beside a struck-out "100  " followed by the currency.
        if(product.getNew_price()!=0){
            new_price.setText(product.getNew_price() + "");
            old_price.setText(product.getOld_price() + "  " + product.getCurrency());
            // This is reset to visible because a recycled row may have been hidden by the
            // no-discount branch.
            old_price.setVisibility(View.VISIBLE);
        }else{
            new_price.setText(product.getOld_price() + "  " + product.getCurrency());
            old_price.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static current store is set before the activity is started, so it is already
                // in place when the new screen opens.
                New_Landing_Page.currentStore =  product.getStore();
                contextapp.getCartFromSharedPrefrences();
                Intent intent = new Intent(context, DownlaodCategoryActivity.class);
                intent.putExtra("type", "search");
                intent.putExtra("product_id", product.getProduct_id());
                context.startActivity(intent);
            }
        });

        // The button repeats the row's click action step for step.
        startshopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                New_Landing_Page.currentStore =  product.getStore();
                contextapp.getCartFromSharedPrefrences();
                Intent intent = new Intent(context, DownlaodCategoryActivity.class);
                intent.putExtra("type", "search");
                intent.putExtra("product_id", product.getProduct_id());
                context.startActivity(intent);

            }
        });


        ((AwfarApp) context.getApplicationContext()).imageLoader.displayImage(
                product.getImage(),
                product_image,
                ((AwfarApp) context.getApplicationContext()).displayImageOptions,
                ((AwfarApp) context.getApplicationContext()).animateFirstDisplayListener);
        return convertView;
    }
}

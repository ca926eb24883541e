/*
 * Supplies the rows of a country picker from a list of Country objects, showing each one's local
 * name in bold Myriad Pro loaded from the app's assets. getView and getDropDownView do the same
 * work: they inflate the given layout only when no recycled view is passed, then fill its
 * city_name text view. The Context passed in must be the AwfarApp instance, since both methods
 * cast it to that type for getLocalName and any other Context would throw ClassCastException.
 */
package arg.awfar.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import arg.awfar.model.Country;

import com.velterel.awfar.AwfarApp;
import com.velterel.awfar.R;

import java.util.List;

public class LandingCountryAdapters extends ArrayAdapter<Country> {
    Context context;
    int resource;
    List<Country> cities;
    public LandingCountryAdapters(Context context, int resource,List<Country> objects) {
        super(context, resource, objects);
        this.context=context;
        this.resource=resource;
        this.cities=objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(resource, null);
        }


        TextView city=(TextView)convertView.findViewById(R.id.city_name);
        city.setText(cities.get(position).getLocalName((AwfarApp)context));
        // A new Typeface is built from the asset file on every call, for the closed row and for
        // each drop-down row alike.
        city.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MyriadPro-Bold.otf"), Typeface.BOLD);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(resource, null);
        }


        TextView city=(TextView)convertView.findViewById(R.id.city_name);
        city.setText(cities.get(position).getLocalName((AwfarApp)context));
        city.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MyriadPro-Bold.otf"), Typeface.BOLD);
        return convertView;
    }


    @Override
    public int getCount() {
        return cities.size();
    }
}

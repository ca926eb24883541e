/*
 * Shows store rows from a layout resource. getView only inflates the layout, or returns the
 * recycled view, and binds no store data to it.
 */
package arg.awfar.Adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import arg.awfar.model.Store;

import java.util.List;

public class Stores_Landing_adapter extends BaseAdapter {

    Activity context;
    List<Store> stores;
    Bitmap bitmap;
    int resource;
    public Stores_Landing_adapter(Activity context, int resource, List<Store> stores) {
        this.context = context;
        this.stores=stores;
        this.resource=resource;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {

        // The row count is fixed at 10 and does not follow the size of the stores list, while
        // getItem reads from that list by position.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(resource, null);
        }
        return convertView;
    }
}

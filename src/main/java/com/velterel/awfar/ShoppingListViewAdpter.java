/*
 * Lists shopping lists by name in a bold font, each row with an options button. Tapping the button
 * shows a popup menu whose resource follows New_Landing_Page.lang: the English menu or the
 * alternate one. The chosen item asks the hosting activity to remove the list at this row's
 * position, opens CreateListActivity for a result to edit it, or opens
 * ShoppingListProductsActivity to show its products. Edit and open both pass the position under
 * the "index" extra.
 */
package com.velterel.awfar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import arg.awfar.model.ShoppingList;

import java.util.List;

public class ShoppingListViewAdpter extends ArrayAdapter<ShoppingList> {

	List<ShoppingList> shoppingLists;
	int resource = 0;
	BaseActivity context;
	Bitmap bitmap;
	Typeface helveticaFont;
	
	public ShoppingListViewAdpter(BaseActivity context, int resource,
			List<ShoppingList> shoppingLists) {
		super(context, resource, shoppingLists);
		this.context = context;
		this.resource = resource;
		this.shoppingLists = shoppingLists;
		 helveticaFont = Typeface.createFromAsset(context.getAssets(),"fonts/HelveticaLTStd-Bold.otf");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource,null);
        }
         
        TextView shoppingListName = (TextView) convertView.findViewById(R.id.shoppingListName);
        // Name and typeface are set on every bind, so a recycled row shows the list at its new
        // position.
        shoppingListName.setText(shoppingLists.get(position).getName());
        shoppingListName.setTypeface(helveticaFont, Typeface.BOLD);
        ImageView shoppingListOption = (ImageView) convertView.findViewById(R.id.shoppingListOptions);
        // A new listener is attached on each bind and captures position, so it acts on the list
        // this row currently shows.
        shoppingListOption.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int popupMenuResource;
				if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN)
					popupMenuResource = R.menu.shopping_list_options;
				else
					popupMenuResource = R.menu.shopping_list_options_ar;
				
				PopupMenu popMenu = new PopupMenu(context, v);
				popMenu.inflate(popupMenuResource);
				popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.removeShoppingList:
							context.removeShoppingLsit(position);
							break;
						case R.id.editShoppingList:
							Intent intent = new Intent(context ,CreateListActivity.class);
							// Marks the request as UPDATE_LIST_TYPE; the result returns to the
							// hosting activity with UPDATE_LIST_REQUEST_CODE.
							intent.putExtra("type", CreateListActivity.UPDATE_LIST_TYPE);
							intent.putExtra("index", position);
							context.startActivityForResult(intent, CreateListActivity.UPDATE_LIST_REQUEST_CODE);
							break;
						case R.id.openShoppingList:
							Intent shoppingListProductsIntent = new Intent(context ,ShoppingListProductsActivity.class);
							shoppingListProductsIntent.putExtra("index", position);
							context.startActivity(shoppingListProductsIntent);
							break;
						default:
							break;
						}
						// Returns false for every item, including those handled above.
						return false;
					}
				});
				popMenu.show();
			}
		});
		return convertView;
	}

	@Override
	public int getCount() 
	{
		// Counts the field list, which is the same object given to the superclass.
		return shoppingLists.size();
	}
	
}

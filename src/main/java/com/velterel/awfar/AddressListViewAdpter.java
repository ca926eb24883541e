/*
 * List adapter that shows each Address as a bold text line with an options icon, which opens a
 * popup menu in the current language. Edit starts CustomerAddressActivity for a result with
 * request code 100 and passes the Address as an extra. Remove hands a delete URL and a JSON array
 * holding the single address id to the hosting activity and runs its deleteAddressRequest task. If
 * the address is the current customer's default, an alert is shown instead. Remove casts the
 * context to CustomerAddressesActivity, so this adapter must be hosted by that activity for
 * deletion to work.
 */
package com.velterel.awfar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import arg.awfar.model.Address;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddressListViewAdpter extends ArrayAdapter<Address>
{
	BaseActivity context;
	int resource;
	List<Address> addresses;
	Typeface helveticaFont;
	Bitmap bitmap;
	public AddressListViewAdpter(BaseActivity context, int resource, List<Address> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.addresses = objects;
		// The font is loaded from assets once per adapter, not once per row.
		helveticaFont = Typeface.createFromAsset(context.getAssets(), 
				"fonts/HelveticaLTStd-Bold.otf");

	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// Reuses a recycled row when one is given. Inflating with a null parent drops the layout
		// parameters of the row's root view.
		if (convertView == null) 
		{
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(resource, null);
		}
		TextView addressTextView = (TextView) convertView.findViewById(R.id.addressText);
		addressTextView.setText(addresses.get(position).getConcatinatedAddress());
		addressTextView.setTypeface(helveticaFont, Typeface.BOLD);
		ImageView option = (ImageView)convertView.findViewById(R.id.addressOptions);
		// A new listener is attached on every bind and replaces the one from the row's previous
		// position. Because it captures position, menu actions act on the address the row shows
		// now.
		option.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(final View view) 
				{
					
					int popupMenuResource;
					if(New_Landing_Page.lang ==New_Landing_Page.LANGUAGE_EN)
					{
						 popupMenuResource = R.menu.address_menu_en;
					}
					else
					{
						 popupMenuResource = R.menu.address_menu_ar;
					}
					
					PopupMenu popMenu = new PopupMenu(context, view);
					popMenu.inflate(popupMenuResource);
					popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
					{
						@Override
						public boolean onMenuItemClick(MenuItem item) 
						{
							switch (item.getItemId()) 
							{
							case R.id.edit:
								 {
									
									Intent intent = new Intent(context, CustomerAddressActivity.class);
									 intent.putExtra("address",addresses.get(position));
									 context.startActivityForResult(intent, 100);

								}
								 break;
							case R.id.remove:
								 {
									// Deletion is refused for the customer's default address.
									if(addresses.get(position).getAddressID() !=
										New_Landing_Page.currentCustomer.getDefaultAddressId())
									{
										String url = "https://api.shop.example/users/"
												+New_Landing_Page.currentCustomer.getCustomerId()
												+"/address_book/delete";
										
										((CustomerAddressesActivity)context).deleteAddressUrl = url;
										// Example: address id 42 gives the list ["42"] and the
										// JSON ["42"], an array of strings rather than numbers.
										// The activity keeps the list and JSON in its fields and
										// also receives them as task arguments.
										Gson gson = new Gson();
										List<String> addressesToldelete = new ArrayList<String>();
										addressesToldelete.add(String.valueOf(addresses.get(position).getAddressID()));
										String addressIdsJson = gson.toJson(addressesToldelete);
										((CustomerAddressesActivity)context).addressesToldelete = addressesToldelete;
										((CustomerAddressesActivity)context).addressIdsJson = addressIdsJson;
										
										((CustomerAddressesActivity)context).new deleteAddressRequest()
										.execute(url,addressIdsJson);
									}
									else
									{
										String title,message;
										if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
											title = "Error";
											message="Can not delete default address";
										} else {
											title = "خطأ";
											message="غير مسموح بحذف العنوان الأساسى";
										}
										new AlertDialog.Builder(context)
												.setTitle(title)
												.setMessage(message)
												.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												}).show();
									}
								}
								 break;

							default:
								break;
							}
							// Every item returns false, so the click is reported as not consumed.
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
		// Size of the list passed to the constructor.
		return addresses.size();
	}
	



}

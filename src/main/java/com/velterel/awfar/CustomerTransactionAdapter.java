/*
 * Adapts the transaction list of a CustomerCreditActivity to list rows. getView fills three text
 * views of each row with the date added, the description, and the amount followed by the currency,
 * reusing a recycled row when one is given. getCount reads the size of the same list the adapter
 * was built with.
 */
package com.velterel.awfar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomerTransactionAdapter extends ArrayAdapter<CustomerCreditActivity.CustomerTransactionResult.CustomerTransaction>{
	
	CustomerCreditActivity context;
	/**
	 * The list passed to the constructor; getView and getCount both read from it directly.
	 */
	List<CustomerCreditActivity.CustomerTransactionResult.CustomerTransaction> transactions;
	/**
	 * Layout resource inflated for each new row.
	 */
	int resource;
	

	public CustomerTransactionAdapter(CustomerCreditActivity context, int resource, List<CustomerCreditActivity.CustomerTransactionResult.CustomerTransaction> transactions) {
		super(context, resource, transactions);
		this.context = context;
		this.resource = resource;
		this.transactions = transactions;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // a non-null convertView is a recycled row, so only its contents are updated
	    if(convertView==null){
	        // inflate the layout
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(resource, null);
	        
	    }

	    // get the TextView and then set the text
	    TextView dateAdded = (TextView) convertView.findViewById(R.id.transactionDateAdded);
	    // Every text is set on every call, so a recycled row never keeps values from the
	    // transaction it showed before.
	    dateAdded.setText(transactions.get(position).getDateAdded());

	    TextView description = (TextView) convertView.findViewById(R.id.transactionDescription);
	    description.setText(transactions.get(position).getDescription());
	    
	    TextView amount = (TextView) convertView.findViewById(R.id.transactionAmount);
	    // The amount and currency are joined with one space, for example an amount of 12.5 with
	    // currency "USD" shows "12.5 USD".
	    amount.setText(transactions.get(position).getAmount() + " " + transactions.get(position).getCurrency());

	    return convertView;

	}

	@Override
	public int getCount(){
		// The count is taken from the stored list, so adding to or removing from that list changes
		// the number of rows on the next redraw.
		return transactions.size();
	}
	
}

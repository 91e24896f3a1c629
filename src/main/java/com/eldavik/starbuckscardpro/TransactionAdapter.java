/*
 * List adapter that draws each TransactionEntry with the transaction_item layout. The title and
 * subtitle go in the first two text views. The detail string goes in the third, coloured by its
 * sign.
 */
package com.eldavik.starbuckscardpro;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

final class TransactionAdapter extends ArrayAdapter {
	
	private TransactionsActivity activity;
	private final LayoutInflater inflater;
	private final ArrayList items;
	
	public TransactionAdapter(final TransactionsActivity activity, final Context context, final ArrayList objects) {
		super(context, R.layout.transaction_item, objects);
		this.activity = activity;
		
		inflater = LayoutInflater.from(context);
		items = objects;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		final TextView text1;
		final TextView text2;
		final TextView text3;
		
		View view = convertView;
		
		// A recycled row is reused as it is; a new row is inflated only when convertView is null.
		if (view == null) {
			view = inflater.inflate(R.layout.transaction_item, null);
		}
		
		text1 = (TextView) view.findViewById(R.id.text1);
		text2 = (TextView) view.findViewById(R.id.text2);
		text3 = (TextView) view.findViewById(R.id.text3);
		
		// Rows are read from the list passed to the constructor, so every element of that list
		// must be a TransactionEntry.
		final TransactionEntry item = ((TransactionEntry) items.get(position));
		
		text1.setText(item.title);
		text2.setText(item.subtitle);
		
		// Negative amounts are shown in red, the rest in green
		text3.setTextColor(((item.detail.startsWith("-")) ? (Color.RED) : (Color.GREEN)));
		text3.setText(item.detail);
		
		return view;
	}
}

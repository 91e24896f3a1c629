/*
 * Fills each card list row from a cursor with the columns _id, balance and name. The list
 * framework calls newView to inflate a row and then bindView to fill it, and bindView alone when a
 * row view is reused. So the image and the "$0.00"-formatted balance set in bindView replace the
 * placeholder drawable and the raw Float.toString text that newView sets. The card image is read
 * from "<_id>.png" in the app-private "cards" directory.
 */
package com.eldavik.starbuckscardpro.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.eldavik.starbuckscardpro.R;

import java.io.File;
import java.text.DecimalFormat;

public final class CardCursorAdapter extends SimpleCursorAdapter
{
	private final int layoutId;
	
	public CardCursorAdapter(Context context, Cursor cursor, String[] from, int[] to)
	{
		super(context, R.layout.card_list_item, cursor, from, to);
		this.layoutId = R.layout.card_list_item;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// The passed cursor is the adapter's own cursor, already moved to this row, so reading
		// either one gives the same values.
		Cursor rCursor = this.getCursor();
		// Fetch values for the row.
		float balance = rCursor.getFloat(rCursor.getColumnIndex("balance"));
		String name = rCursor.getString(rCursor.getColumnIndex("name"));
		
		ImageView image = (ImageView)view.findViewById(R.id.image1);
		TextView text1 = (TextView)view.findViewById(R.id.text1);
		TextView text2 = (TextView)view.findViewById(R.id.text2);
		// Set image resource.
		String cardId = cursor.getString(cursor.getColumnIndex("_id"));
		File file = new File(context.getDir("cards", Context.MODE_PRIVATE), cardId + ".png");
		
		// A missing or zero-length file, or a decode that throws, leaves the default card drawable
		// instead of a custom image.
		if (file.exists() == true && file.length() > 0)
		{
			try
			{
				image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			}
			catch (Exception ex)
			{
				image.setImageResource(R.drawable.starbucks_card);
			}
		}
		else
			image.setImageResource(R.drawable.starbucks_card);
		// Set text for text views.
		text1.setText(new DecimalFormat("$0.00").format(balance));
		text2.setText(name);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// Fetch values for the row.
		float balance = cursor.getFloat(cursor.getColumnIndex("balance"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		
		LayoutInflater li = LayoutInflater.from(context);
		View v = li.inflate(this.layoutId, parent, false);
		// Fetch respective views from the resource.
		ImageView image = (ImageView)v.findViewById(R.id.image1);
		TextView text1 = (TextView)v.findViewById(R.id.text1);
		TextView text2 = (TextView)v.findViewById(R.id.text2);
		// Set drawable resource for image view.
		image.setImageResource(R.drawable.starbucks_card);
		// Set balance for text1 and name for text2.
		text1.setText(Float.toString(balance));
		text2.setText(name);
		return v;
	}
}

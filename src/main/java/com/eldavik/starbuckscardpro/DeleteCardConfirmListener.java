/*
 * Deletes the current card's row from the cards table. It then removes the saved PNG and the
 * cached PNG, both named after the card id, and only if each file exists. Any exception is printed
 * and swallowed. The finally block finishes the activity whether the deletion succeeded or not.
 */
package com.eldavik.starbuckscardpro;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

final class DeleteCardConfirmListener implements android.content.DialogInterface.OnClickListener {
	
	private DeleteCardClickListener myHolder;
	
	DeleteCardConfirmListener(final DeleteCardClickListener holder) {
		this.myHolder = holder;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		try {
			myHolder.activity.database.delete("cards", "_id=?", new String[] { Long.toString(myHolder.activity.cardId) });
			
			// Delete the saved card image
			File file = new File(myHolder.activity.getDir("cards", Context.MODE_PRIVATE), Long.toString(myHolder.activity.cardId) + ".png");
			if (file.exists()) {
				file.delete();
			}
			
			// Delete the cached card image
			file = new File(myHolder.activity.getCacheDir(), Long.toString(myHolder.activity.cardId) + ".png");
			if (file.exists()) {
				file.delete();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			myHolder.activity.finish();
		}
	}
}

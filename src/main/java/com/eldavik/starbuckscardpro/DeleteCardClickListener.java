/*
 * Asks for confirmation before a card is deleted. Each click builds and shows an alert whose
 * Delete button goes to DeleteCardConfirmListener and whose Cancel button goes to
 * CancelDeleteListener.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.view.View;

final class DeleteCardClickListener
    implements View.OnClickListener
{
  /**
   * Not private, so code that is handed this listener can reach the card detail screen through it.
   */
  final CardDetailActivity activity;

  DeleteCardClickListener(CardDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View target)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setIcon(android.R.drawable.ic_dialog_info);
    builder.setTitle("Delete this card?");
    builder.setMessage("Are you sure you want to delete this card?");

    // Both button listeners receive this listener rather than the activity, and reach the activity
    // through the field above.
    builder.setPositiveButton("Delete", new DeleteCardConfirmListener(this));
    builder.setNegativeButton(android.R.string.cancel, new CancelDeleteListener(this));

    builder.show();
  }
}

/*
 * Negative-button handler of the delete-note confirmation that only cancels the dialog, leaving
 * the note in place.
 */
package com.eldavik.starbuckscardpro.notepad;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener
{
    private NotepadListActivity activity;

    DeleteCancelListener(NotepadListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton)
    {
        dialog.cancel();
    }
}

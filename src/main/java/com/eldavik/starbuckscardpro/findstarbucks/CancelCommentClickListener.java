/*
 * Dialog button handler that only cancels the dialog it is attached to, so nothing is submitted;
 * it is built with the add-comment listener as owner.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.DialogInterface;

final class CancelCommentClickListener implements DialogInterface.OnClickListener
{
    private AddCommentClickListener owner;

    CancelCommentClickListener(final AddCommentClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        dialog.cancel();
    }
}

/*
 * Dialog button handler that reads the name and comment fields from the dialog's view and, when
 * the trimmed comment is not empty, starts an AddCommentTask for the store detail activity; the
 * dialog is cancelled in both cases.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.eldavik.starbuckscardpro.R;

final class SubmitCommentClickListener implements DialogInterface.OnClickListener
{
    private AddCommentClickListener owner;
    private final View              view;

    SubmitCommentClickListener(final AddCommentClickListener owner, final View view)
    {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        EditText editText = (EditText) this.view.findViewById(R.id.name);
        String name = editText.getText().toString().trim();

        editText = (EditText) this.view.findViewById(R.id.comment);
        String comment = editText.getText().toString().trim();

        if (comment != null && !comment.equals(""))
        {
            // Parameters go in the order name, comment, store number, and an empty name is passed
            // as an empty string.
            new AddCommentTask(this.owner.adapter.activity).execute(new String[] { name, comment, this.owner.adapter.activity.storeNumber });
        }

        dialog.cancel();
    }
}

/*
 * Adapter that shows store details as an expandable list: each entry of groups is a header row,
 * and the children array at the same index holds the rows under it. Header rows and ordinary child
 * rows are plain text views built in code. The last group is treated as comments: its rows are
 * tab-separated lines split into comment, date and name. That group's final row is a button wired
 * to an AddCommentClickListener.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.eldavik.starbuckscardpro.R;

import java.util.regex.Pattern;

/**
 * Expandable ListView Adapter for stores
 */
public final class StoreDetailAdapter extends BaseExpandableListAdapter
{
    /**
     * Package-visible so the add-comment listeners can reach the activity through the adapter.
     */
    final StoreDetailActivity activity;

    private final String[]    groups;

    /**
     * children[g] holds the row strings of groups[g], so it needs at least as many entries as
     * groups.
     */
    private final String[][]  children;

    final LayoutInflater      inflater;

    public StoreDetailAdapter(final StoreDetailActivity activity, final String[] groups, final String[][] children)
    {
        this.activity = activity;
        this.groups = groups;
        this.children = children;
        this.inflater = activity.getLayoutInflater();
    }

    private TextView createTextView()
    {
        // Default row: full width, 64 pixels tall, text centred vertically and indented 64 pixels;
        // child rows override the size and padding.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);
        TextView textView = new TextView(this.activity);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setPadding(64, 0, 0, 0);
        return textView;
    }

    @Override
    public final Object getChild(final int groupPosition, final int childPosition)
    {
        return this.children[groupPosition][childPosition];
    }

    @Override
    public final long getChildId(final int groupPosition, final int childPosition)
    {
        // Ids are plain positions, which is what hasStableIds reports as stable.
        return childPosition;
    }

    @Override
    public final View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView,
            final ViewGroup parent)
    {
        View view;

        // Only the last group's last child becomes the button; with Hours, Services and Comments
        // this is the empty entry that CommentsLoader appends to the comments.
        if (groupPosition >= this.groups.length - 1 && isLastChild)
        {
            // A fresh button view is inflated for each call and given a new listener that holds
            // this adapter.
            view = this.inflater.inflate(R.layout.new_comment_button, null);
            Button button = (Button) view.findViewById(R.id.btn_new_comment);
            button.setOnClickListener(new AddCommentClickListener(this));
        }
        else if (groupPosition >= (this.groups.length - 1))
        {
            view = this.inflater.inflate(R.layout.store_comment, null);
            TextView comment = (TextView) view.findViewById(R.id.comment);
            TextView date = (TextView) view.findViewById(R.id.date);
            TextView name = (TextView) view.findViewById(R.id.name);

            try
            {
                // Splits on tabs; a line with fewer than three fields, such as the no-comments
                // placeholder, throws on the missing index and falls through to the plain text row
                // below.
                String[] values = TextUtils.split(getChild(groupPosition, childPosition).toString(), Pattern.compile("\\t"));
                comment.setText(values[0]);
                date.setText(values[1]);
                name.setText(values[2]);
            }
            catch (ArrayIndexOutOfBoundsException exception)
            {
                // Plain row: height wraps the text with a 64-pixel minimum and a 32-pixel indent,
                // and it shows the whole line unsplit.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView textView = createTextView();
                textView.setLayoutParams(params);
                textView.setPadding(32, 0, 0, 0);
                textView.setMinHeight(64);
                textView.setMinimumHeight(64);
                textView.setText(getChild(groupPosition, childPosition).toString());
                view = textView;
            }
        }
        else
        {
            // Other groups show each child string as it is, in the same growing row with a
            // 64-pixel minimum.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textView = createTextView();
            textView.setLayoutParams(params);
            textView.setPadding(32, 0, 0, 0);
            textView.setMinHeight(64);
            textView.setMinimumHeight(64);
            textView.setText(getChild(groupPosition, childPosition).toString());
            view = textView;
        }

        return view;
    }

    @Override
    public final int getChildrenCount(final int groupPosition)
    {
        // For the comments group this count includes the trailing button entry.
        return this.children[groupPosition].length;
    }

    @Override
    public final Object getGroup(final int groupPosition)
    {
        return this.groups[groupPosition];
    }

    @Override
    public final int getGroupCount()
    {
        return this.groups.length;
    }

    @Override
    public final long getGroupId(final int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public final View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent)
    {
        // Group headers use the default fixed 64-pixel row with the group name.
        TextView textView = createTextView();
        textView.setText(getGroup(groupPosition).toString());
        return textView;
    }

    @Override
    public final boolean hasStableIds()
    {
        return true;
    }

    @Override
    public final boolean isChildSelectable(final int groupPosition, final int childPosition)
    {
        return true;
    }
}

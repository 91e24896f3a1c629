/*
 * A SlidingDrawer that sizes itself to its content instead of filling all the space it is offered.
 * Both constructors read orientation and topOffset from the android-namespace XML attributes.
 * onMeasure measures the handle first and gives the content what is left along the sliding axis.
 * The drawer's size on that axis is handle plus offset plus content; across it, the size is the
 * larger of handle and content.
 */
package com.eldavik.starbuckscardpro.findstarbucks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class WrappingSlidingDrawer extends SlidingDrawer {
  private final boolean isVertical;
  private final int topOffset;

  public WrappingSlidingDrawer(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Missing attributes default to vertical orientation and an offset of 0.
    int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", ORIENTATION_VERTICAL);
    topOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "topOffset", 0);
    isVertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);
  }

  public WrappingSlidingDrawer(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", ORIENTATION_VERTICAL);
    topOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "topOffset", 0);
    isVertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSpecSize =  MeasureSpec.getSize(widthMeasureSpec);

    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSpecSize =  MeasureSpec.getSize(heightMeasureSpec);

    // A size can only be derived from a bounded spec, so UNSPECIFIED in either direction is
    // rejected.
    if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED)
    {
      throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
    }

    final View handle = getHandle();
    final View content = getContent();
    measureChild(handle, widthMeasureSpec, heightMeasureSpec);

    if (isVertical)
    {
      // For example, an 800-pixel height with a 50-pixel handle and offset 0 gives the content at
      // most 750; if it measures 300, the drawer reports 350.
      int height = heightSpecSize - handle.getMeasuredHeight() - topOffset;
      content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, heightSpecMode));
      heightSpecSize = handle.getMeasuredHeight() + topOffset + content.getMeasuredHeight();
      widthSpecSize = content.getMeasuredWidth();
      if (handle.getMeasuredWidth() > widthSpecSize)
        widthSpecSize = handle.getMeasuredWidth();
    }
    else
    {
      // The horizontal case mirrors the vertical one with width and height swapped.
      int width = widthSpecSize - handle.getMeasuredWidth() - topOffset;
      getContent().measure(MeasureSpec.makeMeasureSpec(width, widthSpecMode), heightMeasureSpec);
      widthSpecSize = handle.getMeasuredWidth() + topOffset + content.getMeasuredWidth();
      heightSpecSize = content.getMeasuredHeight();
      if (handle.getMeasuredHeight() > heightSpecSize)
        heightSpecSize = handle.getMeasuredHeight();
    }

    setMeasuredDimension(widthSpecSize, heightSpecSize);
  }
}

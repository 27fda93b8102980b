/*
 * Image view that always measures itself as a square sized for one of three columns spanning the
 * screen width, ignoring the layout's size constraints.
 */
package com.draroren.pm.photopicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.draroren.pm.photopicker.util.DisplayUtil;

public class SquareImageView extends ImageView {

    Context context;
    int itemSize;
    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        // Screen width minus a 4dp gap, split in three; for example, on a 1080 px screen where 4dp
        // is 12 px, this gives (1080 - 12) / 3 = 356 px.
        itemSize=(DisplayUtil.getWidthInPx(this.context)-DisplayUtil.dip2px(this.context,4.0f))/3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(itemSize, itemSize);
    }
}

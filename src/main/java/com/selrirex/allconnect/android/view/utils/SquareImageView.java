/*
 * An ImageView whose measured size is forced to a square. The side is copied from either the width
 * or the height, chosen by an XML attribute that is read into mode at construction.
 */
package com.selrirex.allconnect.android.view.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.chromecast.allconnect.casttv.R;

public class SquareImageView extends ImageView {

    // 0: square by width, otherwise square by height
    private int mode;

    /**
     * No attributes are read here, so mode stays 0 and the view is squared by width.
     */
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads index 0 of the SquareImageView styleable and defaults to 0 when the attribute is
        // absent. The array is recycled in finally even if reading throws.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SquareImageView, 0, 0);
        try {
            mode = ta.getInteger(0, 0);
        } finally {
            ta.recycle();
        }
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SquareImageView, 0, 0);
        try {
            mode = ta.getInteger(0, 0);
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure must run first so that getMeasuredWidth and getMeasuredHeight hold the
        // ImageView's own result. Example: a 300x200 measurement becomes 300x300 in mode 0 and
        // 200x200 otherwise.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mode == 0)
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        else
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
    }
}

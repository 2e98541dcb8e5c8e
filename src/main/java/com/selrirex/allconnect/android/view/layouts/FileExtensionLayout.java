/*
 * Shows a file icon with an extension label placed over it. The constructor inflates the child
 * layout into this view, keeps the icon and label views, and reads colours and a label offset from
 * styleable attributes, with resource values as defaults. onLayout replaces FrameLayout's
 * placement: it centres the icon at the top and positions the label relative to the icon.
 */
package com.selrirex.allconnect.android.view.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;

public class FileExtensionLayout extends FrameLayout {
    private ImageView icon;
    private TextView extension;
    private final int backgroundColor;
    private final int textColor;
    private final int extensionOffset;

    public FileExtensionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.file_icon_extension, this, true);
        icon = (ImageView) findViewById(R.id.grid_icon);
        extension = (TextView) findViewById(R.id.mime_type);
        Resources resources = getResources();
        int defTextColor = resources.getColor(R.color.list_subtitle_color_light);
        int defBgColor = resources.getColor(R.color.mp_bg);
        int defTextOffset = resources.getDimensionPixelSize(R.dimen.space_s);
        // Styleable indexes 0, 1 and 4 give the background colour, the text colour and the label
        // offset. Each falls back to the resource value read above.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FileExtensionLayout, 0, 0);
        try {
            backgroundColor = a.getColor(0, defBgColor);
            textColor = a.getColor(1, defTextColor);
            extensionOffset = a.getDimensionPixelSize(4, defTextOffset);
        } finally {
            a.recycle();
        }
    }

    /**
     * Re-measures the icon within the padded area using AT_MOST and centres it horizontally at the
     * top padding. The label keeps its measured size. It is placed extensionOffset to the right of
     * the icon's left edge plus the left padding, and a third of the icon's height below the top
     * padding. Example: width 200, padding 10, an icon 60 by 90 and offset 8 put the icon's left
     * edge at 10 + (180 - 60) / 2 = 70. The label then sits at left 10 + 8 + 70 = 88 and top 10 +
     * 30 = 40.
     */
    @Override
    protected void onLayout(boolean changed, int leftPos, int topPos, int rightPos, int bottomPos) {
        int paddingStart = getPaddingLeft();
        int paddingTop   = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int paddedRight = getMeasuredWidth() - paddingRight;
        int paddedBottom = getMeasuredHeight() - paddingBottom;
        int boundedWidth = paddedRight - paddingStart;
        int boundedHeight = paddedBottom - paddingTop;
        int count = getChildCount();
        int textViewY = 0;
        int textViewX = 0;

        // The label's position uses values set while the icon is handled, so the icon must come
        // before the label in child order. Otherwise both offsets are still 0.
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);

            if (childView.getVisibility() != GONE) {
                if (childView.getId() == R.id.grid_icon) {
                    childView.measure(MeasureSpec.makeMeasureSpec(boundedWidth, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(boundedHeight, MeasureSpec.AT_MOST));
                    final int width = childView.getMeasuredWidth();
                    final int height = childView.getMeasuredHeight();
                    textViewX = paddingStart + ((boundedWidth - width) / 2);
                    textViewY = height / 3;
                    childView.layout(textViewX,
                            paddingTop,
                            textViewX + width,
                            paddingTop + height);
                }

                if (childView.getId() == R.id.mime_type) {
                    final int width = childView.getMeasuredWidth();
                    final int height = childView.getMeasuredHeight();
                    childView.layout(paddingStart + extensionOffset + textViewX,
                            paddingTop + textViewY,
                            paddingStart + extensionOffset + textViewX + width,
                            paddingTop + textViewY + height);
                }
            }
        }
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }

    public void setExtension(String extension) {
        this.extension.setText(extension);
    }
}

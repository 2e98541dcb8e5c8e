/*
 * Draws a vertical strip of section labels taken from a RecyclerView adapter's SectionIndexer, and
 * scrolls the list to a section when the strip is touched or dragged. setListView must be called
 * before the view is measured, drawn or touched, because every slot height, label and index comes
 * from the sections it reads. The sections are read only once, at that point.
 */
package com.selrirex.allconnect.android.view.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.TintTypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

import com.chromecast.allconnect.casttv.R;

public class SectionsBar extends View {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private SectionIndexer indexer;
    private Object sections[];
    private int sectionHeight;

    public SectionsBar(Context context) {
        super(context);
        initPaint(context, null, 0);
    }

    public SectionsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs, 0);
    }

    public SectionsBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context, attrs, defStyle);
    }

    /**
     * Starts from white, centred text at 9 sp. When attributes are given, styleable indexes 0 and
     * 1 override the text size and colour.
     */
    private void initPaint(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        Resources resources = getResources();
        paint.density = resources.getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9,
                resources.getDisplayMetrics());
        paint.setTextSize(defaultSize);
        paint.setTextAlign(Paint.Align.CENTER);
        if (attrs != null) {
            TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.SectionsBar,
                    defStyleAttr, 0);
            try {
                float textSize = a.getDimensionPixelSize(0, defaultSize);
                paint.setTextSize(textSize);
                int color = a.getColor(1, Color.WHITE);
                paint.setColor(color);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * The adapter must implement SectionIndexer, or the cast fails. Call this again if the
     * sections change.
     */
    public void setListView(RecyclerView listView) {
        recyclerView = listView;
        indexer = (SectionIndexer) listView.getAdapter();
        sections = indexer.getSections();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Each section gets an equal slot, rounded down, so 520 px and 26 sections give 20 px
        // slots.
        sectionHeight = height / sections.length;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        super.onTouchEvent(event);
        // Maps the touch height to a slot and clamps the result to the valid range. With 20 px
        // slots, y 65 gives index 3, and a y past the last slot gives the last index.
        int index = (int) event.getY() / sectionHeight;
        if (index >= sections.length) {
            index = sections.length - 1;
        } else if (index < 0) {
            index = 0;
        }
        // Only down and move events scroll the list, and a section with no position (-1) is
        // skipped. Returning true keeps the rest of the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            int position = indexer.getPositionForSection(index);
            if (position != -1) {
                recyclerView.scrollToPosition(position);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getMeasuredWidth() / 2;
        for (int i = 0; i < sections.length; i++) {
            // Labels are centred horizontally, with the baseline at the bottom of each slot. With
            // 20 px slots, section 0 sits at y 20 and section 1 at y 40.
            canvas.drawText(sections[i].toString(), centerX, sectionHeight * i + sectionHeight, paint);
        }
        super.onDraw(canvas);
    }
}

/*
 * Draws a row of circles for the pages of a ViewPager and marks the current page with a filled
 * circle. setViewPager registers this view as the pager's page-change listener. onPageScrolled and
 * onPageSelected store the page and scroll offset, redraw, and pass each event on to the optional
 * listener set with setOnPageChangeListener. onDraw reads that shared state to place the circles
 * three radii apart, and onMeasure sizes the view from the radius, the padding and the circle
 * count. No circles appear until setViewPager has been called with a pager that has an adapter.
 */
package com.selrirex.allconnect.android.view.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.chromecast.allconnect.casttv.R;

/**
 * Page indicator drawing one circle per position of a {@link ViewPager}, the current one filled.
 * Subclasses choose how many circles there are through {@link #getCircularPagerCount()}.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Null until setViewPager is called; while it is null, onDraw draws nothing and onMeasure
     * keeps the offered width.
     */
    protected ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Fills the inside of every circle; it is skipped while fully transparent, which is the
     * default pageColor.
     */
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outlines every circle, but only while its stroke width is above zero.
     */
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the single circle that marks the current page, on top of the row.
     */
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private boolean mCentered;
    /**
     * When true, the filled circle jumps from page to page instead of following the scroll offset.
     */
    private boolean mSnap;
    /**
     * The current page and the fraction of the way to the next page, as the pager reports them;
     * onDraw positions the filled circle from both.
     */
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        // Passes the theme attribute as the default style, so any attribute missing on the view is
        // read from the theme.
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor no attributes are read, so the fields keep their Java defaults,
        // such as a radius of 0.
        if (isInEditMode()) {
            return;
        }
        final float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
        mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
        mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, false);
        // The default radius is 3 dp, for example 9 px at density 3.0; the default stroke width
        // below is 1 dp.
        mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, Color.TRANSPARENT));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, Color.LTGRAY));
        mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, Color.WHITE));
        // Released only after every value has been copied into the fields and paints.
        a.recycle();
    }

    /**
     * The number of circles drawn: one per page of the pager's adapter.
     */
    public int getCircularPagerCount() {
        // Throws if no pager has been set, so callers check mViewPager first.
        return mViewPager.getAdapter().getCount();
    }

    public void setViewPager(ViewPager view) {
        // Setting the same pager again returns early, so this view is never added as its listener
        // twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches from the previous pager so that it stops driving this view.
            mViewPager.removeOnPageChangeListener(this);
        }
        // An adapter is required because the circle count comes from it.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Call this after the adapter's page count changes, so the width and the circles are
     * recomputed.
     */
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        final int count = getCircularPagerCount();
        if (count == 0) {
            return;
        }
        // Circle centers are three radii apart: one diameter plus a gap of one radius.
        final float threeRadius = mRadius * 3;
        final float longOffset = getPaddingLeft() + mRadius;
        final float shortOffset = getPaddingTop() + mRadius;
        float start = longOffset;
        if (mCentered) {
            // Example: width 200, no padding, radius 4 and 5 circles give start = 4 + 100 - 60/2 =
            // 74, so the centers fall at 74, 86, 98, 110 and 122.
            start += ((getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f) - ((count * threeRadius) / 2.0f);
        }
        float pageFillRadius = mRadius;
        if (mPaintStroke.getStrokeWidth() > 0) {
            // The fill shrinks by half the stroke width so it stays inside the stroke's inner
            // edge; a radius of 3 with a stroke of 1 gives a fill radius of 2.5.
            pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
        }
        for (int i = 0; i < count; i++) {
            float x = start + (i * threeRadius);
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(x, shortOffset, pageFillRadius, mPaintPageFill);
            }
            // The outline is drawn only when the fill radius was shrunk, which means the stroke
            // width is above zero.
            if (pageFillRadius != mRadius) {
                canvas.drawCircle(x, shortOffset, mRadius, mPaintStroke);
            }
        }
        // Clamped so that a page index past the adapter's last page is still drawn on the last
        // circle.
        int page = Math.min(mCurrentPage, count - 1);
        float cx = page * threeRadius;
        if (!mSnap) {
            // Without snap, the filled circle follows the scroll: page 1 at offset 0.5 with radius
            // 4 sits 12 + 6 = 18 past start.
            cx += mPageOffset * threeRadius;
        }
        canvas.drawCircle(start + cx, shortOffset, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && mViewPager != null
                && mViewPager.getAdapter() != null) {
            int count = getCircularPagerCount();
            // The natural width is count diameters plus count - 1 gaps of one radius, plus the
            // padding and 1; for example, 5 circles of radius 4 need 40 + 16 + 1 = 57.
            int wanted = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * mRadius) + (count - 1) * mRadius + 1);
            // AT_MOST caps the natural width at the offered size, while UNSPECIFIED takes the
            // natural width as it is.
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, width) : wanted;
        }
        // The height fits one circle plus the padding; only an EXACTLY spec overrides it.
        int height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stores the scroll position and redraws before passing the event on.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a page keeps the last offset until the next onPageScrolled replaces it.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State changes don't affect the drawing, so they are only passed on.
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}

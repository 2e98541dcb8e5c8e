/*
 * Draws evenly spaced concentric circles centered on a child ImageView. The constructor reads the
 * colour, spacing, inner radius, stroke width and target image id from styled attributes, falling
 * back to resources, and init configures one shared blurred stroke Paint. onDraw finds the target
 * image, derives the circle count from the measured size, and draws the circles behind the
 * children.
 */
package com.selrirex.allconnect.android.view.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chromecast.allconnect.casttv.R;

/**
 * Draws concentric circles around a target image.
 * The number of circles is calculated from the measured size of the view.
 */
public class CircleBackgroundView extends LinearLayout {

    private final Paint strokePaint = new Paint(0);
    private final float innerRadius;
    private int strokeColor;
    private float circleSpacing;
    private float strokeWidth;

    private ImageView targetImage;
    private int targetImageId;

    public CircleBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A LinearLayout, as a ViewGroup, skips onDraw by default; clearing this flag makes the
        // circles draw.
        setWillNotDraw(false);

        final Resources r = getResources();
        final int defaultStrokeColor = r.getColor(R.color.circle_background_stroke_color);
        final float defaultStrokeWidth = r.getDimension(R.dimen.circle_background_stroke_width);
        final float defaultSpacing = r.getDimension(R.dimen.circle_background_spacing);
        final float defaultInnerRadius = r.getDimension(R.dimen.circle_background_inner_radius);

        // Indices 0 to 4 are positions in R.styleable.CircleBackground. Any attribute that is
        // not set falls back to the resource default above.
        final TypedArray theme = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.CircleBackground, 0, 0);

        try {
            strokeColor = theme.getColor(0, defaultStrokeColor);
            circleSpacing = theme.getDimension(1, defaultSpacing);
            innerRadius = theme.getDimension(2, defaultInnerRadius);
            strokeWidth = theme.getDimension(3, defaultStrokeWidth);
            targetImageId = theme.getResourceId(4, 0);
        } finally {
            theme.recycle();
        }

        init();
    }

    private void init() {
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        // The 8-pixel normal blur softens the edges of each stroke.
        strokePaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    /**
     * Number of circles to display, from the larger dimension of the view and the spacing between circles.
     */
    private int getNumCirclesToDraw() {
        int maxDim = Math.max(getMeasuredWidth(), getMeasuredHeight());
        // The division is done in floating point because circleSpacing is a float. For example, a
        // 600-pixel dimension with 40-pixel spacing gives 15 circles.
        int numCircles = Math.round(maxDim / circleSpacing);
        return numCircles;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The target is looked up on every draw, so circles only appear once a child with the
        // configured id exists.
        targetImage = (ImageView) findViewById(targetImageId);
        if (targetImage == null) {
            return;
        }

        int numCirclesToDraw = getNumCirclesToDraw();

        // The count is zero before measurement, or when the larger dimension is less than half the
        // spacing.
        if (numCirclesToDraw == 0) {
            return;
        }

        int imageHeight = targetImage.getHeight();

        int centerX = targetImage.getLeft() + targetImage.getWidth() / 2;
        // The top padding is added so the circles center on the image's content area, not on its
        // bounds.
        int centerY = targetImage.getTop() + targetImage.getPaddingTop() + imageHeight / 2;

        // With an inner radius of 20 and spacing of 40, three circles get radii 20, 60 and 100.
        // The first branch gives the same radius the formula would give for i equal to 1.
        for (int i = 1; i <= numCirclesToDraw; i++) {
            if (i == 1) {
                canvas.drawCircle(centerX, centerY, innerRadius, strokePaint);
            } else {
                canvas.drawCircle(centerX, centerY, innerRadius + (i - 1) * circleSpacing, strokePaint);
            }
        }
    }
}

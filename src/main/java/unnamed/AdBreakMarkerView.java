package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;

import com.ralnedex.android.gms.cast.AdBreakInfo;

import java.util.List;

/**
 * View of a horizontal track with circles at the positions of ad breaks.
 */
public class AdBreakMarkerView extends View {
    /**
     * Read by onDraw without a null check on paint; setAdBreaks always sets paint together with
     * the list, so a non-empty list is never drawn with a null paint.
     */
    private List<AdBreakInfo> adBreaks;
    /**
     * Starts at 1 so the divisor in onDraw is non-zero before setDuration is called.
     */
    private int duration = 1;
    /**
     * Field initializers run after super(context), so getContext() is already set here. At density
     * 2.0 this gives 6 px.
     */
    private final int markerRadius = dpToPx(getContext(), 3);
    private Paint paint;

    /**
     * Creates the view.
     *
     * @param context The context
     */
    public AdBreakMarkerView(Context context) {
        super(context);
    }

    /**
     * Converts from density-independent pixels to actual pixel units.
     *
     * @param dp The density-independent pixel value
     * @return The corresponding value in physical pixels
     */
    private static int dpToPx(Context context, double dp) {
        if (context == null)
            return (int) Math.round(dp);

        // Rounds half up: 3 dp at density 1.5 is 4.5, giving 5 px.
        return (int) Math.round(
                dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the ad break markers to show on the track.
     *
     * @param adBreaks The ad break markers
     * @param baseColor The color of the markers
     */
    public synchronized void setAdBreaks(List<AdBreakInfo> adBreaks, @ColorInt int baseColor) {
        this.adBreaks = adBreaks;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(baseColor);
        paint.setStyle(Paint.Style.FILL);

        invalidate();
    }

    /**
     * Sets the duration of the media.
     *
     * @param duration The duration
     */
    public synchronized void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    protected synchronized void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        if (adBreaks == null || adBreaks.isEmpty())
            return;

        int centerY = Math.round(getMeasuredHeight() / 2f);
        int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        // Place a circle at each ad break marker
        for (AdBreakInfo adBreak : adBreaks) {
            if (adBreak == null)
                continue;

            long adBreakPosition = adBreak.eE();
            // Breaks outside 0..duration are skipped, so every marker stays within the padded
            // track.
            if (adBreakPosition < 0 || adBreakPosition > duration)
                continue;

            // Computed in double, then truncated. Position 30, duration 120, width 400 and left
            // padding 10 give 30 * 400 / 120 + 10 = 110.
            int centerX = (int) ((double) adBreakPosition * availableWidth / duration) + getPaddingLeft();
            canvas.drawCircle(centerX, centerY, markerRadius, paint);
        }
    }
}

package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class DepthPageTransformer implements ViewPager.PageTransformer {

    private final float rotationOffset;
    private final float rotationSlope;
    private final float pageStep;
    private final float upperLimit;
    private final float lowerLimit;

    /**
     * numPages must be at least 2, or maxPage is 0 and the slope divides by zero. Example with 4
     * pages and rotation 20: pageStep 0.25, maxPage 0.75, slope about 26.67, offset -10. So
     * position 0 rotates by -10 and position 0.75 by +10.
     */
    public DepthPageTransformer(int numPages, float rotation) {
        pageStep = 1f / numPages;
        float maxPage = (pageStep * (numPages - 1));
        float maxRotation = rotation / 2;
        float minRotation = -maxRotation;

        rotationSlope = (maxRotation - minRotation) / (maxPage - 0f);
        rotationOffset = maxRotation - rotationSlope * maxPage;
        upperLimit = 1f - pageStep;
        lowerLimit = pageStep * 1f;
    }

    @Override
    public void transformPage(View page, float position) {
        // Current position value: -1 = left page, 0 = middle page, 1 = right page
        if (position <= -pageStep) {
            // Off-screen to the left, so the view is made invisible.
            page.setAlpha(0);
        } else if (position > 1f) {
            // Off-screen to the right, so the view is made invisible.
            page.setAlpha(0);
        } else {
            // Visible - either page at center or the one to the left or right.
            applyTransform(page, position);
        }
    }

    private void applyTransform(View page, float position) {
        applyFade(page, position);
        applyRotation(page, position);
    }

    private void applyFade(View page, float position) {
        // Fades pages near the edges of the visible range, fully opaque in between
        float alphaValue =
                position <= -lowerLimit ? ((pageStep + position) / pageStep) :
                        position <= upperLimit ? 1f :
                                1f - (((position - upperLimit) / (1 - upperLimit)));

        // Rounds alpha to two decimals, so 0.456 becomes 0.46.
        page.setAlpha(Math.round(alphaValue * 100f) / 100f);
    }

    private void applyRotation(View page, float position) {
        float rotation = rotationOffset + (rotationSlope * position);
        // Every page must contain devices_column, or setRotation throws NullPointerException.
        View column = ButterKnife.findById(page, R.id.devices_column);
        column.setRotation(rotation);
    }
}

package com.selrirex.allconnect.android.view.layouts;

import android.content.Context;
import android.util.AttributeSet;

import com.chromecast.allconnect.casttv.R;

public class DevicesActivityPageIndicator extends CirclePageIndicator {
    public DevicesActivityPageIndicator(Context context) {
        this(context, null);
    }

    public DevicesActivityPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public DevicesActivityPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Gives one indicator dot per scroll position that still fills a screen. Example: 7 pages with
     * 3 per screen gives 5. A result below 1 is raised to 1.
     */
    @Override
    public int getCircularPagerCount() {
        int pagerCount = mViewPager.getAdapter().getCount();
        int pagesPerScreen = getResources().getInteger(R.integer.devices_pages_per_screen);
        int count = pagerCount - pagesPerScreen + 1;
        return count < 1 ? 1 : count;
    }
}

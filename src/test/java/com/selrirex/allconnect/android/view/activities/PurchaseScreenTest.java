package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.TutorialResources;

/**
 * The purchase screen lists its options and a purchase attempt ends unpaid with no flag set; the
 * restore at start finds nothing bought.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseScreenListsOptionsAndAnAttemptEndsUnpaid() throws InterruptedException {
        AllConnectApplication application = (AllConnectApplication) RuntimeEnvironment.getApplication();
        // What the restore at start (BillingSetupSubscriber, from initExtras) does first: set billing
        // up. Once the start runs it, this finds billing already set up.
        AllConnectApplication.getComponent().getAnalytics().initialize().subscribe();
        PurchaseOptionsActivity activity = Robolectric.buildActivity(PurchaseOptionsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.purchaseList);
        int options = application.getResources().getStringArray(R.array.skus).length;
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < options; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(options, list.getAdapter().getItemCount());
        // The restore at start found nothing bought.
        assertFalse(application.isPowerSaveMode());

        activity.presenter.purchaseRemoveAds(activity);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(application.isPowerSaveMode());
    }
}

/*
 * Tests BillingManager and the BillingHelper beneath it against BillingStore, which never reports
 * a paid purchase. Each test gets a new helper and manager from setUp, so no setup state carries
 * over between tests. setUpBilling must run before any query or purchase; queryBeforeSetupFails
 * shows what happens without it. Every assertion reads the TestSubscriber or listener right after
 * the call returns, so these tests only pass if results arrive before subscribe or
 * launchPurchaseFlow returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rx.observers.TestSubscriber;

/**
 * The purchase path against the store stand-in (BillingStore), which answers unpaid: setup
 * succeeds, the restore finds nothing bought, and a purchase attempt ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingStandInTest {
    /**
     * Both the inventory query and the purchase use this one product id, so the purchase test asks
     * about the same item the restore test finds unbought.
     */
    private static final String SKU = "remove_ads";
    /**
     * The same request code goes to launchPurchaseFlow and to both activity-result calls, so a
     * false result comes from having no pending flow rather than from a code mismatch.
     */
    private static final int REQUEST_CODE = 1001;

    /**
     * Kept apart from the manager so purchaseFlowReportsUnpaidToItsListener can call the helper's
     * listener-based API directly.
     */
    private BillingHelper helper;
    private BillingManager manager;

    @Before
    public void setUp() {
        helper = new BillingHelper(RuntimeEnvironment.application, "YOUR_BASE64_LICENSE_KEY");
        manager = new BillingManager(helper);
    }

    /**
     * assertTerminalEvent also requires initialize to complete; a stream that never ends would
     * fail here instead of in a later, less clear assertion.
     */
    private void setUpBilling() {
        TestSubscriber<Void> setup = new TestSubscriber<>();
        manager.initialize().subscribe(setup);
        setup.assertNoErrors();
        setup.assertTerminalEvent();
    }

    @Test
    public void restoreAtStartFindsNothingBought() {
        setUpBilling();
        TestSubscriber<Inventory> query = new TestSubscriber<>();
        manager.queryInventory(Collections.singletonList(SKU), null).subscribe(query);
        query.assertNoErrors();
        List<Inventory> inventories = query.getOnNextEvents();
        // Exactly one Inventory must be emitted for one query.
        assertEquals(1, inventories.size());
        assertFalse(inventories.get(0).hasPurchase(SKU));
        // Without a purchase, getPurchase gives null rather than an empty record.
        assertNull(inventories.get(0).getPurchase(SKU));
    }

    @Test
    public void purchaseAttemptEndsUnpaid() {
        setUpBilling();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        TestSubscriber<PurchaseInfo> purchase = new TestSubscriber<>();
        manager.launchPurchase(activity, SKU).subscribe(purchase);
        // An unpaid attempt emits no PurchaseInfo; it only ends with an error.
        assertTrue(purchase.getOnNextEvents().isEmpty());
        assertEquals(1, purchase.getOnErrorEvents().size());
        // The error must be a ResponseException, whose response carries the store's code; any
        // other type fails the cast.
        ResponseException error = (ResponseException) purchase.getOnErrorEvents().get(0);
        assertEquals(BillingStore.RESPONSE_UNPAID, error.response.getResponse());
        // The failed launch leaves no flow waiting, so even a RESULT_OK result with the matching
        // code is refused.
        assertFalse(manager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void queryBeforeSetupFails() {
        TestSubscriber<Inventory> query = new TestSubscriber<>();
        manager.queryInventory(Collections.singletonList(SKU), null).subscribe(query);
        // Without initialize, the query must fail with one error.
        assertEquals(1, query.getOnErrorEvents().size());
    }

    @Test
    public void purchaseFlowReportsUnpaidToItsListener() {
        setUpBilling();
        // One-element arrays let the anonymous listener hand its arguments back out, since
        // captured locals must be effectively final.
        final BillingResult[] result = new BillingResult[1];
        final PurchaseInfo[] info = new PurchaseInfo[1];
        BillingHelper.PurchaseListener listener = new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseResult(BillingResult r, PurchaseInfo p) {
                result[0] = r;
                info[0] = p;
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        helper.launchPurchaseFlow(activity, SKU, REQUEST_CODE, listener);
        // A non-null result means the listener ran before launchPurchaseFlow returned.
        assertNotNull(result[0]);
        assertFalse(result[0].isSuccess());
        assertEquals(BillingStore.RESPONSE_UNPAID, result[0].getResponse());
        // An unpaid result comes with no PurchaseInfo.
        assertNull(info[0]);
        // No flow is pending, so a forged result is not taken as a purchase.
        assertFalse(helper.handleActivityResult(REQUEST_CODE, Activity.RESULT_OK, new Intent()));
    }
}

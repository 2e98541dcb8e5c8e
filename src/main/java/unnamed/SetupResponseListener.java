/*
 * Adapts the helper's setup callback: the result goes to BillingManager.onSetupResponse with the
 * manager and subscriber captured when connect started setup, which then sets the completed flag
 * and signals that subscriber.
 */
package unnamed;

import rx.Subscriber;
final class SetupResponseListener implements BillingHelper.SetupListener {

    private final BillingManager manager;
    private final Subscriber emitter;

    private SetupResponseListener(BillingManager manager, Subscriber emitter) {
        this.manager = manager;
        this.emitter = emitter;
    }

    public static BillingHelper.SetupListener create(BillingManager manager, Subscriber emitter) {
        return new SetupResponseListener(manager, emitter);
    }

    @Override
    public void onResponse(BillingResult result) {
        BillingManager.callOnSetupResponse(manager, emitter, result);
    }

}

package unnamed;

import rx.Observable;
import rx.Subscriber;
/**
 * Forwards each call to BillingManager.connect. An argument that is not a Subscriber fails with
 * ClassCastException.
 */
final class ConnectCallback implements Observable.OnSubscribe {

    private final BillingManager manager;

    private ConnectCallback(BillingManager manager) {
        this.manager = manager;
    }

    public static Observable.OnSubscribe create(BillingManager manager) {
        return new ConnectCallback(manager);
    }

    @Override
    public void call(Object argument) {
        manager.connect((Subscriber) argument);
    }

}

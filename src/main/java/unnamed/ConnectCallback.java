package unnamed;

/**
 * Forwards each call to BillingManager.connect. An argument that is not a cbz fails with
 * ClassCastException.
 */
final class ConnectCallback implements cbv.a {

    private final BillingManager manager;

    private ConnectCallback(BillingManager manager) {
        this.manager = manager;
    }

    public static cbv.a create(BillingManager manager) {
        return new ConnectCallback(manager);
    }

    @Override
    public void call(Object argument) {
        manager.connect((cbz) argument);
    }

}

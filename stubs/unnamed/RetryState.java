// Stand-in for the Fabric SDK's retry back-off state (RetryState) that RetryTimer reads: a fixed zero delay.
package unnamed;

public class RetryState {
    public long getDelayMillis() {
        return 0L;
    }

    public RetryState next() {
        return this;
    }

    public RetryState initial() {
        return this;
    }
}

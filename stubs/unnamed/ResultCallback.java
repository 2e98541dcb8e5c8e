// Stand-in for the vendor SDK's ResultCallback (receives the result of a PendingResult).
package unnamed;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}

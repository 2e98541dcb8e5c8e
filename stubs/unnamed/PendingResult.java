// Stand-in for the vendor SDK's PendingResult (a result that arrives later, delivered to one callback).
package unnamed;

public interface PendingResult<R extends Result> {
    void setResultCallback(ResultCallback<? super R> callback);
}

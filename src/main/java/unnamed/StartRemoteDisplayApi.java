/*
 * Contract for starting a remote display on a connected ApiClient; the outcome arrives through a
 * PendingResult.
 */
package unnamed;

public interface StartRemoteDisplayApi {
    PendingResult<CastRemoteDisplay.CastRemoteDisplayResult> startRemoteDisplay(ApiClient apiClient);
}

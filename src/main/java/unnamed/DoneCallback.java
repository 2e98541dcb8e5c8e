/*
 * Single callback signalling that an operation has finished, with no result.
 */
package unnamed;

public interface DoneCallback {
    void onDone();
}

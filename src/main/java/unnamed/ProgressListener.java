/*
 * Receives a total duration and the current position as a progress update.
 */
package unnamed;

public interface ProgressListener {
    void onProgress(long totalDuration, long currentPosition);
}

/*
 * Contract for fetchers that begin their work on start and cancel it on stop.
 */
package unnamed;

public interface UrlFetcher {
    void start();
    void stop();
}

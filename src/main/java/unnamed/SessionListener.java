/*
 * Generic callback interface; each method takes a session of type T, and most also take an int,
 * String or boolean.
 */
package unnamed;

public interface SessionListener<T extends Session> {
    void onStarted(T unused);

    void onStartedWithCode(T unused, int unused2);

    void onStartedWithId(T unused, String unused2);

    void onStartedWithFlag(T unused, boolean unused2);

    void onStopped(T unused);

    void onStoppedWithCode(T unused, int unused2);

    void onStoppedWithId(T unused, String unused2);

    void onUpdated(T unused, int unused2);

    void onFailed(T unused, int unused2);
}

// Stand-in for the vendor cast framework's SessionManager: holds the current session and tells
// listeners, by session class, when a session starts or ends.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private static final class Entry {
        final SessionListener listener;
        final Class<?> sessionClass;

        Entry(SessionListener listener, Class<?> sessionClass) {
            this.listener = listener;
            this.sessionClass = sessionClass;
        }
    }

    private final List<Entry> listeners = new ArrayList<>();
    private Session currentSession;

    public Session getCurrentSession() {
        return currentSession;
    }

    public CastSession getCurrentCastSession() {
        return currentSession instanceof CastSession ? (CastSession) currentSession : null;
    }

    public synchronized <T extends Session> void addSessionListener(SessionListener<T> listener, Class<T> sessionClass) {
        if (listener != null) {
            listeners.add(new Entry(listener, sessionClass));
        }
    }

    /**
     * A null listener is skipped here without error, while the Cast framework's SessionManager
     * rejects a null listener or session class with a NullPointerException.
     */
    public synchronized <T extends Session> void removeSessionListener(SessionListener<T> listener, Class<T> sessionClass) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            Entry e = listeners.get(i);
            if (e.listener == listener && e.sessionClass == sessionClass) {
                listeners.remove(i);
            }
        }
    }

    private synchronized List<SessionListener> listenersFor(Session session) {
        List<SessionListener> list = new ArrayList<>();
        for (Entry e : listeners) {
            if (e.sessionClass.isInstance(session)) {
                list.add(e.listener);
            }
        }
        return list;
    }

    /** Makes the session current and reports it started (with its id). */
    @SuppressWarnings("unchecked")
    public void onSessionStarted(Session session) {
        currentSession = session;
        for (SessionListener listener : listenersFor(session)) {
            listener.onStarted(session);
            listener.onStartedWithId(session, session.getSessionId());
        }
    }

    /** Reports the current session ended with the status code, and clears it. */
    @SuppressWarnings("unchecked")
    public void onSessionEnded(int statusCode) {
        Session session = currentSession;
        if (session == null) {
            return;
        }
        currentSession = null;
        for (SessionListener listener : listenersFor(session)) {
            listener.onStopped(session);
            listener.onStoppedWithCode(session, statusCode);
        }
    }
}

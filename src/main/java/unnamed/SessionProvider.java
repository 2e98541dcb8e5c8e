/*
 * Abstract base for providers of one named category of sessions. Subclasses supply session lookup
 * and recoverability, and a binder stub forwards remote calls to those methods. The stub also
 * forwards getCategory.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;

/**
 * Provides the sessions of one category and exposes them through a binder.
 */
public abstract class SessionProvider {
    private final Context appContext;
    /**
     * Created once per provider, so getBinder always returns the same stub.
     */
    private final Stub binder = new Stub();
    private final String mCategory;

    protected SessionProvider(Context appContext, String mCategory) {
        // Both arguments go through Preconditions2 checks. The application context of the supplied
        // context is stored, not the context itself.
        appContext = Preconditions2.checkNotNull(appContext).getApplicationContext();
        this.appContext = appContext;
        this.mCategory = Preconditions2.checkNotEmpty(mCategory);
    }

    public abstract Session getSession(String sessionId);

    public abstract boolean isSessionRecoverable();

    public IBinder getBinder() {
        return binder;
    }

    public final String getCategory() {
        return this.mCategory;
    }

    public final Context getContext() {
        return this.appContext;
    }

    class Stub extends ISessionProvider.SessionStub {
        private Stub() {
        }

        @Override
        public BitmapTaskCallback getSessionWrapper(String sessionId) {
            Session session = SessionProvider.this.getSession(sessionId);
            // An unknown session id makes getSession return null, which the stub passes on as a
            // null wrapper instead of dereferencing it.
            return session == null ? null : session.getSessionWrapper();
        }

        @Override
        public boolean isSessionRecoverable() {
            return SessionProvider.this.isSessionRecoverable();
        }

        @Override
        public String getCategory() {
            return SessionProvider.this.getCategory();
        }
    }
}

// Stand-in for the vendor cast framework's Session: a casting session of one category with a connection state.
package unnamed;

public abstract class Session {
    static final int STATE_IDLE = 0;
    static final int STATE_CONNECTING = 1;
    static final int STATE_CONNECTED = 2;
    static final int STATE_ENDED = 3;

    private final String category;
    private final String sessionId;
    private int state = STATE_IDLE;

    protected Session(String category, String sessionId) {
        this.category = category;
        this.sessionId = sessionId;
    }

    public final String getCategory() {
        return category;
    }

    public final String getSessionId() {
        return sessionId;
    }

    void setState(int state) {
        this.state = state;
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return state == STATE_CONNECTING;
    }

    public boolean isDisconnected() {
        return state == STATE_IDLE || state == STATE_ENDED;
    }

    /** This session wrapped for a binder. */
    public BitmapTaskCallback getSessionWrapper() {
        return ObjectWrapper.wrap(this);
    }
}

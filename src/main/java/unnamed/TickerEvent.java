package unnamed;

/**
 * Sent by a timed player when the time of the current item is up.
 */
public class TickerEvent extends PlaybackEvent {
    private final boolean userAction;

    public TickerEvent(boolean userAction) {
        this.userAction = userAction;
    }

    public boolean isUserAction() {
        return userAction;
    }
}

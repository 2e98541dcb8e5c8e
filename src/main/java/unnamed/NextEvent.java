package unnamed;

/**
 * Move to the next queue item. A user action always moves; otherwise the repeat mode decides.
 */
public class NextEvent extends PlaybackEvent {
    private final boolean userAction;

    public NextEvent(boolean userAction) {
        this.userAction = userAction;
    }

    public boolean isUserAction() {
        return userAction;
    }
}

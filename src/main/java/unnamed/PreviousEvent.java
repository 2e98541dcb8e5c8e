package unnamed;

/**
 * Move to the previous queue item. A user action always moves.
 */
public class PreviousEvent extends PlaybackEvent {
    private final boolean userAction;

    public PreviousEvent(boolean userAction) {
        this.userAction = userAction;
    }

    public boolean isUserAction() {
        return userAction;
    }
}

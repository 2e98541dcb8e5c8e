/*
 * Keeps the media controller of the current cast session for subclasses. attach takes it from a
 * session, or clears it when the session is null, and detach clears it.
 */
package unnamed;

public abstract class CastControllerAdapter {
    private CastMediaController controller;

    protected CastMediaController getController() {
        return controller;
    }

    public void onRequestSending() {
    }

    /**
     * Detaches the adapter from its controller.
     */
    public void detach() {
        controller = null;
    }

    public void onDetached() {
    }

    public void attach(CastSession session) {
        if (session != null) {
            controller = session.getMediaController();
        } else {
            controller = null;
        }
    }
}

package unnamed;

/**
 * The web browser screen as its presenter sees it. BrowserPresenter only starts and queues
 * streams and asks nothing of the view, so the contract has no calls of its own yet.
 */
public interface BrowserView {
}

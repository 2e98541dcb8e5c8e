package unnamed;

/**
 * The browser's stream source binding: PlayerModule provides it, BrowserPresenter holds it.
 */
public interface StreamService {
}

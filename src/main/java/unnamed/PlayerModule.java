/*
 * Supplies a new DefaultProvider as the StreamService and a BrowserPresenter built from a service,
 * an EventBus and a StreamManager.
 */
package unnamed;

import de.greenrobot.event.EventBus;

public class PlayerModule {

    StreamService provideStreamSource() {
        return new DefaultProvider();
    }

    BrowserPresenter provideStreamPresenter(StreamService source, EventBus settings, StreamManager eventBus) {
        return new BrowserPresenter(source, settings, eventBus);
    }
}

/*
 * Stores an EventBus given at construction; no accessor reads it back.
 */
package unnamed;

import de.greenrobot.event.EventBus;

public class ResourceHolder {
    private final EventBus resource;

    public ResourceHolder(EventBus resource) {
        this.resource = resource;
    }
}

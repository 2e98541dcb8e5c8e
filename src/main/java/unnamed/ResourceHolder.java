package unnamed;

/**
 * Holds one resource fixed at construction. This class has no getter for it.
 */
public class ResourceHolder {
    private final avy resource;

    public ResourceHolder(avy resource) {
        this.resource = resource;
    }
}

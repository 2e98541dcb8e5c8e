package unnamed;

/**
 * Value provider interface.
 *
 * @param <C> Requested value type.
 */
public interface ValueProvider<C> {
    /**
     * The interface fixes no caching or null rules for get().
     */
    C get();
}

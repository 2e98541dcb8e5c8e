package unnamed;

import javax.inject.Provider;

/**
 * A {@link Provider} subtype without additional members.
 */
public interface ScopedProvider<T> extends Provider<T> {}

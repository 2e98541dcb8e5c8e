package unnamed;

import javax.inject.Provider;

/**
 * An unscoped provider that the injection code writes for each binding.
 */
public interface Factory<T> extends Provider<T> {
}

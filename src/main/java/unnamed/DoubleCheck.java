package unnamed;

import javax.inject.Provider;

/**
 * A thread-safe caching {@link Provider}. Delegate instances are cached indefinitely using a
 * double-check idiom.
 */
public final class DoubleCheck<T> implements Lazy<T>, Provider<T> {

  /**
   * This sentinel differs from any provided value, so a null result is cached like any other.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Object instance = UNINITIALIZED;

  private volatile Provider<T> delegate;

  private DoubleCheck(Provider<T> delegate) {
    assert delegate != null;
    this.delegate = delegate;
  }

  @SuppressWarnings("unchecked") // cast only happens when result comes from the provider
  @Override
  public T get() {
    // Unlocked volatile read: once a value is cached, get never synchronizes.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          // The lock is reentrant, so delegate.get() may re-enter get() and cache a value first.
          Object currentInstance = instance;

          // Guard against a recursive call that produced a different instance.
          if (currentInstance != UNINITIALIZED && currentInstance != result) {
            throw new IllegalStateException(
                "Scoped provider was invoked recursively returning different results: "
                    + currentInstance
                    + " & "
                    + result);
          }

          instance = result;

          // The provider is dropped once the value is cached. It is never read again, because
          // instance is no longer the sentinel.
          delegate = null;
        }
      }
    }
    return (T) result;
  }

  /** Returns a {@link DoubleCheck} instance wrapping the provider. */
  public static <T> Provider<T> provider(Provider<T> delegate) {
    Preconditions.checkNotNull(delegate);
    // Avoids wrapping a DoubleCheck twice.
    return (delegate instanceof DoubleCheck) ? delegate : new DoubleCheck<T>(delegate);
  }

  /** Returns a {@link Lazy} for the provider, wrapping it if needed. */
  public static <T> Lazy<T> lazy(Provider<T> delegate) {
    return (delegate instanceof Lazy)
        ? (Lazy<T>) delegate
        : new DoubleCheck<T>(Preconditions.checkNotNull(delegate));
  }
}

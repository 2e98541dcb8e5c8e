package unnamed;

import javax.inject.Provider;

/** A provider that forwards to a delegate which is set once, after construction. */
public final class DelegateFactory<T> implements ScopedProvider<T> {

  private Provider<T> delegate;

  /**
   * Fails until setDelegate has run, so the factory can be handed out before its delegate exists.
   */
  @Override public T get() {
    if (delegate == null) {
      throw new IllegalStateException();
    }
    return delegate.get();
  }

  /**
   * Sets the {@link Provider} to which method calls on this object will be delegated.
   *
   * @param delegate the delegate provider
   * @throws IllegalArgumentException if {@code delegate} is null
   * @throws IllegalStateException if a delegate is already set
   */
  public void setDelegate(Provider<T> delegate) {
    if (delegate == null) {
      throw new IllegalArgumentException();
    }

    // The delegate can be set only once.
    if (this.delegate != null) {
      throw new IllegalStateException();
    }
    this.delegate = delegate;
  }
}

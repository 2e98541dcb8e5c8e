package unnamed;

/** Static access to common member injectors. */
public final class MembersInjectors {
  /**
   * Only null-checks the instance and never uses its type, so one instance serves every T.
   */
  @SuppressWarnings("unchecked")
  enum NoOpInjector implements MembersInjector<Object> {
    INSTANCE;

    @Override
    public void injectMembers(Object instance) {
      Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Returns the same instance, so it can be used within one expression.
   */
  @SuppressWarnings("unchecked")
  public static <T> T injectMembers(MembersInjector<T> injector, T instance) {
    injector.injectMembers(instance);
    return instance;
  }

  /** Returns a no-op injector which can safely be cast. */
  @SuppressWarnings("unchecked")
  public static <T> MembersInjector<T> noOp() {
    return (MembersInjector<T>) NoOpInjector.INSTANCE;
  }
}

package unnamed;

/** Member injector. Injects all members for any instance of {@code T}. */
public interface MembersInjector<T> {
  /** Injects members on {@code instance}. */
  void injectMembers(T instance);
}

package unnamed;

/** A lazily computed value. */
public interface Lazy<T> {
  /** Returns the value. */
  T get();
}

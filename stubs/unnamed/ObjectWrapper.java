// Stand-in for the vendor SDK's ObjectWrapper: wraps an object in a local binder and unwraps it.
package unnamed;

public final class ObjectWrapper extends BitmapTaskCallback.Stub {
    private final Object wrapped;

    private ObjectWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    public static BitmapTaskCallback wrap(Object object) {
        return new ObjectWrapper(object);
    }

    public static Object unwrap(BitmapTaskCallback wrapper) {
        if (wrapper instanceof ObjectWrapper) {
            return ((ObjectWrapper) wrapper).wrapped;
        }
        if (wrapper == null) {
            return null;
        }
        throw new IllegalArgumentException("not an in-process object wrapper");
    }
}

package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Presenter that holds a view together with a name.
 *
 * @param <V> type of the attached view
 */
public abstract class BasePresenter<V> {
    /**
     * Null until attach and again after detach, so callers of getView must check for null.
     */
    private V value;
    private String name;

    /**
     * Attaches a view to this presenter.
     *
     * @param value view attached to this presenter
     * @param name name for the attached view
     */
    public final void attach(@NonNull final V value, @NonNull final String name) {
        this.value = value;
        this.name = name;
        // The view and the name are stored first, so onAttach can already use getView and getName.
        onAttach(value);
    }

    public String getName() {
        return name;
    }

    /**
     * Detaches the current view from this presenter.
     */
    public final void detach() {
        // onDetach still sees the view; it is cleared only afterwards.
        onDetach(value);
        value = null;
    }

    @Nullable
    protected final V getView() {
        return value;
    }

    protected void onAttach(final V pValue) {
    }

    protected void onDetach(final V pValue) {
    }
}

/*
 * Attach and detach callbacks with no arguments, separate from the view contracts.
 */
package unnamed;

public interface Lifecycle {

    void onAttach2();

    void onDetach2();
}

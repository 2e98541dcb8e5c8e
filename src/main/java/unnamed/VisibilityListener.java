/*
 * Single callback reporting a change of visibility as a boolean.
 */
package unnamed;

public interface VisibilityListener {

    void onVisibilityChanged(boolean visible);
}

/*
 * Single callback receiving the new checked state of a toggle.
 */
package unnamed;

public interface ToggleListener {
    void onToggled(boolean checked);
}

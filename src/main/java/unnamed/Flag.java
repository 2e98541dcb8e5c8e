/*
 * Immutable boolean value, fixed at construction and read through isOn.
 */
package unnamed;

public class Flag {
    private final boolean on;

    public Flag(boolean on) {
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }
}

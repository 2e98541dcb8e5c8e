/*
 * Immutable holder for a single int index, read through getValue.
 */
package unnamed;

public class IndexHolder {
    private final int value;
    public IndexHolder(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}

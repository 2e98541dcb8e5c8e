/*
 * Immutable holder for one int queue position, read through getPosition.
 */
package unnamed;

public class QueuePosition {

    private final int position;
    public QueuePosition(int position) {
        this.position = position;
    }
    public int getPosition() {
        return position;
    }
}

package unnamed;

/**
 * Swap listener
 * <p>
 * Notifies the implementor when an item is being swiped or moved
 * </p>
 */
public interface ItemMoveListener {

    /**
     * Event fired when an item has been swapped from position1 to position2
     *
     * @param position1 The first affected position
     * @param position2 The second affected position
     */
    boolean moveItem(int position1, int position2);

    /**
     * Event fired when the item at a given position has been swiped off.
     *
     * @param index The affected position
     */
    void removeAt(int index);
}

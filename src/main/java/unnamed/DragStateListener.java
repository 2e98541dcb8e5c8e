package unnamed;

/**
 * Drag state listener
 * <p>
 * Notifies the implementor when an item is being selected and when an item drag and drop operation
 * is finished.
 * </p>
 */
public interface DragStateListener {

    /**
     * An event that is invoked whenever an element is picked up for dragging and dropping.
     */
    void onItemSelected();

    /**
     * An event that is invoked whenever a drag and drop operation reaches its conclusion.
     */
    void onItemCleared();
}

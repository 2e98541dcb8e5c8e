package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Array list, which keeps its elements in sorted order.
 * <p>
 * Use only add(T) to add elements; the other add and addAll methods are unsupported.
 * <p>
 * Note, that this implementation has O(log(n)) + O(n) time complexity during elements insertion,
 * i.e it's a good choice for the UI code, where the number of elements is usually small,
 * but for the computation intensive code, use PriorityQueue instead.
 */
public class SortedArrayList<T> extends ArrayList<T> {
    private Comparator<T> comparator;

    public SortedArrayList(Comparator<T> comparator) {
        super();
        this.comparator = comparator;
    }

    @Override
    public boolean add(T item) {
        ensureCapacity(size() + 1);
        if (item == null) {
            throw new IllegalArgumentException("SortedArrayList doesn't support null objects");
        }
        // Among equal elements binarySearch may return any one of them, so a duplicate lands next
        // to an equal element in no fixed position.
        int i = Collections.binarySearch(this, item, comparator);
        // Refer to binarySearch documentation
        int index = i >= 0 ? i : Math.abs(i + 1);
        // A miss returns -(insertion point) - 1. For example, -3 gives index 2, and the list stays
        // ordered after the insert.
        super.add(index, item);

        return true;
    }

    @Override
    public void add(int i, T item) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int i, Collection<? extends T> collection) {
        throw new UnsupportedOperationException();
    }
}

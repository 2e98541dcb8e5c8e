/*
 * Adds five integers, one of them twice, in mixed order, and expects SortedArrayList to hold them
 * ascending with the duplicate kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class SortedArrayListTest {
    @Test
    public void addKeepsItemsInComparatorOrder() {
        SortedArrayList<Integer> list = new SortedArrayList<>(Integer::compare);
        for (int value : new int[] {5, 1, 4, 1, 3}) {
            list.add(value);
        }
        assertEquals(Arrays.asList(1, 1, 3, 4, 5), list);
    }
}

/*
 * Orders timeline Pair objects by delegating to the static compareTimelinePairs of
 * TimelineAdapter. One shared instance is used.
 */
package unnamed;

import android.util.Pair;

import com.selrirex.allconnect.android.view.adapters.TimelineAdapter;

import java.util.Comparator;

/**
 * A comparator of timeline {@link android.util.Pair} objects, delegating to {@link TimelineAdapter}.
 */
public final class TimelineComparator implements Comparator {

	/**
	 * Holds no state, so a single eagerly created instance serves every caller.
	 */
	private static final TimelineComparator instance = new TimelineComparator();

	private TimelineComparator() { }

	public static Comparator getInstance() { return instance; }

	@Override
	public int compare(final Object first, final Object second) {
		// Arguments that are not Pairs throw ClassCastException.
		return TimelineAdapter.compareTimelinePairs((Pair)first, (Pair)second);
	}

}

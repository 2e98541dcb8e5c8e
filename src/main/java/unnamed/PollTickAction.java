/*
 * Adapts an rx Action1 to DmsManager.poll, casting each emitted value to Long before the call.
 */
package unnamed;

import rx.functions.Action1;
final class PollTickAction implements Action1 {
	private final DmsManager dmsManager;

	private PollTickAction(DmsManager dmsManager) {
		this.dmsManager = dmsManager;
	}

	public static Action1 create(DmsManager dmsManager) {
		return new PollTickAction(dmsManager);
	}

	@Override
	public void call(Object value) {
		dmsManager.poll((Long) value);
	}
}

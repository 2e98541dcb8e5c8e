/*
 * Watches for media servers on a ProgressPanel: attaching clears the server map and schedules
 * three ticks, each handing the discovery listener to TutorialCallback.showTutorial. The listener
 * toggles the panel's progress indicator and adds each new server to the map by address with a
 * notice on the panel, and connect later looks servers up in that map. Detaching hides the
 * tutorial and releases the view.
 */
package unnamed;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class DmsManager extends BasePresenter {

	private final TutorialCallback tutorialCallback;
	@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
	private final Map<String, Device> devices = new java.util.HashMap<String, Device>();

	private final MediaServerDiscoveryListener discoveryStateListener = new MediaServerDiscoveryListener() {
		@Override
		public void onServerAdded(Device device) {
			Logger.info("onMediaServerDiscovered(name: %s, type: %s)", device.getDeviceName(), device.getType());
			// A server already in the map is logged and not announced again.
			if (devices.containsKey(device.getAddress())) {
				Logger.info("DMS %s already discovered.", device.getDeviceName());
			} else {
				devices.put(device.getAddress(), device);
				showSourceDiscovered(device);
			}
		}

		@Override
		public void onServerRemoved(Device device) {
			// Removal is only logged; the server stays in the map and connect still finds it.
			Logger.info("onMediaServerUpdated(%s)", device);
		}

		@Override
		public void onDiscoveryStarted() {
			showProgress();
		}

		@Override
		public void onDiscoveryStopped() {
			hideProgress();
		}
	};

	@Override
	public void onDetach(Object view) {
		stop((ProgressPanel) view);
	}

	@Override
	protected void onAttach(Object view) {
		start((ProgressPanel) view);
	}

	@Inject
	public DmsManager(TutorialCallback tutorialCallback) {
		this.tutorialCallback = tutorialCallback;
	}

	protected void start(ProgressPanel panel) {
		super.onAttach(panel);
		startPolling();
	}

	public void stop(ProgressPanel panel) {
		tutorialCallback.hideTutorial();
		super.onDetach(panel);
	}

	private void showProgress() {
		ProgressPanel panel = (ProgressPanel) getView();
		if (panel != null) {
			panel.showProgress();
		}
	}

	private void hideProgress() {
		ProgressPanel panel = (ProgressPanel) getView();
		if (panel != null) {
			panel.hideProgress();
		}
	}

	private void showSourceDiscovered(Device device) {
		ProgressPanel panel = (ProgressPanel) getView();
		if (panel != null) {
			Logger.info("informSourceDiscovered: %s", device.getDeviceName());
			panel.showNotice(device.getDeviceName(), ImageHelper.getServerIconRes(device), device.getAddress());
		}
	}

	private void showItemError(ContextException e) {
		ProgressPanel panel = (ProgressPanel) getView();
		if (panel != null) {
			panel.showItem(e);
		}
	}

	public void connect(String deviceId) {
		// The map is keyed by address, so deviceId must be the address that was passed to the
		// panel's notice.
		Device device = devices.get(deviceId);
		if (device == null) {
			showItemWithTitleError(new ContextException("Can't connect to [" + deviceId + "]", null), deviceId);
		} else {
			showStatus(device);
		}
	}

	private void showStatus(Device device) {
		ProgressPanel panel = (ProgressPanel) getView();
		if (panel != null) {
			String deviceId = device.getAddress();
			panel.setStatus(deviceId);
		}
	}

	private void showItemWithTitleError(ContextException e, String title) {
		ProgressPanel panel = (ProgressPanel) getView();
		if (panel != null) {
			panel.showItemWithTitle(e, title);
		}
	}

	public void startPolling() {
		// Clearing first makes each attach start from an empty map, so servers seen before are
		// announced again.
		devices.clear();
		// Emits ticks 0, 1 and 2 at 0, 1000 and 2000 ms and completes after take(3); each is moved
		// to the main thread and reaches poll through PollTickAction.
		Observable
			.interval(0L, 1000L, TimeUnit.MILLISECONDS)
			.take(3)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(PollTickAction.create(this));
	}

	/**
	 * The tick value is unused; a ContextException is caught here and shown, so the remaining
	 * ticks still run.
	 */
	final void poll(Long value) {
		try {
			tutorialCallback.showTutorial(discoveryStateListener);
		} catch (ContextException e) {
			showItemError(e);
		}
	}
}

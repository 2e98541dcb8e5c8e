/*
 * Presents renderer devices on a DetailPanel, merging devices that already hold playback handlers
 * with devices found by DeviceManager discovery into one map. Attaching loads the known devices,
 * starts a throttled discovery and registers on the EventBus; detaching stops discovery,
 * unregisters and releases the view. The anonymous DeviceDiscovery listener feeds discovery
 * results back into the map and the panel, and stream events update the panel title and subtitle.
 * Every view helper draws only when getView() returns a panel, so calls made while detached change
 * state but show nothing.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.os.SystemClock;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class DevicesPresenter2 extends BasePresenter {

	/**
	 * An unforced discovery runs only after more than two minutes have passed; even a forced one
	 * is refused within one second of the last start.
	 */
	private static final long MAX_INTERVAL_DISCOVERY = TimeUnit.MINUTES.toMillis(2);
	private static final long MIN_INTERVAL_DISCOVERY = TimeUnit.SECONDS.toMillis(1);

	/**
	 * Devices shown in the panel; discovery adds entries keyed by address, loadKnownDevices keys
	 * them by the stream token's device id, and refresh prunes the map.
	 */
	private final Map<String, Device> devices = new HashMap<String, Device>();
	private final DeviceManager discoveryController;
	private final Map<StreamToken, StreamHandler> playbackControllers;
	private final EventBus eventBus;
	private final AllConnectApplication application;
	/**
	 * elapsedRealtime of the last discovery start; it begins at 0, so the first measured interval
	 * equals the time since boot.
	 */
	private long lastDiscoveryTime;
	/**
	 * Media handed to the next details screen; showDeviceDetails clears it once it has been shown.
	 */
	private MediaInfo pendingMedia;

	private final DeviceDiscovery discoveryListener = new DeviceDiscovery() {
		@Override
		public void onDiscoveryStarted() {
			showProgress();
		}

		@Override
		public void onDiscoveryStopped() {
			finishDiscovery();
		}

		@Override
		public void onDeviceAdded(Device device) {
			Logger.info("DevicesPresenter.onDeviceDiscovered(name: %s, type: %s)", device.getDeviceName(), device
					.getType());
			// A repeated report for an address already in the map is logged and ignored, so each
			// device is drawn once.
			if (devices.containsKey(device.getAddress())) {
				Logger.info("Device %s already discovered.", device.getDeviceName());
			} else {
				devices.put(device.getAddress(), device);
				showDevice(device);
			}
		}

		@Override
		public void onDeviceUpdated(Device device) {
			Logger.info("DevicesPresenter.onDeviceUpdated(%s)", device);
		}

		@Override
		public void onDeviceRemoved(Device device) {
			Logger.info("DevicesPresenter.onDeviceRemoved(%s)", device);
			// Only the map entry goes; the thumbnail already on the panel is left in place.
			devices.remove(device.getAddress());
		}
	};

	@Override
	public void onDetach(Object view) {
		stop((DetailPanel) view);
	}

	@Override
	protected void onAttach(Object view) {
		start((DetailPanel) view);
	}

	@Inject
	public DevicesPresenter2(
			DeviceManager discoveryController,
			Map<StreamToken, StreamHandler> playbackControllers,
			EventBus eventBus,
			AllConnectApplication application) {
		this.discoveryController = discoveryController;
		this.playbackControllers = playbackControllers;
		this.eventBus = eventBus;
		this.application = application;
	}

	/**
	 * EventBus delivers onEventMainThread handlers on the main thread, and only between the
	 * register in start and the unregister in stop.
	 */
	public void onEventMainThread(StreamTokenHolder holder) {
		String deviceId = holder.getStreamToken().getDeviceId();
		updateTitle(deviceId);
	}

	public void onEventMainThread(DeviceRemovedEvent event) {
		String deviceId = event.getStreamToken().getDeviceId();
		updateSubtitle(deviceId);
	}

	/**
	 * True when the handler map has a key for this device's AUDIO or IMAGE stream token; no other
	 * media type is probed.
	 */
	private boolean hasActiveStream(String deviceId) {
		StreamToken audio = StreamToken.fromDeviceId(deviceId, MediaType2.AUDIO);
		StreamToken image = StreamToken.fromDeviceId(deviceId, MediaType2.IMAGE);
		return playbackControllers.containsKey(audio) || playbackControllers.containsKey(image);
	}

	protected void start(DetailPanel view) {
		// The view is attached first so the helpers called by loadKnownDevices and discover have a
		// panel to draw on.
		super.onAttach(view);
		loadKnownDevices();
		discover(false);
		// The check keeps a repeated start from registering this presenter twice.
		if (!eventBus.isRegistered(this)) {
			eventBus.register(this);
		}
	}

	public void stop(DetailPanel view) {
		// Teardown runs in the reverse order of start: discovery, then events, then the view.
		discoveryController.stopDiscovery();

		if (eventBus.isRegistered(this)) {
			eventBus.unregister(this);
		}
		super.onDetach(view);
	}

	public void loadKnownDevices() {
		// Each token maps to one handler; a device with both audio and image tokens is put twice
		// under the same id, the second write replacing the first, and LOCAL_DEVICE_ID tokens are
		// skipped.
		for (StreamToken audio : playbackControllers.keySet()) {
			String deviceId = audio.getDeviceId();
			if ("LOCAL_DEVICE_ID".equals(deviceId)) {
				continue;
			}
			Device device = playbackControllers.get(audio).getDevice();
			devices.put(deviceId, device);
		}
		// Redraws every device in the map, including ones found by an earlier discovery, and puts
		// a streaming device's id in the title.
		for (Device device : devices.values()) {
			showDevice(device);
			String deviceId = device.getAddress();
			if (hasActiveStream(deviceId)) {
				updateTitle(deviceId);
			}
		}
	}

	private void updateTitle(String deviceId) {
		DetailPanel view = (DetailPanel) getView();
		if (view != null) {
			view.setTitle(deviceId);
		}
	}

	private void updateSubtitle(String deviceId) {
		DetailPanel view = (DetailPanel) getView();
		if (view != null) {
			view.setSubtitle(deviceId);
		}
	}

	public void discover(boolean forceDiscovery) {
		// Example: discover(false) 90 s after the last start sees 90000 not above 120000 and does
		// nothing; discover(true) 500 ms after it passes here but returns at the too-soon check.
		boolean needToDiscover = forceDiscovery || isDiscoveryStale();
		if (needToDiscover) {
			try {
				if (isDiscoveryTooSoon()) {
					return;
				}
				// The time is stamped before startDiscovery, so a start that throws still counts
				// toward the one-second throttle.
				lastDiscoveryTime = SystemClock.elapsedRealtime();

				discoveryController.startDiscovery(discoveryListener);
			} catch (ContextException e) {
				showItemError(e);
			} catch (WifiException e) {
				showPlaylistError(e);
			}
		}
	}

	public boolean hasPlaybackControllers() {
		Logger.info("mediaPlaybackControllers.size()=%d", playbackControllers.size());
		return !playbackControllers.isEmpty();
	}

	public void stopAllPlaybacks() {
		// Iterates a copy of the handlers so the map may change while each handler's own bus
		// receives a ResourceHolder; the panel then goes back.
		for (StreamHandler controller : new LinkedList<StreamHandler>(playbackControllers.values())) {
			controller.getEventBus().post(new ResourceHolder(controller.getEventBus()));
		}
		navigateBack();
	}

	private void navigateBack() {
		DetailPanel detailPanel = (DetailPanel) getView();
		if (detailPanel != null) {
			detailPanel.onBack();
		}
	}

	private void showPlaylistError(WifiException e) {
		DetailPanel panel = (DetailPanel) getView();
		if (panel != null) {
			panel.showPlaylist(e);
		}
	}

	private boolean isDiscoveryTooSoon() {
		long interval = SystemClock.elapsedRealtime() - lastDiscoveryTime;
		Logger.info("interval=%d, MIN_INTERVAL_DISCOVERY=%d", interval, MIN_INTERVAL_DISCOVERY);
		return interval < MIN_INTERVAL_DISCOVERY;
	}

	private boolean isDiscoveryStale() {
		long interval = SystemClock.elapsedRealtime() - lastDiscoveryTime;
		return interval > MAX_INTERVAL_DISCOVERY;
	}

	private void showProgress() {
		DetailPanel panel = (DetailPanel) getView();
		if (panel != null) {
			panel.showProgress();
		}
	}

	private void finishDiscovery() {
		// The analytics label is the number of devices in the map when discovery stops, e.g. "3".
		eventBus.post(new AnalyticsEvent(
				"track_discovery",
				"action_discovery_completed",
				Integer.toString(devices.size())));

		DetailPanel panel = (DetailPanel) getView();
		if (panel != null) {
			panel.hideProgress();
		}
	}

	private void showDevice(Device device) {
		DetailPanel view = (DetailPanel) getView();
		if (view != null) {
			view.showThumbnail(device.getDeviceName(), ImageHelper.getServiceIconRes(device.getType()),
					device.getAddress(), hasActiveStream(device.getAddress()));
		}
	}

	private void showItemError(ContextException e) {
		DetailPanel view = (DetailPanel) getView();
		if (view != null) {
			view.showItem(e);
		}
	}

	public void openDevice(String deviceHolder) {
		// A found device is tracked in analytics and opened; an unknown id instead prunes the list
		// through refresh.
		Device device = discoveryController.findDevice(deviceHolder);
		Logger.info("Trying to get device with id %s", deviceHolder);
		if (device != null) {
			Logger.info("Device is %s", device.getDeviceName());
			trackDeviceType(device.getType());
			showDeviceDetails(device);
		} else if (null == device) {
			Logger.info("Device is null");
			refresh();
		}
	}

	private void showDeviceDetails(Device device) {
		DetailPanel view = (DetailPanel) getView();
		if (view != null) {
			view.showDetails(device.getDeviceName(), device.getAddress(),
					ImageHelper.getServiceIconRes(device.getType()), pendingMedia);
			// Cleared only after being shown; with no view attached the media stays for the next
			// call.
			pendingMedia = null;
		}
	}

	public void setPendingMedia(MediaInfo media) {
		pendingMedia = media;
	}

	public MediaInfo getPendingMedia() {
		return pendingMedia;
	}

	public void setTargetDeviceId(String deviceId) {
		discoveryController.setTargetDeviceId(deviceId);
	}

	public Device getTargetDevice() {
		return discoveryController.getTargetDevice();
	}

	public void refresh() {
		// Keeps only devices with an active stream: with A streaming audio and B idle, the map
		// ends as {A} and only A is redrawn.
		Map<String, Device> activeOnly = new java.util.HashMap<String, Device>();
		for (String deviceId : devices.keySet()) {
			Device device = devices.get(deviceId);
			boolean playbackActive = hasActiveStream(deviceId);
			if (playbackActive) {
				activeOnly.put(deviceId, device);
			}
		}
		devices.clear();
		devices.putAll(activeOnly);

		for (Device device : devices.values()) {
			showDevice(device);
		}
	}

	public void clear() {
		devices.clear();
	}

	private void trackDeviceType(DeviceType deviceType) {
		// A null type is reported under the label "LocalDevice".
		String deviceTypeLabel = deviceType == null ? "LocalDevice" : deviceType.name();
		eventBus.post(new AnalyticsEvent(
				"track_device_type",
				"action_device_type",
				deviceTypeLabel));
	}
}

package unnamed;

/**
 * Holds the same captured state as the other volume callback, and likewise does nothing with a
 * result.
 */
class ChromecastController$3 implements ResultCallback<RemoteMediaClient.MediaChannelResult> {

	final ChromecastController chromecastController;

	final CastDeviceSession castDeviceSession;

	final double volume;

	final StreamController2 streamController;

	ChromecastController$3(ChromecastController castcontroller,
	                       CastDeviceSession castdevicesession, double d,
	                       StreamController2 streamController) {

		super();
		this.chromecastController = castcontroller;
		this.castDeviceSession = castdevicesession;
		this.volume = d;
		this.streamController = streamController;
	}

	@Override
	public void onResult(RemoteMediaClient.MediaChannelResult result) {
	}
}

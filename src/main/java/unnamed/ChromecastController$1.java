package unnamed;

/**
 * Result callback that keeps the controller, session, volume and stream controller, but ignores
 * every result.
 */
class ChromecastController$1 implements ResultCallback<RemoteMediaClient.MediaChannelResult> {

	final ChromecastController chromecastController;

	final CastDeviceSession castDeviceSession;

	final double volume;

	final StreamController2 streamController;

	ChromecastController$1(ChromecastController castcontroller,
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

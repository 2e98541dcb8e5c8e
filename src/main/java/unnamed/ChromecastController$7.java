package unnamed;

/**
 * Keeps both controllers but ignores whatever result it receives.
 */
class ChromecastController$7 implements ResultCallback<RemoteMediaClient.MediaChannelResult> {

	final ChromecastController chromecastController;

	final StreamController2 streamController;

	ChromecastController$7(ChromecastController castcontroller,
	                       StreamController2 streamController) {

		super();
		this.chromecastController = castcontroller;
		this.streamController = streamController;
	}

	@Override
	public void onResult(RemoteMediaClient.MediaChannelResult result) {
	}
}

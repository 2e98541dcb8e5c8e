package unnamed;

class ChromecastController$4 implements ResultCallback<RemoteMediaClient.MediaChannelResult> {

	final ChromecastController chromecastController;

	final StreamController2 streamController;

	ChromecastController$4(ChromecastController castcontroller, StreamController2 streamController) {

		super();
		this.chromecastController = castcontroller;
		this.streamController = streamController;
	}

	@Override
	public void onResult(RemoteMediaClient.MediaChannelResult result) {

		// Logs the result and tells the stream controller whether the receiver started the media.
		Logger.log(((new StringBuilder())).append("").append(result)
			.toString());
		if (result.getStatus().isSuccess()) {
			streamController.onPlaybackStarted(streamController, null);
		} else {
			streamController.onPlaybackError(streamController, ReceiverError.LOAD_MEDIA_ERROR);
		}
	}
}

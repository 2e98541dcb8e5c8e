/*
 * Adapts the abstract playback operations of PlaybackFactory2 to a StreamController2 session.
 * createSession builds the session from the media, the target devices, the listener and the start
 * position. Every other override forwards its call to one method on the session it is given, and
 * any ContextException that method throws reaches the caller unchanged.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

final class AllConnectPlaybackDriver extends PlaybackFactory2 {

	@Override
	protected StreamController2 createSession(MediaInfo mediaInfo, List<Device> devices,
	                                          AudioEventListener listener, long startPosition) {

		// The driver keeps no reference to the new session, so each later override has to be
		// handed it as a parameter.
		return new StreamController2(mediaInfo, devices, listener, startPosition);
	}

	@Override
	protected void setMediaInfo(StreamController2 streamSession, MediaInfo mediaInfo)
		throws ContextException {

		streamSession.changeMedia(mediaInfo);
	}

	@Override
	protected void setMuted(StreamController2 streamSession, boolean isMuted) {

		streamSession.onMuteChanged(isMuted);
	}

	@Override
	protected void start(StreamController2 streamSession) throws ContextException {

		streamSession.play();
	}

	@Override
	protected void pause(StreamController2 streamSession) throws ContextException {

		streamSession.pause();
	}

	@Override
	protected void stop(StreamController2 streamSession) throws ContextException {

		streamSession.stop();
	}

	@Override
	protected void seek(StreamController2 streamSession, long positionMillis)
		throws ContextException {

		streamSession.seek(positionMillis);
	}

	@Override
	protected void setVolume(StreamController2 streamSession, int percentVolume)
		throws ContextException {

		streamSession.setVolume(percentVolume);
	}

	@Override
	protected List<Device> getQueue(StreamController2 streamSession) {

		// This returns the session's own list directly, with no copy made here.
		return streamSession.getMediaItems();
	}

	@Override
	protected void setMedia(StreamController2 streamSession, Device device) {

		// The device is passed on to removeDevice2 on the session.
		streamSession.removeDevice2(device);
	}

	@Override
	protected void release(StreamController2 streamSession) {

		streamSession.destroy();
	}
}

/*
 * Commands and message handling for one cast session's socket. CastDevice2 creates the
 * implementation when the socket reports version 1 and passes it each received message through
 * handleMessage. The other methods issue playback commands and take callbacks for results and
 * errors.
 */
package unnamed;

public interface ProtocolHandler {
    /**
     * Called with each raw message string the socket delivers to CastDevice2.onMessage.
     */
    void handleMessage(String jsonMessage);
    void setVolume(double value, ErrorCallback callback);
    void seekTo(long timeMillis, ErrorCallback callback);
    void playMedia(ToggleListener callback, ErrorCallback errorCallback);
    void pauseMedia(ProgressListener callback, ErrorCallback errorCallback);
    void getStatus(ErrorCallback errorCallback);
    void setMuted(PlaybackStateListener playbackStateListener, ErrorCallback errorCallback);
    void stopMedia(VolumeListener volumeListener, ErrorCallback errorCallback);
    void displayImage(AudioEventListener imageEventListener);
    void playVideoExtended(String url, String mime, long position, long length, String options, double volume, String subtitlesUrl, String subtitleLanguage, String coverImageUrl, ErrorCallback errorCallback);
    void playVideo(String url, String mime, long position, long length, String options, double volume, ErrorCallback errorCallback);
    void loadUrl(String urlString, String mime, ErrorCallback errorCallback);
    void resume(ErrorCallback errorCallback);
    void stop(ErrorCallback errorCallback);
}

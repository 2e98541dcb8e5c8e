/*
 * Holds the single PlaybackFactory2 and declares the playback operations it implements for a
 * StreamController2. When no factory is set, getInstance loads and initializes StreamController2
 * by name and expects its static initializer to register one through setInstance. If loading
 * fails, the error is logged and null can be returned. createSession builds a stream from media
 * info, devices, a listener and a start position, and the other methods act on that stream.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

public abstract class PlaybackFactory2 {
    private static volatile PlaybackFactory2 instance;

    public static PlaybackFactory2 getInstance() {
        PlaybackFactory2 impl = instance;
        if (impl == null) {
            try {
                Class.forName(StreamController2.class.getName(), true, StreamController2.class.getClassLoader());
            } catch (Exception e) {
                Logger.error("Error: " + e.getMessage());
            }
            impl = instance;
        }
        return impl;
    }
    /**
     * Registration happens once only: a second call throws IllegalStateException, even with the
     * same factory.
     */
    public static void setInstance(PlaybackFactory2 factory ) {
        if (instance != null) {
            throw new IllegalStateException();
        } else {
            instance = factory;
        }
    }

    abstract protected StreamController2 createSession(MediaInfo info, List<Device> devices, AudioEventListener listener, long position);
    abstract protected void start(StreamController2 stream) throws ContextException;
    abstract protected void setVolume(StreamController2 stream, int volume) throws ContextException;
    abstract protected void seek(StreamController2 stream, long position) throws ContextException;
    abstract protected void setMedia(StreamController2 stream, Device device);
    abstract protected void setMediaInfo(StreamController2 stream, MediaInfo info) throws ContextException;
    abstract protected void setMuted(StreamController2 stream, boolean muted);
    abstract protected void pause(StreamController2 stream) throws ContextException;
    abstract protected void stop(StreamController2 stream) throws ContextException;
    abstract protected List<Device> getQueue(StreamController2 stream);
    abstract protected void release(StreamController2 stream);
}

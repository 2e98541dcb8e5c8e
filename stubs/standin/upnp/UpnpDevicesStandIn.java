// Stand-in for the UPnP/DLNA devices on a network, for runs and tests on this machine: a media renderer (AVTransport, RenderingControl, ConnectionManager) that keeps and reports its transport state, and a media server (ContentDirectory over a folder of local files), both jUPnP local devices.
package standin.upnp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.ProtocolInfos;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.RenderingControlException;
import org.jupnp.util.MimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.UUID;

import javax.xml.transform.Source;

/**
 * Start: {@code java -cp <classes and dependencies> standin.upnp.UpnpDevicesStandIn [FOLDER [SUFFIX]]}.
 * The renderer is announced as "Stand-in Renderer", the media server as "Stand-in Media Server"
 * serving FOLDER (default: the working directory), both names followed by SUFFIX (default none).
 * Every instance has its own device identities (UDNs), so several run side by side. Both answer
 * SSDP searches on every usable network interface (multicast on lo needs
 * {@code ip link set lo multicast on} and a route for 224.0.0.0/4).
 */
public final class UpnpDevicesStandIn {

    public static final String RENDERER_NAME = "Stand-in Renderer";
    public static final String SERVER_NAME = "Stand-in Media Server";

    private final UpnpService upnpService;
    private final Renderer renderer = new Renderer();
    private final Volume volume = new Volume();
    private final HttpServer fileServer;
    private final String suffix;

    public UpnpDevicesStandIn(File folder) throws IOException, ValidationException {
        this(folder, "");
    }

    /** Names are {@link #RENDERER_NAME} and {@link #SERVER_NAME} followed by suffix. */
    public UpnpDevicesStandIn(File folder, String suffix) throws IOException, ValidationException {
        this.suffix = suffix;
        upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration());
        upnpService.startup();
        fileServer = HttpServer.create(new InetSocketAddress(0), 0);
        fileServer.createContext("/", new FileHandler(folder));
        fileServer.start();
        upnpService.getRegistry().addDevice(createRenderer());
        upnpService.getRegistry().addDevice(createServer(folder));
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : ".");
        UpnpDevicesStandIn devices = new UpnpDevicesStandIn(folder, args.length > 1 ? args[1] : "");
        System.out.println("UPnP stand-ins running: \"" + devices.getRendererName() + "\" and \""
                + SERVER_NAME + devices.suffix + "\" (" + folder.getAbsolutePath() + ", files on port "
                + devices.getFilePort() + ")");
        Thread.currentThread().join();
    }

    public String getRendererName() {
        return RENDERER_NAME + suffix;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public Volume getVolume() {
        return volume;
    }

    public int getFilePort() {
        return fileServer.getAddress().getPort();
    }

    public void shutdown() {
        fileServer.stop(0);
        upnpService.shutdown();
    }

    private LocalDevice createRenderer() throws ValidationException {
        LocalService<Renderer> avTransport = bind(Renderer.class, renderer);
        LocalService<Volume> renderingControl = bind(Volume.class, volume);
        ProtocolInfos sink = new ProtocolInfos(
                new ProtocolInfo("http-get:*:video/mp4:*"), new ProtocolInfo("http-get:*:video/avi:*"),
                new ProtocolInfo("http-get:*:audio/mpeg:*"), new ProtocolInfo("http-get:*:audio/mp4:*"),
                new ProtocolInfo("http-get:*:image/jpeg:*"), new ProtocolInfo("http-get:*:image/png:*"));
        LocalService<ConnectionManagerService> connectionManager =
                bind(ConnectionManagerService.class, new ConnectionManagerService(new ProtocolInfos(), sink));
        return new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails(getRendererName(), new ManufacturerDetails("Stand-in"), new ModelDetails("Renderer")),
                new LocalService[]{avTransport, renderingControl, connectionManager});
    }

    private LocalDevice createServer(File folder) throws ValidationException {
        LocalService<Folder> contentDirectory = bind(Folder.class, new Folder(folder, this));
        LocalService<ConnectionManagerService> connectionManager =
                bind(ConnectionManagerService.class, new ConnectionManagerService());
        return new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new UDADeviceType("MediaServer", 1),
                new DeviceDetails(SERVER_NAME + suffix, new ManufacturerDetails("Stand-in"), new ModelDetails("Server")),
                new LocalService[]{contentDirectory, connectionManager});
    }

    @SuppressWarnings("unchecked")
    private static <T> LocalService<T> bind(Class<T> type, final T instance) {
        LocalService<T> service = new AnnotationLocalServiceBinder().read(type);
        service.setManager(new DefaultServiceManager<T>(service, type) {
            @Override
            protected T createServiceInstance() {
                return instance;
            }
        });
        return service;
    }

    /** AVTransport: keeps the URI, the transport state, the play position and the item's duration. */
    public static class Renderer extends AbstractAVTransportService {
        private String uri = "";
        private String metadata = "";
        private long durationMs;
        private TransportState state = TransportState.NO_MEDIA_PRESENT;
        private long positionMs;
        private long playingSince;

        public Renderer() {
            // No schema validation of LastChange documents (its XSD is not shipped in the jar).
            super(new LastChange(new AVTransportLastChangeParser() {
                @Override
                protected Source[] getSchemaSources() {
                    return null;
                }
            }));
        }

        public synchronized TransportState getState() {
            return state;
        }

        public synchronized String getUri() {
            return uri;
        }

        public synchronized long getPositionMs() {
            // Playback never ends here: while PLAYING, the position keeps growing past durationMs
            // and the state stays PLAYING, where a UPnP renderer stops when it reaches the end of
            // the media.
            return positionMs + (state == TransportState.PLAYING ? System.currentTimeMillis() - playingSince : 0);
        }

        @Override
        public synchronized void setAVTransportURI(UnsignedIntegerFourBytes id, String currentURI, String currentURIMetaData) {
            uri = currentURI;
            metadata = currentURIMetaData == null ? "" : currentURIMetaData;
            try {
                // The duration of the item the app sent (its DIDL res duration).
                durationMs = parse(new DIDLParser().parse(metadata).getItems().get(0).getFirstResource().getDuration());
            } catch (Exception e) {
                // No metadata, item, res or duration: no duration ("00:00:00").
                durationMs = 0;
            }
            positionMs = 0;
            state = TransportState.STOPPED;
        }

        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes id, String nextURI, String nextURIMetaData) {
        }

        @Override
        public synchronized MediaInfo getMediaInfo(UnsignedIntegerFourBytes id) {
            return new MediaInfo(uri, metadata);
        }

        @Override
        public synchronized TransportInfo getTransportInfo(UnsignedIntegerFourBytes id) {
            return new TransportInfo(state);
        }

        @Override
        public synchronized PositionInfo getPositionInfo(UnsignedIntegerFourBytes id) {
            return new PositionInfo(1, format(durationMs), metadata, uri, format(getPositionMs()), format(getPositionMs()),
                    Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes id) {
            return new DeviceCapabilities(new StorageMedium[]{StorageMedium.NETWORK});
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes id) {
            return new TransportSettings();
        }

        @Override
        public synchronized void stop(UnsignedIntegerFourBytes id) {
            positionMs = 0;
            state = uri.isEmpty() ? TransportState.NO_MEDIA_PRESENT : TransportState.STOPPED;
        }

        @Override
        public synchronized void play(UnsignedIntegerFourBytes id, String speed) throws AVTransportException {
            if (uri.isEmpty()) {
                throw new AVTransportException(701, "No media set");
            }
            if (state != TransportState.PLAYING) {
                playingSince = System.currentTimeMillis();
                state = TransportState.PLAYING;
            }
        }

        @Override
        public synchronized void pause(UnsignedIntegerFourBytes id) {
            if (state == TransportState.PLAYING) {
                positionMs = getPositionMs();
                state = TransportState.PAUSED_PLAYBACK;
            }
        }

        @Override
        public void record(UnsignedIntegerFourBytes id) throws AVTransportException {
            throw new AVTransportException(701, "Record not supported");
        }

        @Override
        public synchronized void seek(UnsignedIntegerFourBytes id, String unit, String target) {
            positionMs = parse(target);
            playingSince = System.currentTimeMillis();
        }

        @Override
        public void next(UnsignedIntegerFourBytes id) {
        }

        @Override
        public void previous(UnsignedIntegerFourBytes id) {
        }

        @Override
        public void setPlayMode(UnsignedIntegerFourBytes id, String newPlayMode) {
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes id, String newRecordQualityMode) {
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes id) {
            return new TransportAction[]{TransportAction.Play, TransportAction.Pause, TransportAction.Stop,
                    TransportAction.Seek};
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[]{new UnsignedIntegerFourBytes(0)};
        }

        private static String format(long ms) {
            long s = ms / 1000;
            return String.format("%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
        }

        private static long parse(String time) {
            String[] parts = time.split(":");
            if (parts.length != 3) {
                return 0;
            }
            return (long) ((Double.parseDouble(parts[0]) * 3600 + Double.parseDouble(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        }
    }

    /** RenderingControl: keeps the volume (0..100) and the mute flag. */
    public static class Volume extends AbstractAudioRenderingControl {
        private int volume = 50;
        private boolean mute;

        public Volume() {
            super(new LastChange(new RenderingControlLastChangeParser() {
                @Override
                protected Source[] getSchemaSources() {
                    return null;
                }
            }));
        }

        public synchronized int getLevel() {
            return volume;
        }

        @Override
        public synchronized boolean getMute(UnsignedIntegerFourBytes id, String channel) {
            return mute;
        }

        @Override
        public synchronized void setMute(UnsignedIntegerFourBytes id, String channel, boolean desiredMute) {
            mute = desiredMute;
        }

        @Override
        public synchronized UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel) {
            return new UnsignedIntegerTwoBytes(volume);
        }

        @Override
        public synchronized void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes desired)
                throws RenderingControlException {
            volume = (int) Math.min(100, desired.getValue());
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return new Channel[]{Channel.Master};
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[]{new UnsignedIntegerFourBytes(0)};
        }
    }

    /** ContentDirectory over a folder: "0" is the folder, sub-folders are containers, files items. */
    public static class Folder extends AbstractContentDirectoryService {
        private final File root;
        private final UpnpDevicesStandIn owner;

        public Folder() {
            this(new File("."), null);
        }

        Folder(File root, UpnpDevicesStandIn owner) {
            this.root = root;
            this.owner = owner;
        }

        @Override
        public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
                                   long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
            File dir = "0".equals(objectID) ? root : new File(root, objectID);
            if (!dir.getAbsolutePath().startsWith(root.getAbsolutePath()) || !dir.exists()) {
                throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
            }
            DIDLContent didl = new DIDLContent();
            File[] files = dir.isDirectory() ? dir.listFiles() : new File[0];
            Arrays.sort(files);
            int total = 0;
            for (File file : files) {
                if (file.isHidden()) {
                    continue;
                }
                total++;
                if (total <= firstResult || (maxResults > 0 && total > firstResult + maxResults)) {
                    continue;
                }
                String id = idOf(file);
                if (file.isDirectory()) {
                    String[] children = file.list();
                    Container container = new Container(id, objectID, file.getName(), SERVER_NAME,
                            new org.jupnp.support.model.DIDLObject.Class("object.container.storageFolder"),
                            children == null ? 0 : children.length);
                    didl.addContainer(container);
                } else {
                    Item item = itemOf(file, id, objectID);
                    if (item != null) {
                        didl.addItem(item);
                    }
                }
            }
            try {
                return new BrowseResult(new DIDLParser().generate(didl), didl.getCount(), total);
            } catch (Exception e) {
                throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
            }
        }

        private String idOf(File file) {
            return root.toURI().relativize(file.toURI()).getPath();
        }

        private Item itemOf(File file, String id, String parentId) {
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            if (mime == null) {
                return null;
            }
            String url;
            try {
                url = "http://" + InetAddress.getLocalHost().getHostAddress() + ":" + owner.getFilePort() + "/"
                        + URLEncoder.encode(id, "UTF-8").replace("+", "%20").replace("%2F", "/");
            } catch (IOException e) {
                return null;
            }
            Res res = new Res(MimeType.valueOf(mime), file.length(), url);
            if (mime.startsWith("audio/")) {
                return new MusicTrack(id, parentId, file.getName(), SERVER_NAME, "Stand-in Album", "Stand-in Artist", res);
            } else if (mime.startsWith("video/")) {
                return new VideoItem(id, parentId, file.getName(), SERVER_NAME, res);
            } else if (mime.startsWith("image/")) {
                return new ImageItem(id, parentId, file.getName(), SERVER_NAME, res);
            }
            return null;
        }
    }

    /** Serves the files of the folder by their relative path. */
    private static final class FileHandler implements HttpHandler {
        private final File root;

        FileHandler(File root) {
            this.root = root;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            File file = new File(root, URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8"));
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", mime == null ? "application/octet-stream" : mime);
            exchange.sendResponseHeaders(200, file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}

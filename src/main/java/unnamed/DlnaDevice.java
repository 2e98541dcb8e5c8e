/*
 * Wraps a jUPnP device as a BaseDevice, classifying it as a DLNA renderer or a media server from
 * its UPnP device type and recording the schema version. fetchProtocolInfo asynchronously asks the
 * device's ConnectionManager service for its protocol list. getSupportedMediaTypes turns the
 * stored sink list into audio, video and image support. Identity comes from the wrapped device's
 * hash code, which equals, hashCode and getID all use.
 */
package unnamed;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceId;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.connectionmanager.callback.GetProtocolInfo;
import org.jupnp.support.model.ProtocolInfos;

import java.util.HashSet;
import java.util.Set;

public final class DlnaDevice extends BaseDevice {
    final String TAG = this.getClass().getSimpleName();
    org.jupnp.model.meta.Device<?,?,?> device;
    /**
     * Sink protocol list written by the fetch callbacks; null until a fetch succeeds, and set back
     * to null on failure.
     */
    ProtocolInfos protocolInfo;
    private Version version;

    public enum Version {
        VERSION1, VERSION2
    }

    public DlnaDevice(org.jupnp.model.meta.Device<?, ?, ?> device) {
        super();
        this.device = device;
        // Classification runs only when validation reports no errors; an invalid device, or a type
        // matching neither prefix, leaves deviceType and version null.
        if (device.validate().isEmpty()) {
            if (device.getType().toString().contains("urn:schemas-upnp-org:device:MediaRenderer")) {
                this.deviceType = DeviceType.DLNA;
                // A version tag other than 1 or 2 leaves version null, and fetchProtocolInfo then
                // skips the version 2 service lookup.
                if (device.getType().toString().contains("urn:schemas-upnp-org:device:MediaRenderer:1")) {
                    this.version = Version.VERSION1;
                }
                else if (device.getType().toString().contains("urn:schemas-upnp-org:device:MediaRenderer:2")) {
                    this.version = Version.VERSION2;
                }
            } else if (device.getType().toString().contains("urn:schemas-upnp-org:device:MediaServer")) {

                this.deviceType = DeviceType.MEDIASERVER;
                if (device.getType().toString().contains("urn:schemas-upnp-org:device:MediaServer:1")) {
                    this.version = Version.VERSION1;
                }
                else if (device.getType().toString().contains("urn:schemas-upnp-org:device:MediaServer:2")) {
                    this.version = Version.VERSION2;
                }
            }
        }
    }

    public org.jupnp.model.meta.Device<?,?,?> getDevice() {
        return device;
    }

    public ProtocolInfos getProtocolInfo() {
        return protocolInfo;
    }

    @Override
    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    public Version getVersion() {
        return version;
    }

    public void fetchProtocolInfo(final MediaEventListener listener, final Device target) throws ContextException {
        ControlPoint controlPoint = UpnpHelper.getUpnpService().getControlPoint();

        ServiceType connectionServiceType = new UDAServiceType("ConnectionManager");

        Service connectionService = null;

        if(version == Version.VERSION2) {
            if(connectionService == null) {
                connectionService = device.findService(new ServiceType
                        ("schemas-upnp-org", "ConnectionManager", 2));
            }
        }

        // Lookup falls back in order: the version 2 ConnectionManager type for version 2 devices,
        // then the default UDA type, then a search by service id.
        if (connectionService == null) {
            connectionService = device.findService(connectionServiceType);
        }

        if(connectionService == null) {
            connectionService = device.findService(new ServiceId("schemas-upnp-org",
                    "ConnectionManager"));
        }

        // With no ConnectionManager service the method returns without calling the listener, so it
        // gets no onMediaCompleted for this call.
        if(connectionService == null) {
            Logger.debug("service is null");
            return;
        }

        // Runs asynchronously; both callbacks update protocolInfo and then call onMediaCompleted
        // with the target, so the listener hears success and failure alike.
        controlPoint.execute(new
                GetProtocolInfo(connectionService) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse failure, String errmsg) {
                Logger.debug("error getprotocolinfo:" + errmsg);
                protocolInfo = null;
                listener.onMediaCompleted(target);
            }

            @Override
            public void received(ActionInvocation invocation,
                                          ProtocolInfos sinkList, ProtocolInfos srcList) {
                // Only the sink list is kept, stored as a clone rather than the callback's own
                // object.
                protocolInfo = (ProtocolInfos) sinkList.clone();
                Logger.debug("getprotocolInfo successfully");
                listener.onMediaCompleted(target);
            }
        });
    }

    @Override
    public boolean equals(Object obj) {
        // Only the other object's type is checked: it must be DLNA or MEDIASERVER, and then the
        // IDs are compared.
        if (obj != null && obj instanceof DlnaDevice) {
            if (((DlnaDevice) obj).getDeviceType() != DeviceType.DLNA && ((DlnaDevice) obj).getDeviceType() != DeviceType.MEDIASERVER) {
                return false;
            }
            DlnaDevice other = (DlnaDevice) obj;
            return this.getID().equals(other.getID());
        }
        return false;
    }

    @Override
    public int hashCode() {
         return device.hashCode();
    }

    @Override
    public String getID() {
        // Decimal form of the wrapped device's hash code, so a hash of -42 gives "-42", and
        // identity follows the jUPnP device's own hashing.
        return Integer.toString(device.hashCode());
    }

    @Override
    public Set<MediaType2> getSupportedMediaTypes() {
        Set<MediaType2> mediaTypes = new HashSet<MediaType2>();
        // Media servers report no playable types, so they get an empty set.
        if(deviceType != DeviceType.MEDIASERVER) {
            if (protocolInfo != null) {
                for (int i = 0; i < protocolInfo.size(); i++) {
                    // Each entry counts for at most one type, tested against its content format as
                    // audio, then video, then image: "video/mp4" adds VIDEO, and an entry matching
                    // none adds nothing. A fetched but empty list yields an empty set.
                    if (protocolInfo.get(i).getContentFormat().contains("audio")) {
                        mediaTypes.add(MediaType2.AUDIO);
                    } else if (protocolInfo.get(i).getContentFormat().contains("video")) {
                        mediaTypes.add(MediaType2.VIDEO);
                    } else if (protocolInfo.get(i).getContentFormat().contains("image")) {
                        mediaTypes.add(MediaType2.IMAGE);
                    }
                }
            } else {
                // Assume all DLNA media types are supported
                mediaTypes.add(MediaType2.AUDIO);
                mediaTypes.add(MediaType2.VIDEO);
                mediaTypes.add(MediaType2.IMAGE);
            }
        }
        return mediaTypes;
    }

}

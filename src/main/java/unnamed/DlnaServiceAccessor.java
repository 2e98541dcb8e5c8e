/*
 * CodecHolder implementation whose player is the bound UPnP service, failing with ContextException
 * while it is unbound.
 */
package unnamed;

final class DlnaServiceAccessor extends CodecHolder {

    @Override
    protected PlaybackSource createPlayer() throws ContextException {
        return UpnpHelper.getUpnpService();
    }
}

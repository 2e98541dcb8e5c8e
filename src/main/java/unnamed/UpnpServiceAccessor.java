/*
 * SessionFactory implementation whose session is the bound UPnP service. It throws
 * ContextException while no service is bound.
 */
package unnamed;

final class UpnpServiceAccessor extends SessionFactory {

    @Override
    protected PlaybackSource createSession() throws ContextException {
        return UpnpHelper.getUpnpService();
    }
}

/*
 * Holds the single ServiceFactory that supplies the AirPlayController implementation. When none is
 * set, getInstance initializes AirPlayController by name, expecting its static initializer to call
 * setInstance, and may return null. setInstance throws IllegalStateException on a second call.
 */
package unnamed;

public abstract class ServiceFactory {

    private static volatile ServiceFactory instance;

    public abstract AirPlayController getImplementation();

    public static ServiceFactory getInstance() {
        ServiceFactory impl = instance;
        if (impl == null) {
            try {
                Class.forName(AirPlayController.class.getName(), true, AirPlayController.class.getClassLoader());
            } catch (Exception e) {
                Logger.error("Error: " + e.getMessage());
            }
            impl = instance;
        }
        return impl;
    }

    public static void setInstance(ServiceFactory serviceHandler) {
        if (instance != null) {
            throw new IllegalStateException();
        } else {
            instance = serviceHandler;
        }
    }
}

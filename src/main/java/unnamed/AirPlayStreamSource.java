/*
 * Service factory whose implementation is always the shared AirPlayController instance.
 */
package unnamed;

final class AirPlayStreamSource extends ServiceFactory {

    @Override
    public AirPlayController getImplementation() {
        return AirPlayController.getInstance();
    }
}

// Stand-in for the vendor cast framework's remote display session manager; remote display is not supported by the simulated receivers.
package unnamed;

public class CastRemoteDisplaySessionManager {
}

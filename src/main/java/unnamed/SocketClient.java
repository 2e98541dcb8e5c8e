/*
 * Minimal text-message transport through which MediaCommandHandler sends its JSON commands.
 */
package unnamed;

public interface SocketClient {
    void connect();
    void disconnect();
    boolean isConnected();
    void sendMessage(String message);
}

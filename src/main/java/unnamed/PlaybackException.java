package unnamed;

/**
 * Exception for errors in playback control.
 */
public class PlaybackException extends RuntimeException {

	PlaybackException(String message) {

		super(formatMessage(message));
	}

	/**
	 * Surrounds the message with newlines, so "x" becomes "\nx\n" and null gives "\nnull\n".
	 */
	private static String formatMessage(String msg) {

		return "\n" + msg + "\n";
	}
}

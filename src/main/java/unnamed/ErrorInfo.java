/*
 * Pairs a numeric error code with a message; both context exception classes print the two in their
 * traces.
 */
package unnamed;

public interface ErrorInfo {

	public int getErrorCode();
	
	public String getErrorMessage();
	
}

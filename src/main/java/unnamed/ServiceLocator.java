/*
 * Holds one process-wide ServiceLocator. setInstance throws IllegalStateException once a non-null
 * instance is set.
 */
package unnamed;

public abstract class ServiceLocator {

	private static volatile ServiceLocator instance;

	public static void setInstance(ServiceLocator instance) {

		if (ServiceLocator.instance != null) {
			throw new java.lang.IllegalStateException();
		} else {
			ServiceLocator.instance = instance;
		}
	}

}

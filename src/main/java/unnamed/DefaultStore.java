/*
 * A concrete ServiceLocator subclass that adds no members of its own.
 */
package unnamed;

final class DefaultStore extends ServiceLocator {

}

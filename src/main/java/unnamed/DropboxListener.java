/*
 * Subtype of ActionCallback that adds no methods; DropboxSource implements it to forward errors.
 */
package unnamed;

public interface DropboxListener extends ActionCallback {
}

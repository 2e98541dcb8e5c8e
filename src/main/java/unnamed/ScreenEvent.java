/*
 * Immutable event that carries one screen name, fixed at construction.
 */
package unnamed;

public class ScreenEvent {
  private final String screenName;

  public ScreenEvent(String screenName) {
    this.screenName = screenName;
  }

  public String getScreenName() {
    return screenName;
  }
}

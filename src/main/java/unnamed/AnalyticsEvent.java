/*
 * Immutable analytics record of category, action and label strings; TrackPresenter builds these
 * and posts them on its event bus to log play and queue actions.
 */
package unnamed;

public class AnalyticsEvent {
  private final String category;
  private final String action;
  private final String label;
  private final long value;

  public AnalyticsEvent(String category, String action, String label) {
    this.category = category;
    this.action = action;
    this.label = label;
    this.value = 0L;
  }

  public String getCategory() {
    return category;
  }

  public String getAction() {
    return action;
  }

  public String getLabel() {
    return label;
  }
}

/*
 * Keeps one TutorialType from construction and uses it for every TutorialResources it builds;
 * provideWorkHandler then wraps such resources in an IconGridPresenter without touching the type.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

public class WorkModule
{
  private final TutorialResources.TutorialType workComponentBuilder;

  public WorkModule(final TutorialResources.TutorialType workComponentBuilder)
  {
    this.workComponentBuilder = workComponentBuilder;
  }

  TutorialResources provideWorkComponent(final AllConnectApplication application)
  {
    return new TutorialResources(workComponentBuilder, application);
  }

  IconGridPresenter provideWorkHandler(final TutorialResources resources)
  {
    return new IconGridPresenter(resources);
  }
}

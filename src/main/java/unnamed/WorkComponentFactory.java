/*
 * Supplies TutorialResources built by WorkModule.provideWorkComponent from the application and the
 * module's stored TutorialType. WorkHandlerFactory reads this result type through its provider.
 * Each get builds a new TutorialResources, because neither this factory nor the module keeps one.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class WorkComponentFactory implements ScopedProvider
{
  private final WorkModule module;
  private final Provider<AllConnectApplication> applicationProvider;

  public WorkComponentFactory(
      final WorkModule module,
      final Provider<AllConnectApplication> applicationProvider)
  {
    // Only enabled assertions reject a null here.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get()
  {
    return createWorkComponent();
  }

  public TutorialResources createWorkComponent()
  {
    return Preconditions.checkNotNull(
        module.provideWorkComponent(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<TutorialResources> create(
      final WorkModule module,
      final Provider<AllConnectApplication> applicationProvider)
  {
    return new WorkComponentFactory(module, applicationProvider);
  }
}

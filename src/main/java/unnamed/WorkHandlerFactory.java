/*
 * Builds an IconGridPresenter by passing the TutorialResources from the injected provider to
 * WorkModule.provideWorkHandler. get forwards to createWorkHandler each time, so a new presenter
 * is made per call, and whether presenters share resources depends on the provider supplied.
 */
package unnamed;

import javax.inject.Provider;

public final class WorkHandlerFactory implements ScopedProvider
{
  private final WorkModule module;
  private final Provider<TutorialResources> tutorialResourcesProvider;

  public WorkHandlerFactory(
      final WorkModule module,
      final Provider<TutorialResources> tutorialResourcesProvider)
  {
    // These checks run only with assertions enabled.
    assert module != null;
    this.module = module;
    assert tutorialResourcesProvider != null;
    this.tutorialResourcesProvider = tutorialResourcesProvider;
  }

  @Override
  public Object get()
  {
    return createWorkHandler();
  }

  public IconGridPresenter createWorkHandler()
  {
    return Preconditions.checkNotNull(
        module.provideWorkHandler(tutorialResourcesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<IconGridPresenter> create(
      final WorkModule module,
      final Provider<TutorialResources> tutorialResourcesProvider)
  {
    return new WorkHandlerFactory(module, tutorialResourcesProvider);
  }
}

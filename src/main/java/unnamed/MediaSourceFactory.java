/*
 * Supplies the ContentRepository for a media screen. Each call fetches a MediaManager and the
 * application, then MediaModule.createMedia picks a local or Facebook repository from the module's
 * source and media types. An unsupported pair throws inside the module, so the null check only
 * guards the returned value.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class MediaSourceFactory implements Factory {
  private final MediaModule module;
  private final Provider<MediaManager> itemProvider;
  private final Provider<AllConnectApplication> applicationProvider;

  @Override
  public Object get() {
    return createMedia();
  }

  public MediaSourceFactory(
      MediaModule module,
      Provider<MediaManager> itemProvider,
      Provider<AllConnectApplication> applicationProvider) {
    assert module != null;
    this.module = module;
    assert itemProvider != null;
    this.itemProvider = itemProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  /**
   * The MediaManager is fetched before the application. Both are fetched even when the module then
   * picks a Facebook repository, which does not use the application.
   */
  public ContentRepository createMedia() {
    return Preconditions.checkNotNull(
        module.createMedia(
            itemProvider.get(), 
            applicationProvider.get()
        ), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ContentRepository> create(
      MediaModule module,
      Provider<MediaManager> itemProvider,
      Provider<AllConnectApplication> applicationProvider) {
    return new MediaSourceFactory(
        module, 
        itemProvider, 
        applicationProvider);
  }
}

/*
 * Holds a storage screen's source type, device id, optional access token and settings component,
 * and builds the content source, device holder and two presenters from them. createSource picks
 * the source implementation from the source type, while every other method threads the same
 * deviceId into what it builds.
 */
package unnamed;

import de.greenrobot.event.EventBus;

public class StorageModule {
  private final SourceType sourceType;
  private String deviceId;
  private String accessToken;
  /**
   * Read only when the source type is DROPBOX, to get the application for DropboxSource.
   */
  private final AppComponent settings;

  public StorageModule(SourceType sourceType, String deviceId, AppComponent settings) {
    this.sourceType = sourceType;
    this.deviceId = deviceId;
    this.accessToken = null;
    this.settings = settings;
  }

  public StorageModule(
      SourceType sourceType, String deviceId, String accessToken, AppComponent settings) {
    this.sourceType = sourceType;
    this.deviceId = deviceId;
    this.accessToken = accessToken;
    this.settings = settings;
  }

  ContentSource createSource(
      MediaManager itemProvider,
      CastManager clientProvider) {
    // Example: DMS yields a DmsBrowser with the access token, and DROPBOX yields a DropboxSource.
    // Any other value, null included, yields a LocalContentSource, because the checks use ==
    // instead of a switch.
    return (SourceType.DMS == sourceType)
        ? new DmsBrowser(clientProvider, itemProvider, accessToken)
        : ((SourceType.DROPBOX == sourceType)
            ? new DropboxSource(itemProvider, settings.getApplication())
            : new LocalContentSource(itemProvider));
  }

  DeviceHolder createClient(CastManager clientProvider) {
    return new SingleDeviceHolder(clientProvider, deviceId);
  }

  FileBrowserPresenter createTask(ContentSource media, StreamManager repository,
      DeviceHolder client, EventBus scheduler) {
    return new FileBrowserPresenter(media, deviceId, repository, client, scheduler);
  }

  /**
   * Takes the same inputs as createTask but uses a different argument order: the search presenter
   * takes the device holder before the stream manager and the device id fourth.
   */
  BaseSearchPresenter createUploader(ContentSource media, StreamManager repository,
      DeviceHolder client, EventBus scheduler) {
    return new MediaSearchPresenter(media, client, repository, deviceId, scheduler);
  }
}

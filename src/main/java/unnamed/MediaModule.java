/*
 * Holds one screen's media type, source type and optional access token, and from them builds the
 * content repository, tab provider, adapters and presenters that the factories in this package
 * request. createMedia and createFragment branch first on the source type and then on the media
 * type, while createAlbumAdapter branches on media type alone. Unsupported pairs throw
 * IllegalArgumentException. The exception is createAlbumAdapter, which returns null and leaves
 * rejection to its factory. The fields are fixed at construction, so every product of one module
 * follows the same types.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.adapters.AlbumInfoAdapter;
import com.selrirex.allconnect.android.view.adapters.ArtistsAdapter;
import com.selrirex.allconnect.android.view.adapters.PlaylistsAdapter;

public class MediaModule {
  private final MediaType2 mediaType;
  private final SourceType sourceType;
  /**
   * Only the Facebook repositories read this token; the two-argument constructor leaves it null.
   */
  private final String accessToken;

  public MediaModule(MediaType2 mediaType, SourceType sourceType) {
    this.mediaType = mediaType;
    this.sourceType = sourceType;
    this.accessToken = null;
  }

  public MediaModule(MediaType2 mediaType, SourceType sourceType, String accessToken) {
    this.mediaType = mediaType;
    this.sourceType = sourceType;
    this.accessToken = accessToken;
  }

  MediaSource createAlbumList(MediaManager mediaManager) {
    return new LocalSongsProvider(mediaManager);
  }

  ArtistSource createArtistList(MediaManager mediaManager) {
    return new LocalArtistsProvider(mediaManager);
  }

  PlaylistSource createThumbnails(MediaManager mediaManager) {
    return new LocalPlaylistsProvider(mediaManager);
  }

  ContentRepository createMedia(MediaManager itemProvider, AllConnectApplication application) {
    // A null sourceType makes this enum switch throw NullPointerException before any case is
    // tried.
    switch (sourceType) {
      case LOCAL:
        return createLocalMedia(itemProvider, application);
      case FACEBOOK:
        return createFacebookMedia(itemProvider);

      default:
        throw new IllegalArgumentException("Source type " + sourceType + " not supported ");
    }
  }

  private ContentRepository createFacebookMedia(MediaManager itemProvider) {
    Logger.log("mediaType=" + mediaType);
    // Worked case: mediaType VIDEO gives a FacebookMediaRepository for VIDEO, while AUDIO fails
    // both checks and ends in the exception below. The comparisons use ==, so a null mediaType
    // also reaches that IllegalArgumentException rather than a NullPointerException.
    if (MediaType2.IMAGE == mediaType) return new FacebookMediaRepository(itemProvider, accessToken,
        MediaType2.IMAGE);
    if (MediaType2.VIDEO == mediaType) return new FacebookMediaRepository(itemProvider, accessToken,
        MediaType2.VIDEO);

    throw new IllegalArgumentException(
        "Media type: " + mediaType + " not supported for " + SourceType.FACEBOOK.name());
  }

  private ContentRepository createLocalMedia(MediaManager itemProvider,
      AllConnectApplication application) {
    // Only the video and photo repositories receive the application; the music provider is built
    // from the MediaManager alone.
    switch (mediaType) {
      case AUDIO:
        return new LocalMusicProvider(itemProvider);
      case VIDEO:
        return new LocalVideoRepository(itemProvider, application);
      case IMAGE:
        return new LocalPhotosProvider(itemProvider, application);

      default:
        throw new IllegalArgumentException("Media type " + mediaType + " not supported for local content");
    }
  }

  AlbumInfoAdapter createAlbumAdapter(AllConnectApplication application) {
    // AUDIO gets the AudioDbClient-backed AlbumListAdapter, while IMAGE and VIDEO share
    // AlbumMediaAdapter with a PHOTO or VIDEO kind.
    if (mediaType == MediaType2.AUDIO)
      return createAudioAdapter(application);
    if (mediaType == MediaType2.IMAGE) return new AlbumMediaAdapter(AlbumMediaAdapter.MediaKind.PHOTO);
    if (mediaType == MediaType2.VIDEO) return new AlbumMediaAdapter(AlbumMediaAdapter.MediaKind.VIDEO);
    // Any other value, null included, yields null here, which the null check in
    // AlbumAdapterFactory then catches.
    return null;
  }

  PlaylistsAdapter createPlaylistsAdapter(AllConnectApplication application) {
    // Each of the three adapter builders repeats this lookup: the key_audio_db string resource is
    // read from the application and handed to AudioDbClient.getInstance. A change to how the
    // client is obtained must therefore be made in all three.
    AudioDbClient providerClient =
        AudioDbClient.getInstance(application.getString(R.string.key_audio_db));
    return new PlaylistsAdapter(providerClient);
  }

  ArtistsAdapter createArtistsAdapter(AllConnectApplication application) {
    AudioDbClient providerClient =
        AudioDbClient.getInstance(application.getString(R.string.key_audio_db));
    return new ArtistsAdapter(providerClient);
  }

  AlbumListAdapter createAudioAdapter(AllConnectApplication application) {
    AudioDbClient providerClient =
        AudioDbClient.getInstance(application.getString(R.string.key_audio_db));
    return new AlbumListAdapter(providerClient);
  }



  /**
   * The arguments are passed in the order the TimelinePresenter constructor takes them, and the
   * module adds nothing of its own.
   */
  TimelinePresenter createPlayer(ContentRepository contentRepository,
      DeviceHolder clientProvider, StreamManager repository, EventBus scheduler) {
    return new TimelinePresenter(contentRepository, clientProvider, repository, scheduler);
  }

  BaseSearchPresenter createHost(DeviceHolder client, StreamManager repository,
      MediaSource albums, ContentRepository media, ArtistSource artists,
      PlaylistSource playlists, EventBus scheduler) {
    // The parameter order differs from the constructor order: the four content sources come first
    // and the device holder and stream manager after. A change here must follow SearchPresenter's
    // signature, not this method's.
    return new SearchPresenter(albums, media, artists, playlists, client, repository, scheduler);
  }

  /**
   * createRenderer and createQueue take identical inputs and differ only in the presenter class
   * they build.
   */
  AlbumPhotoPresenter createRenderer(ContentRepository media, DeviceHolder client,
      StreamManager repository, EventBus scheduler) {
    return new AlbumPhotoPresenter(media, client, repository, scheduler);
  }

  TrackPresenter createQueue(ContentRepository media, DeviceHolder client,
      StreamManager repository, EventBus scheduler) {
    return new TrackPresenter(media, client, repository, scheduler);
  }

  FragmentTabProvider createFragment() {
    // Uses the same source-first branching as createMedia, so a null sourceType throws
    // NullPointerException from the switch.
    switch (sourceType) {
      case LOCAL:
        return createLocalFragment();
      case FACEBOOK:
        return createFacebookFragment();

      default:
        throw new IllegalArgumentException("Can't create MediaContentFragment for " + sourceType);
    }
  }

  private FragmentTabProvider createFacebookFragment() {
    // Facebook supports only VIDEO and IMAGE, matching createFacebookMedia; AUDIO is rejected with
    // its own message.
    switch (mediaType) {
      case AUDIO:
        throw new IllegalArgumentException("Music not supported by Facebook " + mediaType);

      case VIDEO:
      case IMAGE:
        return new ContentPagerAdapter();

      default:
        throw new IllegalArgumentException("Cannot create MediaContentFragment for Facebook ");
    }
  }

  private FragmentTabProvider createLocalFragment() {
    // Example: LOCAL with AUDIO yields MainPagerAdapter, while LOCAL with IMAGE or VIDEO falls
    // through to the shared ContentPagerAdapter case.
    switch (mediaType) {
      case AUDIO:
        return new MainPagerAdapter();

      // Same for video
      case IMAGE:
      case VIDEO:
        return new ContentPagerAdapter();

      default:
        throw new IllegalArgumentException("Can't create local MediaContentFragment for " + mediaType);
    }
  }
}

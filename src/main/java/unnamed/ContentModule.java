/*
 * Groups four dependency pairs: each method taking the application builds a service, and a
 * matching method wraps that service's interface in a presenter. provideMediaCache feeds
 * provideMediaRepository, provideAlbumStore feeds provideAlbumRepository, provideTimelineStore
 * feeds provideTimelineRepository, and provideArtistStore feeds provideArtistRepository. Every
 * method constructs a new object per call.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

public class ContentModule
{
  SubtitleProvider provideMediaCache(final AllConnectApplication application)
  {
    return new LocalSubtitleProvider(application);
  }

  SuggestionSource provideAlbumStore(final AllConnectApplication application)
  {
    return new SubtitleLoginService(application);
  }

  SubtitleCatalogApi provideTimelineStore(final AllConnectApplication application)
  {
    return new SubtitleCatalogService(application);
  }

  SubtitleDownloadApi provideArtistStore(final AllConnectApplication application)
  {
    return new SubtitleDownloadService(application);
  }

  SubtitlesPresenter provideMediaRepository(final SubtitleProvider mediaCache)
  {
    return new SubtitlesPresenter(mediaCache);
  }

  /**
   * Unlike the other wrappers, this one also needs the application itself.
   */
  ShareLinkPresenter provideAlbumRepository(final SuggestionSource albumStore, final AllConnectApplication application)
  {
    return new ShareLinkPresenter(albumStore, application);
  }

  SuggestionsPresenter provideTimelineRepository(final SubtitleCatalogApi timelineStore)
  {
    return new SuggestionsPresenter(timelineStore);
  }

  SubtitlePresenter provideArtistRepository(final SubtitleDownloadApi artistStore)
  {
    return new SubtitlePresenter(artistStore);
  }
}

/*
 * Builds the media-library component. A Builder collects a MediaModule, a DeviceModule and an
 * AppComponent, and build() checks that all three are set. The constructor then runs initialize(),
 * which wires providers for the application services, content sources, presenters and adapters,
 * and turns them into one MembersInjector per screen. Each inject method hands its fragment, pager
 * or activity to the matching injector. The fields are filled once during construction and only
 * read afterwards, so a component must come from build() before any inject call.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.FacebookMediaContentActivity;
import com.selrirex.allconnect.android.view.activities.MediaContentActivity;
import com.selrirex.allconnect.android.view.adapters.AlbumInfoAdapter;
import com.selrirex.allconnect.android.view.adapters.ArtistsAdapter;
import com.selrirex.allconnect.android.view.adapters.PlaylistsAdapter;
import com.selrirex.allconnect.android.view.fragments.AlbumFragment;
import com.selrirex.allconnect.android.view.fragments.ArtistsFragment;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;
import com.selrirex.allconnect.android.view.fragments.PhotoFragment;
import com.selrirex.allconnect.android.view.fragments.PlaylistsFragment;
import com.selrirex.allconnect.android.view.fragments.SearchListFragment;
import com.selrirex.allconnect.android.view.fragments.SongsListFragment;
import com.selrirex.allconnect.android.view.fragments.TimelineFragment;
import com.selrirex.allconnect.android.view.fragments.VideoFragment;

import javax.inject.Provider;

/**
 * 媒体库Component
 */
public final class DaggerLibraryComponent implements MediaContentComponent {
    /**
     * Every field is assigned exactly once, in initialize(). The Provider fields are read only
     * there, to build later providers and injectors. The inject methods read only the
     * MembersInjector fields.
     */
    private Provider<AlbumQueuePresenter> albumQueuePresenterProvider;
    private Provider<AlbumInfoAdapter> albumInfoAdapterProvider;
    private Provider<AllConnectApplication> applicationProvider;
    private Provider<ContentRepository> contentRepositoryProvider;
    private Provider<TimelinePresenter> timelinePresenterProvider;
    private MembersInjector<AlbumFragment> albumMembersInjector;
    private Provider<MiniPlayerPresenter> playlistProvider;
    private MembersInjector<TimelineFragment> timelineMembersInjector;
    private Provider<CastManager> settingsProvider;
    private Provider<MediaManager> contextProvider;
    private Provider<AlbumPhotoPresenter> albumPhotoPresenterProvider;
    private MembersInjector<PhotoFragment> photoMembersInjector;
    private Provider<MediaSource> mediaSourceProvider;
    private Provider<PlaybackPresenter> playbackPresenterProvider;
    private Provider<AudioDbClient> artworkProvider;
    private MembersInjector<MiniPlayerFragment> miniPlayerMembersInjector;
    private Provider<FragmentTabProvider> fragmentTabProvider;
    private MembersInjector<MainPagerAdapter2> audioMembersInjector;
    private MembersInjector<SongsListFragment> songsListMembersInjector;
    private Provider<ArtistSource> artistSourceProvider;
    private Provider<ArtistPresenter> artistPresenterProvider;
    private Provider<ArtistsAdapter> artistsAdapterProvider;
    private MembersInjector<ArtistsFragment> artistsMembersInjector;
    private Provider<PlaylistSource> playlistSourceProvider;
    private Provider<PlaylistPresenter> playlistPresenterProvider;
    private Provider<PlaylistsAdapter> playlistsAdapterProvider;
    private MembersInjector<PlaylistsFragment> playlistsMembersInjector;
    private Provider<TrackPresenter> trackPresenterProvider;
    private MembersInjector<VideoFragment> videoMembersInjector;
    private Provider<DeviceHolder> searchProvider;
    private Provider<StreamManager> networkProvider;
    private MembersInjector<BatterySaveModeFragment> batterySaveModeMembersInjector;
    private Provider<LocalDevice> sessionProvider;
    private MembersInjector<MediaContentActivity> mediaContentMembersInjector;
    private MembersInjector<FacebookMediaContentActivity> facebookMediaContentMembersInjector;
    private Provider<BaseSearchPresenter> searchListProvider;
    private MembersInjector<SearchListFragment> searchListMembersInjector;
    private Provider<EventBus> deviceProvider;

    /**
     * Only build() calls this, after mediaModule, deviceModule and appComponent have each been
     * checked.
     */
    private DaggerLibraryComponent(Builder builder) {
        // build() passes this, so the assertion cannot fail from that path. It is checked only
        // when the JVM runs with assertions enabled.
        assert builder != null;
        this.initialize(builder);
    }

    /**
     * Each call returns a fresh Builder with all three inputs unset. mediaModule, deviceModule and
     * appComponent must all be supplied before build().
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each line reads the provider fields assigned so far, so a provider must be set before it is
     * passed to a factory. Moving a line above its inputs hands the factory null.
     * searchListProvider comes after all its sources, since it takes mediaSourceProvider,
     * contentRepositoryProvider, artistSourceProvider and playlistSourceProvider.
     */
    private void initialize(final Builder builder) {
        // fragmentTabProvider and applicationProvider both feed the pager injector, so both must
        // precede it.
        this.fragmentTabProvider = DoubleCheck.provider(FragmentFactory.create(builder.mediaModule));
        // The anonymous factory copies builder.appComponent into its own field, so it does not
        // keep the builder. Each get() asks appComponent for the application again and rejects a
        // null result with the non-@Nullable message.
        this.applicationProvider = new unnamed.Factory() {
            private final AppComponent appComponent = builder.appComponent;

            @Override
            public Object get() {
                return application();
            }

            public AllConnectApplication application() {
                return Preconditions.checkNotNull(appComponent.getApplication(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        // injectPager delegates to this injector. It fills the pager from the tab provider and the
        // application provider.
        this.audioMembersInjector = MainPagerAdapterMembersInjector.create(this.fragmentTabProvider, this.applicationProvider);
        // contextProvider supplies the MediaManager returned by
        // appComponent.getDeviceRepository(). The content repository and the media, artist and
        // playlist sources are all built from it.
        this.contextProvider = new unnamed.Factory() {
            private final AppComponent appComponent = builder.appComponent;

            @Override
            public Object get() {
                return mediaManager();
            }

            public MediaManager mediaManager() {
                return Preconditions.checkNotNull(appComponent.getDeviceRepository(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        // This repository combines the media manager and the application. The album queue,
        // timeline, photo, video and search presenters all share it.
        this.contentRepositoryProvider = DoubleCheck.provider(MediaSourceFactory.create(builder.mediaModule,
                this.contextProvider, this.applicationProvider));
        // settingsProvider supplies the CastManager returned by getStreamManager(). Its only
        // consumer is searchProvider.
        this.settingsProvider = new unnamed.Factory() {
            private final AppComponent appComponent = builder.appComponent;

            @Override
            public Object get() {
                return castManager();
            }

            public CastManager castManager() {
                return Preconditions.checkNotNull(appComponent.getStreamManager(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        // The LocalDevice comes from getDeviceScanner() on each get(). It feeds only
        // searchProvider.
        this.sessionProvider = new unnamed.Factory() {
            private final AppComponent appComponent = builder.appComponent;

            @Override
            public Object get() {
                return localDevice();
            }

            public LocalDevice localDevice() {
                return Preconditions.checkNotNull(appComponent.getDeviceScanner(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        // searchProvider is the only provider here built from deviceModule, and it is not wrapped
        // with avs.d.
        this.searchProvider = DeviceProvider.create(builder.deviceModule, this.settingsProvider, this.sessionProvider);
        // networkProvider supplies the StreamManager returned by getNetworkMonitor(). It is passed
        // to every presenter factory here, to the search host and to the mini-player presenter.
        this.networkProvider = new unnamed.Factory() {
            private final AppComponent appComponent = builder.appComponent;

            @Override
            public Object get() {
                return streamManager();
            }

            public StreamManager streamManager() {
                return Preconditions.checkNotNull(appComponent.getNetworkMonitor(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        // deviceProvider supplies the EventBus from getEventBus(). Every presenter factory and the
        // search host receive it.
        this.deviceProvider = new unnamed.Factory() {
            private final AppComponent appComponent = builder.appComponent;

            @Override
            public Object get() {
                return eventBus();
            }

            public EventBus eventBus() {
                return Preconditions.checkNotNull(appComponent.getEventBus(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        // The album queue, playback, artist, playlist and mini-player presenters are created with
        // MembersInjectors.noOp() and not wrapped with avs.d. The module-based presenters are wrapped.
        this.albumQueuePresenterProvider = AlbumQueuePresenterFactory.create(MembersInjectors.noOp(),
                this.contentRepositoryProvider, this.searchProvider, this.networkProvider, this.deviceProvider);
        // The album, artist and playlist adapters are each built from mediaModule and the
        // application alone, with no link to the presenters.
        this.albumInfoAdapterProvider = DoubleCheck.provider(AlbumAdapterFactory.create(builder.mediaModule, this.applicationProvider));
        // The album fragment gets the unwrapped queue-presenter factory together with the album
        // adapter.
        this.albumMembersInjector = AlbumFragmentMembersInjector.create(this.albumQueuePresenterProvider, this.albumInfoAdapterProvider);
        // ContentLoaderFactory combines mediaModule with the shared repository, the device holder,
        // the stream manager and the event bus to produce the timeline presenter.
        this.timelinePresenterProvider = DoubleCheck.provider(ContentLoaderFactory.create(builder.mediaModule,
                this.contentRepositoryProvider, this.searchProvider, this.networkProvider, this.deviceProvider));
        this.timelineMembersInjector = TimelineFragmentMembersInjector.create(this.timelinePresenterProvider);
        // PlaybackFactory here yields the AlbumPhotoPresenter. Only the photo fragment injector
        // uses it.
        this.albumPhotoPresenterProvider = DoubleCheck.provider(PlaybackFactory.create(builder.mediaModule,
                this.contentRepositoryProvider, this.searchProvider, this.networkProvider, this.deviceProvider));
        this.photoMembersInjector = PhotoFragmentMembersInjector.create(this.albumPhotoPresenterProvider);
        // mediaSourceProvider, artistSourceProvider and playlistSourceProvider are each built from
        // mediaModule and the MediaManager only. Each one later feeds one presenter and also the
        // search host.
        this.mediaSourceProvider = DoubleCheck.provider(AlbumListFactory.create(builder.mediaModule, this.contextProvider));
        // The songs list presenter uses mediaSourceProvider where the album, timeline, photo and
        // video presenters use contentRepositoryProvider.
        this.playbackPresenterProvider = PlaybackPresenterFactory.create(MembersInjectors.noOp(),
                this.mediaSourceProvider, this.searchProvider, this.networkProvider, this.deviceProvider);
        // The AudioDbClient comes from getPlaybackController(). The songs list and the mini player
        // share it.
        this.artworkProvider = new unnamed.Factory() {
            private final AppComponent appComponent = builder.appComponent;

            @Override
            public Object get() {
                return audioDbClient();
            }

            public AudioDbClient audioDbClient() {
                return Preconditions.checkNotNull(appComponent.getPlaybackController(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        // The songs-list fragment is filled with the playback presenter and the AudioDbClient.
        this.songsListMembersInjector = SongsListFragmentMembersInjector.create(this.playbackPresenterProvider, this.artworkProvider);
        this.artistSourceProvider = DoubleCheck.provider(ArtistListFactory.create(builder.mediaModule, this.contextProvider));
        // ArtistPresenter_Factory takes the artist source in the position where the other
        // presenter factories take a repository or a media source.
        this.artistPresenterProvider = ArtistPresenter_Factory.create(MembersInjectors.noOp(),
                this.artistSourceProvider, this.searchProvider, this.networkProvider, this.deviceProvider);
        this.artistsAdapterProvider = DoubleCheck.provider(ArtistsAdapterFactory.create(builder.mediaModule, this.applicationProvider));
        this.artistsMembersInjector = ArtistsFragmentMembersInjector.create(this.artistPresenterProvider, this.artistsAdapterProvider);
        // ThumbnailFactory yields the PlaylistSource. It feeds the playlist presenter and, further
        // down, the search host.
        this.playlistSourceProvider = DoubleCheck.provider(ThumbnailFactory.create(builder.mediaModule, this.contextProvider));
        this.playlistPresenterProvider = PlaylistPresenterProvider.create(MembersInjectors.noOp(),
                this.playlistSourceProvider, this.searchProvider, this.networkProvider, this.deviceProvider);
        this.playlistsAdapterProvider = DoubleCheck.provider(PlaylistsAdapterFactory.create(builder.mediaModule, this.applicationProvider));
        this.playlistsMembersInjector = PlaylistsFragmentMembersInjector.create(this.playlistPresenterProvider, this.playlistsAdapterProvider);
        // ContentRequestFactory yields the TrackPresenter, which only the video fragment injector
        // receives.
        this.trackPresenterProvider = DoubleCheck.provider(ContentRequestFactory.create(builder.mediaModule,
                this.contentRepositoryProvider, this.searchProvider, this.networkProvider, this.deviceProvider));
        this.videoMembersInjector = VideoFragmentMembersInjector.create(this.trackPresenterProvider);
        // playlistProvider holds the MiniPlayerPresenter. It takes only the event bus and the
        // stream manager, in that order.
        this.playlistProvider = MiniPlayerPresenterFactory.create(MembersInjectors.noOp(), this.deviceProvider, this.networkProvider);
        // The mini-player fragment gets the MiniPlayerPresenter and the same artworkProvider that
        // the songs list uses.
        this.miniPlayerMembersInjector = MiniPlayerFragmentMembersInjector.create(this.playlistProvider, this.artworkProvider);
        // Search draws on every content source built above. It must stay after
        // mediaSourceProvider, artistSourceProvider and playlistSourceProvider.
        this.searchListProvider = DoubleCheck.provider(HostFactory.create(builder.mediaModule,
                this.searchProvider, this.networkProvider, this.mediaSourceProvider, this.contentRepositoryProvider,
                this.artistSourceProvider, this.playlistSourceProvider, this.deviceProvider));
        // The search fragment receives only the BaseSearchPresenter.
        this.searchListMembersInjector = SearchListFragmentMembersInjector.create(this.searchListProvider);
        // The battery-save fragment needs only the event bus.
        this.batterySaveModeMembersInjector = BatterySaveModeFragmentMembersInjector.create(this.deviceProvider);
        // Both content activities receive only the application.
        this.mediaContentMembersInjector = MediaContentActivityInjector.create(this.applicationProvider);
        this.facebookMediaContentMembersInjector = FacebookMediaContentActivityInjector.createFacebookMediaContentActivityInjector(this.applicationProvider);
    }

    /**
     * The pager is filled in place and, unlike the other inject methods, nothing is returned.
     */
    @Override
    public void injectPager(MainPagerAdapter2 instance) {
        this.audioMembersInjector.injectMembers(instance);
    }

    /**
     * Each inject method fills the given object through its injector and returns that same
     * instance, so callers can use the result directly.
     */
    @Override
    public AlbumFragment inject(AlbumFragment fragment) {
        this.albumMembersInjector.injectMembers(fragment);
        return fragment;
    }

    @Override
    public TimelineFragment inject(TimelineFragment fragment) {
        this.timelineMembersInjector.injectMembers(fragment);
        return fragment;
    }

    @Override
    public PhotoFragment inject(PhotoFragment fragment) {
        this.photoMembersInjector.injectMembers(fragment);
        return fragment;
    }

    @Override
    public SongsListFragment inject(SongsListFragment fragment) {
        this.songsListMembersInjector.injectMembers(fragment);
        return fragment;
    }

    @Override
    public ArtistsFragment inject(ArtistsFragment fragment) {
        this.artistsMembersInjector.injectMembers(fragment);
        return fragment;
    }

    @Override
    public PlaylistsFragment inject(PlaylistsFragment fragment) {
        this.playlistsMembersInjector.injectMembers(fragment);
        return fragment;
    }

    /**
     * Although it is named injectInto rather than inject, it works the same way: the video
     * fragment is filled from the TrackPresenter chain and returned.
     */
    @Override
    public VideoFragment injectInto(VideoFragment fragment) {
        this.videoMembersInjector.injectMembers(fragment);
        return fragment;
    }

    @Override
    public MiniPlayerFragment inject(MiniPlayerFragment fragment) {
        this.miniPlayerMembersInjector.injectMembers(fragment);
        return fragment;
    }

    @Override
    public SearchListFragment inject(SearchListFragment fragment) {
        this.searchListMembersInjector.injectMembers(fragment);
        return fragment;
    }

    @Override
    public BatterySaveModeFragment inject(BatterySaveModeFragment fragment) {
        this.batterySaveModeMembersInjector.injectMembers(fragment);
        return fragment;
    }

    /**
     * The activity is filled from the application provider alone and the same instance is
     * returned.
     */
    @Override
    public MediaContentActivity injectMediaContentActivity(MediaContentActivity instance) {
        this.mediaContentMembersInjector.injectMembers(instance);
        return instance;
    }

    @Override
    public FacebookMediaContentActivity injectFacebookMediaContentActivity(FacebookMediaContentActivity instance) {
        this.facebookMediaContentMembersInjector.injectMembers(instance);
        return instance;
    }

    /**
     * Each setter rejects null immediately and returns this for chaining. Calling a setter twice
     * keeps the last value.
     */
    public static final class Builder {
        private MediaModule mediaModule;
        private DeviceModule deviceModule;
        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * All three inputs are required and checked in this order. The first missing one raises
         * IllegalStateException naming its class.
         */
        public MediaContentComponent build() {
            // For example, builder().appComponent(a).build() with neither module set fails here,
            // naming MediaModule, before deviceModule is checked.
            if (this.mediaModule == null) {
                throw new IllegalStateException(MediaModule.class.getCanonicalName() + " must be set");
            }
            if (this.deviceModule == null) {
                throw new IllegalStateException(DeviceModule.class.getCanonicalName() + " must be set");
            }
            if (this.appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            // Passing the builder lets initialize read the three checked fields directly.
            return new DaggerLibraryComponent(this);
        }

        /**
         * Every provider in initialize that is built from mediaModule is wrapped in
         * DoubleCheck.provider.
         */
        public Builder mediaModule(MediaModule mediaModule) {
            this.mediaModule = Preconditions.checkNotNull(mediaModule);
            return this;
        }

        /**
         * deviceModule is set through setServiceModule, not setModule.
         */
        public Builder deviceModule(DeviceModule deviceModule) {
            // deviceModule is read only by DeviceProvider.create, which builds searchProvider.
            this.deviceModule = Preconditions.checkNotNull(deviceModule);
            return this;
        }

        /**
         * Each anonymous factory in initialize keeps this appComponent and queries it on every
         * get().
         */
        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }
}

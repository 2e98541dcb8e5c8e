/*
 * Builds the subtitles component, which fills four subtitle fragments and the subtitles activity.
 * A Builder takes an AppComponent, which is required, and a ContentModule, for which build()
 * creates a default when none is given. The constructor runs initialize(), which wraps the
 * AppComponent's application in a provider. It then builds four independent chains, each running
 * from source to presenter to a fragment injector, while the activity injector receives only the
 * application. The inject methods afterwards only read those injectors, so build() must complete
 * before any injection.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.SubtitlesActivity;
import com.selrirex.allconnect.android.view.fragments.ChooseSubtitlesFragment;
import com.selrirex.allconnect.android.view.fragments.OpenSubtitleLoginFragment;
import com.selrirex.allconnect.android.view.fragments.QuickSuggestFragment;
import com.selrirex.allconnect.android.view.fragments.SelectSubtitleFragment;

import javax.inject.Provider;

/**
 * 字幕
 */
public final class DaggerSubtitlesComponent implements SubtitlesComponent2 {
    /**
     * Every field is assigned once, in initialize(). After that, only the MembersInjector fields
     * are read, by the inject methods.
     */
    private Provider<AllConnectApplication> applicationProvider;
    private Provider<SubtitleProvider> subtitleProvider;
    private Provider<SubtitlesPresenter> subtitleRepositoryProvider;
    private MembersInjector<ChooseSubtitlesFragment> chooseSubtitlesMembersInjector;
    private Provider<SuggestionSource> loginProvider;
    private Provider<ShareLinkPresenter> openSubtitleLoginProvider;
    private MembersInjector<OpenSubtitleLoginFragment> openSubtitleLoginMembersInjector;
    private Provider<SubtitleCatalogApi> suggestProvider;
    private Provider<SuggestionsPresenter> quickSuggestProvider;
    private MembersInjector<QuickSuggestFragment> quickSuggestMembersInjector;
    private Provider<SubtitleDownloadApi> selectProvider;
    private Provider<SubtitlePresenter> selectSubtitleProvider;
    private MembersInjector<SelectSubtitleFragment> selectSubtitleMembersInjector;
    private MembersInjector<SubtitlesActivity> subtitlesMembersInjector;

    /**
     * build() is the only caller. By then contentModule has been defaulted if needed and
     * appComponent has been checked.
     */
    private DaggerSubtitlesComponent(Builder builder) {
        assert builder != null;
        this.initialize(builder);
    }

    /**
     * Returns a new Builder. Only appComponent must be set before build().
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each screen gets a two-step chain: a source built from contentModule and the application,
     * then a presenter built from that source. Each source must be assigned before the line that
     * builds its presenter.
     */
    private void initialize(final Builder builder) {
        // The application factory keeps builder.appComponent, asks it for the application on every
        // get() and fails on a null result.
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
        // subtitleProvider feeds only the choose-subtitles presenter.
        this.subtitleProvider = DoubleCheck.provider(MediaCacheFactory.create(builder.contentModule, this.applicationProvider));
        // MediaRepositoryFactory turns subtitleProvider into the SubtitlesPresenter that the
        // choose-subtitles fragment uses.
        this.subtitleRepositoryProvider = DoubleCheck.provider(MediaRepositoryFactory.create(builder.contentModule,
                this.subtitleProvider));
        this.chooseSubtitlesMembersInjector = ChooseSubtitlesFragmentMembersInjector.create(this.subtitleRepositoryProvider);
        // loginProvider holds a SuggestionSource built from contentModule and the application.
        this.loginProvider = DoubleCheck.provider(AlbumStoreFactory.create(builder.contentModule, this.applicationProvider));
        // The login presenter is the only one that takes the application directly as well as its
        // source.
        this.openSubtitleLoginProvider = DoubleCheck.provider(AlbumRepositoryFactory.create(builder.contentModule,
                this.loginProvider, this.applicationProvider));
        this.openSubtitleLoginMembersInjector = OpenSubtitleLoginFragmentMembersInjector.create(this.openSubtitleLoginProvider);
        // suggestProvider supplies the SubtitleCatalogApi for the quick-suggest chain, and
        // quickSuggestProvider builds the SuggestionsPresenter from it.
        this.suggestProvider = DoubleCheck.provider(TimelineStoreFactory.create(builder.contentModule, this.applicationProvider));
        this.quickSuggestProvider = DoubleCheck.provider(TimelineRepositoryFactory.create(builder.contentModule, this.suggestProvider));
        this.quickSuggestMembersInjector = QuickSuggestFragmentMembersInjector.create(this.quickSuggestProvider);
        // selectProvider supplies the SubtitleDownloadApi from which the select-subtitle presenter
        // is built.
        this.selectProvider = DoubleCheck.provider(ArtistStoreFactory.create(builder.contentModule, this.applicationProvider));
        this.selectSubtitleProvider = DoubleCheck.provider(ArtistRepositoryFactory.create(builder.contentModule, this.selectProvider));
        this.selectSubtitleMembersInjector = SelectSubtitleFragmentMembersInjector.create(this.selectSubtitleProvider);
        // The activity injector depends only on the application.
        this.subtitlesMembersInjector = SubtitlesActivityInjector.create(this.applicationProvider);
    }

    /**
     * Each inject method fills the fragment through its injector and returns the same instance.
     */
    @Override
    public ChooseSubtitlesFragment inject(ChooseSubtitlesFragment fragment) {
        this.chooseSubtitlesMembersInjector.injectMembers(fragment);
        return fragment;
    }

    @Override
    public OpenSubtitleLoginFragment inject(OpenSubtitleLoginFragment fragment) {
        this.openSubtitleLoginMembersInjector.injectMembers(fragment);
        return fragment;
    }

    @Override
    public QuickSuggestFragment inject(QuickSuggestFragment fragment) {
        this.quickSuggestMembersInjector.injectMembers(fragment);
        return fragment;
    }

    @Override
    public SelectSubtitleFragment inject(SelectSubtitleFragment fragment) {
        this.selectSubtitleMembersInjector.injectMembers(fragment);
        return fragment;
    }

    /**
     * The activity is filled from the application provider alone and returned.
     */
    @Override
    public SubtitlesActivity injectSubtitlesActivity(SubtitlesActivity instance) {
        this.subtitlesMembersInjector.injectMembers(instance);
        return instance;
    }

    /**
     * Both setters reject null immediately and return this. A second call keeps the last value.
     */
    public static final class Builder {
        private ContentModule contentModule;
        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * contentModule is optional; when unset a new ContentModule is created, so only a missing
         * appComponent makes build() throw. Calling setModule replaces that default.
         */
        public SubtitlesComponent2 build() {
            if (this.contentModule == null) {
                this.contentModule = new ContentModule();
            }
            // For example, builder().build() with nothing set first creates a default
            // ContentModule and then throws here, naming AppComponent.
            if (this.appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerSubtitlesComponent(this);
        }

        /**
         * A module passed here is used in place of the default that build() would otherwise
         * create.
         */
        public Builder contentModule(ContentModule contentModule) {
            this.contentModule = Preconditions.checkNotNull(contentModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }
}

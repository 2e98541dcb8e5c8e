/*
 * Hosts a file browser for one source, a DMS on a device or Dropbox, chosen by the extras that the
 * two factory methods build. onCreate reads deviceId, dmsId and the source type from saved state
 * if there is any, and from the intent otherwise. It then finds or adds a headless
 * SourceComponentFragment under a fixed tag, and that fragment holds the dependency component.
 * onStart passes this activity to that component, and get() exposes the component to fragments.
 * The FileBrowserFragment content is added once, the search fragment replaces it on demand, and
 * callbacks from both fragments open player activities.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.fragments.FileBrowserFragment;
import com.selrirex.allconnect.android.view.fragments.SearchListFragment;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import javax.inject.Inject;

import unnamed.AppUtils;
import unnamed.FileBrowserComponent2;
import unnamed.Logger;
import unnamed.SdkChecks;
import unnamed.SnackbarHelper;
import unnamed.SourceComponentFragment;
import unnamed.SourceType;
import unnamed.TutorialResources;
import unnamed.ValueProvider;

public class FileBrowserActivity
        extends BaseActivity
        implements ValueProvider,
        FileBrowserFragment.FileBrowserListener, SearchListFragment.Listener {

    /**
     * Set in onCreate and written back in onSaveInstanceState, so a recreated activity keeps the
     * same source even though its intent is not read again for these.
     */
    private String deviceId;
    private String dmsId;
    private SourceType sourceType;
    /**
     * Found by the tag FileBrowserComponentFragment, so after recreation the fragment restored by
     * the fragment manager is reused instead of a new one being built.
     */
    private SourceComponentFragment browserComponent;

    /**
     * These are expected to be filled by the injectFileBrowserActivity call in onStart. onResume
     * reads preferences, and it runs after onStart in the lifecycle.
     */
    @Inject public SharedPreferences preferences;
    @Inject public AllConnectApplication application;

    /**
     * Filled by the view injector during ButterKnife.inject in onCreate.
     */
    @InjectView(R.id.tool_bar) Toolbar toolbar;

    /**
     * The source type travels as its enum name, which onCreate turns back into a SourceType with
     * valueOf.
     */
    public static Intent createDmsIntent(Context context, String deviceId, String dmsId) {
        return new Intent(context, FileBrowserActivity.class)
                .putExtra("DEVICE_ID_ARG", deviceId)
                .putExtra("DMS_ID_ARG", dmsId)
                .putExtra("SOURCE_TYPE_ARG", SourceType.DMS.name());
    }

    /**
     * No DMS_ID_ARG is put here, so dmsId reads back as null in onCreate for Dropbox sources.
     */
    public static Intent createDropboxIntent(Context context, String deviceId) {
        return new Intent(context, FileBrowserActivity.class)
                .putExtra("DEVICE_ID_ARG", deviceId)
                .putExtra("SOURCE_TYPE_ARG", SourceType.DROPBOX.name());
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);
        // Must follow setContentView, because the required tool_bar view must exist in the layout
        // before it can be found.
        ButterKnife.inject(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        deviceId = getIntent().getStringExtra("DEVICE_ID_ARG");
        dmsId = getIntent().getStringExtra("DMS_ID_ARG");
        String sourceTypeArgument = getIntent().getStringExtra("SOURCE_TYPE_ARG");
        // Saved values override the intent extras, using the same three keys that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("DEVICE_ID_ARG");
            dmsId = savedInstanceState.getString("DMS_ID_ARG");
            sourceTypeArgument = savedInstanceState.getString("SOURCE_TYPE_ARG");
        }
        // valueOf throws if the name is null or unknown, so the intent must carry SOURCE_TYPE_ARG
        // from one of the factory methods.
        sourceType = SourceType.valueOf(sourceTypeArgument);
        FragmentManager fragmentManager = getSupportFragmentManager();
        browserComponent = (SourceComponentFragment) fragmentManager
                .findFragmentByTag("FileBrowserComponentFragment");

        // A new fragment is built only when none was restored. DMS uses both ids, and DROPBOX uses
        // only deviceId.
        if (browserComponent == null) {
            if (SourceType.DMS == sourceType) {
                browserComponent = SourceComponentFragment
                        .newDmsInstance(deviceId, dmsId);
            }
            if (SourceType.DROPBOX == sourceType) {
                browserComponent = SourceComponentFragment
                        .newDropboxInstance(deviceId);
            }

            // The fragment is added without a container view, so it has no UI. The tag is what
            // lets later findFragmentByTag calls reach it.
            fragmentManager.beginTransaction()
                    .add(browserComponent,
                            "FileBrowserComponentFragment")
                    .commit();
        }

        // Added only on first creation, because after recreation the fragment manager restores the
        // existing FileBrowserFragment and adding another would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = FileBrowserFragment.newInstance();
            fragmentManager.beginTransaction()
                    .add(R.id.content_frame, fragment,
                            "FileBrowserFragment")
                    .commit();
        }
    }
    
    /**
     * Only the key's presence matters, so the stored false value is never read.
     */
    private boolean shouldShowTutorial(SharedPreferences preferences) {
        return !preferences.contains("SHOULD_SHOW_FILE_TUTORIAL");
    }

    @Override protected void onResume() {
        super.onResume();

        if (shouldShowTutorial(preferences)) {
            // The key is committed synchronously before the tutorial starts. The next onResume,
            // such as the one on return from the tutorial, then finds it and skips the tutorial.
            preferences.edit().putBoolean("SHOULD_SHOW_FILE_TUTORIAL", false).commit();
            showTutorial();
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // Relies on browserComponent having been set in onCreate.
        browserComponent.getComponent().injectFileBrowserActivity(this);
    }

    @Override protected void onSaveInstanceState(Bundle out) {
        out.putString("DEVICE_ID_ARG", deviceId);
        out.putString("DMS_ID_ARG", dmsId);
        out.putString("SOURCE_TYPE_ARG", sourceType.name());
        super.onSaveInstanceState(out);
    }

    /**
     * Search is offered only when the component reports a DMS source. Dropbox, or a missing
     * component, hides it.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_file_browser, menu);

        if (browserComponent != null &&
                browserComponent .getSourceType() == SourceType.DMS) {
            menu.findItem(R.id.action_search).setVisible(true);
        } else {
            menu.findItem(R.id.action_search).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs again after each supportInvalidateOptionsMenu call. Layout mode 1 shows the grid icon
     * and any other mode shows the list icon, while sort values outside 0 to 3 leave the sort icon
     * as it was.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem layoutOption = menu.findItem(R.id.action_layout_setting);
        if (1 == getLayoutMode()) {
            layoutOption.setIcon(R.drawable.ic_layout_mode_grid);
        } else {
            layoutOption.setIcon(R.drawable.ic_layout_mode_list);
        }
        MenuItem sortOption = menu.findItem(R.id.action_sort);
        switch (getSortOrder()) {
            case 0: // by name
                sortOption.setIcon(R.drawable.ic_sort_by_name);
                break;
            case 1: // by type
                sortOption.setIcon(R.drawable.ic_sort_by_type);
                break;
            case 2: // by size
                sortOption.setIcon(R.drawable.ic_sort_by_size);
                break;
            case 3: // by date
                sortOption.setIcon(R.drawable.ic_sort_by_date);
                break;
            default:
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With no parent declared, this logs and falls back to the default handling.
                // Otherwise it either rebuilds the parent's task stack when a new task is needed,
                // or navigates up within the current task.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent == null) {
                    Logger.warn("upIntent is null");
                    return super.onOptionsItemSelected(item);
                } else if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;

            // Each stored number is what getSortOrder reads back. For example, by size stores 2,
            // and after invalidation onPrepareOptionsMenu sets ic_sort_by_size.
            case R.id.action_sort_by_name:
                AppUtils.setSortSetting(0, getApplicationContext());
                supportInvalidateOptionsMenu();
                return false;
            case R.id.action_sort_by_size:
                AppUtils.setSortSetting(2, getApplicationContext());
                supportInvalidateOptionsMenu();
                return false;
            case R.id.action_sort_by_type:
                AppUtils.setSortSetting(1, getApplicationContext());
                supportInvalidateOptionsMenu();
                return false;
            case R.id.action_sort_by_date:
                AppUtils.setSortSetting(3, getApplicationContext());
                supportInvalidateOptionsMenu();
                return false;

            case R.id.action_search:
                // An existing SearchListFragment is reused by its tag. It is swapped in only when
                // not already visible, so repeated taps push no extra back stack entries, and Back
                // restores the previous content.
                Fragment fragment = getSupportFragmentManager()
                        .findFragmentByTag("SearchListFragment");
                if (fragment == null) {
                    fragment = SearchListFragment.newInstance();
                }

                if (!fragment.isVisible()) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fragment,
                                    "SearchListFragment")
                            .addToBackStack("SearchListFragment")
                            .commit();
                }
                return false;
            // Nothing is done for the sort item itself; its icon is kept current in
            // onPrepareOptionsMenu.
            case R.id.action_sort:
                return false;

            case R.id.action_layout_setting:
                // Toggles between 1 and 0, so any stored value other than 1 becomes 1.
                if (1 == getLayoutMode()) {
                    setLayoutMode(0);
                } else {
                    setLayoutMode(1);
                }
                supportInvalidateOptionsMenu();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private int getSortOrder() {
        return AppUtils.getSortSetting(getApplicationContext());
    }

    private int getLayoutMode() {
        return AppUtils.getLayoutSetting(getApplicationContext());
    }

    private void setLayoutMode(int layoutMode) {
        AppUtils.setListLayout(layoutMode, getApplicationContext());
    }

    /**
     * Back is passed on only when the FileBrowserFragment exists and reports that its view is not
     * ready; in every other case it is swallowed here.
     */
    @Override public void onBackPressed() {
        FileBrowserFragment fileBrowserFragment = (FileBrowserFragment)
                getSupportFragmentManager().findFragmentByTag("FileBrowserFragment");
        if (fileBrowserFragment != null && !fileBrowserFragment.isViewReady()) {
            super.onBackPressed();
        }
    }

    /**
     * Lets ValueProvider callers reach the same component that onStart uses for injection.
     */
    @Override public Object get() {
        return getBrowserComponent();
    }

    public FileBrowserComponent2 getBrowserComponent() {
        return browserComponent.getComponent();
    }

    /**
     * Scene transition options are built only where the SDK supports them. The null Pair array
     * means no shared elements, and with null options the activity starts with no such transition.
     */
    @Override public void onStreamQueued(StreamToken token, boolean isPlaying) {
        Bundle options = null;
        if (SdkChecks.SUPPORTS_SCENE_TRANSITIONS) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[]) null).toBundle();
        }
        ActivityCompat.startActivity(this,
                FullScreenPlayerActivity.createIntent(this, token, isPlaying), options);
    }

    /**
     * Uses the same transition setup as onStreamQueued and opens the photo player for the token.
     */
    @Override public void onImageSelected(StreamToken token) {
        Bundle options = null;
        if (SdkChecks.SUPPORTS_SCENE_TRANSITIONS) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[]) null).toBundle();
        }
        ActivityCompat.startActivity(this,
                PhotoPlayerActivity.createIntent(this, token), options);
    }

    /**
     * Uses the same transition setup and opens the local video player for the MediaInfo.
     */
    @Override public void onMediaQueued(MediaInfo mediaInfo) {
        Bundle options = null;
        if (SdkChecks.SUPPORTS_SCENE_TRANSITIONS) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[]) null).toBundle();
        }
        ActivityCompat.startActivity(this,
                LocalVideoPlayerActivity.createIntent(this, mediaInfo), options);
    }
    /**
     * Shows the name in a snackbar; its dismissal callback does nothing.
     */
    @Override public void onTokenReady(String name, StreamToken streamToken) {
        SnackbarHelper.showSnackbarWithCallback(this, name, new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {

            }

        });
    }

    @Override public void onAlbumSelected(AlbumInfo albumId) {

    }

    @Override public void showArtist(ArtistInfo artistId) {

    }

    /**
     * SearchListFragment reports with its own names: an image stream, another stream, and local
     * media, as FileBrowserFragment does.
     */
    @Override public void playStream(StreamToken token) {
        onImageSelected(token);
    }

    @Override public void stopStream(StreamToken token, boolean isLocal) {
        onStreamQueued(token, isLocal);
    }

    /**
     * Forwards to the same path that FileBrowserFragment uses for local media.
     */
    @Override public void openMedia(MediaInfo mediaInfo) {
        onMediaQueued(mediaInfo);
    }

    @Override
    public void onPlaylistClicked(PlaylistInfo item) {

    }

    /**
     * Shows the disconnected snackbar on this activity.
     */
    @Override public void onShow() {
        SnackbarHelper.showDisconnectedSnackbar(FileBrowserActivity.this);
    }

    private void showTutorial() {
        // The tutorial slides in from the left while this screen fades out, and it is opened with
        // the file browser tutorial type.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.anim_slide_left_right, R.anim.anim_fade_out);
        ActivityCompat.startActivity(this, TutorialActivity.createIntent(this, TutorialResources.TutorialType.FILE_BROWSER), options.toBundle());
    }
}

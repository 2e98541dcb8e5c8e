/*
 * Hosts browsing of a media source's photos or videos for one device. onCreate takes the device
 * id, access token and media type from saved state or the launching intent, keeps a headless
 * MediaSourceFragment found by tag, and on first creation puts a pager into content_frame. onStart
 * takes the MediaContentComponent from that fragment and injects this activity; get() hands out
 * the same component. Album and timeline selections replace content_frame with a photo or video
 * fragment on the back stack, chosen by the media type. Player callbacks start player activities,
 * passing a transition bundle when a flag allows it.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.android.view.fragments.AlbumFragment;
import com.selrirex.allconnect.android.view.fragments.MediaContentPagerFragment;
import com.selrirex.allconnect.android.view.fragments.PhotoFragment;
import com.selrirex.allconnect.android.view.fragments.SearchListFragment;
import com.selrirex.allconnect.android.view.fragments.TimelineFragment;
import com.selrirex.allconnect.android.view.fragments.VideoFragment;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import unnamed.AppUtils;
import unnamed.MediaContentComponent;
import unnamed.MediaSourceFragment;
import unnamed.SnackbarHelper;
import unnamed.MediaType2;
import unnamed.Logger;
import unnamed.SdkChecks;
import unnamed.ValueProvider;

public class FacebookMediaContentActivity extends BaseActivity implements ValueProvider,
  AlbumFragment.AlbumListener,
  PhotoFragment.PhotoHost,
  TimelineFragment.Callbacks,
  VideoFragment.Listener {

  /**
   * Set by component.injectFacebookMediaContentActivity in onStart, so it is still unset while
   * onCreate runs.
   */
  @Inject
  public AllConnectApplication application;
  /**
   * Bound by ButterKnife.inject in onCreate, which has to run before setSupportActionBar uses it.
   */
  @InjectView(R.id.tool_bar)
  Toolbar toolbar;

  /**
   * Non-UI fragment added under the tag MediaContentComponentFragment; after recreation the
   * fragment manager restores it, and onCreate reuses that instance instead of adding a second
   * one.
   */
  private MediaSourceFragment contentComponentFragment;
  /**
   * The three launch arguments are saved under the same keys as the intent extras, so onCreate
   * reads them the same way from either source.
   */
  private String deviceId;
  private String accessToken;
  private MediaType2 mediaType;

  /**
   * The media type is carried as its enum name and turned back by valueOf in onCreate, for example
   * VIDEO travels as "VIDEO"; a null mediaType throws here.
   */
  public static Intent newIntent(Context context, String deviceId, String facebookToken, MediaType2 mediaType) {
    return new Intent(context, FacebookMediaContentActivity.class)
      .putExtra("DEVICE_ID_ARG", deviceId)
      .putExtra("FACEBOOK_TOKEN_ARG", facebookToken)
      .putExtra("MEDIA_TYPE_ARG", mediaType.name());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_facebook_media_content);
    ButterKnife.inject(this);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.facebook);

    // Intent extras are read first and then replaced when saved state exists, since
    // onSaveInstanceState writes the current values under the same keys.
    deviceId = getIntent().getStringExtra("DEVICE_ID_ARG");
    accessToken = getIntent().getStringExtra("FACEBOOK_TOKEN_ARG");

    String mediaTypeName = getIntent().getStringExtra("MEDIA_TYPE_ARG");
    if (savedInstanceState != null) {
      deviceId = savedInstanceState.getString("DEVICE_ID_ARG");
      accessToken = savedInstanceState.getString("FACEBOOK_TOKEN_ARG");
      mediaTypeName = savedInstanceState.getString("MEDIA_TYPE_ARG");
    }
    // valueOf throws if the name is null or is not a MediaType2 constant.
    mediaType = MediaType2.valueOf(mediaTypeName);

    // The tag lookup comes before creation, so a recreated activity reuses the restored component
    // fragment rather than stacking a duplicate.
    FragmentManager fragmentManager = getSupportFragmentManager();
    contentComponentFragment = (MediaSourceFragment) fragmentManager
      .findFragmentByTag("MediaContentComponentFragment");
    if (contentComponentFragment == null) {
      contentComponentFragment = MediaSourceFragment
        .newFacebookInstance(deviceId, mediaType, accessToken);
      fragmentManager.beginTransaction()
        .add(contentComponentFragment, "MediaContentComponentFragment")
        .commit();
    }

    // Added only on first creation; after recreation the fragment manager restores whatever was in
    // content_frame itself, and adding again would put a second pager there.
    if (savedInstanceState == null) {
      Fragment contentPagerFragment = MediaContentPagerFragment.newInstance(mediaType);
      fragmentManager.beginTransaction()
        .add(R.id.content_frame, contentPagerFragment, "MediaContentPagerFragment")
        .commit();
    }

    toolbar.setTitle(R.string.facebook);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every start and depends on onCreate having assigned contentComponentFragment.
    MediaContentComponent component = contentComponentFragment.requirePresenter();
    component.injectFacebookMediaContentActivity(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putString("DEVICE_ID_ARG", deviceId);
    outState.putString("FACEBOOK_TOKEN_ARG", accessToken);
    // Stored by name() so that MediaType2.valueOf in onCreate can turn it back into the constant.
    outState.putString("MEDIA_TYPE_ARG", mediaType.name());
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.menu_activity_media_cotent, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    final MenuItem layoutItem = menu.findItem(R.id.action_layout_setting);

    // Search is hidden and disabled on every menu preparation, whatever the menu resource declares
    // for it.
    MenuItem searchItem = menu.findItem(R.id.action_search);
    searchItem.setEnabled(false);
    searchItem.setVisible(false);

    // The icon follows the stored setting: 1 shows the grid icon, while 0 or any other value shows
    // the list icon.
    if (AppUtils.getLayoutSettingDefault1(this) == 1) {
      layoutItem.setIcon(R.drawable.ic_layout_mode_grid);
    } else {
      layoutItem.setIcon(R.drawable.ic_layout_mode_list);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_layout_setting:
        // Asks for a new onPrepareOptionsMenu pass so the layout icon is drawn again from the
        // stored setting.
        supportInvalidateOptionsMenu();

        // Toggle the layout setting between 1 and 0
        if (AppUtils.getLayoutSettingDefault1(this) == 1) {
          // A stored 1 becomes 0 here, and the else branch writes 1 for 0 or any other value.
          AppUtils.setGridLayout(0, this);
        } else {
          AppUtils.setGridLayout(1, this);
        }

        // Returning false leaves the click unconsumed, so fragments that handle options items also
        // receive it.
        return false;

      case R.id.action_search:
        Logger.debug("search clicked");

        // A search fragment already held under the tag is reused. The replace runs only while it
        // is not on screen, and its back-stack entry lets Back restore the earlier content.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchListFragment");
        if (fragment == null) {
          fragment = SearchListFragment.newInstance();
        }

        if (!fragment.isVisible()) {
          getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.content_frame, fragment, "SearchListFragment")
            .addToBackStack("SearchListFragment")
            .commit();
        }

        return true;

      case android.R.id.home:
        // With no parent intent the code logs and breaks out to super.onOptionsItemSelected.
        // Otherwise it builds a fresh parent stack when the task must be recreated, or navigates
        // up within the current task.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent == null) {
          Logger.warn("upIntent is null");
          break;
        } else if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
          TaskStackBuilder.create(this)
            .addNextIntentWithParentStack(upIntent)
            .startActivities();
        } else {
          NavUtils.navigateUpTo(this, upIntent);
        }
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public Object get() {
    // Returns the same component as getMediaComponent, for callers that only know the
    // ValueProvider interface.
    return getMediaComponent();
  }

  public MediaContentComponent getMediaComponent() {
    // Asks the component fragment on every call, so it works only after onCreate has assigned that
    // fragment.
    return contentComponentFragment.requirePresenter();
  }

  @Override
  public void onAlbumSelected(AlbumInfo albumInfo) {
    // Only IMAGE and VIDEO open a fragment; any other media type leaves the current content
    // unchanged.
    if (MediaType2.IMAGE == mediaType) {
      showPhotoAlbum(albumInfo);
    } else if (MediaType2.VIDEO == mediaType) {
      showVideoAlbum(albumInfo);
    }
  }

  @Override
  public void onTimelineSelected(TimelineInfo timelineInfo) {
    // Same dispatch as onAlbumSelected, but the fragment is built from a timeline entry instead of
    // an album.
    if (MediaType2.IMAGE == mediaType) {
      showPhoto(timelineInfo);
    } else if (MediaType2.VIDEO == mediaType) {
      showVideo(timelineInfo);
    }
  }

  /**
   * Each show method replaces content_frame and adds a back-stack entry named like its tag, so
   * Back pops to whatever was showing before.
   */
  private void showPhoto(TimelineInfo timelineInfo) {
    Fragment photoFragment = PhotoFragment.newTimelineInstance(timelineInfo);
    getSupportFragmentManager().beginTransaction()
      .replace(R.id.content_frame, photoFragment, "PhotoFragment")
      .addToBackStack("PhotoFragment")
      .commit();
  }

  private void showPhotoAlbum(AlbumInfo albumInfo) {
    Fragment photoFragment = PhotoFragment.newAlbumInstance(albumInfo);
    getSupportFragmentManager().beginTransaction()
      .replace(R.id.content_frame, photoFragment, "PhotoFragment")
      .addToBackStack("PhotoFragment")
      .commit();
  }

  private void showVideo(TimelineInfo videoInfo) {
    Fragment videoFragment = VideoFragment.newTimelineInstance(videoInfo);
    getSupportFragmentManager()
      .beginTransaction()
      .replace(R.id.content_frame, videoFragment, "VideoFragment")
      .addToBackStack("VideoFragment")
      .commit();
  }

  private void showVideoAlbum(AlbumInfo albumInfo) {
    Fragment videoFragment = VideoFragment.newAlbumInstance(albumInfo);
    getSupportFragmentManager()
      .beginTransaction()
      .replace(R.id.content_frame, videoFragment, "VideoFragment")
      .addToBackStack("VideoFragment")
      .commit();
  }

  @Override
  public void onShow() {
    // Shows the disconnected snackbar when this listener callback fires.
    SnackbarHelper.showDisconnectedSnackbar(this);
  }

  @Override
  public void onTokenReady(String albumId, StreamToken streamToken) {
    // Shows a snackbar built around albumId; the streamToken argument is not used here.
    SnackbarHelper.showSnackbarWithCallback(this,
      albumId,
      new Snackbar.Callback() {
        @Override
        public void onDismissed(Snackbar snackbar, int event) {

        }
      });
  }

  @Override
  public void playStream(StreamToken streamToken) {
    Bundle animationBundle;
    // When SdkChecks.isNotNougat holds, the options carry a scene transition with no shared
    // elements; otherwise the bundle is null and ActivityCompat starts the activity without
    // options. The same choice repeats in openMedia, onStreamTokenSelected and stopStream.
    if (SdkChecks.isNotNougat) {
      ActivityOptionsCompat options =
        ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair<View, String>[]) null);
      animationBundle = options.toBundle();
    } else {
      animationBundle = null;
    }

    // Opens the photo player for the token alone, with no position.
    ActivityCompat.startActivity(this, PhotoPlayerActivity.createIntent(this, streamToken), animationBundle);
  }

  @Override
  public void openMedia(MediaInfo mediaInfo) {
    Bundle animationBundle;
    if (SdkChecks.isNotNougat) {
      ActivityOptionsCompat options =
        ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair<View, String>[]) null);
      animationBundle = options.toBundle();
    } else {
      animationBundle = null;
    }
    // Opens the single MediaInfo in the local video player.
    ActivityCompat.startActivity(this, LocalVideoPlayerActivity.createIntent(this, mediaInfo), animationBundle);
  }

  @Override
  public void onStreamTokenSelected(StreamToken streamToken, int position) {
    Bundle animationBundle;
    if (SdkChecks.isNotNougat) {
      ActivityOptionsCompat options =
        ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair<View, String>[]) null);
      animationBundle = options.toBundle();
    } else {
      animationBundle = null;
    }
    // The selected position is passed to the photo player intent together with the token.
    ActivityCompat.startActivity(this, PhotoPlayerActivity.createIntent(this, streamToken, position), animationBundle);
  }

  @Override
  public void stopStream(StreamToken streamToken, boolean offerToCache) {
    Bundle animationBundle;
    if (SdkChecks.isNotNougat) {
      ActivityOptionsCompat options =
        ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair<View, String>[]) null);
      animationBundle = options.toBundle();
    } else {
      animationBundle = null;
    }
    // Opens the full-screen player and passes offerToCache into its intent unchanged.
    ActivityCompat.startActivity(this, FullScreenPlayerActivity.createIntent(this, streamToken, offerToCache), animationBundle);
  }
}

/*
 * Runs a media browser for one device: onCreate reads the device id and media type from the intent
 * or saved state, attaches a headless component fragment by tag, and then builds the pager, a
 * hidden mini player and a hidden battery-save fragment. Lists call back through the listener
 * interfaces. Each selection either replaces content_frame with a new screen on the back stack or
 * starts a player activity. The component fragment found or created in onCreate serves onStart
 * injection and get(), so both depend on onCreate having run first. onSaveInstanceState writes the
 * same two keys that onCreate reads, which lets recreation restore the type and device.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.android.view.fragments.AlbumFragment;
import com.selrirex.allconnect.android.view.fragments.ArtistsFragment;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.android.view.fragments.MediaContentPagerFragment;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;
import com.selrirex.allconnect.android.view.fragments.PhotoFragment;
import com.selrirex.allconnect.android.view.fragments.PlaylistsFragment;
import com.selrirex.allconnect.android.view.fragments.SearchListFragment;
import com.selrirex.allconnect.android.view.fragments.SongsListFragment;
import com.selrirex.allconnect.android.view.fragments.TimelineFragment;
import com.selrirex.allconnect.android.view.fragments.VideoFragment;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import javax.inject.Inject;

import unnamed.AppUtils;
import unnamed.MediaContentComponent;
import unnamed.MediaSourceFragment;
import unnamed.Logger;
import unnamed.MediaType2;
import unnamed.SdkChecks;
import unnamed.SnackbarHelper;
import unnamed.ValueProvider;

/**
 * Hosts one device's media browser for a single MediaType2. Album, artist, playlist, timeline and
 * search screens replace each other in content_frame and go on the back stack; players open as
 * separate activities.
 */
public class MediaContentActivity extends BaseActivity implements ValueProvider,
		AlbumFragment.AlbumListener, ArtistsFragment.ArtistListener, MiniPlayerFragment.PlaybackListener,
		PhotoFragment.PhotoHost, PlaylistsFragment.PlaylistsHost, SearchListFragment.Listener, SongsListFragment.Callbacks,
		TimelineFragment.Callbacks, VideoFragment.Listener {

	/**
	 * Packs the device id and the enum's name under the keys onCreate reads; mediaType must be
	 * non-null because name() is called on it.
	 */
	public static Intent newIntent(Context context, @NonNull String deviceId, @NonNull MediaType2 mediaType) {
		return new Intent(context, MediaContentActivity.class)
				.putExtra("DEVICE_ID_ARG", deviceId)
				.putExtra("MEDIA_TYPE_ARG", mediaType.name());
	}

	/**
	 * Filled by ButterKnife.inject in onCreate, which must run before setSupportActionBar uses
	 * this field.
	 */
	@InjectView(R.id.tool_bar)
	Toolbar toolbar;

	@Inject
	public AllConnectApplication application;

	/**
	 * Set once in onCreate and written back in onSaveInstanceState.
	 */
	private MediaType2 mediaType;
	private String deviceId;
	/**
	 * Headless fragment kept under the tag MediaContentComponentFragment; its presenter backs
	 * get(), getMediaComponent() and the injection in onStart.
	 */
	private MediaSourceFragment componentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mediacontent);
		ButterKnife.inject(this);

		setSupportActionBar(toolbar);
		// Non-null here because the toolbar was just installed as the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// MediaType2.valueOf throws for any string that is not a constant name, so the intent or
		// saved state must carry a valid MEDIA_TYPE_ARG. A missing intent extra is null and also
		// throws.
		String savedMediaTypeName = savedInstanceState != null
				? savedInstanceState.getString("MEDIA_TYPE_ARG", "DUMMY_SAVED_MEDIA_TYPE_NAME")
				: getIntent().getStringExtra("MEDIA_TYPE_ARG");

		// Saved state takes priority over the intent, so after recreation both values come from
		// onSaveInstanceState.
		this.deviceId = savedInstanceState != null
				? savedInstanceState.getString("DEVICE_ID_ARG")
				: getIntent().getStringExtra("DEVICE_ID_ARG");

		this.mediaType = MediaType2.valueOf(savedMediaTypeName);

		FragmentManager fm = getSupportFragmentManager();
		// Looking up by tag first lets a recreated activity reuse the fragment the FragmentManager
		// restored, instead of adding a second one; add with only a tag attaches it without a view
		// container.
		componentFragment = (MediaSourceFragment) fm.findFragmentByTag("MediaContentComponentFragment");
		if (componentFragment == null) {
			componentFragment = MediaSourceFragment.newLocalInstance(deviceId, mediaType);
			fm.beginTransaction().add(componentFragment, "MediaContentComponentFragment").commit();
		}

		setTitleForMediaType(mediaType);

		// On a fresh start the pager and mini player are added; after recreation the
		// FragmentManager restores them, so the mini player only needs hiding again.
		if (savedInstanceState == null) {
			Fragment childFragment = MediaContentPagerFragment.newInstance(mediaType);
			fm.beginTransaction().add(R.id.content_frame, childFragment, "MediaContentPagerFragment").commit();
			// A null token from fromDeviceId makes setupMiniPlayer show the disconnected snackbar
			// instead of adding a player.
			setupMiniPlayer(StreamToken.fromDeviceId(deviceId, mediaType));
		} else {
			// The tag must be built exactly as in setupMiniPlayer, the prefix plus the token's
			// string form, or the lookup misses.
			Fragment miniPlayerFragment = fm.findFragmentByTag("MiniPlayerFragement" +
					StreamToken.fromDeviceId(deviceId, mediaType));
			if (miniPlayerFragment != null) {
				fm.beginTransaction().hide(miniPlayerFragment).commit();
			}
		}

		// Runs on every create, fresh or restored; both branches of setupBatterySaveMode leave
		// that fragment hidden.
		setupBatterySaveMode();
	}

	private void setupBatterySaveMode() {
		String tag = "BatterySaveModeFragment_MediaContentActivity";
		Fragment batterySaveModeFragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (batterySaveModeFragment != null) {
			getSupportFragmentManager().beginTransaction().hide(batterySaveModeFragment).commit();
		} else {
			Fragment newBatterySaveModeFragment = BatterySaveModeFragment.newInstance();
			// replace clears battery_save_mode_frame before adding, and hide keeps the new
			// fragment out of view until something shows it.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.battery_save_mode_frame, newBatterySaveModeFragment, tag)
					.hide(newBatterySaveModeFragment)
					.commit();
		}
	}

	private void setupMiniPlayer(StreamToken streamToken) {
		if (streamToken == null) {
			SnackbarHelper.showDisconnectedSnackbar(this);
		} else {
			Fragment fragment = MiniPlayerFragment.newInstance(streamToken);
			// Added hidden, under a tag that includes the token, so onCreate can find this
			// instance again after recreation.
			getSupportFragmentManager().beginTransaction().replace(
					R.id.miniplayer_frame, fragment, "MiniPlayerFragement" + streamToken)
					.hide(fragment)
					.commit();
		}
	}

	private void setTitleForMediaType(MediaType2 mediaType) {
		// Any constant not listed here leaves the toolbar title unchanged.
		switch (mediaType) {
			case AUDIO:
				getSupportActionBar().setTitle(R.string.toolbar_title_music);
				break;
			case VIDEO:
				getSupportActionBar().setTitle(R.string.toolbar_title_video);
				break;
			case IMAGE:
				getSupportActionBar().setTitle(R.string.toolbar_title_photo);
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_media_cotent, menu);
		// Items are inflated once here, while their state is decided in onPrepareOptionsMenu, so
		// invalidating the menu refreshes them without inflating again.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem layoutSetting = menu.findItem(R.id.action_layout_setting);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		// Search is shown and enabled only for AUDIO; every other type hides it. The null checks
		// cover a menu that lacks these items.
		if (searchItem != null) {
			if (mediaType == MediaType2.AUDIO) {
				searchItem.setEnabled(true);
				searchItem.setVisible(true);
			} else {
				searchItem.setEnabled(false);
				searchItem.setVisible(false);
			}
		}
		if (layoutSetting != null) {
			int defaultMode = AppUtils.getLayoutSettingDefault1(this);
			// A stored mode of 1 shows the grid icon and any other value shows the list icon; the
			// option handler toggles between 1 and 0.
			if (defaultMode == 1) {
				layoutSetting.setIcon(R.drawable.ic_layout_mode_grid);
			} else {
				layoutSetting.setIcon(R.drawable.ic_layout_mode_list);
			}

		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				if (upIntent != null) {
					// When Up would leave this task, a new task is built with the parent stack;
					// otherwise navigation returns to the existing parent.
					if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
						TaskStackBuilder.create(this)
								.addNextIntentWithParentStack(upIntent)
								.startActivities();
					} else {
						NavUtils.navigateUpTo(this, upIntent);
					}
				} else {
					// No parent activity is declared for this one, so the default handling runs.
					Logger.warning("upIntent is null");
					return super.onOptionsItemSelected(item);
				}
				return true;

			case R.id.action_search:
				Logger.debug("search clicked");
				String searchTag = "SearchListFragment";
				// Reusing the tagged fragment, and skipping the transaction when it is already
				// visible, stops repeated taps from stacking duplicate search entries on the back
				// stack.
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(searchTag);
				if (fragment == null) {
					fragment = SearchListFragment.newInstance();
				}
				if (!fragment.isVisible()) {
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.content_frame, fragment, searchTag)
							.addToBackStack(searchTag)
							.commit();
				}
				return true;

			case R.id.action_layout_setting:
				// The menu is invalidated so the next onPrepareOptionsMenu picks the icon again
				// from the newly stored mode; for example, a stored 1 becomes 0 and the list icon
				// then appears.
				supportInvalidateOptionsMenu();
				int defaultMode = AppUtils.getLayoutSettingDefault1(this);
				if (defaultMode == 1) {
					AppUtils.setGridLayout(0, this);
				} else {
					AppUtils.setGridLayout(1, this);
				}
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start; componentFragment was set in onCreate, which always comes before
		// onStart.
		componentFragment.requirePresenter().injectMediaContentActivity(this);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys and value forms match what onCreate reads back: the enum name for valueOf and
		// the raw device id.
		outState.putString("MEDIA_TYPE_ARG", mediaType.name());
		outState.putString("DEVICE_ID_ARG", deviceId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The pager fragment gets the back press first; the default handling
	 * only runs when it reports that it did not consume it.
	 */
	@Override
	public void onBackPressed() {
		Fragment mediaContenPagerFragment = getSupportFragmentManager()
				.findFragmentByTag("MediaContentPagerFragment");
		boolean needUpdate = false;
		// A missing pager gives null, which fails instanceof, so Back falls through to the default
		// handling.
		if (mediaContenPagerFragment instanceof MediaContentPagerFragment) {
			needUpdate = ((MediaContentPagerFragment) mediaContenPagerFragment).refreshChildren();
		}
		if (!needUpdate) {
			super.onBackPressed();
		}
	}

	@Override
	public Object get() {
		// ValueProvider hook that hands out the same object getMediaComponent returns.
		return getMediaComponent();
	}

	public MediaContentComponent getMediaComponent() {
		return componentFragment.requirePresenter();
	}

	@Override
	public void onAlbumSelected(AlbumInfo albumInfo) {
		// Album clicks are routed by the activity's type to photos, songs or videos; each target
		// replaces content_frame and joins the back stack.
		if (MediaType2.IMAGE == mediaType) {
			showPhoto(albumInfo);
		} else if (MediaType2.AUDIO == mediaType) {
			showSongsList(albumInfo);
		} else if (mediaType == MediaType2.VIDEO) {
			showVideo(albumInfo);
		}
	}

	private void showSongsList(AlbumInfo albumInfo) {
		// replace drops the current screen from content_frame, and addToBackStack lets Back
		// restore it.
		Fragment songFragment = SongsListFragment.newInstanceForAlbum(albumInfo);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, songFragment, "SongsListFragment")
				.addToBackStack("SongsListFragment")
				.commit();
	}

	@Override
	public void onTimelineSelected(TimelineInfo timelineInfo) {
		// The title changes only when formatting returns a non-null string; after that, only IMAGE
		// and VIDEO open a screen.
		String timelineTitle = AppUtils.formatMonthYear(timelineInfo.getMonth(), timelineInfo.getYear());
		if (timelineTitle != null) {
			getSupportActionBar().setTitle(timelineTitle);
		}
		if (mediaType == MediaType2.IMAGE) {
			showPhotoTimeline(timelineInfo);
		} else if (mediaType == MediaType2.VIDEO) {
			showVideoTimeline(timelineInfo);
		}
	}

	private void showPhoto(AlbumInfo albumInfo) {
		Fragment fragment = PhotoFragment.newAlbumInstance(albumInfo);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment, "PhotoFragment")
				.addToBackStack("PhotoFragment")
				.commit();
	}

	private void showVideo(AlbumInfo albumInfo) {
		Fragment fragment = VideoFragment.newAlbumInstance(albumInfo);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment, "VideoFragment")
				.addToBackStack("VideoFragment")
				.commit();
	}

	private void showPhotoTimeline(TimelineInfo timelineInfo) {
		// The PhotoFragment tag is shared by the album and timeline photo screens, and
		// VideoFragment likewise by both video screens.
		Fragment fragment = PhotoFragment.newTimelineInstance(timelineInfo);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment, "PhotoFragment")
				.addToBackStack("PhotoFragment")
				.commit();
	}

	private void showVideoTimeline(TimelineInfo timelineInfo) {
		Fragment fragment = VideoFragment.newTimelineInstance(timelineInfo);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment, "VideoFragment")
				.addToBackStack("VideoFragment")
				.commit();
	}

	@Override
	public void onShow() {
		// Shows the same disconnected snackbar that onCreate uses when no token exists.
		SnackbarHelper.showDisconnectedSnackbar(this);
	}

	@Override
	public void onTokenReady(String message, final StreamToken token) {
		// The callback's onDismissed is empty, so dismissing the snackbar triggers nothing
		// further.
		SnackbarHelper.showSnackbarWithCallback(this, message, new Snackbar.Callback() {
			@Override
			public void onDismissed(Snackbar snackbar, int event) {
			}
		});
	}

	@Override
	public void onArtistSelected(ArtistInfo artistInfo) {
		// Both artist callbacks lead to the same album list for that artist.
		showAlbums(artistInfo);
	}

	@Override
	public void showArtist(ArtistInfo artistInfo) {
		showAlbums(artistInfo);
	}

	private void showAlbums(ArtistInfo info) {
		Fragment albumFragment = AlbumFragment.newInstance(info);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, albumFragment, "AlbumFragment")
				.addToBackStack("AlbumFragment")
				.commit();
	}

	@Override
	public void onPlaylistClicked(PlaylistInfo playlistInfo) {
		showPlaylistSongs(playlistInfo);
	}

	private void showPlaylistSongs(PlaylistInfo playlistInfo) {
		// Uses the same tag and back stack name as the album song list, since both show a
		// SongsListFragment.
		Fragment songFragment = SongsListFragment.newInstanceForPlaylist(playlistInfo);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, songFragment, "SongsListFragment")
				.addToBackStack("SongsListFragment")
				.commit();
	}

	@Override
	public void playStream(StreamToken streamToken) {
		Bundle bundle = null;
		// Scene transition options are built only where supported; with no shared element pairs
		// they request only the activity transition, and a null bundle starts the activity
		// normally.
		if (SdkChecks.SUPPORTS_SCENE_TRANSITIONS) {
			bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[]) null).toBundle();
		}
		ActivityCompat.startActivity(this, PhotoPlayerActivity.createIntent(this, streamToken), bundle);
	}

	@Override
	public void onStreamTokenSelected(StreamToken streamToken, int startPosition) {
		Bundle bundle = null;
		// Same as playStream, but also passes the start position to the photo player.
		if (SdkChecks.SUPPORTS_SCENE_TRANSITIONS) {
			bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[]) null).toBundle();
		}
		ActivityCompat.startActivity(this, PhotoPlayerActivity.createIntent(this, streamToken,startPosition), bundle);
	}

	@Override
	public void stopStream(StreamToken streamToken, boolean hideFullScreen) {
		Bundle bundle = null;
		if (SdkChecks.SUPPORTS_SCENE_TRANSITIONS) {
			bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[]) null).toBundle();
		}
		// Opens the full-screen player and passes hideFullScreen through in its intent.
		Intent fullIntent = FullScreenPlayerActivity.createIntent(this, streamToken, hideFullScreen);
		ActivityCompat.startActivity(this, fullIntent, bundle);
	}

	@Override
	public void openMedia(MediaInfo info) {
		Bundle bundle = null;
		if (SdkChecks.SUPPORTS_SCENE_TRANSITIONS) {
			bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[]) null).toBundle();
		}
		// Media opens in LocalVideoPlayerActivity with the same transition options as the other
		// launches.
		ActivityCompat.startActivity(this, LocalVideoPlayerActivity.createIntent(this, info), bundle);
	}

}

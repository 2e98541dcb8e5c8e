/*
 * Shows one media-style notification for a stream and keeps it in step with a media session
 * through a MediaControllerCompat. The constructor prepares one broadcast PendingIntent per
 * button, all tagged with this stream's notification id; start() registers this receiver and the
 * controller callback, then posts the first notification. Playback state changes rebuild or cancel
 * the notification, metadata changes are stored for the next rebuild, and button broadcasts are
 * turned into transport-control calls. Artwork is fetched with Picasso on the main thread and
 * cached by URI, and stop() undoes what start() registered.
 */
package com.selrirex.allconnect.android.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.NotificationCompat;

import com.chromecast.allconnect.casttv.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.DevicesActivity;

import java.util.Arrays;

import unnamed.Logger;
import unnamed.MediaType2;
import unnamed.SdkChecks;
import unnamed.ThemeColorUtils;

/**
 * Shows and updates the media notification of a single stream for the {@link MediaPlayerService}.
 */
public class MediaNotificationManager extends BroadcastReceiver {
    /**
     * Each action is sent only to this package, because every broadcast intent built below calls
     * setPackage.
     */
    private static final String ACTION_PAUSE = "com.selrirex.streambels.pause";
    private static final String ACTION_PLAY = "com.selrirex.streambels.play";
    private static final String ACTION_PREV = "com.selrirex.streambels.prev";
    private static final String ACTION_NEXT = "com.selrirex.streambels.next";
    private static final String ACTION_STOP = "com.selrirex.streambels.stop";
    /**
     * Several managers can be registered for the same actions at once; this extra lets each one
     * ignore broadcasts from another stream's notification.
     */
    private static final String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";

    private final MediaPlayerService playerService;
    private final MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            // Only the state code is compared, so a new state with the same code but other actions
            // or position does not rebuild the notification.
            if (playbackState != null && playbackState.getState() == state.getState()) {
                Logger.debug("duplicate state");
            } else {
                playbackState = state;
                // STOPPED and NONE remove the notification; every other state rebuilds and reposts
                // it.
                if (playbackState.getState() == PlaybackStateCompat.STATE_STOPPED || playbackState.getState() == PlaybackStateCompat.STATE_NONE) {
                    Logger.debug("cancel notification");
                    notificationManager.cancel(notificationId);
                } else {
                    Logger.debug("createNotification()");
                    // buildNotification gives null while metadata or state is still missing, and
                    // nothing is posted then.
                    Notification notification = buildNotification(metadata, playbackState, streamToken);
                    if (notification != null) {
                        notificationManager.notify(notificationId, notification);
                    }
                }
            }

        }

        // The next rebuild (a state change) shows the new item.
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // A null update is ignored, so the last known metadata stays in use.
            if (metadata != null) {
                MediaNotificationManager.this.metadata = metadata;
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            // stop() returns at once when this manager is not started, so a destroyed session
            // after an explicit stop does no second teardown.
            MediaNotificationManager.this.stop();
        }

    };
    /**
     * Derived from the token's hashCode, so equal tokens (same device id and stream type) share
     * one notification slot; it is also the request code of every PendingIntent.
     */
    private final int notificationId;
    /**
     * Guards started, which both stop() and the artwork callback check before acting.
     */
    private final Object lock = new Object();
    private final StreamToken streamToken;
    private NotificationManager notificationManager;
    private MediaControllerCompat.TransportControls transportControls;
    private MediaControllerCompat mediaController;
    private MediaMetadataCompat metadata;
    private PlaybackStateCompat playbackState;
    private PendingIntent pauseIntent;
    private PendingIntent playIntent;
    private PendingIntent prevIntent;
    private PendingIntent nextIntent;
    private PendingIntent stopIntent;
    private boolean started = false;
    @ColorInt
    private int notificationColor;

    /**
     * Maps one artwork URI to its bitmap; a null bitmap means a load for that URI was started and
     * has not delivered a usable bitmap.
     */
    private Pair<String, Bitmap> artworkCache;
    /**
     * Kept in a field so the Picasso target stays reachable until it is called.
     */
    private Target artworkTarget;

    public MediaNotificationManager(@NonNull MediaPlayerService service, @NonNull MediaSessionCompat.Token sessionToken, @NonNull StreamToken token) throws RemoteException {

        this.playerService = service;
        this.streamToken = token;
        playerService.getApplication();

        notificationId = token.hashCode();
        Logger.debug("Notification id is %d", notificationId);

        mediaController = new MediaControllerCompat(service, sessionToken);
        transportControls = mediaController.getTransportControls();

        // The theme's primary colour is looked up only on Lollipop or later; otherwise, or when
        // the attribute is missing, dark gray is used.
        if (SdkChecks.isLollipopOrLater) {
            notificationColor = ThemeColorUtils.getThemeColor(service, android.R.attr.colorPrimary, Color.DKGRAY);
        } else {
            notificationColor = Color.DKGRAY;
        }

        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        String pkg = service.getPackageName();

        // All five PendingIntents share the request code but differ in action, so each is
        // separate; FLAG_CANCEL_CURRENT replaces any earlier one so the extra holds this id.
        pauseIntent = PendingIntent.getBroadcast(service, notificationId, new Intent(ACTION_PAUSE).putExtra(EXTRA_NOTIFICATION_ID, notificationId).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        playIntent = PendingIntent.getBroadcast(service, notificationId, new Intent(ACTION_PLAY).putExtra(EXTRA_NOTIFICATION_ID, notificationId).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        prevIntent = PendingIntent.getBroadcast(service, notificationId, new Intent(ACTION_PREV).putExtra(EXTRA_NOTIFICATION_ID, notificationId).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        nextIntent = PendingIntent.getBroadcast(service, notificationId, new Intent(ACTION_NEXT).putExtra(EXTRA_NOTIFICATION_ID, notificationId).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        stopIntent = PendingIntent.getBroadcast(service, notificationId, new Intent(ACTION_STOP).putExtra(EXTRA_NOTIFICATION_ID, notificationId).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);

        // Clear any notification left over with the same id.
        notificationManager.cancel(notificationId);
    }

    public void start() {
        // started is set under the lock so that stop() and the artwork callback see it.
        synchronized (lock) {
            if (!started) {
                started = true;
            }
        }

        // The current metadata and state are read first so the first notification reflects the
        // session even before any callback arrives.
        metadata = mediaController.getMetadata();
        playbackState = mediaController.getPlaybackState();

        // Listen for the broadcasts sent by the notification actions.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NEXT);
        intentFilter.addAction(ACTION_PAUSE);
        intentFilter.addAction(ACTION_PLAY);
        intentFilter.addAction(ACTION_PREV);
        intentFilter.addAction(ACTION_STOP);
        playerService.registerReceiver(this, intentFilter);
        mediaController.registerCallback(mediaCallback);

        // Create and display the notification panel
        Notification notification = buildNotification(metadata, playbackState, streamToken);
        if (notification != null) {
            // When the service is already in the foreground the notification is simply posted;
            // otherwise it is handed to the service.
            if (isServiceInForeground(playerService)) {
                notificationManager.notify(notificationId, notification);
            } else {
                playerService.showNotification(notificationId, notification);
            }
        }
    }

    private boolean isServiceInForeground(MediaPlayerService service) {
        ActivityManager manager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 200 running services; any MediaPlayerService entry marked foreground counts.
        for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(200)) {
            if (serviceInfo.service.getClassName().equals(MediaPlayerService.class.getCanonicalName())) {
                if (serviceInfo.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    public void stop() {
        synchronized (lock) {
            // Clearing started under the lock makes only the first stop() after a start run the
            // teardown below.
            if (started) {
                started = false;
            } else {
                return;
            }
        }

        mediaController.unregisterCallback(mediaCallback);
        try {
            playerService.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // Thrown when this receiver is not registered; started is already false at this point.
            Logger.error("Failed to unregister receiver, %s, started=%s", e.getMessage(), started);
        }

        // The foreground notification is removed by the service itself.
        if (playerService.getNotificationId() != notificationId) {
            // Only the notification posted directly by this manager is cancelled here.
            notificationManager.cancel(notificationId);
        } else {
            // This manager's notification is the service's foreground one, so the service takes it
            // down.
            playerService.stopForegroundAndLoadNext();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without the extra reads as id 0 and is handled only if this notificationId
        // is 0.
        int intentNotificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);

        // Only handle actions sent from this instance's notification.
        if (intentNotificationId != notificationId) {
            return;
        }

        switch (action) {
            case ACTION_PAUSE:
                Logger.debug("Pause action from notification");
                logAction("action_play_pause", action);
                transportControls.pause();
                break;
            case ACTION_PLAY:
                Logger.debug("Play action from notification");
                logAction("action_play_pause", action);
                transportControls.play();
                break;
            case ACTION_NEXT:
                Logger.debug("Next action from notification");
                logAction("action_next_clicked", action);
                transportControls.skipToNext();
                break;
            case ACTION_PREV:
                Logger.debug("Previous action from notification");
                logAction("action_previous_clicked", action);
                transportControls.skipToPrevious();
                break;
            case ACTION_STOP:
                logAction("action_stop_streaming", action);
                transportControls.stop();
                break;

            // Any other action is logged and ignored.
            default:
                Logger.warn("Unknown intent ignored. Action=%s", action);
        }
    }

    private PendingIntent createContentIntent() {
        // Return PendingIntent that is called when notification is pressed.
        final Intent intent = DevicesActivity.getStartIntent(playerService);
        // SINGLE_TOP reuses the activity if it is already on top instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Using notificationId as request code keeps one content intent per stream;
        // FLAG_UPDATE_CURRENT refreshes its extras in place.
        return PendingIntent.getActivity(playerService, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Create a notification from a specific meta-data token.
     **/
    private Notification buildNotification(final MediaMetadataCompat mediaMetadata, final PlaybackStateCompat playbackState, final StreamToken streamToken) {
        // Both values are needed for the title, artwork and actions, so without them no
        // notification is built.
        if (mediaMetadata == null || playbackState == null) {
            return null;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(playerService);
        // Holds at most three compact-view indices; trimmed below to the number of buttons
        // actually added.
        int[] actionsInCompactView = {0, 1, 2};

        /* Hide the timestamp */
        builder.setShowWhen(false);

        // Image streams get previous, next and stop as the session allows; other streams always
        // get play or pause, then next and stop.
        if (StreamToken.StreamType.IMAGE == streamToken.getStreamType()) {

            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
                builder.addAction(R.drawable.ic_skip_previous_white_24dp, playerService.getString(R.string.label_previous), prevIntent);
            }

            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
                builder.addAction(R.drawable.ic_skip_next_white_24dp, playerService.getString(R.string.label_next), nextIntent);
            }

            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_STOP) != 0) {
                builder.addAction(R.drawable.ic_close_white_24dp, playerService.getString(R.string.label_stop), stopIntent);
            }

        } else {
            addPlayPauseAction(builder);

            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
                builder.addAction(R.drawable.ic_skip_next_white_24dp, playerService.getString(R.string.label_next), nextIntent);
            }

            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_STOP) != 0) {
                builder.addAction(R.drawable.ic_close_white_24dp, playerService.getString(R.string.label_stop), stopIntent);
            }
        }

        MediaDescriptionCompat description = mediaMetadata.getDescription();
        Bitmap art = null;
        String artworkUri = null;
        // A cached bitmap for the same URI is reused and artworkUri is cleared so no reload
        // starts; otherwise a placeholder chosen from the media type stored in the genre key is
        // shown.
        if (description.getIconUri() != null) {
            artworkUri = description.getIconUri().toString();
            // Reuse the cached artwork if it belongs to the same uri.
            if ((artworkCache != null) && (artworkCache.first.equals(artworkUri))) {
                art = artworkCache.second;
            }
            if (art == null) {
                MediaType2 mediaType = MediaType2.valueOf(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
                int placeholderId = getDefaultArtworkId(mediaType);
                Resources res = playerService.getResources();
                art = BitmapFactory.decodeResource(res, placeholderId);
            } else {
                artworkUri = null;
            }
            // A recycled bitmap can't be drawn, so the large icon is left empty instead.
            if (art.isRecycled()) {
                art = null;
            }
        }

        // Counts the buttons added above: the first term is 1 for play/pause, or for previous on
        // image streams. Audio with next and stop gives 1 + 1 + 1 = 3, keeping {0, 1, 2}; an image
        // stream with only stop gives 0 + 0 + 1 = 1, keeping {0}.
        int actionCount = (StreamToken.StreamType.IMAGE == streamToken.getStreamType() && (playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) == 0 ? 0 : 1)
                + ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0 ? 1 : 0)
                + ((playbackState.getActions() & PlaybackStateCompat.ACTION_STOP) != 0 ? 1 : 0);
        actionsInCompactView = Arrays.copyOf(actionsInCompactView, actionCount);

        // The display subtitle is shown as the receiver name in the streaming-to text.
        String deviceName = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
        // Ongoing only while playing, so a paused stream's notification can be swiped away; the
        // group keeps all stream notifications together.
        builder.setStyle(new NotificationCompat.MediaStyle().setShowActionsInCompactView(actionsInCompactView)
                .setMediaSession(mediaController.getSessionToken())).setColor(notificationColor).setSmallIcon(R.drawable.notification_icon).setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent()).setContentTitle(description.getTitle()).setContentText(playerService.getString(R.string.streaming_to) + " " + deviceName)
                .setLargeIcon(art).setOngoing(playbackState.getState() == PlaybackStateCompat.STATE_PLAYING).setGroup("GROUP_KEY_STREAMS");/* Make sure it is grouped correctly */

        // A load starts only when the URI has no cache entry yet; an entry still loading, with a
        // null bitmap, leaves the placeholder and starts no second load.
        if (artworkUri != null) {
            if ((artworkCache == null) || (!artworkUri.equals(artworkCache.first))) {
                // If there is a new artwork, fetch it.
                loadArtwork(artworkUri, builder);
            }
        }

        return builder.build();
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        // Reads the playbackState field, not buildNotification's parameter; every call site passes
        // that field, so the two agree.
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = playerService.getString(R.string.label_pause);
            icon = R.drawable.ic_pause_white_24dp;
            intent = pauseIntent;
        } else {
            label = playerService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = playIntent;
        }
        // Always added as the first action, which is why index 0 of the compact view is play or
        // pause for these streams.
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void loadArtwork(final String artUri, final NotificationCompat.Builder builder) {
        // Picasso's into() must be called on the main thread, so the load and the cache update are
        // posted there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Marking the URI as loading before the request stops later rebuilds from starting
                // another load for it.
                artworkCache = new Pair<>(artUri, null);
                // Picasso keeps targets only weakly, so the field holds this one until it loads.
                artworkTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Only use bitmaps under 10,000,000 bytes whose artwork uri is still the current one.
                        if ((metadata.getDescription() == null || metadata.getDescription().getIconUri() != null)
                                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? bitmap.getAllocationByteCount() < 10000000 : bitmap.getByteCount() < 10000000)
                                && (metadata != null) && (metadata.getDescription() != null)
                                && (artUri.equals(metadata.getDescription().getIconUri().toString()))) {
                            // A recycled bitmap leaves the placeholder in place and the cache
                            // entry marked as loading. The notification is reposted either way
                            // while this manager is started.
                            if (bitmap.isRecycled() == false) {
                                builder.setLargeIcon(bitmap);
                                artworkCache = new Pair<>(artUri, bitmap);
                            }
                            // Reposts the builder kept from the build that started the load, so
                            // title and buttons are those of that moment; after stop() nothing is
                            // reposted.
                            synchronized (lock) {
                                if (started) {
                                    notificationManager.notify(notificationId, builder.build());
                                }
                            }
                        }
                    }

                    // On failure the cache entry stays at the URI with a null bitmap, so the
                    // placeholder remains and that URI is not fetched again until a different one
                    // is loaded.
                    @Override
                    public void onBitmapFailed(Drawable ignore) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable ignore) {
                    }
                };
                Picasso.with(playerService).load(artUri).into(artworkTarget);
            }
        });
    }

    /**
     * Picks the placeholder drawable per media type; any type not listed gets the default
     * resource.
     */
    private int getDefaultArtworkId(MediaType2 mediaType2) {
        int resourceId;
        switch (mediaType2) {
            case AUDIO:
                resourceId = R.drawable.default_album_art;
                break;
            case IMAGE:
                resourceId = R.drawable.notification_icon;
                break;
            case VIDEO:
                resourceId = R.drawable.video_placeholder_icon;
                break;
            default:
                resourceId = R.drawable.block_red_and_white;
                break;
        }
        return resourceId;
    }

    // Intentionally does nothing.
    private void logAction(String label, String action) {
    }

}

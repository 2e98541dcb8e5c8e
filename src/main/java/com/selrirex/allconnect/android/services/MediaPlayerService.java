/*
 * Runs media load and stop commands off the main thread for players kept in an injected map keyed
 * by StreamToken. Callers use the static loadMedia and removeMedia helpers, which put an action
 * code, queue position and token into a start intent. onStartCommand wraps each intent in a
 * message for one background looper thread, which runs the commands in arrival order through
 * dispatchAction. The load, remove and release paths lock on the map while they use it. A remove
 * or a device loss schedules a five-minute idle stop on the main thread, and any new start command
 * cancels it.
 */
package com.selrirex.allconnect.android.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

import javax.inject.Inject;

import unnamed.DeviceRemovedEvent;
import de.greenrobot.event.EventBus;
import unnamed.IdleStopTasks;
import unnamed.Logger;
import unnamed.SdkChecks;
import unnamed.StreamHandler;

/**
 * Service that loads and stops media streams on a separate background thread.
 */
public class MediaPlayerService extends Service {

  /**
   * Extras read back by dispatchAction and the handlers; ACTION_ARG holds 0 for load and 1 for
   * remove.
   */
  public static final String ACTION_ARG = "ACTION_ARG";
  public static final String QUEUE_POSITION_ARG = "QUEUE_POSITION_ARG";
  public static final String STREAM_TOKEN_ARG = "STREAM_TOKEN_ARG";

  /**
   * Idle delay in milliseconds: 1000 * 60 * 5 = 300000, that is five minutes.
   */
  private static final int DESTROY_DELAY = 1000 * 60 * 5;

  /**
   * Created in onCreate on the main thread, so the idle-stop runnable runs there even when it is
   * scheduled from the background thread.
   */
  private volatile Handler mainHandler;
  /**
   * Serial queue for start commands; it and its looper are set up in onCreate, before any
   * onStartCommand can use them.
   */
  private volatile BackgroundHandler backgroundHandler;
  private volatile Looper backgroundLooper;
  /**
   * Pending idle stop, or null when none is scheduled; schedule and cancel both remove it from
   * mainHandler before replacing or clearing it.
   */
  private Runnable idleStopRunnable;

  /**
   * Players keyed by stream token; this class never adds entries, removes one on device loss and
   * clears all on release.
   */
  @Inject public Map<StreamToken, StreamHandler> playersByToken;

  @Inject public EventBus eventBus;

  private int notificationId = -1;

  /**
   * Sends a load command (action 0) and returns at once; the work runs later on the background
   * thread, and position only appears in a log message.
   */
  public static void loadMedia(Context context, int position, StreamToken token) {
    Intent intent = new Intent(context, MediaPlayerService.class);
    intent.putExtra(ACTION_ARG, 0);
    intent.putExtra(QUEUE_POSITION_ARG, position);
    intent.putExtra(STREAM_TOKEN_ARG, token);
    context.startService(intent);
  }

  /**
   * Sends a remove command (action 1); like loadMedia, it does not wait for playback to stop.
   */
  public static void removeMedia(Context context, int position, StreamToken token) {
    Intent intent = new Intent(context, MediaPlayerService.class);
    intent.putExtra(ACTION_ARG, 1);
    intent.putExtra(QUEUE_POSITION_ARG, position);
    intent.putExtra(STREAM_TOKEN_ARG, token);
    context.startService(intent);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Start-only service: binding throws, so clients must go through startService via the static
    // helpers.
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // One dedicated thread with its own looper runs every command, so loads and removes never
    // overlap.
    HandlerThread handlerThread = new HandlerThread("MediaPlayerServiceBackground");
    handlerThread.start();
    backgroundLooper = handlerThread.getLooper();
    backgroundHandler = new BackgroundHandler(backgroundLooper);
    mainHandler = new Handler();
    // Injection must come before register, since eventBus is null until the component fills it;
    // registering lets onEvent receive DeviceRemovedEvent posts.
    AllConnectApplication.getComponent().inject(this);
    eventBus.register(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // startId travels in arg1 and the intent in obj; BackgroundHandler unpacks both.
    Message message = backgroundHandler.obtainMessage();
    message.arg1 = startId;
    message.obj = intent;

    // A pending idle stop is cancelled before the work is queued, so a stop armed by an earlier
    // remove cannot end the service while this command waits.
    cancelIdleStop();

    backgroundHandler.sendMessage(message);

    // Not sticky: after the process is killed, the system recreates the service only if start
    // intents are still pending.
    return START_NOT_STICKY;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    // Stop when the app's task is removed.
    stopSelf();
  }

  protected void dispatchAction(Intent intent, int startId) {

    // A missing extra yields -1, which falls to the default branch and only logs a warning.
    int actionId = intent.getIntExtra(ACTION_ARG, -1);

    // 0 = load, 1 = remove
    switch (actionId) {
      case 0:
        handleLoad(intent, startId);
        break;
      case 1:
        handleRemove(intent, startId);
        break;
      default:
        Logger.warn("Action %d, is not supported", actionId);

    }
  }

  private void handleRemove(Intent intent, int startId) {

    // A token with no player in the map is ignored without a log; only a missing token is warned
    // about, with position -1 when that extra is absent too.
    StreamToken token = intent.getParcelableExtra(STREAM_TOKEN_ARG);
    int position = intent.getIntExtra(QUEUE_POSITION_ARG, -1);

    if (token != null) {
      synchronized (playersByToken) {
        StreamHandler streamHandler = playersByToken.get(token);
        if (streamHandler != null) {
          try {
            // A RemoteException from stopping is logged, and the idle stop is still scheduled.
            streamHandler.attach(this).stopPlayback();
          } catch (RemoteException e) {
            Logger.debug(e.toString());
          }
          scheduleIdleStop();
        }
      }
    } else {
      Logger.warn("Something went wrong when trying to remove media from position %d in stream" +
              "%s", position, token);
    }
  }

  private void handleLoad(Intent intent, int startId) {

    StreamToken token = intent.getParcelableExtra(STREAM_TOKEN_ARG);
    int position = intent.getIntExtra(QUEUE_POSITION_ARG, -1);

    if (token != null) {

      Logger.debug("token=%s", token);

      synchronized (playersByToken) {
        StreamHandler streamHandler = playersByToken.get(token);
        if (streamHandler != null) {
          // Cancel first so a pending idle stop cannot end the service while this stream plays.
          cancelIdleStop();
          try {
            streamHandler.attach(this).startPlayback();
          } catch (RemoteException e) {
            Logger.warn(e.toString());
          }
        }
      }
    } else {
      Logger.warn("Something went wrong when trying to load media from position %d to stream " +
              "%s", position, token);
    }
  }

  /**
   * Re-arming replaces any pending stop, so the five minutes always count from the latest call.
   */
  private void scheduleIdleStop() {
    if (idleStopRunnable != null) {
      mainHandler.removeCallbacks(idleStopRunnable);
    }

    idleStopRunnable = IdleStopTasks.createIdleStop(this);

    mainHandler.postDelayed(idleStopRunnable, DESTROY_DELAY);
  }

  private void stopSelfNow() {
    stopSelf();
  }

  /**
   * TargetApi quiets the lint check for quitSafely, which only runs behind the SDK check below.
   */
  @TargetApi(18)
  private void releaseAll() {

    // Unregistered first so no further DeviceRemovedEvent reaches this service once teardown
    // starts.
    eventBus.unregister(this);

    synchronized (playersByToken) {
      for (StreamHandler streamHandler : playersByToken.values()) {
        try {
          streamHandler.attach(this).stopPlayback();
        } catch (RemoteException e) {
          Logger.debug(e.toString());
        } finally {
          // In finally so each player is released even when stopping it throws.
          streamHandler.release(true);
        }
      }
      // Released players leave the map, so a new stream for a token gets a fresh player.
      playersByToken.clear();
    }

    // quitSafely lets messages already due finish before the looper ends; older APIs only have
    // quit, which drops every pending message.
    if (SdkChecks.isJellyBeanMr2OrLater) {
      backgroundLooper.quitSafely();
    } else {
      backgroundLooper.quit();
    }
  }

  private void cancelIdleStop() {
    if (idleStopRunnable != null) {
      mainHandler.removeCallbacks(idleStopRunnable);
      idleStopRunnable = null;
    }
  }

  public void onEvent(DeviceRemovedEvent event) {
    // Removing the entry means later load or remove commands for this token find no player; the
    // idle stop is scheduled even when no player matched.
    StreamHandler streamHandler = playersByToken.remove(event.getStreamToken());
    if (streamHandler != null){
      try {
        streamHandler.attach(this).stopPlayback();
      } catch (RemoteException e) {
        Logger.debug(e.toString());
      }
    }
    scheduleIdleStop();
  }

  @Override
  public void onDestroy() {
    // Players are released and the looper shut down before the idle stop is cancelled and the
    // foreground notification removed.
    releaseAll();
    cancelIdleStop();
    stopForeground(true);
    super.onDestroy();
  }

  /**
   * Stores the id for getNotificationId, then makes the service foreground with this notification.
   */
  public void showNotification(int notificationId, Notification notification) {
    this.notificationId = notificationId;
    startForeground(notificationId, notification);
  }

  /**
   * Returns -1 until showNotification has run.
   */
  public int getNotificationId() {
    return notificationId;
  }

  /**
   * Drops foreground state and its notification, then starts the first player in the map's
   * iteration order, if there is one.
   */
  public void stopForegroundAndLoadNext() {
    stopForeground(true);

    if (!playersByToken.isEmpty()) {
      loadFirstQueued();
    }
  }

  private void loadFirstQueued() {

    // Takes the first value in iteration order; callers must check that the map is non-empty,
    // since an empty array has no index 0.
    StreamHandler streamHandler = (StreamHandler) playersByToken.values().toArray()[0];

    try {
      streamHandler.attach(this).startPlayback();
    } catch (RemoteException e) {
      Logger.warn(e.toString());
    }
  }

  /**
   * Static entry point that stops the given instance from outside through the private stopSelfNow.
   */
  public static void requestStop(MediaPlayerService service) {
    service.stopSelfNow();
  }

  /**
   * Runs on the background looper and casts obj back to the Intent that onStartCommand stored.
   */
  final class BackgroundHandler extends Handler {
    public BackgroundHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      dispatchAction((Intent) msg.obj, msg.arg1);
    }
  }

  public interface ServiceInjector {
    MediaPlayerService inject(MediaPlayerService service);
  }
}

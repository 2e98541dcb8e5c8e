package unnamed;

import com.selrirex.allconnect.android.services.MediaPlayerService;

/**
 * Tasks that MediaPlayerService posts on its main handler when it has nothing left to play.
 */
public final class IdleStopTasks {

  private IdleStopTasks() {
  }

  /**
   * A Runnable that stops the given service when it runs.
   */
  public static Runnable createIdleStop(final MediaPlayerService service) {
    return new Runnable() {
      @Override
      public void run() {
        MediaPlayerService.requestStop(service);
      }
    };
  }
}

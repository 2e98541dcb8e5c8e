/*
 * Registers a listener with the given ActivityLifecycleWatcher at construction. On each activity
 * start, shouldExecute is checked on the thread delivering the callback, and when it passes,
 * execute runs on the executor instead.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;

import java.util.concurrent.ExecutorService;

@TargetApi(14)
class ExecutorActivityCallbacks extends BaseAdapter2
{
  private final ExecutorService executorService;

  // On each activity start, runs the work on the executor if it is due.
  private final ActivityLifecycleWatcher.Listener callbacks = new ActivityLifecycleWatcher.Listener()
  {
    @Override
    public void onActivityStarted(final Activity activity)
    {
      if (shouldExecute())
      {
        executorService.submit(new Runnable()
        {
          @Override
          public void run()
          {
            execute();
          }
        });
      }
    }
  };

  public ExecutorActivityCallbacks(final ActivityLifecycleWatcher lifecycle, final ExecutorService executorService)
  {
    this.executorService = executorService;
    // The callbacks field is initialized before the constructor body runs, so a non-null listener
    // is registered here; the listener reads executorService only when an activity starts.
    lifecycle.addListener(callbacks);
  }
}

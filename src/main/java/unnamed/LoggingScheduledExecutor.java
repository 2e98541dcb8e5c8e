package unnamed;

import android.support.annotation.NonNull;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Scheduled thread pool executor which logs exceptions thrown by scheduled tasks.
 */
public class LoggingScheduledExecutor extends ScheduledThreadPoolExecutor {

	/**
	 * Create scheduled thread pool executor with the given number of threads.
	 *
	 * @param corePoolSize Number of threads.
	 */
	public LoggingScheduledExecutor(final int corePoolSize) {

		super(corePoolSize);
	}

	/**
	 * Wrap and return the runnable that logs and rethrows all exceptions.
	 */
	private Runnable wrap(final Runnable runnable) {

		return new ExceptionLoggingRunnable(runnable);
	}

	@Override
	@NonNull
	public ScheduledFuture<?> schedule(final Runnable command, final long delay, final TimeUnit unit) {

		return super.schedule(wrap(command), delay, unit);
	}

	@Override
	@NonNull
	public ScheduledFuture<?> scheduleAtFixedRate(final Runnable command, final long initialDelay, final long period,
												  final TimeUnit unit) {

		return super.scheduleAtFixedRate(wrap(command), initialDelay, period, unit);
	}

	@Override
	@NonNull
	public ScheduledFuture<?> scheduleWithFixedDelay(final Runnable command, final long initialDelay, final long delay,
												  final TimeUnit unit) {

		return super.scheduleWithFixedDelay(wrap(command), initialDelay, delay, unit);
	}

	class ExceptionLoggingRunnable implements Runnable {

		private Runnable runnable;

		public ExceptionLoggingRunnable(final Runnable runnable) {

			this.runnable = runnable;
		}

		@Override
		public void run() {

			try {
				runnable.run();
			} catch (final Exception e) {
				Logger.logError(e, "Exception in scheduled executor runnable, terminating");
				// Rethrowing completes the future exceptionally. For fixed-rate and fixed-delay
				// tasks this suppresses all later runs, hence "terminating".
				throw new RuntimeException(e);
			}
		}
	}
}

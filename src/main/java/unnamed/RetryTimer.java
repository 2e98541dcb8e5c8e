package unnamed;

/**
 * Holds the time of the last attempt, in nanoseconds, and the current backoff state. The state
 * supplies the delay in milliseconds.
 */
class RetryTimer {
	private RetryState retryState;
	 long lastAttemptTime;
	 
	    public RetryTimer(RetryState struct) {
	        if (struct == null) {
	            throw new NullPointerException("retryState must not be null");
	        }
	        this.retryState = struct;
	    }

	    /**
	     * Checks if the retry interval has passed since the last attempt.
	     * @param now The current time.
	     * @return True if the retry interval time has passed since the last attempt.
	     */
	    public boolean isRetryDue(long now) {
	        // The delay is in milliseconds, the times are in nanoseconds.
	        long retryIntervalNanos = 1000000L * retryState.getDelayMillis();
	        // Example: a delay of 250 ms gives 250,000,000 ns, so the retry is due once now is at
	        // least 250,000,000 past lastAttemptTime.
	        return now - lastAttemptTime >= retryIntervalNanos;
	    }

	    /**
	     * Sets the last attempt time to {@code time} and advances the retry state.
	     * @param time the last retry attempt time.
	     */
	    public void recordAttempt(long time) {
	        lastAttemptTime = time;
	        // The state is replaced by what next() returns, not changed in place.
	        this.retryState = this.retryState.next();
	    }

	    /**
	     * Resets the retry state and sets the last attempt time to 0.
	     */
	    public void reset() {
	        lastAttemptTime = 0L;
	        // Both the time and the state go back to their starting values.
	        this.retryState = this.retryState.initial();
	    }
}

// Stand-in for the crash reporting service (Crashlytics): reports go nowhere.
package unnamed;

public final class CrashReporter {
    private CrashReporter() {
    }

    public static void setCustomInt(String key, int value) {
    }

    public static void setCustomString(String key, String value) {
    }

    /**
     * Drops the throwable, which Crashlytics would record as non-fatal.
     */
    public static void logException(Throwable throwable) {
    }

    public static final class Builder {
        public Builder setSettings(AppSettings settings) {
            return this;
        }

        public CrashReporter build() {
            return new CrashReporter();
        }
    }
}

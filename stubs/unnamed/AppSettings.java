// Stand-in for the crash reporter's core settings (Crashlytics CrashlyticsCore): holds the enabled flag only.
package unnamed;

public final class AppSettings {
    private final boolean enabled;

    private AppSettings(boolean enabled) {
        this.enabled = enabled;
    }

    public static final class Builder {
        private boolean enabled;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public AppSettings build() {
            return new AppSettings(enabled);
        }
    }
}

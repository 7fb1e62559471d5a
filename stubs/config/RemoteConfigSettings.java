// Stand-in for Firebase Remote Config's settings (FirebaseRemoteConfigSettings) under the name the app uses.
package config;

public final class RemoteConfigSettings {
    private final long fetchInterval;

    private RemoteConfigSettings(long fetchInterval) {
        this.fetchInterval = fetchInterval;
    }

    /** Minimum time between fetches, in seconds. */
    public long getFetchInterval() {
        return fetchInterval;
    }

    public static final class Builder {
        private long fetchInterval = 43200L;

        public Builder setFetchInterval(long seconds) {
            this.fetchInterval = seconds;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(fetchInterval);
        }
    }
}

// Stand-in for Firebase Remote Config's settings.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    private final long minimumFetchInterval;

    private FirebaseRemoteConfigSettings(long minimumFetchInterval) {
        this.minimumFetchInterval = minimumFetchInterval;
    }

    /** Minimum time between fetches, in seconds. */
    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchInterval;
    }

    public static final class Builder {
        private long minimumFetchInterval = 43200L;

        /**
         * Negative values are kept here; the real builder throws IllegalArgumentException for
         * them.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            this.minimumFetchInterval = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchInterval);
        }
    }
}

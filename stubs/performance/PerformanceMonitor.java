// Stand-in for Firebase Performance Monitoring under the name the app uses (FirebasePerformance):
// holds the collection switch; traces (com.google.firebase.perf.metrics.Trace) go to the Android log while it is on.
package performance;

public final class PerformanceMonitor {
    private static final PerformanceMonitor INSTANCE = new PerformanceMonitor();
    private volatile boolean collectionEnabled = true;

    private PerformanceMonitor() {
    }

    public static PerformanceMonitor getInstance() {
        return INSTANCE;
    }

    public void setCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public boolean isCollectionEnabled() {
        return collectionEnabled;
    }
}

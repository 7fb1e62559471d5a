// Stand-in for Firebase Performance's trace start (FirebasePerformance.startTrace) under the name the app uses.
package perf;

import com.google.firebase.perf.metrics.Trace;

public final class PerfTraces {
    private PerfTraces() {
    }

    public static Trace startTrace(String name) {
        return new Trace(name);
    }
}

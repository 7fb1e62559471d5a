// Stand-in for a Firebase Performance trace: it times itself and writes its duration to the Android log on stop,
// while collection is enabled (com.google.firebase.perf.FirebasePerformance).
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;

public final class Trace {
    private final String name;
    private final long startMs;
    private boolean stopped;

    public Trace(String name) {
        this.name = name;
        this.startMs = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (FirebasePerformance.getInstance().isPerformanceCollectionEnabled()) {
            Log.i("FirebasePerformance", "trace " + name + " took " + (SystemClock.elapsedRealtime() - startMs) + " ms");
        }
    }
}

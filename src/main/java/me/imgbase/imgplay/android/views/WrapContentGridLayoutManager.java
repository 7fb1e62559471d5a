/*
 * Lays out a RecyclerView grid as GridLayoutManager does, but catches an IndexOutOfBoundsException
 * thrown during child layout instead of letting it propagate. The exception is logged through Anko
 * and recorded in Firebase Crashlytics with a breadcrumb message. AnkoLogger supplies the tag the
 * error log uses.
 */
package me.imgbase.imgplay.android.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.jetbrains.anko.AnkoLogger;
import org.jetbrains.anko.LoggingKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WrapContentGridLayoutManager extends GridLayoutManager implements AnkoLogger {
    public WrapContentGridLayoutManager(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WrapContentGridLayoutManager(@NotNull Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught; any other exception from the layout pass still
        // propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Report the layout inconsistency instead of crashing
            LoggingKt.error(this, e.getMessage(), e);

            // The log line is written before recordException so that it travels with the recorded
            // exception.
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("RecyclerView IndexOutOfBoundsException Error");
            crashlytics.recordException(e);
        }
    }

    @Override
    public String getLoggerTag() {
        // Delegates to AnkoLogger's default implementation rather than defining a custom tag.
        return AnkoLogger.DefaultImpls.getLoggerTag(this);
    }

}

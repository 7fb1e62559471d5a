/*
 * Shows a list preference whose selection dialog uses a custom title view inflated from
 * layout_video_fps_preference_title. The four constructors only pass their arguments to
 * ListPreference, so the preference can be created from code or from XML with any style arguments.
 */
package me.imgbase.imgplay.android.views;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import me.imgbase.imgplay.android.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VideoFpsPreference extends ListPreference {
    public VideoFpsPreference(@NotNull Context context) {
        super(context);
    }

    public VideoFpsPreference(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoFpsPreference(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoFpsPreference(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onPrepareDialogBuilder(@NotNull AlertDialog.Builder builder) {
        // The superclass sets up the list items first. The custom title is applied afterwards, and
        // in an AlertDialog a custom title view takes the place of any plain title text.
        super.onPrepareDialogBuilder(builder);

        // The view is inflated with a null parent, so no parent layout params are applied; the
        // dialog attaches it when it is shown.
        builder.setCustomTitle(
                LayoutInflater.from(builder.getContext()).inflate(R.layout.layout_video_fps_preference_title, null));
    }
}

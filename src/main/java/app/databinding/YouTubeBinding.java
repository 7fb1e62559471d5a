/*
 * Holds a single YouTubePlayerView from a layout; a subclass finds it and passes it to the
 * constructor.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.youtube.player.YouTubePlayerView;

public abstract class YouTubeBinding extends ViewDataBinding {

    /**
     * The field is public and final, so callers reach the player directly through the binding.
     */
    public final YouTubePlayerView playerView;

    protected YouTubeBinding(Object bindingComponent, View root, int localFieldCount
            , YouTubePlayerView playerView) {
        super(bindingComponent, root, localFieldCount);
        this.playerView = playerView;
    }
}

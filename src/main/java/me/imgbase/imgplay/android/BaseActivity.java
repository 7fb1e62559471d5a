package me.imgbase.imgplay.android;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import app.effect.Clip;
import app.effect.PlayDirection;

/**
 * What every screen shares: the analytics logger, the billing connection (started for every
 * screen; the ready and purchase callbacks are for the screens to override), the toolbar set-up,
 * a progress indicator, background work with messages to the screen's handler, and the frame
 * playback loop of the editor and share screens.
 * <p>
 * Playback: the screen's handler (setRenderHandler) gets message 2021 once per frame and hands
 * it to onFrameUpdated with the screen's Clip, which steps the current frame through the clip's
 * range in its play direction, calls onFrameChanged, and asks for the next frame after the
 * clip's frame duration.
 */
public class BaseActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /** The per-frame message the render handler receives. */
    public static final int MESSAGE_FRAME = 2021;

    private FirebaseAnalytics firebaseAnalytics;
    private BillingClient billingClient;
    private ProgressBar progressBar;
    private Handler renderHandler;
    private boolean playing;
    private int currentFrameIndex;
    /** +1 or -1: where a boomerang goes next. */
    private int boomerangStep = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBillingClient();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // No frames are drawn while the screen is hidden; setRenderHandler in onStart goes on.
        if (renderHandler != null) {
            renderHandler.removeMessages(MESSAGE_FRAME);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playing = false;
        if (renderHandler != null) {
            renderHandler.removeMessages(MESSAGE_FRAME);
        }
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    // Billing

    /** Connects to the store once; onBillingClientReady follows when the client is ready. */
    public void initBillingClient() {
        if (billingClient != null) {
            return;
        }
        final BillingClient client = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient = client;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && billingClient == client) {
                    onBillingClientReady(client);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (billingClient == client) {
                    billingClient = null;
                }
            }
        });
    }

    public void onBillingClientReady(BillingClient billingClient) {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                onPurchaseUpdated(purchase);
            }
        }
    }

    public void onPurchaseUpdated(Purchase purchase) {
    }

    // Toolbar and progress

    /** After setSupportActionBar: the layouts show their own title, so the bar's is hidden. */
    public void initToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    public void showProgress() {
        if (progressBar == null) {
            progressBar = new ProgressBar(this);
            progressBar.setIndeterminate(true);
            ViewGroup content = findViewById(android.R.id.content);
            content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    // Background work and messages to the render handler

    public void runInBackground(Runnable runnable) {
        new Thread(runnable, getLogTag()).start();
    }

    /** Sends message what with arg1 = arg to the render handler. */
    public void postProgress(int what, int arg) {
        Handler handler = renderHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, arg, 0));
        }
    }

    public void sendMessage(int what) {
        Handler handler = renderHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    // Playback

    public Handler getRenderHandler() {
        return renderHandler;
    }

    /** The handler that gets the screen's messages; a playing loop goes on through it. */
    public void setRenderHandler(Handler handler) {
        if (renderHandler != null) {
            renderHandler.removeMessages(MESSAGE_FRAME);
        }
        renderHandler = handler;
        if (playing && handler != null) {
            handler.sendEmptyMessage(MESSAGE_FRAME);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentFrameIndex() {
        return currentFrameIndex;
    }

    /** Brings the current frame into the clip's range and shows it. */
    public void onStateLoaded(Clip clip) {
        if (currentFrameIndex < clip.getStartFrame() || currentFrameIndex > clip.getEndFrame()) {
            currentFrameIndex = clip.getStartFrame();
        }
        onFrameChanged();
    }

    public void startPlayback() {
        playing = true;
        if (renderHandler != null) {
            renderHandler.removeMessages(MESSAGE_FRAME);
            renderHandler.sendEmptyMessage(MESSAGE_FRAME);
        }
    }

    public void startPlayback(Clip clip) {
        onStateLoaded(clip);
        startPlayback();
    }

    public void pausePlayback() {
        playing = false;
        if (renderHandler != null) {
            renderHandler.removeMessages(MESSAGE_FRAME);
        }
    }

    public void seekTo(int position) {
        currentFrameIndex = position;
        onFrameChanged();
    }

    /** A new frame duration takes effect from the next frame on. */
    public void applyFrameInterval(int milliseconds) {
        if (playing && renderHandler != null) {
            renderHandler.removeMessages(MESSAGE_FRAME);
            renderHandler.sendEmptyMessageDelayed(MESSAGE_FRAME, milliseconds);
        }
    }

    /** Message 2021: steps to the next frame of the clip and asks for the one after. */
    public void onFrameUpdated(Clip clip) {
        if (!playing) {
            return;
        }
        int start = clip.getStartFrame();
        int end = clip.getEndFrame();
        int next;
        PlayDirection direction = clip.getDirection();
        if (direction.isBoomerang()) {
            next = currentFrameIndex + boomerangStep;
            if (next > end || next < start) {
                boomerangStep = -boomerangStep;
                next = currentFrameIndex + boomerangStep;
            }
        } else if (direction == PlayDirection.BACKWARD) {
            next = currentFrameIndex - 1;
            if (next < start) {
                next = end;
            }
        } else {
            next = currentFrameIndex + 1;
            if (next > end) {
                next = start;
            }
        }
        currentFrameIndex = Math.max(start, Math.min(end, next));
        onFrameChanged();
        if (playing && renderHandler != null) {
            renderHandler.sendEmptyMessageDelayed(MESSAGE_FRAME, clip.getFrameDuration());
        }
    }

    /** The current frame changed: the screen shows it. */
    public void onFrameChanged() {
    }
}

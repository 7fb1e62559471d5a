/*
 * Posts a single status-bar notification on its own low-importance channel and replaces it as the
 * export moves on. Every call uses the same id, so showExporting, updateProgress and showMessage
 * each replace what the previous call showed, and cancel removes the notice whatever state it is
 * in.
 */
package analytics;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import me.imgbase.imgplay.android.R;

/**
 * The status-bar notice of an export that runs on while the share screen is in the background:
 * "saving" with its progress, then the export's message; cancelled when the screen comes back.
 */
public final class ExportNotifier {
    private static final String CHANNEL_ID = "export";
    private static final int NOTIFICATION_ID = 1;

    private final Context context;
    private final NotificationManager manager;

    public ExportNotifier(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26 on, and a notice posted there without a channel
        // is not shown, so the channel is created before any notice.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    private NotificationCompat.Builder builder(String text) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text);
    }

    public void showExporting() {
        // An indeterminate bar while no progress is known yet; ongoing, so the user cannot swipe
        // it away.
        manager.notify(NOTIFICATION_ID, builder(context.getString(R.string.saving))
                .setProgress(100, 0, true).setOngoing(true).build());
    }

    public void updateProgress(int progress) {
        // Progress is measured against a maximum of 100, so callers pass a percentage.
        manager.notify(NOTIFICATION_ID, builder(context.getString(R.string.saving))
                .setProgress(100, progress, false).setOngoing(true).build());
    }

    public void showMessage(String message) {
        // Not ongoing and auto-cancelled, so the final message can be dismissed, and it goes away
        // when tapped.
        manager.notify(NOTIFICATION_ID, builder(message).setAutoCancel(true).build());
    }

    public void cancel() {
        manager.cancel(NOTIFICATION_ID);
    }
}

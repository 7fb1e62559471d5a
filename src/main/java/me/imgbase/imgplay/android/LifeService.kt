/*
 * Runs as a started, non-bindable service so that removing the app's task triggers
 * TaskRemovalCleaner's cleanup, after which the service stops itself.
 */
package me.imgbase.imgplay.android

import android.app.Service
import android.content.Intent
import android.os.IBinder
import me.imgbase.imgplay.android.helpers.TaskRemovalCleaner

class LifeService : Service() {

    /**
     * The system does not recreate this service after killing it.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int) = START_NOT_STICKY

    override fun onBind(intent: Intent): IBinder? = null

    override fun onTaskRemoved(rootIntent: Intent) {
        TaskRemovalCleaner(this).cleanUp()
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }
}

package me.imgbase.imgplay.android.helpers

import android.content.Context
import java.io.File

/**
 * Removes what the app leaves behind when its task is removed: the exported files in the share
 * folder (ExportController's filesDir/share) and the media copied into the cache (the imported
 * video or GIF copies, frame files of an export that did not finish). Folders inside the cache,
 * such as the image loader's disk cache, stay.
 */
class TaskRemovalCleaner(private val context: Context) {

    fun cleanUp() {
        deleteFiles(File(context.filesDir, "share"))
        deleteFiles(context.cacheDir)
    }

    private fun deleteFiles(dir: File?) {
        dir?.listFiles()?.filter { it.isFile }?.forEach { it.delete() }
    }
}

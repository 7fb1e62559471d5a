/*
 * Checks LifeService at both ends of the app's life: starting the app should start the service
 * exactly once. Removing the task should delete temporary media, keep other files and stop the
 * service. The removal test plants one-byte files where exports, imports and frame dumps go, plus
 * two that must survive, then checks which still exist.
 */
package me.imgbase.imgplay.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start starts LifeService once; removing the app's task cleans up and stops it. */
@RunWith(RobolectricTestRunner.class)
public class LifeServiceTest {
    private static File file(File dir, String name) throws IOException {
        // mkdirs first so nested folders such as files/share exist. One byte is enough, since only
        // existence is checked.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return file;
    }

    @Test
    public void theAppStartStartsTheServiceOnce() {
        Application app = RuntimeEnvironment.getApplication();

        // Robolectric records started services: the first is LifeService and there is no second.
        Intent started = shadowOf(app).getNextStartedService();

        assertEquals(new ComponentName(app, LifeService.class), started.getComponent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void taskRemovalRemovesExportsAndCachedCopiesThenStops() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File export = file(new File(app.getFilesDir(), "share"), "IMG_abcdef.gif");
        File importedVideo = file(app.getCacheDir(), "imported.mp4");
        File frames = file(app.getCacheDir(), "IMG_ghijkl.y4m");
        File imageCache = file(new File(app.getCacheDir(), "image_manager_disk_cache"), "journal");
        File otherData = file(app.getFilesDir(), "kept.txt");
        // Only create() runs, and onTaskRemoved is then called directly, as the system does when
        // the app's task is removed.
        LifeService service = Robolectric.buildService(LifeService.class).create().get();

        service.onTaskRemoved(new Intent());

        // Deleted: the export under files/share, imported.mp4 and the .y4m file in the cache.
        // Kept: the journal in the image cache folder and files/kept.txt.
        assertFalse(export.exists());
        assertFalse(importedVideo.exists());
        assertFalse(frames.exists());
        assertTrue(imageCache.exists());
        assertTrue(otherData.exists());
        // isStoppedBySelf means the service called stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

package storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import kotlin.io.FilesKt;

/**
 * Path-based file helper of the export path: folders and copies under the external storage.
 */
public class FileHelper {
    public FileHelper(Context context) {
    }

    public boolean exists(String path) {
        return new File(path).exists();
    }

    public boolean createDirectory(String path) {
        return new File(path).mkdirs();
    }

    public File getFile(String path) {
        return new File(path);
    }

    /** Copies the file at fromPath to toPath, replacing it. */
    public void copyFile(String fromPath, String toPath) {
        FilesKt.copyTo(new File(fromPath), new File(toPath), true, 8192);
    }

    public String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}

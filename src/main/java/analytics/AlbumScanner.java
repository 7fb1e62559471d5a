/*
 * Reads every external image row from MediaStore, ordered by date added, and turns the rows into a
 * list of albums keyed by the string in the second projected column. A row is kept only when three
 * conditions hold: the three projected columns hold strings, the path names an existing file, and
 * its id has not been kept before. The list is sorted by name and an all-images entry named from
 * R.string.gallery is put in front. The result is sent as a local broadcast with the action
 * broadcast_album and the extra extra_albums.
 */
package analytics;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import kotlin.jvm.internal.Intrinsics;

import app.effect.MediaFolder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import me.imgbase.imgplay.android.R;

public final class AlbumScanner implements Runnable {

    private final Context context;

    public AlbumScanner(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public void run() {
        Cursor cursor = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStoreHelper.getImageColumns(), null, null, "date_added");
        // A null cursor ends the scan with no broadcast at all.
        if (cursor == null) {
            return;
        }
        // Sized to the row count, which is an upper bound because rows can be skipped.
        ArrayList albums = new ArrayList(cursor.getCount());
        HashSet seenIds = new HashSet();
        while (cursor.moveToNext()) {
            // Thread.interrupted also clears the flag. An interrupted scan closes the cursor and
            // sends no broadcast.
            if (Thread.interrupted()) {
                cursor.close();
                return;
            }
            MediaStoreHelper.Companion columns = MediaStoreHelper.Companion;
            // Only rows whose three columns are all strings (FIELD_TYPE_STRING == 3)
            if (cursor.getType(cursor.getColumnIndex(columns.getImageColumns()[1])) == Cursor.FIELD_TYPE_STRING && cursor.getType(cursor.getColumnIndex(columns.getImageColumns()[2])) == Cursor.FIELD_TYPE_STRING && cursor.getType(cursor.getColumnIndex(columns.getImageColumns()[3])) == Cursor.FIELD_TYPE_STRING) {
                String id = cursor.getString(cursor.getColumnIndex(columns.getImageColumns()[1]));
                String name = cursor.getString(cursor.getColumnIndex(columns.getImageColumns()[2]));
                String path = cursor.getString(cursor.getColumnIndex(columns.getImageColumns()[3]));
                // An id is recorded only after its file check passes. If an earlier row with this
                // id had a missing file, a later row with the same id can still be kept; otherwise
                // the earliest added row wins.
                if (seenIds.contains(id)) {
                    continue;
                }
                try {
                    if (!new File(path).exists()) {
                        continue;
                    }
                } catch (NullPointerException e) {
                    continue;
                }
                seenIds.add(id);
                Intrinsics.checkNotNull(id);
                Intrinsics.checkNotNull(name);
                Intrinsics.checkNotNull(path);
                albums.add(new MediaFolder(id, name, path));
            }
        }

        MediaFolder.Companion companion = MediaFolder.Companion;
        Collections.sort(albums, companion.getNameComparator());

        cursor.close();

        String key = companion.getAllKey();
        String galleryName = this.context.getString(R.string.gallery);
        Intrinsics.checkNotNullExpressionValue(galleryName, "getString(...)");
        // Inserted after sorting so the all entry always sits first; its path is empty.
        albums.add(0, new MediaFolder(key, galleryName, ""));
        Intent intent = new Intent("broadcast_album");
        intent.putParcelableArrayListExtra("extra_albums", albums);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
}

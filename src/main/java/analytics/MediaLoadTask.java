/*
 * Builds the picker's media list on a background thread and hands it to the ShareItemAdapter. run
 * first records which of the adapter's current items are selected. It then queries MediaStore with
 * a URI, columns and filter chosen from the pick action and album, walks the cursor from its last
 * row to its first, builds MediaFile entries and restores each one's selection and position by
 * media id. Progress goes out as local broadcasts on "broadcast_image": 2001 at the start, 2003 if
 * the query returns null, and 2002 with the reselected count at the end. An interrupt stops the
 * task silently.
 */
package analytics;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.util.LongSparseArray;

import adapter.ShareItemAdapter;

import app.effect.MediaFile;
import app.effect.MediaFolder;

import java.io.File;
import java.util.ArrayList;

import me.imgbase.imgplay.android.views.PickActionSelector;

public final class MediaLoadTask implements Runnable {
    private final ShareItemAdapter adapter;
    private final MediaFolder album;
    private final Context context;
    private final PickActionSelector.Action pickActionType;

    public MediaLoadTask(final Context context, final ShareItemAdapter adapter, final PickActionSelector.Action pickActionType, final MediaFolder album) {
        this.context = context;
        this.adapter = adapter;
        this.pickActionType = pickActionType;
        this.album = album;
    }

    /**
     * Both sort helpers read "pref_key_media_sort" and return "datetaken" only when it equals
     * "date_taken", otherwise "date_added". The result is a bare column name, so the query sorts
     * in ascending order.
     */
    private final String getDateSortColumn() {
        if ("date_taken".equals(androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.context).getString("pref_key_media_sort", (String)null))) {
            return "datetaken";
        }
        return "date_added";
    }

    private final String getSortColumn() {
        if ("date_taken".equals(androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.context).getString("pref_key_media_sort", (String)null))) {
            return "datetaken";
        }
        return "date_added";
    }

    /**
     * Sends a local broadcast carrying a message code and one int argument; it reaches only
     * receivers in this app's process.
     */
    private final void broadcastProgress(final int message, final int argument) {
        final Intent intent = new Intent("broadcast_image");
        intent.putExtra("extra_image_message", message);
        intent.putExtra("extra_image_argument", argument);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    public void run() {
        // Lowers the calling thread to background priority for the whole scan.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        this.broadcastProgress(2001, 0);
        // Positions of the currently selected items, keyed by media id
        final LongSparseArray selectedPositions = new LongSparseArray();
        // Only selected items whose file still exists are kept, mapping media store id to
        // position, so items whose files were deleted lose their selection.
        for (final MediaFile mediaFile : this.adapter.getItems()) {
            if (new File(mediaFile.getPath()).exists() && mediaFile.isSelected()) {
                selectedPositions.put(mediaFile.getMediaStoreId(), mediaFile.getPosition());
            }
        }
        final ContentResolver contentResolver = this.context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final MediaStoreHelper.Companion companion = MediaStoreHelper.Companion;
        String[] projection = companion.getGifColumns();
        // The default filter is one bucket. Each case below either binds an album id to it,
        // replaces it, or drops it to null.
        String[] selectionArgs = new String[0];
        String sortOrder;
        if (this.pickActionType == PickActionSelector.Action.VIDEO_TO_GIF) {
            sortOrder = this.getSortColumn();
        }
        else {
            sortOrder = this.getDateSortColumn();
        }
        String selection = "bucket_id=?";
        switch (this.pickActionType) {
            case PHOTO_TO_GIF: {
                final MediaFolder album = this.album;
                // A null album or the "all" album removes the bucket filter; the empty
                // selectionArgs array is then sent with a null selection.
                if (album != null && !album.isAll()) {
                    selectionArgs = new String[] { album.getId() };
                    break;
                }
                selection = null;
                break;
            }
            case VIDEO_TO_GIF: {
                final MediaFolder album2 = this.album;
                if (album2 != null && !album2.isAll()) {
                    selectionArgs = new String[] { album2.getId() };
                }
                else {
                    selection = null;
                }
                // Videos come from the video table with the five video columns, and the reading
                // loop below relies on their order.
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                projection = companion.getVideoColumns();
                break;
            }
            case EDIT_GIF: {
                final MediaFolder album3 = this.album;
                if (album3 != null && !album3.isAll()) {
                    // GIF editing keeps the image URI and filters by MIME type, adding the bucket
                    // when an album is chosen; the arguments follow the order of the placeholders.
                    selectionArgs = new String[] { "image/gif", album3.getId() };
                    selection = "mime_type=? AND bucket_id=?";
                }
                else {
                    selectionArgs = new String[] { "image/gif" };
                    selection = "mime_type=?";
                }
                break;
            }
            default: {
                selection = null;
                break;
            }
        }
        final Cursor query = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        // A null cursor ends the task with 2003 and leaves the adapter untouched.
        if (query == null) {
            this.broadcastProgress(2003, 0);
            return;
        }
        int selectedCount = 0;
        final ArrayList<MediaFile> list = new ArrayList<MediaFile>(query.getCount());
        // Reading from the last row backwards reverses the ascending sort, so rows with date_added
        // values 10, 20 and 30 come out as 30, 20, 10.
        query.moveToLast();
        // The count check skips the loop for an empty cursor, where moveToLast finds no row.
        // Otherwise the loop ends when moveToPrevious fails at the first row.
        while (query.getCount() != 0) {
            // Thread.interrupted clears the interrupt flag. On an interrupt the cursor is closed,
            // and neither the adapter nor a final broadcast is touched.
            if (Thread.interrupted()) {
                query.close();
                return;
            }
            final PickActionSelector.Action actionType = this.pickActionType;
            long id;
            String name;
            int mediaType;
            String mimeType;
            long duration;
            String path;
            if (actionType == PickActionSelector.Action.VIDEO_TO_GIF) {
                final MediaStoreHelper.Companion columns = MediaStoreHelper.Companion;
                // Columns are looked up by position in MediaStoreHelper's arrays: id, display
                // name, data path, MIME type and, for video only, duration.
                id = query.getLong(query.getColumnIndex(columns.getVideoColumns()[0]));
                name = query.getString(query.getColumnIndex(columns.getVideoColumns()[1]));
                if (name == null) {
                    name = "";
                }
                path = query.getString(query.getColumnIndex(columns.getVideoColumns()[2]));
                if (path == null) {
                    path = "";
                }
                mimeType = query.getString(query.getColumnIndex(columns.getVideoColumns()[3]));
                if (mimeType == null) {
                    mimeType = "";
                }
                duration = query.getLong(query.getColumnIndex(columns.getVideoColumns()[4]));
                mediaType = 2;
            }
            else {
                if (actionType == PickActionSelector.Action.EDIT_GIF) {
                    mediaType = 3;
                }
                else {
                    mediaType = 1;
                }
                final MediaStoreHelper.Companion columns2 = MediaStoreHelper.Companion;
                id = query.getLong(query.getColumnIndex(columns2.getGifColumns()[0]));
                name = query.getString(query.getColumnIndex(columns2.getGifColumns()[1]));
                if (name == null) {
                    name = "";
                }
                path = query.getString(query.getColumnIndex(columns2.getGifColumns()[2]));
                if (path == null) {
                    path = "";
                }
                mimeType = query.getString(query.getColumnIndex(columns2.getGifColumns()[3]));
                if (mimeType == null) {
                    mimeType = "";
                }
                // The image projection has no duration column, so image rows get zero.
                duration = 0L;
            }
            // indexOfKey returns a negative value for a missing key, so selected means this id was
            // selected before the reload.
            final boolean selected = selectedPositions.indexOfKey(id) > -1;
            int position;
            if (selected) {
                // The count rises before the file and empty-field check below, so a reselected row
                // that is then dropped still counts toward the 2002 argument.
                ++selectedCount;
                final Object value = selectedPositions.get(id);
                position = ((Number)value).intValue();
            }
            else {
                position = 0;
            }
            // Rows whose file is gone, or whose name, path or MIME type came back null or empty,
            // are skipped.
            if (new File(path).exists() && !"".equals(name) && !"".equals(path) && !"".equals(mimeType)) {
                list.add(new MediaFile(mediaType, id, name, path, mimeType, duration, selected, position));
            }
            if (!query.moveToPrevious()) {
                break;
            }
        }
        query.close();
        // The whole new list is handed over in one call, after the cursor is closed.
        this.adapter.updateItems(list);
        this.broadcastProgress(2002, selectedCount);
    }
}

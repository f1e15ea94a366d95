/*
 * Loads picture rows off the main thread into MediaStoreData lists, keeps the last result, and
 * delivers it again when loading restarts. onStartLoading registers the content observer only
 * once, and onReset unregisters it and drops the cache. A new query is forced when nothing is
 * cached or when the observer has flagged a change.
 */
package app.gallery;

import android.content.ContentUris;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

/** The device's pictures, newest or oldest first, loaded again when the picture library changes. */
public final class MediaStoreLoader extends AsyncTaskLoader<List<MediaStoreData>>
{
    /**
     * Column order fixes the cursor indexes in loadInBackground: 0 id, 1 date taken, 2 date
     * modified, 3 mime type, 4 orientation.
     */
    public static final String[] projection =
            new String[] { BaseColumns._ID, MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.ORIENTATION };

    /**
     * Passed unchanged to the query as its sort clause.
     */
    public final String sortOrder;
    public final ForceLoadContentObserver observer;
    /** whether the observer is registered */
    public boolean loaded;
    /**
     * Last delivered list; null before the first load and again after onReset.
     */
    public List<MediaStoreData> cached;

    public MediaStoreLoader(FragmentActivity host, String sortOrder) {
        super(host);
        this.loaded = false;
        this.observer = new ForceLoadContentObserver();
        this.sortOrder = sortOrder;
    }

    @Override
    public List<MediaStoreData> loadInBackground() {
        List<MediaStoreData> data = new ArrayList<>();
        // A null cursor yields an empty list, and try-with-resources closes the cursor even if
        // reading a row throws.
        try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // Each item's Uri is the images collection Uri with the row id appended.
                data.add(new MediaStoreData(id, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                        cursor.getString(3), cursor.getLong(1), cursor.getLong(2), cursor.getInt(4)));
            }
        }
        return data;
    }

    @Override
    public void deliverResult(List<MediaStoreData> data) {
        cached = data;
        // The result is stored even while the loader is stopped, so the next onStartLoading can
        // deliver it at once.
        if (isStarted()) super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (cached != null) deliverResult(cached);
        if (!loaded) {
            getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
            loaded = true;
        }
        // takeContentChanged also clears the pending-change flag that the observer set, so one
        // change causes one reload.
        if (takeContentChanged() || cached == null) forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        cached = null;
        if (loaded) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            loaded = false;
        }
    }
}

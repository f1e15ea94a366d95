package app.gallery;

import android.provider.BaseColumns;
import android.provider.MediaStore;

import androidx.fragment.app.t_2;

import loader.CursorLoaderBase;
import observer.LoaderObserver;

public final class MediaStoreLoader extends CursorLoaderBase
{
    /**
     * Cursor column indices follow this order: _ID 0, DATE_TAKEN 1, DATE_MODIFIED 2, MIME_TYPE 3,
     * ORIENTATION 4.
     */
    public static final String[] projection =
            new String[] { BaseColumns._ID, MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.ORIENTATION };

    public final String sortOrder;
    public final LoaderObserver observer;
    public boolean loaded;

    public MediaStoreLoader(t_2 host, String sortOrder) {
        super(host);
        this.loaded = false;
        // The observer is bound to this loader instance.
        this.observer = new LoaderObserver(this);
        this.sortOrder = sortOrder;
    }
}

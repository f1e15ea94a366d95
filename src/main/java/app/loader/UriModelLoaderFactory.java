/*
 * Picks the data class for the content loader from site: 1 selects InputStream, and any other
 * value selects ParcelFileDescriptor.
 */
package app.loader;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import factory.ContentLoaderFactory;

import java.io.InputStream;

public final class UriModelLoaderFactory extends ContentLoaderFactory {


    public UriModelLoaderFactory(Context context, int site) {
        super(context, site != 1 ? ParcelFileDescriptor.class : InputStream.class);
    }
}

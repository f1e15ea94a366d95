/*
 * Turns a Uri model into a LoadData keyed by that Uri, whose fetcher is a MediaStoreUriFetcher
 * built from the stored context, both delegate loaders, the requested size, the options and the
 * data class. handles() accepts only MediaStore Uris on API 29 and above, and buildLoadData casts
 * the model to Uri without checking it.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import model.LoadData;
import model.ModelLoader;

import options.Options;

import app.cache.key.ObjectKey;

import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;

public final class MediaStoreUriLoader implements ModelLoader {
   public final Context context;
   public final Class dataClass;
   public final ModelLoader fileLoader;
   public final ModelLoader uriLoader;

   public MediaStoreUriLoader(Context context, ModelLoader uriLoader, ModelLoader fileLoader, Class dataClass) {
      // Keeps the application context rather than the caller's, so the loader does not hold on to
      // an activity that was passed in.
      this.context = context.getApplicationContext();
      this.uriLoader = uriLoader;
      this.fileLoader = fileLoader;
      this.dataClass = dataClass;
   }

   @Override
   public final LoadData buildLoadData(Object model, int width, int height, Options options) {
      Uri uri = (Uri) model;
      // The key holds only the Uri, so requests for the same Uri at different widths and heights
      // get equal keys.
      return new LoadData(new ObjectKey(uri), new MediaStoreUriFetcher(this.context, this.uriLoader, this.fileLoader, uri, width, height, options, this.dataClass));
   }

   @Override
   public final boolean handles(Object model) {
      Uri uri = (Uri) model;
      boolean handled;
      // Below API 29 the uri is never passed to MediaStoreUtil.isMediaStoreUri, and the loader declines it.
      if(Build.VERSION.SDK_INT >= 29 && MediaStoreUtil.isMediaStoreUri(uri)) {
         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }
}

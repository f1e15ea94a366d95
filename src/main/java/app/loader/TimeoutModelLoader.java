/*
 * Builds HTTP LoadData for a GlideUrl model, first looking the url up in an optional LRU model
 * cache so an equal url already seen is replaced by the cached instance. The fetcher's timeout
 * comes from the TIMEOUT option, which defaults to 2500.
 */
package app.loader;

import cache.ModelCache;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import model.CacheKey;
import model.GlideUrl;
import model.LoadData;
import model.ModelLoader;

import options.LoadOption;
import options.Options;

import util.LruCache;

import java.util.ArrayDeque;

public final class TimeoutModelLoader implements ModelLoader {
   public static final LoadOption TIMEOUT = LoadOption.memory(2500, "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout");
   public final ModelCache modelCache;

   public TimeoutModelLoader(ModelCache cache) {
      this.modelCache = cache;
   }

   @Override
   public final LoadData buildLoadData(Object model, int width, int height, Options options) {
      GlideUrl url = (GlideUrl) model;
      if(this.modelCache != null) {
         CacheKey key = CacheKey.obtain(url);
         GlideUrl cached = (GlideUrl)((LruCache)this.modelCache.cache).get(key);
         // The lookup key goes back to the shared CacheKey pool under its lock once get() is done;
         // a new key is obtained for the put because the first one may already be handed out
         // again.
         ArrayDeque pool = CacheKey.POOL;
         synchronized(pool) {
            pool.offer(key);
         }

         if(cached == null) {
            CacheKey newKey = CacheKey.obtain(url);
            ((LruCache)this.modelCache.cache).put(newKey, url);
         } else {
            url = cached;
         }
      }

      return new LoadData(url, new HttpUrlFetcher(url, (Integer)options.get(TIMEOUT)));
   }

   @Override
   public final boolean handles(Object model) {
      // Accepts every model.
      return true;
   }
}

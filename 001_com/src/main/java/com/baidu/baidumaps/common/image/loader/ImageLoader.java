/*
 * Serves each request from the memory cache when the options allow it. Otherwise it sets the
 * loading picture and starts an AsyncTask that fetches the bitmap, either straight from the
 * network or through a disk cache file. The result is stored in the memory cache and set on the
 * view only if the view still asks for that URL. The listener, when given, hears the outcome on
 * both paths. viewUrls is the shared state that ties each view to its latest request.
 */
package com.baidu.baidumaps.common.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.baidu.baidumaps.common.image.cache.disk.DiskCache;
import com.baidu.baidumaps.common.image.cache.disk.SizeLimitedFileCache;
import com.baidu.baidumaps.common.image.cache.memory.BitmapMemoryCache;
import com.baidu.baidumaps.common.image.cache.memory.MemoryCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images by URL off the main thread into image views, through a memory cache and a
 * size-limited file cache in the app's cache directory, as the display options ask.
 */
public class ImageLoader {
    /**
     * The limit passed is an eighth of the maximum heap in bytes, e.g. 33554432 for a 256 MB heap.
     */
    private final MemoryCache<String, Bitmap> memoryCache =
            new BitmapMemoryCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8));
    private final DiskCache diskCache;
    /**
     * Weak keys let a discarded view drop out of the map without being removed by hand.
     */
    private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

    ImageLoader(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        diskCache = new SizeLimitedFileCache(dir);
    }

    public void displayImage(final String url, final ImageView view, final DisplayOptions options,
            final ImageLoadingListener listener) {
        // Recorded before any early return, so a later request for this view overrides an earlier
        // one still loading.
        viewUrls.put(view, url);
        Bitmap cached = options.cacheInMemory ? memoryCache.get(url) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            if (listener != null) {
                listener.onLoadingComplete(cached);
            }
            return;
        }
        if (options.imageOnLoading != 0) {
            view.setImageResource(options.imageOnLoading);
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return load(url, options.cacheOnDisk);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    if (options.cacheInMemory) {
                        memoryCache.put(url, bitmap);
                    }
                    // The view may since have been given another URL; then this bitmap is cached
                    // but not shown.
                    if (url.equals(viewUrls.get(view))) {
                        view.setImageBitmap(bitmap);
                    }
                }
                if (listener != null) {
                    listener.onLoadingComplete(bitmap);
                }
            }
        }.execute();
    }

    private Bitmap load(String url, boolean cacheOnDisk) {
        try {
            // Without disk caching the stream is decoded directly and nothing is written to disk.
            if (!cacheOnDisk) {
                InputStream in = new URL(url).openStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            File file = diskCache.getFile(url);
            if (!file.exists()) {
                InputStream in = new URL(url).openStream();
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    // A partial file would later pass the exists check, so it is removed before
                    // the error reaches the outer catch.
                    file.delete();
                    throw e;
                } finally {
                    if (out != null) {
                        out.close();
                    }
                    in.close();
                }
                diskCache.put(url, file);
            }
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Singleton memory cache of album art bitmaps keyed by URL and sized by bitmap bytes. Downloads
 * run on a two-thread pool ordered by the download comparator. Each result is put into the cache
 * on the main thread just before the caller's callback runs there, so the callback can already
 * read the image through getBigImage.
 */
package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import com.obvizo.v2.core.common.utils.DownloadRunnable;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Album art by URL, kept in memory once fetched. */
public class AlbumArtCache {

    private static final int BIG_IMAGE_WEIGHT = 1;
    private static final AlbumArtCache sInstance = new AlbumArtCache();

    /**
     * The capacity is 12 MiB of pixel data, since sizeOf counts bytes. A 1000x1000 ARGB_8888 image
     * counts 4,000,000 bytes, so about three fit.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(12 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<>(8, DownloadRunnable.COMPARATOR));
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AlbumArtCache() {
        // Lets even the two core threads end after 30 idle seconds, so an idle cache holds no
        // threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static AlbumArtCache getInstance() {
        return sInstance;
    }

    public Bitmap getBigImage(String url) {
        return mCache.get(url);
    }

    /** Downloads the image off the main thread, then caches it and runs onFetched on the main thread. */
    public void fetchBigImage(String url, Runnable onFetched) {
        mExecutor.execute(new DownloadRunnable(BIG_IMAGE_WEIGHT, url) {
            @Override
            public void run() {
                // A failed download or an undecodable image never calls onFetched.
                try (InputStream in = new URL(mUrl).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        // The cache write happens on the main thread, the same thread the callback
                        // runs on.
                        mHandler.post(() -> {
                            mCache.put(mUrl, bitmap);
                            onFetched.run();
                        });
                    }
                } catch (Exception e) {
                    Log.w("AlbumArtCache", "fetch failed: " + mUrl, e);
                }
            }
        });
    }
}

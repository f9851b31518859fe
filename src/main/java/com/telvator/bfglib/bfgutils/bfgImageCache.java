package com.telvator.bfglib.bfgutils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.telvator.bfglib.bfgManager;
import com.squareup.picasso.Cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Picasso memory cache whose budget shrinks as free system memory falls. Entries are never evicted
 * to make room; a bitmap that does not fit is simply not stored.
 */
public class bfgImageCache implements Cache {
    private static final String TAG = bfgImageCache.class.getSimpleName();

    private final Map<String, Bitmap> mImageCache = new HashMap<String, Bitmap>();

    private int mCacheSizeBytes = 0;

    public bfgImageCache() {
    }

    @Override
    public synchronized Bitmap get(String key) {
        return mImageCache.get(key);
    }

    @Override
    public synchronized void set(String key, Bitmap bitmap) {
        // The size is read before insertion and is also what clearKeyUri subtracts, so the running
        // total stays consistent only if a cached bitmap's byte count does not change.
        int bmpSize = bitmap.getByteCount();
        // maxSize() queries the ActivityManager on every set, so each insert asks the system for
        // its current memory state.
        if (mCacheSizeBytes + bmpSize <= maxSize()) {
            // Putting an existing key replaces its bitmap, so the old bitmap's bytes are taken off.
            Bitmap previous = mImageCache.put(key, bitmap);
            mCacheSizeBytes += bmpSize - (previous == null ? 0 : previous.getByteCount());
        } else {
            bfgLog.debug(TAG, "Not caching bitmap - not enough room in cache, " + key);
        }
    }

    @Override
    public synchronized void clear() {
        mImageCache.clear();
        mCacheSizeBytes = 0;
    }

    @Override
    public synchronized int size() {
        return mCacheSizeBytes;
    }

    @Override
    public synchronized int maxSize() {
        int maxImageCacheSize = 0;
        Context context = bfgManager.getBaseContext();
        if (context != null) {
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                // If there is no ActivityManager, memoryInfo keeps its zero fields, so the budget
                // is just mCacheSizeBytes and nothing new fits.
                activityManager.getMemoryInfo(memoryInfo);
            } else {
                bfgLog.e(TAG, "Unable to report maxSize - no ActivityManager");
            }
            // available - threshold is the amount of ram before low memory kills android processes.
            // we give half this space to the image cache, and the other half for regular use.
            // we then add mCacheSizeBytes so that the other half for regular use is not also given
            // to the image cache - so we get a decreasing amount of image cache as it fills up.
            // we also don't give more than Integer.MAX_VALUE.
            long maxImageCacheLong = ((memoryInfo.availMem - memoryInfo.threshold) / 2L) + mCacheSizeBytes;
            // A negative value means free memory is already below the threshold; the result stays
            // 0 and every new insert is refused.
            if (maxImageCacheLong >= 0L) {
                if (maxImageCacheLong <= Integer.MAX_VALUE) {
                    maxImageCacheSize = (int)maxImageCacheLong;
                } else {
                    maxImageCacheSize = Integer.MAX_VALUE;
                }
            }
        } else {
            bfgLog.e(TAG, "Unable to report maxSize - context is null");
        }

        return maxImageCacheSize;
    }

    @Override
    public synchronized void clearKeyUri(String keyPrefix) {
        Iterator iterator = mImageCache.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry pair = (Map.Entry)iterator.next();
            if (pair.getKey().toString().startsWith(keyPrefix)) {
                // Removing through the iterator is the only way to delete during this loop without
                // a ConcurrentModificationException.
                iterator.remove();
                Bitmap bitmap = (Bitmap)pair.getValue();
                mCacheSizeBytes -= bitmap.getByteCount();
            }
        }
    }
}

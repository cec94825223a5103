// Stand-in for the Sketch image library (not served): the disk cache (replaceable) and the memory cache.
package me.xiaopan.sketch;

import android.content.Context;

import me.xiaopan.sketch.cache.DiskCache;
import me.xiaopan.sketch.cache.LruDiskCache;
import me.xiaopan.sketch.cache.MemoryCache;

public class Configuration {
    private DiskCache diskCache;
    private final MemoryCache memoryCache =
            new MemoryCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));

    Configuration(Context context) {
        diskCache = new LruDiskCache(context, this, 1, 100 * 1024 * 1024);
    }

    public void setDiskCache(DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }
}

/*
 * Static helpers over Sketch's disk cache. initDiskCache installs a 200 MB LruDiskCache in
 * Sketch's configuration, and the lookups read whatever cache is configured, keyed by URL, through
 * the application instance, so they see the new cache only after initialization.
 */
package cn.galbelor.gifgif.image;

import android.content.Context;

import cn.galbelor.gifgif.utils.AppController;

import java.io.File;

import me.xiaopan.sketch.cache.LruDiskCache;

/**
 * 管理图片磁盘缓存
 */
public class ImageCache {

    private static final String CACHE_NAME = "image_cache";

    public static void initDiskCache(Context context) {
        me.xiaopan.sketch.Configuration configuration = me.xiaopan.sketch.Sketch.with(context).getConfiguration();
        // 磁盘缓存上限200MB
        configuration.setDiskCache(new LruDiskCache(context,
                configuration, 1,
                1024 * 1024 * 200));
    }

    public static File getCachedFile(String url) {
        me.xiaopan.sketch.cache.DiskCache.Entry snapshot = me.xiaopan.sketch.Sketch.with(AppController.getInstance()).getConfiguration().getDiskCache().get(url);
        // A missing entry yields null.
        return snapshot != null ? snapshot.getFile() : null;
    }

    public static boolean hasCachedFile(String url) {
        return me.xiaopan.sketch.Sketch.with(AppController.getInstance()).getConfiguration().getDiskCache().exist(url);
    }
}

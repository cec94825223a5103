package cn.galbelor.gifgif.image;

import android.content.Context;

import cn.galbelor.gifgif.utils.AppController;

import java.io.File;

import me.xiaopan.sketch.a.e;

/**
 * 管理图片磁盘缓存
 */
public class ImageCache {

    private static final String CACHE_NAME = "image_cache";

    /**
     * Arguments 1024 * 1024 * 200 give 209,715,200 bytes.
     */
    public static void initDiskCache(Context context) {
        me.xiaopan.sketch.b_2 configuration = me.xiaopan.sketch.f_2.a(context).a();
        // 磁盘缓存上限200MB
        configuration.a(new e(context,
                configuration, 1,
                1024 * 1024 * 200));
    }

    public static File getCachedFile(String url) {
        me.xiaopan.sketch.a.c_2.b_2 snapshot = me.xiaopan.sketch.f_2.a(AppController.getInstance()).a().c().b(url);
        // Returns null when no snapshot exists for the url, so callers must check the result.
        return snapshot != null ? snapshot.b() : null;
    }

    public static boolean hasCachedFile(String url) {
        return me.xiaopan.sketch.f_2.a(AppController.getInstance()).a().c().a(url);
    }
}

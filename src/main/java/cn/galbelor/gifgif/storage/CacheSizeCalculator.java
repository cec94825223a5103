/*
 * Sums the on-disk size of the known cache directories, which the static initializer seeds with
 * Sketch's disk cache directory. That runs on first use of the class, so Sketch must be reachable
 * through the application instance by then. getCachePaths hands out a copy, so callers can't
 * change the list that is measured.
 */
package cn.galbelor.gifgif.storage;

import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.LogUtils;
import cn.galbelor.gifgif.utils.file.FileCopier;

import java.io.File;
import java.util.ArrayList;

import me.xiaopan.sketch.Sketch;

public class CacheSizeCalculator {

    private static final long CACHE_SIZE_THRESHOLD = 1024 * 1024 * 100;
    private static final long CACHE_SIZE_LIMIT = 1024 * 1024 * 300;
    private static ArrayList<String> cachePaths = new ArrayList<String>();

    static {
        cachePaths.add(Sketch.with(AppController.getInstance()).getConfiguration().getDiskCache().getCacheDir().getPath());
    }

    public static ArrayList<String> getCachePaths() {
        ArrayList<String> tempList = new ArrayList<String>();
        tempList.addAll(cachePaths);
        return tempList;
    }

    /**
     * 计算缓存大小
     * @return 返回所有缓存占用硬盘的大小，出错时返回0
     */
    public static long calculateCacheSize() {
        long cacheSize = 0;
        try {
            for (String path : cachePaths) {
                cacheSize += FileCopier.getFileSize(new File(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("计算文件大小出错.");
            // Any failure discards the partial sum, so callers get 0 rather than an undercount.
            cacheSize = 0;
        }
        return cacheSize;
    }

}

package cn.galbelor.gifgif.utils.file;

import android.content.Context;

import cn.galbelor.gifgif.utils.FileUtils;
import cn.galbelor.gifgif.utils.SharedHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileCopier {

    /**
     * A new base path (no extension) in the gallery folder, or null when there is none.
     */
    public static File getSaveDirectory(Context context, String prefix) {
        String dir = SharedHolder.getStorageHelper().getDownloadPath();
        return dir == null ? null : new File(dir + prefix + System.currentTimeMillis());
    }

    public static boolean copyFile(File src, File dst) {
        try {
            FileUtils.copyFile(src.getPath(), dst.getPath());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the stream into dst and closes it.
     */
    public static void copy(InputStream in, File dst) {
        FileUtils.copyStreamToFile(in, dst);
    }

    /**
     * Size of a file, or of everything under a folder.
     */
    public static long getFileSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFileSize(f);
            }
        }
        return size;
    }
}

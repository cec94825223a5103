package cn.galbelor.gifgif.utils.file;

import android.content.Context;

import cn.galbelor.gifgif.utils.SharedHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
            copy(new FileInputStream(src), dst);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the stream into dst and closes it.
     */
    public static void copy(InputStream in, File dst) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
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

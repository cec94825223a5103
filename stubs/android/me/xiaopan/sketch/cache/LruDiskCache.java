// Stand-in for the Sketch image library (not served): a cache directory of original files, the least
// recently used deleted beyond maxSize bytes.
package me.xiaopan.sketch.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import me.xiaopan.sketch.Configuration;

public class LruDiskCache implements DiskCache {
    private final File dir;
    private final long maxSize;

    /**
     * appVersionCode and configuration are ignored. Unlike Sketch's DiskLruCache-backed cache, a
     * new version number does not clear the stored files.
     */
    public LruDiskCache(Context context, Configuration configuration, int appVersionCode, int maxSize) {
        dir = new File(context.getCacheDir(), "sketch");
        this.maxSize = maxSize;
    }

    private File file(String uri) {
        return new File(dir, UUID.nameUUIDFromBytes(String.valueOf(uri).getBytes()).toString());
    }

    @Override
    public Entry get(String uri) {
        final File file = file(uri);
        if (!file.exists()) return null;
        // Recency is kept as the file's modification time, not in a journal as DiskLruCache keeps
        // it.
        file.setLastModified(System.currentTimeMillis());
        return () -> file;
    }

    @Override
    public boolean exist(String uri) {
        return file(uri).exists();
    }

    @Override
    public Editor edit(String uri) {
        final File target = file(uri);
        return new Editor() {
            private File temp;

            @Override
            public OutputStream newOutputStream() throws IOException {
                dir.mkdirs();
                temp = File.createTempFile("edit", ".tmp", dir);
                return new FileOutputStream(temp);
            }

            @Override
            public void commit() throws IOException {
                if (!temp.renameTo(target)) throw new IOException("cannot write " + target);
                trim();
            }

            @Override
            public void abort() {
                if (temp != null) temp.delete();
            }
        };
    }

    private synchronized void trim() {
        File[] files = dir.listFiles();
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long size = 0;
        for (File f : files) if ((size += f.length()) > maxSize) f.delete();
    }

    @Override
    public File getCacheDir() {
        return dir;
    }

    @Override
    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }
}

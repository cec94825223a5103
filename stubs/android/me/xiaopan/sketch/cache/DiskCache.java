// Stand-in for the Sketch image library (not served): the disk cache of downloaded originals, keyed by URI.
package me.xiaopan.sketch.cache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface DiskCache {
    /** The entry of uri, or null when it is not cached. */
    Entry get(String uri);

    boolean exist(String uri);

    Editor edit(String uri);

    File getCacheDir();

    void clear();

    interface Entry {
        File getFile();
    }

    /** Writes one entry; it becomes visible on commit. */
    interface Editor {
        OutputStream newOutputStream() throws IOException;

        void commit() throws IOException;

        void abort();
    }
}

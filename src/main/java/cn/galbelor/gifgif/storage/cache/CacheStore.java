/*
 * Contract for a string key-value cache: read, write, list, delete and test keys, plus writes that
 * also carry an id, a source and an optional cache time.
 */
package cn.galbelor.gifgif.storage.cache;

import java.util.ArrayList;

/**
 * 仓库缓存接口
 */
public interface CacheStore {

    String read(String key);

    ArrayList<String> listKeys();

    void write(String key, String value);

    void writeRecord(String key, String id, String source, long cacheTime, String value);

    void writeEntry(String key, String id, String source, String value);

    boolean delete(String key);

    boolean exists(String key);
}

/*
 * release() has an empty body, so calling it changes nothing.
 */
package cn.galbelor.gifgif.utils.cache;

public class CacheManager {

    public void release() {
    }
}

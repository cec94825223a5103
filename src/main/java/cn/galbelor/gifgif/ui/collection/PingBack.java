/*
 * A serializable record of one event, kept in the ping-back list that CollectionStore caches.
 */
package cn.galbelor.gifgif.ui.collection;

import java.io.Serializable;

public class PingBack implements Serializable{
    public int type = -1;
    public long time;
    public int state = 0;
    public String detail = "";
    public String message;
    public int errorCode;
    public int retries = 0;

}

package cn.galbelor.gifgif.share;

/**
 * What a share ping back reports, set before the share and sent when it succeeds: ownerId is the
 * ping back text, platform the swap flag and extra the grey flag.
 */
public class PingBackRecord {
    public int id;
    public int type;
    public String ownerId;
    public String from;
    public int platform;
    public int extra;

    public PingBackRecord(int id, int type, String text, String from, int swap, int grey) {
        this.id = id;
        this.type = type;
        this.ownerId = text;
        this.from = from;
        this.platform = swap;
        this.extra = grey;
    }
}

package cn.galbelor.gifgif.share;

/**
 * What a share ping back reports, set before the share and sent when it succeeds.
 */
public class PingBackRecord {
    public int id;
    public int type;
    public String text;
    public String from;
    public int swap;
    public int grey;

    public PingBackRecord(int id, int type, String text, String from, int swap, int grey) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.from = from;
        this.swap = swap;
        this.grey = grey;
    }
}

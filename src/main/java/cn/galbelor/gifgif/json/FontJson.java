package cn.galbelor.gifgif.json;

import java.io.Serializable;

/**
 * Download address of a font file.
 */
public class FontJson implements Serializable {
    public String url;
}

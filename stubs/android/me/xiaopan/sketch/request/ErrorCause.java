// Stand-in for the Sketch image library (not served): why a display failed.
package me.xiaopan.sketch.request;

public enum ErrorCause {
    DOWNLOAD_FAIL, DECODE_FAIL
}

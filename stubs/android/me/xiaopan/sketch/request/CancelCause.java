// Stand-in for the Sketch image library (not served): why a display was dropped.
package me.xiaopan.sketch.request;

public enum CancelCause {
    BE_REPLACED
}

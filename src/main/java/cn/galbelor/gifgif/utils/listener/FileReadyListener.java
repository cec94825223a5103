/*
 * Callback that receives one File once it is ready.
 */
package cn.galbelor.gifgif.utils.listener;

import java.io.File;

public interface FileReadyListener {
    void onFileReady(File file);
}

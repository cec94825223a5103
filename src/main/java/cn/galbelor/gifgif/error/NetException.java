/*
 * An IOException subclass that carries only a message string.
 */
package cn.galbelor.gifgif.error;

import java.io.IOException;

/**
 * 网络错误
 */
public class NetException extends IOException {


    public NetException(String message) {
            super(message);
        }

}

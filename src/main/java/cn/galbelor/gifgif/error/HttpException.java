/*
 * An IOException that carries a numeric code next to its message; getErrorMessage returns the same
 * text as getMessage.
 */
package cn.galbelor.gifgif.error;

import java.io.IOException;

/**
 * 服务器错误
 */
public class HttpException extends IOException{

    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage(){

        return getMessage();
    }
}

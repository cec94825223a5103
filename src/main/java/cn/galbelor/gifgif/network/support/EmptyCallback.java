/*
 * A ResponseCallback whose two methods ignore their arguments, for when no global handling is
 * wanted.
 */
package cn.galbelor.gifgif.network.support;

import okhttp3.Response;

import cn.galbelor.gifgif.network.ResponseCallback;

public class EmptyCallback implements ResponseCallback {
    @Override
    public void onResponse(Response response) {

    }

    @Override
    public void onError(Throwable throwable) {

    }
}

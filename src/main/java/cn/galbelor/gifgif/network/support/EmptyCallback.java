package cn.galbelor.gifgif.network.support;

import c.ad;

import cn.galbelor.gifgif.network.ResponseCallback;

/**
 * Ignores both notifications; use it where a ResponseCallback is required.
 */
public class EmptyCallback implements ResponseCallback {
    @Override
    public void onResponse(ad response) {

    }

    @Override
    public void onError(Throwable throwable) {

    }
}

/*
 * Blocking fetch of a URL's body as text, built on one shared OkHttpClient.
 */
package cn.galbelor.gifgif.network;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class SimpleHttp {

    public static OkHttpClient client = new OkHttpClient();

    /*同步接口*/
    public static String fetchString(String url) {
        try {
            int t = 10 * 1000;
            // Derives a client with a 10-second connect timeout from the shared one, leaving the
            // shared client's own settings unchanged.
            OkHttpClient timedClient = client.newBuilder().connectTimeout(t, TimeUnit.MILLISECONDS).build();
            Request request = new Request.Builder()
                .url(url)
                .build();

            Response response =  timedClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                // Thrown inside the try so that the catch below handles it: a non-2xx status, like
                // a connection failure, ends as null.
                throw new IOException("Unexpected code " + response);
            }
            return response.body().string();
        }catch(IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }


}

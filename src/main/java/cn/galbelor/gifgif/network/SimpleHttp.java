package cn.galbelor.gifgif.network;

import c.ab;
import c.ad;
import c.y;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class SimpleHttp {

    public static y client = new y();

    /*同步接口*/
    public static String fetchString(String url) {
        // Returns null on any IOException, including the one thrown for an unsuccessful status;
        // callers must check for null.
        try {
            int t = 10 * 1000;
            client.y().a(t, TimeUnit.MILLISECONDS);
            ab request = new ab.a_2()
                .a(url)
                .d();

            ad response =  client.a(request).b();
            if (!response.d()) throw new IOException("Unexpected code " + response);
            return response.h().g();
        }catch(IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }


}

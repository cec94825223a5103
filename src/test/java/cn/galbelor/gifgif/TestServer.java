package cn.galbelor.gifgif;

import static org.junit.Assert.fail;

import android.app.Application;

import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.account.TokenFetcher;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.share.ShareManager;
import cn.galbelor.gifgif.ui.collection.CollectionStore;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;
import rx.Observable;
import rx.Subscriber;
import stubserver.ReplacementServer;

/**
 * Base of the app's tests: the replacement server, started once in this JVM before any test's app
 * starts (the app's host setting points at it), and the app's process-wide holders reset per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestServer {
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        get();
    }

    @Before
    public void freshProcess() {
        resetApp();
    }

    public static synchronized ReplacementServer get() {
        if (server == null) {
            try {
                server = ReplacementServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("gifgif.api.host", server.host());
        }
        return server;
    }

    /**
     * Forgets the app's process-wide holders (account, collections, prefs) left by an earlier test
     * in this JVM, as a new process would.
     */
    public static void resetApp() {
        try {
            for (Class<?> type : new Class<?>[]{SharedHolder.class, CollectionStore.class, ShareManager.class}) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && !field.getType().isPrimitive() && field.getType() != String.class) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // The push client is registered anew by each start.
        for (String name : new String[]{"mClientId", "mIntentService"}) {
            ReflectionHelpers.setField(PushManager.getInstance(), name, null);
        }
        // ButterKnife ignores clicks until its re-enable task runs; an earlier test may have left it queued.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Logs in through the app's own login flow (open_login, the Account saved). */
    public static void login(int type, String openid, String userInfo) {
        final String[] result = new String[1];
        new ThirdPartyLogin(type, null, openid, "token-" + openid, userInfo, new TokenFetcher.Callback() {
            @Override
            public void onResult(boolean success, int code, String reason) {
                result[0] = success ? "ok" : reason;
            }

            @Override
            public void onFinished() {
            }
        }).requestLogin();
        await(() -> result[0] != null);
        if (!"ok".equals(result[0])) {
            fail(result[0]);
        }
    }

    /** The app started from the manifest's launcher intent, as the home screen starts it. */
    public static ActivityController<MainActivity> startApp() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    /** A post by author with a reply by replier; author is logged in again, the reply unread. */
    public static TopicJson repliedPost(String author, String replier) {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, author, null);
        TopicJson post = result(new FeedApi().createPost(0, new Integer[]{uploadImage().id}, author));
        resetApp();
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, replier, null);
        TopicJson reply = result(new FeedApi().createPost(post.id, new Integer[]{uploadImage().id}, replier));
        resetApp();
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, author, null);
        return reply;
    }

    /** A picture uploaded as a post image by the logged-in user, as the publish screen does. */
    public static GifItem uploadImage() {
        try {
            File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "post.png");
            ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", image);
            return result(new FeedApi().uploadGif(image, "post_img"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many requests the server received on the given path. */
    public static int count(String path) {
        int count = 0;
        synchronized (get().requests) {
            for (JSONObject request : get().requests) {
                if (request.getString("path").equals(path)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The last request the server received on the given path. */
    public static JSONObject lastRequest(String path) {
        List<JSONObject> requests = get().requests;
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).getString("path").equals(path)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds; the network runs on other threads. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The reply of a request, subscribed as the app does; fails on onError. */
    @SuppressWarnings("unchecked")
    public static <T> T result(Observable<T> observable) {
        Object[] outcome = outcome(observable);
        if (outcome[1] != null) {
            throw new AssertionError((Throwable) outcome[1]);
        }
        return (T) outcome[0];
    }

    /** Subscribes as the app does (results on the main thread), waits: {onNext value, onError}. */
    public static <T> Object[] outcome(Observable<T> observable) {
        final Object[] result = new Object[2];
        observable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<T>() {
            @Override
            public void onNext(T t) {
                result[0] = t;
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                result[1] = e;
            }
        });
        await(() -> result[0] != null || result[1] != null);
        return result;
    }
}

/*
 * Checks the settings screen for a logged-in user whose push client id is bound on the server. It
 * covers the version label and the cache size over a disk cache the test fills with 5000 bytes,
 * then clears that cache. It also covers sharing the store link, the toast when an external app
 * can't be opened, and the feedback form. Logout must drop the push binding and the login. A
 * second test requires a logged-out user to see no logout row.
 */
package cn.galbelor.gifgif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.Account;
import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.push.DemoPushService;
import cn.galbelor.gifgif.storage.CacheSizeCalculator;
import cn.galbelor.gifgif.utils.net.ApiConfig;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import me.xiaopan.sketch.Sketch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J27: settings. */
public class SettingActivityTest extends TestServer {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds SettingActivity from an explicit intent and runs it through setup, so the layout is
     * live before lookups.
     */
    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app(), SettingActivity.class)).setup().get();
    }

    private static String text(SettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicks and then idles the main looper, so posted toasts and started activities exist before
     * the caller asserts.
     */
    private static void tap(SettingActivity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsShowVersionAndCacheClearItShareTheAppAndLogOutUnbindingPush() throws Exception {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j27-user", null);
        // Binds this client id on the server first, so logout has a binding to remove.
        PushManager.getInstance().initialize(app(), DemoPushService.class);
        String cid = PushManager.getInstance().getClientid(app());
        result(new FeedApi().bindPush(cid));
        // Writes two files of 3000 and 2000 bytes into the image loader's disk cache, so the
        // expected size label is the formatted 5000.
        File cache = Sketch.with(app()).getConfiguration().getDiskCache().getCacheDir();
        cache.mkdirs();
        Files.write(new File(cache, "a").toPath(), new byte[3000]);
        Files.write(new File(cache, "b").toPath(), new byte[2000]);
        // Replaces the private static cachePaths list by reflection with a mutable list holding
        // only this directory, so the sum covers just these two files.
        Field paths = CacheSizeCalculator.class.getDeclaredField("cachePaths");
        paths.setAccessible(true);
        paths.set(null, new ArrayList<>(Collections.singletonList(cache.getPath()))); // this process's cache

        SettingActivity screen = settings();
        assertEquals("V1.2.3.0", text(screen, R.id.bg_setting_version));
        await(() -> text(screen, R.id.tvCache).equals(Formatter.formatFileSize(screen, 5000)));
        tap(screen, R.id.clear_cache);
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
        // Clearing empties the label and the directory; listFiles returns null when the directory
        // is gone, which counts as zero files.
        assertEquals("", text(screen, R.id.tvCache));
        assertEquals(0, cache.listFiles() == null ? 0 : cache.listFiles().length);

        tap(screen, R.id.tv_share_app);
        // Sharing starts a chooser whose wrapped EXTRA_INTENT carries the app store URL as its
        // text.
        Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ApiConfig.getAppStoreUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checking on, starting an activity that nothing resolves throws, so the tap
        // ends in the not-installed toast.
        shadowOf(app()).checkActivities(true);
        tap(screen, R.id.tv_qq);
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());

        // An empty feedback submit only toasts and keeps the form open; a filled one toasts
        // thanks, finishes, and leaves the text plus a newline in feedback.txt.
        tap(screen, R.id.tv_feedback);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        feedback.findViewById(android.R.id.button1).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(android.R.id.edit)).setText("多些猫的表情");
        feedback.findViewById(android.R.id.button1).performClick();
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        assertEquals("多些猫的表情\n", new String(Files.readAllBytes(new File(app().getFilesDir(), "feedback.txt").toPath()), "UTF-8"));

        // The server maps the client id to "u:" plus the account id until logout, which finishes
        // the screen, removes the mapping and logs the account out.
        assertEquals("u:" + new Account().id, get().store().pushBindings().get(cid));
        tap(screen, R.id.tv_logout);
        await(screen::isFinishing);
        assertNull(get().store().pushBindings().get(cid));
        assertFalse(new Account().isLoggedIn());
    }

    @Test
    public void loggedOutThereIsNoLogout() {
        assertEquals(View.GONE, settings().findViewById(R.id.tv_logout).getVisibility());
    }
}

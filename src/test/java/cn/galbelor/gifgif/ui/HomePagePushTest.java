/*
 * Checks that the push client starts only once both runtime permissions are granted, and that its
 * client id is then bound to the logged-in user on the server. It also checks that pushed reply
 * messages raise notifications, increase the unread count and open the replied post. A shadow
 * package manager denies the two permissions until a static flag is set. Pushes are fed straight
 * into DemoIntentService with the push SDK's extras. Services the app starts are run by hand,
 * because Robolectric only records them.
 */
package cn.galbelor.gifgif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import cn.galbelor.gifgif.MainActivity;
import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.push.DemoIntentService;
import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** J2: permissions and push. */
@Config(shadows = HomePagePushTest.FirstRunPackageManager.class)
public class HomePagePushTest extends TestServer {
    /**
     * The two permissions the home screen requests, in the order the test answers them.
     */
    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    /** On a first run the two permissions are not granted until the user grants them. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class FirstRunPackageManager extends ShadowApplicationPackageManager {
        /**
         * Shared by every shadow instance; the test flips it between the two permission answers.
         */
        static boolean granted;

        @Implementation
        @Override
        protected int checkPermission(String name, String pkg) {
            // While not granted, only the listed permissions are denied; every other permission,
            // and both listed ones once granted, get Robolectric's default answer.
            return granted || !Arrays.asList(PERMISSIONS).contains(name) ? super.checkPermission(name, pkg) : PackageManager.PERMISSION_DENIED;
        }
    }

    /** Runs the services the app started, as the system would; the classes started, in order. */
    private static String runStartedServices() {
        // Drains the application's queue of started services and records each short class name.
        // Only DemoIntentService is created and given a start command. The result is a
        // space-separated list, or "" if nothing was started.
        StringBuilder started = new StringBuilder();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            started.append(intent.getComponent().getShortClassName()).append(' ');
            if (intent.getComponent().getClassName().equals(DemoIntentService.class.getName())) {
                Robolectric.buildService(DemoIntentService.class, intent).create().startCommand(0, 1);
            }
        }
        return started.toString().trim();
    }

    /** A message as Getui hands it to the app's intent service. */
    private static void push(byte[] payload) {
        // Carries the task id, message id and payload extras; a null payload is passed through as
        // is.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemoIntentService.class)
                .putExtra(GTIntentService.EXTRA_TASK_ID, "task").putExtra(GTIntentService.EXTRA_MESSAGE_ID, "msg")
                .putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
        Robolectric.buildService(DemoIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushStartsOnceGrantedBindsItsIdAndAPushedReplyOpensThePost() {
        TopicJson reply = repliedPost("j2-author", "j2-replier");
        // me is the account logged in once repliedPost returns, and the push binding is checked
        // against it.
        long me = SharedHolder.getAccount().getId();
        // Baseline, so the detail request made by the opened post can be told apart.
        int details = count("/ttgif/post/feed/v1/post_detail");

        FirstRunPackageManager.granted = false;
        MainActivity main = startApp().get();
        HomePageActivity home = (HomePageActivity) main.getCurrentActivity();
        // Advances the main looper 600 ms so the permission request the home screen schedules has
        // been made.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, shadowOf(home).getLastRequestedPermission().requestCode);
        // A partial grant, with storage denied, must leave push off: no client id and no started
        // services.
        home.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(PushManager.getInstance().getClientid(home));
        assertEquals("", runStartedServices());

        FirstRunPackageManager.granted = true;
        // With both permissions granted, the push service starts and then the intent service, in
        // that order.
        home.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(".push.DemoPushService .push.DemoIntentService", runStartedServices());
        String cid = PushManager.getInstance().getClientid(home);
        // The server maps the client id to "u:" followed by the user id.
        await(() -> ("u:" + me).equals(get().store().pushBindings().get(cid)));

        // the reply left one unread message on the server
        await(() -> AppController.getInstance().notifyJson.message_num == 1);
        // A push without a payload shows no notification.
        push(null);
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        // Two reply pushes for the same post differ only in title, and each must raise its own
        // notification.
        for (String title : new String[]{"有人跟了你的图帖", "又有人跟了你的图帖"}) {
            push(String.format("{\"id\":7,\"title\":\"%s\",\"text\":\"J2 跟图\",\"type\":2,"
                    + "\"data\":{\"pid\":%d,\"source_pid\":%d,\"is_reply\":1}}", title, reply.id, reply.source_pid).getBytes());
        }
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(2, shown.size());
        assertEquals("又有人跟了你的图帖", shadowOf(shown.get(1)).getContentTitle());
        // The unread count rises from 1 to 3, one per reply push, and the tip on the third tab
        // becomes visible.
        assertEquals(3, AppController.getInstance().notifyJson.message_num);
        assertEquals(View.VISIBLE, main.getTabHost().getTabWidget().getChildTabViewAt(2).findViewById(R.id.message_tip).getVisibility());

        // The notification's pending intent carries the reply as its "topic".
        Intent open = shadowOf(shown.get(1).contentIntent).getSavedIntent();
        assertEquals(reply.id, ((TopicJson) open.getSerializableExtra("topic")).id);
        Robolectric.buildActivity(TopicDetailsActivity.class, open).setup();
        // Opening it requests the detail of the source post and passes the reply's id as reply_id.
        await(() -> count("/ttgif/post/feed/v1/post_detail") > details);
        JSONObject detail = lastRequest("/ttgif/post/feed/v1/post_detail").getJSONObject("body");
        assertEquals(reply.source_pid, detail.getIntValue("id"));
        assertEquals(reply.id, detail.getIntValue("reply_id"));
    }
}

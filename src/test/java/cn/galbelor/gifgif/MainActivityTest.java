package cn.galbelor.gifgif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.TopicJson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J1: the start and the tab shell. */
public class MainActivityTest extends TestServer {
    private static final String POSTS = "/ttgif/post/feed/v1/posts";

    static MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void startShowsThreeTabsBindsPushAndTipsAnUnreadReply() {
        login(ThirdPartyLogin.LOGIN_TYPE_2, "j1-author", null);
        TopicJson post = result(new FeedApi().createPost(0, new Integer[]{uploadImage().id}, "J1"));
        resetApp();
        login(ThirdPartyLogin.LOGIN_TYPE_2, "j1-replier", null);
        result(new FeedApi().createPost(post.id, new Integer[]{uploadImage().id}, "回复"));
        resetApp();
        login(ThirdPartyLogin.LOGIN_TYPE_2, "j1-author", null);
        int binds = count("/ttgif/push/bind");

        final MainActivity main = launch();
        await(() -> main.messageTipView.getVisibility() == View.VISIBLE);
        await(() -> count("/ttgif/push/bind") > binds);
        assertNotNull(lastRequest("/ttgif/post/feed/v1/get_badge"));
        TabWidget tabs = main.getTabHost().getTabWidget();
        assertEquals(3, tabs.getTabCount());
        String[] labels = {"推荐", "DIY", "收藏"};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textTabItem)).getText());
        }

        await(() -> count(POSTS) > 0);
        int posts = count(POSTS);
        tabs.getChildTabViewAt(0).performClick();
        await(() -> count(POSTS) > posts);

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键，退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}

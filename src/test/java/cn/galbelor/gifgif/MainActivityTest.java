/*
 * Checks what a launcher start shows to a logged-in author who has an unread reply: the message
 * tip, a fresh push bind, a badge request, and three labelled tabs. It also checks that clicking
 * the first tab again reloads the post feed, and that the back key must be pressed twice to
 * finish. Every network effect is observed through the replacement server's request counts, and
 * await keeps polling until each one shows up.
 */
package cn.galbelor.gifgif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J1: the start and the tab shell. */
public class MainActivityTest extends TestServer {
    /**
     * Path of the post feed request; its count is compared before and after a tab click.
     */
    private static final String POSTS = "/ttgif/post/feed/v1/posts";

    @Test
    public void startShowsThreeTabsBindsPushAndTipsAnUnreadReply() {
        repliedPost("j1-author", "j1-replier");
        // Taken after repliedPost's logins, so the wait below only passes on a bind made by this
        // start.
        int binds = count("/ttgif/push/bind");

        final MainActivity main = startApp().get();
        // The badge reply arrives on a network thread, so this polls while idling the main looper
        // instead of asserting at once.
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
        // The first tab is already selected, so a new posts request here shows that reselecting it
        // reloads the feed.
        tabs.getChildTabViewAt(0).performClick();
        await(() -> count(POSTS) > posts);

        // The first back press only shows the toast and keeps the activity; the second one
        // finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键，退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}

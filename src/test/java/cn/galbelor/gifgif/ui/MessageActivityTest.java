/*
 * Tests the message screen. The replies helper builds a post by one user and one reply per other
 * user, posting each reply in its own session, and ends logged in as the author. The tests check
 * row content and order, and that tapping a reply opens its post. They check that a cancelled
 * long-press delete removes nothing and a confirmed one removes one message. They also check
 * paging past two pages without a double tap loading twice, and that both message pages keep their
 * type across recreation.
 */
package cn.galbelor.gifgif.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J23: messages and notices. */
public class MessageActivityTest extends TestServer {
    /**
     * The delete endpoint, whose request count shows exactly one deletion went out.
     */
    private static final String DELETE = "/ttgif/post/feed/v1/del_post";

    /** The author's post gets one reply from each replier; the author is logged in at the end. */
    private static TopicJson[] replies(String author, String... repliers) {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, author, null);
        // The author's post is created with source id 0, one uploaded image and the author's name
        // as its text.
        TopicJson post = result(new FeedApi().createPost(0, new Integer[]{uploadImage().id}, author));
        TopicJson[] replies = new TopicJson[repliers.length];
        for (int i = 0; i < repliers.length; i++) {
            resetApp();
            // Each replier logs in after resetApp with a profile whose nickname equals the login
            // name, which is the name the message rows later show.
            login(ThirdPartyLogin.LOGIN_TYPE_QQ, repliers[i], "{\"nickname\":\"" + repliers[i] + "\"}");
            replies[i] = result(new FeedApi().createPost(post.id, new Integer[]{uploadImage().id}, "跟图 " + i));
        }
        // The final login makes the author the owner of the messages the screen lists.
        resetApp();
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, author, null);
        return replies;
    }

    /** The 消息 page of the message screen, opened as J13 opens it. */
    private static MessageFragment messages() {
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().get();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Type 0 is the page these tests read; the cast relies on every fragment here being a
            // MessageFragment.
            if (((MessageFragment) fragment).type == 0) {
                return (MessageFragment) fragment;
            }
        }
        throw new AssertionError("no message page");
    }

    /**
     * Reads a TextView inside the row at a given child position, so only laid-out rows can be
     * read.
     */
    private static String row(MessageFragment page, int position, int id) {
        return ((TextView) page.recyclerview.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void repliesAreListedOpenTheirPostAndALongPressDeletesOne() {
        TopicJson[] replies = replies("j23-author", "j23-first", "j23-second");
        int me = (int) SharedHolder.getAccount().getId();
        MessageFragment page = messages();
        // Newest first: row 0 is the second replier's reply, and row 1 shows the first reply's
        // text.
        await(() -> page.recyclerview.getChildCount() == 2);
        assertEquals("j23-second", row(page, 0, R.id.message_user_name));
        assertEquals("跟图 0", row(page, 1, R.id.message_text));
        // While the list is shown, the activity's message tip stays hidden.
        assertEquals(View.GONE, page.getActivity().findViewById(R.id.message_tip).getVisibility());

        // The opened post carries both the reply's id and its source post id.
        page.recyclerview.getChildAt(0).performClick();
        TopicJson opened = (TopicJson) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("topic");
        assertEquals(replies[1].id, opened.id);
        assertEquals(replies[1].source_pid, opened.source_pid);

        int deletes = count(DELETE);
        // The first long press is cancelled with the negative button. The second, on row 1 (the
        // first reply), is confirmed.
        page.recyclerview.getChildAt(0).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        page.recyclerview.getChildAt(1).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> page.messages.size() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // One delete request is made, and both the server and the list keep only the second
        // replier's message.
        assertEquals(deletes + 1, count(DELETE));
        assertEquals(1, get().store().messages(me).size());
        assertEquals("j23-second", get().store().messages(me).get(0).data.getString("name"));
        assertEquals("j23-second", page.messages.get(0).data.name);
    }

    @Test
    public void messagesPastTheSecondPageStillLoad() throws InterruptedException {
        // 41 replies: the first load gives 20 messages plus a "more" row at index 20. A tap brings
        // 40, and scrolling to the end brings the 41st.
        String[] repliers = new String[41];
        for (int i = 0; i < repliers.length; i++) {
            repliers[i] = "j23-paging-" + i;
        }
        // the messages stay when the post goes (its replies then leave the public feed)
        result(new FeedApi().deletePost(replies("j23-paged", repliers)[0].source_pid));
        // Deleting the post first shows that messages still page in when the replies are no longer
        // in the public feed.
        MessageFragment page = messages();
        await(() -> page.messages.size() == 21 && page.messages.get(20).ismore);
        page.recyclerview.scrollToPosition(20);
        await(() -> page.recyclerview.findViewHolderForAdapterPosition(20) != null);
        View more = page.recyclerview.findViewHolderForAdapterPosition(20).itemView;
        // Two quick taps on the "more" row must load only one page.
        more.performClick();
        more.performClick();
        await(() -> page.messages.size() == 40);
        // a second tap's page would have come by now
        Thread.sleep(300);
        // Runs whatever the pause delivered, so a second page, had one been requested, would now
        // be in the list.
        ShadowLooper.idleMainLooper();
        assertEquals(40, page.messages.size());

        // Scrolling near the end loads the last message without a tap.
        page.recyclerview.smoothScrollToPosition(39);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> page.messages.size() == 41);
    }

    @Test
    public void bothPagesKeepTheirKindWhenTheScreenIsRecreated() {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j23-recreated", null);
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup();
        // Recreation restores the fragments from saved state, and each must keep its type.
        screen.recreate();
        List<Integer> types = new ArrayList<>();
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            types.add(((MessageFragment) fragment).type);
        }
        // Sorting makes the check independent of the order in which the manager returns the pages.
        Collections.sort(types);
        assertEquals(Arrays.asList(0, 1), types);
    }
}

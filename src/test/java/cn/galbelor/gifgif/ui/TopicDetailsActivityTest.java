/*
 * Opens a post's details from the home feed, through TopicFragmentTest's post and rows helpers,
 * and checks the details screen. It covers the header title, the post and its replies with their
 * picture cells, deleting one's own reply, the publish button and a like given in details
 * appearing in the feed after going back. The second test deletes a post after the feed has
 * loaded. Its details must then toast, hide the reply button and leave the feed's like count as it
 * was. A 2400dp tall screen lets more rows be laid out as children for rows to find.
 */
package cn.galbelor.gifgif.ui;

import static cn.galbelor.gifgif.ui.TopicFragmentTest.post;
import static cn.galbelor.gifgif.ui.TopicFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.TopicJson;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J20 a post's details with its replies. */
@Config(qualifiers = "h2400dp")
public class TopicDetailsActivityTest extends TestServer {

    /** Details of a post as the feed opens them: a tap on the post's header row. */
    static Activity openFromFeed(Activity home, int topicId) {
        // Taps the post's header row in the feed and builds the details activity from the intent
        // the feed started.
        rows(home, 0, topicId).get(0).performClick();
        return Robolectric.buildActivity(TopicDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    static String text(View row) {
        return ((TextView) row.findViewById(R.id.topic_text)).getText().toString();
    }

    @Test
    public void detailsShowThePostWithRepliesDeleteAnOwnReplyAndTellTheFeedALike() {
        // The post is created by one user; after a reset a second user adds a one-picture reply
        // and a four-picture reply.
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j20-author", null);
        final TopicJson post = post(4, "J20 原帖");
        resetApp();
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j20-replier", null);
        final TopicJson one = result(new FeedApi().createPost(post.id, new Integer[]{uploadImage().id}, "跟图一"));
        Integer id = uploadImage().id;
        final TopicJson four = result(new FeedApi().createPost(post.id, new Integer[]{id, id, id, id}, "跟图四张"));
        final Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        await(() -> rows(home, 0, post.id).size() == 1);

        final Activity details = openFromFeed(home, post.id);
        // Waits for the four-picture reply's action row, by which point the replies have loaded.
        await(() -> rows(details, 1, four.id).size() == 1);
        assertEquals("帖子详情", ((TextView) details.findViewById(R.id.header_title)).getText().toString());
        assertEquals("J20 原帖", text(rows(details, 0, post.id).get(0)));
        assertEquals("跟图一", text(rows(details, 0, one.id).get(0)));
        // Four pictures yield five picture-cell rows.
        assertEquals(5, rows(details, 2, four.id).size());
        assertEquals("跟图 （2)", ((TextView) rows(details, 0, one.id).get(0).findViewById(R.id.header)).getText().toString());

        // Deleting the reply confirms through the dialog's positive button; the server marks it
        // deleted and its action and picture rows leave the list.
        rows(details, 0, four.id).get(0).findViewById(R.id.topic_button_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(get().store().post(four.id).deleted);
        await(() -> rows(details, 1, four.id).size() + rows(details, 2, four.id).size() == 0);
        // The other reply keeps its action row.
        assertEquals(1, rows(details, 1, one.id).size());

        // The publish button opens PublishPostActivity with the post id as pid.
        details.findViewById(R.id.btn_publish_post).performClick();
        Intent publish = shadowOf(details).getNextStartedActivity();
        assertEquals(PublishPostActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(post.id, publish.getIntExtra("pid", 0));

        // A like given in details, followed by back and 100 ms of main-looper time, must show as
        // "1" on the feed's row.
        rows(details, 1, post.id).get(0).findViewById(R.id.topic_like_btn).performClick();
        details.findViewById(R.id.header_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1", ((TextView) rows(home, 1, post.id).get(0).findViewById(R.id.topic_like_btn)).getText().toString());
    }

    @Test
    public void aDeletedPostHidesTheReplyButtonAndLeavesTheFeedCounts() {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j20-gone", null);
        final TopicJson post = post(1, "J20 将删除");
        // The post is liked once before the feed loads and deleted only after, so the feed still
        // holds it.
        result(new FeedApi().likePost(post.id, 1));
        final Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        await(() -> rows(home, 1, post.id).size() == 1);
        result(new FeedApi().deletePost(post.id));

        final Activity details = openFromFeed(home, post.id);
        // Details of the deleted post hide the reply button, toast that the post was deleted and
        // finish on back; the feed still shows one like.
        await(() -> details.findViewById(R.id.btn_publish_post).getVisibility() == View.GONE);
        assertEquals("该帖已被删除", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.header_back).performClick();
        assertTrue(details.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1", ((TextView) rows(home, 1, post.id).get(0).findViewById(R.id.topic_like_btn)).getText().toString());
    }
}

/*
 * Covers the post feed and the my-posts screen, which share one fragment. Each post appears in the
 * TopicAdapter as a header row (type 0), picture rows (type 2) and an action row (type 1). The
 * feed test checks the recommend toast, picture cells, immediate like and collect labels, their
 * server counts, and deleting an own post. It then checks that a tap on the remaining post's
 * header opens its details. The my-posts test checks the empty tip, that only the user's own posts
 * are listed, and that a recreated screen asks the public feed for nothing. post and rows are
 * shared with TopicDetailsActivityTest.
 */
package cn.galbelor.gifgif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.ui.adapter.TopicAdapter;
import cn.galbelor.gifgif.ui.list.ListItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J18 the post feed, J19 my posts (the same fragment). */
@Config(qualifiers = "h2400dp")
public class TopicFragmentTest extends TestServer {

    /** A post by the logged-in user with the given number of pictures. */
    static TopicJson post(int pictures, String desc) {
        // Every picture slot holds the same uploaded image id; parent 0 makes a top-level post,
        // whereas the details tests pass a post's id to make a reply.
        Integer[] ids = new Integer[pictures];
        Arrays.fill(ids, uploadImage().id);
        return result(new FeedApi().createPost(0, ids, desc));
    }

    /** The shown rows of a post with the given item type (0 header, 1 actions, 2 picture cell). */
    static List<View> rows(Activity activity, int type, int topicId) {
        // Only attached children are checked, so rows scrolled off screen are not counted; null
        // items are skipped.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.grid_recycler);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            ListItem item = (ListItem) ((TopicAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(child));
            if (item != null && item.getItemType() == type && item.topic.id == topicId) {
                rows.add(child);
            }
        }
        return rows;
    }

    @Test
    public void feedShowsPostsLikesCollectsAndDeletesOwnPost() {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j18-author", null);
        final TopicJson below = post(1, "J18 一张");
        final TopicJson two = post(2, "J18 两张");
        final Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Waiting for the one-picture post's action row ensures both posts have loaded.
        await(() -> rows(home, 1, below.id).size() == 1);
        // The load toast uses a custom view whose text starts with the recommend phrase and whose
        // icon has a drawable.
        View toast = ShadowToast.getLatestToast().getView();
        assertTrue(((TextView) toast.findViewById(R.id.toast_text)).getText().toString().startsWith("为您推荐了"));
        assertNotNull(((ImageView) toast.findViewById(R.id.toast_icon)).getDrawable());
        assertEquals("J18 两张", ((TextView) rows(home, 0, two.id).get(0).findViewById(R.id.topic_text)).getText().toString());
        // Two pictures give three picture rows, the last with card_view_2 invisible.
        assertEquals(3, rows(home, 2, two.id).size());
        assertEquals(View.INVISIBLE, rows(home, 2, two.id).get(2).findViewById(R.id.card_view_2).getVisibility());

        // Like and collect update their labels at once; the server's like and favourite counts
        // catch up later.
        TextView like = (TextView) rows(home, 1, two.id).get(0).findViewById(R.id.topic_like_btn);
        like.performClick();
        assertEquals("1", like.getText().toString());
        TextView collect = (TextView) rows(home, 1, two.id).get(0).findViewById(R.id.topic_collected_btn);
        collect.performClick();
        assertEquals("已收藏", collect.getText().toString());
        await(() -> get().store().likeCount(two.id) == 1 && get().store().post(two.id).favCnt == 1);
        // the 收藏 tab builds its rows from the same collected post
        Robolectric.buildActivity(MyHomeActivity.class).setup();

        // Counts removed adapter items through an observer registered before the delete, so the
        // whole removal is seen.
        final int[] removed = new int[1];
        ((RecyclerView) home.findViewById(R.id.grid_recycler)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] += itemCount;
            }
        });
        rows(home, 0, two.id).get(0).findViewById(R.id.topic_button_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(get().store().post(two.id).deleted);
        // the header, two pictures and a blank cell, the action row
        assertEquals(5, removed[0]);
        await(() -> rows(home, 0, two.id).size() == 0);
        // The remaining post keeps all four of its rows.
        assertEquals(4, rows(home, 0, below.id).size() + rows(home, 2, below.id).size() + rows(home, 1, below.id).size());

        rows(home, 0, below.id).get(0).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        // A header tap starts details with the post as the topic extra.
        assertEquals(below.id, ((TopicJson) details.getSerializableExtra("topic")).id);
    }

    @Test
    public void myPostsShowOnlyOwnPostsOrTheEmptyTip() throws InterruptedException {
        // Another user's post exists before the reset, so the my-posts list can be shown to leave
        // it out.
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j19-other", null);
        final TopicJson other = post(1, "别人的");
        resetApp();
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j19-me", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTopicActivity.class);
        final Activity empty = Robolectric.buildActivity(MyTopicActivity.class, intent).setup().get();
        // With no posts of its own, the screen shows the empty tip under its title.
        await(() -> empty.findViewById(R.id.mytopic_tip_empty).getVisibility() == View.VISIBLE);
        assertEquals("我的发帖", ((TextView) empty.findViewById(R.id.header_title)).getText().toString());

        final TopicJson first = post(1, "我的一");
        final TopicJson second = post(3, "我的二");
        // A fresh activity after two own posts lists them with their delete buttons and hides the
        // tip.
        final Activity mine = Robolectric.buildActivity(MyTopicActivity.class, intent).setup().get();
        await(() -> rows(mine, 1, first.id).size() == 1);
        assertEquals(3, rows(mine, 2, second.id).size());
        assertEquals(View.VISIBLE, rows(mine, 0, first.id).get(0).findViewById(R.id.topic_button_delete).getVisibility());
        assertEquals(0, rows(mine, 0, other.id).size());
        assertEquals(View.GONE, mine.findViewById(R.id.mytopic_tip_empty).getVisibility());

        // a recreated screen keeps its own posts and asks the public feed for nothing
        final ActivityController<MyTopicActivity> again = Robolectric.buildActivity(MyTopicActivity.class, intent).setup();
        // The feed request count taken before recreate must be unchanged 300 ms after it, and the
        // recreated screen must hold exactly one fragment.
        int feeds = count("/ttgif/post/feed/v1/posts");
        again.recreate();
        await(() -> rows(again.get(), 1, first.id).size() == 1);
        Thread.sleep(300);
        assertEquals(feeds, count("/ttgif/post/feed/v1/posts"));
        assertEquals(1, again.get().getSupportFragmentManager().getFragments().size());
    }
}

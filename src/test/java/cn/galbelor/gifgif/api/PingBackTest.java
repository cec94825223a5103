/*
 * Drives the like and collect buttons of a post in HomePageActivity's feed and checks what reaches
 * the server. Liking and then unliking the post moves the server's like count to 1 and back to 0.
 * ApiClient's singleton is then swapped for one aimed at an unreachable address, so the collect
 * report fails and is queued in CollectionStore. After the live client is restored, the next
 * clicks flush that queue through the batch ping-back endpoint, emptying both the in-memory queue
 * and its cached copy.
 */
package cn.galbelor.gifgif.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.network.ApiClient;
import cn.galbelor.gifgif.network.support.RequestParamInterceptor;
import cn.galbelor.gifgif.ui.HomePageActivity;
import cn.galbelor.gifgif.ui.adapter.TopicAdapter;
import cn.galbelor.gifgif.ui.collection.CollectionStore;
import cn.galbelor.gifgif.ui.list.ListItem;
import cn.galbelor.gifgif.utils.CacheUtils;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J28: ping backs and like reports, from the post feed's buttons (the newest post is on top). */
public class PingBackTest extends TestServer {
    /**
     * Endpoint that receives queued ping backs as a "data" array in the body.
     */
    private static final String BATCH = "/ttgif/post/feed/v1/batch_pingback";

    /** A button of a post's action row in the feed, once shown. */
    private static View button(Activity home, int topicId, int id) {
        // Only rows attached to the RecyclerView are searched, so this returns null until the
        // post's row is laid out; that is why callers wrap it in await.
        RecyclerView list = (RecyclerView) home.findViewById(R.id.grid_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child view's adapter position is mapped back to its ListItem; rows of type 1
            // carry the topic whose id is compared.
            ListItem item = (ListItem) ((TopicAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(list.getChildAt(i)));
            if (item != null && item.getItemType() == 1 && item.topic.id == topicId) {
                return list.getChildAt(i).findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void unlikeIsReportedAndACollectReportedOfflineIsSentWithTheNextOne() throws Exception {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j28-author", null);
        TopicJson post = result(new FeedApi().createPost(0, new Integer[]{uploadImage().id}, "J28"));
        // The activity is built after the post exists, so the first feed load already includes it.
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        await(() -> button(home, post.id, R.id.topic_like_btn) != null);

        button(home, post.id, R.id.topic_like_btn).performClick();
        await(() -> get().store().likeCount(post.id) == 1);
        button(home, post.id, R.id.topic_like_btn).performClick();
        await(() -> get().store().likeCount(post.id) == 0);

        // The live singleton is read by reflection so it can be put back once the offline step is
        // done.
        Field client = ApiClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        Object online = client.get(null);
        // Nothing listens on localhost port 1, so the collect report sent through this client
        // fails.
        ApiClient.init("https://localhost:1", new OkHttpClient(), new RequestParamInterceptor(), null); // no network
        View collect = button(home, post.id, R.id.topic_collected_btn);
        collect.performClick();
        // The failed report is kept as exactly one pending ping back.
        await(() -> CollectionStore.getInstance().getPingBacks().size() == 1);
        // The live client must be back in place before the next clicks, or the queue could not be
        // flushed.
        client.set(null, online);

        int batches = count(BATCH);
        collect.performClick();
        collect.performClick();
        // Waits for both the batch request and the emptied queue, since the queue is cleared only
        // after the send succeeds.
        await(() -> count(BATCH) > batches && CollectionStore.getInstance().getPingBacks().isEmpty());
        // The first entry is the collect that was queued offline, reported with the post's id and
        // from "post".
        JSONObject queued = lastRequest(BATCH).getJSONObject("body").getJSONArray("data").getJSONObject(0);
        assertEquals(post.id, queued.getIntValue("id"));
        assertEquals("post", queued.getString("from"));
        await(() -> get().store().post(post.id).favCnt == 2);
        // The copy cached under pingBackKey is emptied as well, so the queue does not come back on
        // a later start.
        assertEquals(0, ((List<?>) CacheUtils.get(RuntimeEnvironment.getApplication(), CollectionStore.pingBackKey)).size());
    }
}

/*
 * Calls FeedApi the way the screens do and compares each reply with the replacement server's
 * Store. It covers feed paging without repeats and the logging of searches. It covers pack
 * favourite counts, and a post's create, list, like and delete steps scoped by the login token. It
 * also covers a reply turning into a message that raises and then clears the author's badge. The
 * Store lives as long as the JVM, so the assertions use counts taken before each change, or
 * subtract what other tests added.
 */
package cn.galbelor.gifgif.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.Account;
import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.error.HttpException;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.GifListJson;
import cn.galbelor.gifgif.json.MessageListJson;
import cn.galbelor.gifgif.json.NotifyJson;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.json.TopicListJson;
import cn.galbelor.gifgif.utils.SharedHolder;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import stubserver.Store;

/** FeedApi and UserApi as the screens call them, against the replacement server and its state. */
public class ServerContractTest extends TestServer {


    /**
     * Returns the post's position in the page, or -1 when it is absent; this lets tests check that
     * the newest post comes first and that a deleted one is gone.
     */
    private static int topicIndex(TopicListJson list, int id) {
        for (int i = 0; i < list.mTopicJson.size(); i++) {
            if (list.mTopicJson.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void feedAndSearchPageWithoutOverlapAndSearchesAreLogged() {
        // A second add of the same id returns false, which fails the test with the repeated id.
        Set<Integer> seen = new HashSet<>();
        int offset = 0;
        GifListJson page;
        // Pages of 3, each request starting from the offset the previous reply returned; the loop
        // stops once more is not 1.
        do {
            page = result(new FeedApi().getFeedList(3, offset));
            for (GifItem item : page.gifItemList) {
                assertTrue("repeated " + item.id, seen.add(item.id));
            }
            offset = page.offset;
        } while (page.more == 1);
        // Uploaded images stay in the Store across tests in this JVM, so only library media are
        // expected in the feed, each exactly once.
        assertEquals(get().store().media().size() - countUploads(), seen.size());

        // The Store logs every search term, so the last logged term must be the hot word just
        // searched.
        String word = result(new FeedApi().getHotWords()).hotWords.get(0);
        GifListJson found = result(new FeedApi().searchGifs(0, word));
        assertFalse(found.gifItemList.isEmpty());
        assertEquals(word, get().store().searches().get(get().store().searches().size() - 1));
        assertTrue(result(new FeedApi().searchGifs(0, "no-such-tag")).gifItemList.isEmpty());
    }

    /**
     * Counts media of any kind other than "library", the ones the app's uploads added.
     */
    private static int countUploads() {
        int uploads = 0;
        for (Store.Media media : get().store().media()) {
            if (!"library".equals(media.kind)) {
                uploads++;
            }
        }
        return uploads;
    }

    @Test
    public void packsCategoriesDetailAndFavourite() {
        GifListJson packs = result(new FeedApi().getAllPacks(15, 0));
        assertFalse(packs.gifItemHeaderList.isEmpty());
        int packId = packs.gifItemList.get(0).id;
        GifListJson detail = result(new FeedApi().getPackageGifs(30, 0, packId));
        assertFalse(detail.gifItemList.isEmpty());
        GifListJson category = result(new FeedApi().getCategoryGifs(15, 0, packs.gifItemHeaderList.get(0).id));
        assertFalse(category.gifItemList.isEmpty());

        // The count is read first because earlier tests may have changed it; favouriting adds
        // exactly one, and unfavouriting takes it back.
        int before = get().store().packageFavCount(packId);
        result(new FeedApi().favPackage(packId, 1));
        assertEquals(before + 1, get().store().packageFavCount(packId));
        result(new FeedApi().favPackage(packId, 0));
        assertEquals(before, get().store().packageFavCount(packId));
    }

    @Test
    public void postLifecycleScopedByTheLoginToken() throws Exception {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "poster", "{\"nickname\":\"发帖人\"}");
        Account account = SharedHolder.getAccount();
        // The user the server resolves from the saved token has the id the app stored in its
        // Account.
        assertEquals(get().store().userByToken(account.getToken()).id, account.getId());

        GifItem uploaded = uploadImage();
        TopicJson post = result(new FeedApi().createPost(0, new Integer[]{uploaded.id}, "第一帖"));
        assertEquals("第一帖", post.text);
        assertEquals(uploaded.id, post.gifItemList.get(0).id);
        // The new post is at index 0 of the public list, so the newest post comes first; the
        // own-posts list of this fresh user holds only it.
        assertEquals(0, topicIndex(result(new FeedApi().getPosts(15, 0, false)), post.id));
        TopicListJson mine = result(new FeedApi().getPosts(15, 0, true));
        assertEquals(1, mine.mTopicJson.size());

        // A single like shows in the Store's count and in the user extras, alongside the one post.
        result(new FeedApi().likePost(post.id, 1));
        assertEquals(1, get().store().likeCount(post.id));
        assertEquals(1, result(new FeedApi().getUserExtra()).postCount);
        assertEquals(1, result(new FeedApi().getUserExtra()).likeCount);

        resetApp();
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "reader", null);
        // Another user's own-posts list is empty, and that user's delete request ends in onError
        // with an HttpException.
        assertEquals(0, result(new FeedApi().getPosts(15, 0, true)).mTopicJson.size());
        Object[] denied = outcome(new FeedApi().deletePost(post.id));
        assertTrue(denied[1] instanceof HttpException);

        resetApp();
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "poster", null);
        result(new FeedApi().deletePost(post.id));
        assertEquals(-1, topicIndex(result(new FeedApi().getPosts(15, 0, false)), post.id));
        // Once deleted, the post's detail fails with -3002, the same code as for an id that never
        // existed.
        assertEquals(-3002, ((HttpException) outcome(new FeedApi().getPostDetail(post.id, 0, 0, 0))[1]).getCode());
    }

    @Test
    public void aReplyBecomesAMessageAndReadingItClearsTheBadge() throws Exception {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "author", null);
        TopicJson post = result(new FeedApi().createPost(0, new Integer[]{uploadImage().id}, "求回复"));
        // The author has no unread messages before anyone replies.
        assertEquals(0, result(new FeedApi().getBadge()).message_num);

        resetApp();
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "replier", null);
        TopicJson reply = result(new FeedApi().createPost(post.id, new Integer[]{uploadImage().id}, "来了"));
        // The reply's source_pid links it to the post it answers.
        assertEquals(post.id, reply.source_pid);

        resetApp();
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "author", null);
        NotifyJson badge = result(new FeedApi().getBadge());
        assertEquals(1, badge.message_num);
        // Reading the message history marks the message read, so the next badge count drops from 1
        // to 0.
        MessageListJson history = result(new FeedApi().getMessageHistory(15, 0, 2));
        assertEquals("来了", history.messages.get(0).text);
        assertEquals(reply.id, history.messages.get(0).data.pid);
        assertEquals(0, result(new FeedApi().getBadge()).message_num);
    }
}

/*
 * Robolectric tests for publishing a post or a reply through PublishPostActivity against the stub
 * server. The screen is started from HomePageActivity's header button or from a post's details.
 * collected puts GIFs into the CollectionStore. publishWithCollection opens CollectEditActivity
 * from the publish screen, selects everything, confirms, and hands the picker's result back to the
 * publish screen with receiveResult. The tests compare upload and create request counts, the
 * newest post kept by the stub store, and the rows that appear in the feed or details. The h2400dp
 * qualifier gives every test in the class a tall screen.
 */
package cn.galbelor.gifgif.ui;

import static cn.galbelor.gifgif.ui.TopicDetailsActivityTest.openFromFeed;
import static cn.galbelor.gifgif.ui.TopicDetailsActivityTest.text;
import static cn.galbelor.gifgif.ui.TopicFragmentTest.post;
import static cn.galbelor.gifgif.ui.TopicFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.ui.collection.CollectionStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** J22 publishing a post or a reply, with pictures picked from the collection (J17). */
@Config(qualifiers = "h2400dp")
public class PublishPostActivityTest extends TestServer {

    /** A collected GIF: a local file, or an http URL nobody has loaded. */
    private static void collected(String name) throws IOException {
        GifItem item = new GifItem();
        // A name starting with "http" is kept as the URL unchanged. Any other name is written as a
        // real 30x30 GIF in the files directory and referred to by a file URL.
        if (name.startsWith("http")) {
            item.url = name;
        } else {
            File gif = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "gif", gif);
            item.url = "file://" + gif.getPath();
        }
        CollectionStore.getInstance().addCollectGif(item);
    }

    /** The publish screen the parent started, with every collected GIF picked through J17. */
    private static PublishPostActivity publishWithCollection(Activity parent) {
        // The publish screen is built from the intent the parent's tap started, so it gets the
        // parent's extras.
        PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class,
                shadowOf(parent).getNextStartedActivity()).setup().get();
        tap(publish, R.id.btn_collect);
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        Activity collection = Robolectric.buildActivity(CollectEditActivity.class, pick).setup().get();
        tap(collection, R.id.btn_select_all);
        tap(collection, R.id.btn_true);
        // The picker's result code and intent are given to the publish screen by hand, under the
        // same intent it started the picker with.
        shadowOf(publish).receiveResult(pick, shadowOf(collection).getResultCode(), shadowOf(collection).getResultIntent());
        return publish;
    }

    /** A tap; ButterKnife takes the next tap only once the main looper has run. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Store.Post newestPost() {
        // The stub store keeps posts in insertion order, so the last entry is the newest; an empty
        // list throws here.
        List<Store.Post> posts = get().store().posts();
        return posts.get(posts.size() - 1);
    }

    @Test
    public void aNewPostWithCollectedGifsGoesToTheServerAndOnTopOfTheFeed() throws IOException {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j22-poster", null);
        collected("j22-a.gif");
        collected("j22-b.gif");
        final Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // header_right on the home screen starts the publish screen.
        tap(home, R.id.header_right);
        final PublishPostActivity publish = publishWithCollection(home);
        final RecyclerView pictures = (RecyclerView) publish.findViewById(R.id.grid_recycler);
        assertEquals(2, pictures.getAdapter().getItemCount());
        // a long press on a picture is not taken as a tap that opens the preview
        await(() -> pictures.getChildCount() == 2);
        View cell = pictures.getChildAt(0);
        // Intents left from earlier are cleared, so only what the touch might start is checked.
        shadowOf(publish).clearNextStartedActivities();
        // DOWN and UP are at the same point with a second of looper time between them, so the
        // gesture is a long press rather than a tap.
        long down = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(publish).getNextStartedActivity());
        ((EditText) publish.findViewById(R.id.edit_text)).setText("J22 新帖");
        // Baseline, so the check below counts only this post's uploads: one per picture.
        int uploads = count("/ttgif/post/feed/v1/upload_img");

        tap(publish, R.id.header_right);
        await(publish::isFinishing);
        assertEquals("发送完成", ShadowToast.getTextOfLatestToast());
        assertEquals(uploads + 2, count("/ttgif/post/feed/v1/upload_img"));
        final Store.Post post = newestPost();
        assertEquals("J22 新帖", post.desc);
        assertEquals(2, post.imgs.size());
        // sourcePid is 0 for a new post and the original post's id for a reply.
        assertEquals(0, post.sourcePid);
        await(() -> rows(home, 0, post.id).size() == 1);
        assertEquals("J22 新帖", text(rows(home, 0, post.id).get(0)));
    }

    @Test
    public void aReplyFromTheDetailsIsAppendedThere() throws IOException {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j22-replier", null);
        // post and openFromFeed come from other test classes and set up the post to reply to and
        // its details screen.
        final TopicJson post = post(1, "J22 原帖");
        collected("j22-reply.gif");
        final Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        await(() -> rows(home, 0, post.id).size() == 1);
        final Activity details = openFromFeed(home, post.id);
        await(() -> rows(details, 1, post.id).size() == 1);
        // The details screen's publish button starts a publish screen for a reply.
        tap(details, R.id.btn_publish_post);
        PublishPostActivity publish = publishWithCollection(details);
        ((EditText) publish.findViewById(R.id.edit_text)).setText("J22 跟图");

        tap(publish, R.id.header_right);
        await(publish::isFinishing);
        final Store.Post reply = newestPost();
        assertEquals(post.id, reply.sourcePid);
        await(() -> rows(details, 1, reply.id).size() == 1);
        assertEquals("J22 跟图", text(rows(details, 0, reply.id).get(0)));
        // The stub store counts exactly one reply on the original post.
        assertEquals(1, get().store().replyCount(post.id));
    }

    @Test
    public void publishingWithoutAPictureOrWithAnUncachedGifStopsWithAToast() throws IOException {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j22-careless", null);
        // Baseline, so the last assertion proves that the failed attempt made no create_post
        // request.
        int creates = count("/ttgif/post/feed/v1/create_post");
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        tap(home, R.id.header_right);
        PublishPostActivity empty = Robolectric.buildActivity(PublishPostActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        tap(empty, R.id.header_right);
        // With no picture, publishing stops with a toast before anything is sent.
        assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());

        // An http URL nobody has loaded gives the upload nothing to read, so the upload fails.
        collected(get().store().url("j22-nobody-loaded.gif"));
        tap(home, R.id.header_right);
        PublishPostActivity publish = publishWithCollection(home);
        tap(publish, R.id.header_right);
        assertEquals("上传图片失败，请重试", ShadowToast.getTextOfLatestToast());
        // After the failure the latest dialog is no longer showing and the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(publish.isFinishing());
        assertEquals(creates, count("/ttgif/post/feed/v1/create_post"));
    }

    @Test
    public void selectAllInTheCollectionPicksNoMoreThanTheRoomLeft() throws IOException {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j22-many", null);
        // Ten GIFs, one more than the limit checked below.
        for (int i = 0; i < 10; i++) {
            collected("j22-many-" + i + ".gif");
        }
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        tap(home, R.id.header_right);
        PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        tap(publish, R.id.btn_collect);
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        Activity collection = Robolectric.buildActivity(CollectEditActivity.class, pick).setup().get();
        tap(collection, R.id.btn_select_all);
        // With no pictures picked yet there is room for nine, so select-all stops at 9 of the 10
        // GIFs.
        assertEquals("确 定(9/9)", ((TextView) collection.findViewById(R.id.btn_true)).getText().toString());
        tap(collection, R.id.btn_true);
        shadowOf(publish).receiveResult(pick, shadowOf(collection).getResultCode(), shadowOf(collection).getResultIntent());
        assertEquals(9, ((RecyclerView) publish.findViewById(R.id.grid_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void aRetryAfterDeletingAnUploadedPicturePostsOnlyThePicturesLeft() throws IOException {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j22-retry", null);
        // Order matters: c uploads first, the unloaded GIF fails second, and a is never reached.
        collected("j22-retry-c.gif");
        collected(get().store().url("j22-retry-nobody-loaded.gif"));
        collected("j22-retry-a.gif");
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        tap(home, R.id.header_right);
        final PublishPostActivity publish = publishWithCollection(home);
        int uploads = count("/ttgif/post/feed/v1/upload_img");
        tap(publish, R.id.header_right);
        await(() -> "上传图片失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one upload request is made before the failure.
        assertEquals(uploads + 1, count("/ttgif/post/feed/v1/upload_img"));

        // the uploaded first picture and the failing second one are taken out again
        final RecyclerView grid = publish.findViewById(R.id.grid_recycler);
        for (int i = 0; i < 2; i++) {
            // Each delete moves the next picture to position 0, so the same position is cleared
            // twice.
            await(() -> grid.findViewHolderForAdapterPosition(0) != null);
            grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_delete).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, grid.getAdapter().getItemCount());
        tap(publish, R.id.header_right);
        await(publish::isFinishing);
        List<Store.Media> media = get().store().media();
        // Only one more upload is made: the remaining picture a.
        assertEquals(uploads + 2, count("/ttgif/post/feed/v1/upload_img"));
        // The post's images are exactly that newest upload, so nothing from the first attempt is
        // attached.
        assertEquals(Collections.singletonList(media.get(media.size() - 1).id), newestPost().imgs);
    }
}

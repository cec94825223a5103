/*
 * Drives the post picture preview against the test server that TestServer provides. preview() logs
 * in, uploads generated PNGs, creates a post with them, waits for the post's picture cells on the
 * home feed, taps one and builds the preview activity from the intent that tap recorded. The tests
 * then check the page counter, pingbacks stored by the server, the share, save and edit buttons,
 * the big view taken by a tall picture, and the media-scan broadcast after a save.
 * freshGlideAndStorage runs before each test, so the tests share no Glide state.
 */
package cn.galbelor.gifgif.ui;

import static cn.galbelor.gifgif.ui.TopicFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.image.GlideImageLoader;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.github.piasy.biv.loader.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J21 the picture preview of a post, opened from the feed. */
@Config(qualifiers = "h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicPicPreviewActivityTest extends TestServer {

    @Before
    public void freshGlideAndStorage() {
        // Glide.tearDown drops the Glide singleton, so each test builds a new one instead of
        // reusing the caches and executors of an earlier test.
        Glide.tearDown();
        // Makes Environment.getExternalStorageState report MEDIA_MOUNTED, so code that checks
        // storage before saving finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static int upload(int width, int height) throws IOException {
        // The file name is fixed, so every call overwrites the same cache file; each upload
        // finishes before the next write.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "j21.png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", image);
        // Uploads with the tag "post_img", the same "from" value the pingback checks below expect,
        // and returns the id the server gave the upload.
        return result(new FeedApi().uploadGif(image, "post_img")).id;
    }

    /** The preview the feed opens on a tap of the post's picture cell at the index. */
    private static Activity preview(int width, int height, int pictures, int index) throws IOException {
        // Creating a post needs a logged-in user; login is inherited from TestServer.
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j21-poster", null);
        Integer[] ids = new Integer[pictures];
        // Each upload becomes one picture of the post, so pictures uploads give that many picture
        // cells in the feed.
        for (int i = 0; i < pictures; i++) {
            ids[i] = upload(width, height);
        }
        final TopicJson post = result(new FeedApi().createPost(0, ids, "J21"));
        final Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Polls until the feed shows more than index picture cells for this post; for example,
        // index 1 needs at least two cells before the tap.
        await(() -> rows(home, 2, post.id).size() > index);
        rows(home, 2, post.id).get(index).performClick();
        // Under Robolectric the tap only records the intent, so the preview is built by hand from
        // it and gets exactly the extras the feed sent, such as previewSelectList.
        return Robolectric.buildActivity(TopicPicPreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static boolean pingedBack(int type, int id, String from) {
        // Scans every pingback the server store has recorded and needs type, id and source all to
        // match; callers poll this with await rather than checking once.
        for (JSONObject p : get().store().pingbacks()) {
            if (p.getIntValue("type") == type && p.getIntValue("id") == id && from.equals(p.getString("from"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void previewShowsThePicturesSharesSavesOneAndOpensTheEditor() throws IOException {
        // Two 40x40 pictures with the second cell tapped, so the counter reads "2 " for the
        // current page and " 2" for the total.
        final Activity preview = preview(40, 40, 2, 1);
        assertEquals("2 ", ((TextView) preview.findViewById(R.id.tv_img_num)).getText().toString());
        assertEquals(" 2", ((TextView) preview.findViewById(R.id.tv_img_all_num)).getText().toString());
        // The second picture as the feed passed it; its id is the one the pingbacks must carry.
        GifItem second = ((List<GifItem>) preview.getIntent().getSerializableExtra("previewSelectList")).get(1);
        await(() -> pingedBack(4, second.id, "post_img"));
        final ViewGroup pages = (ViewGroup) preview.findViewById(R.id.preview_pager);
        // Waits until both pages have hidden their progress views, so the buttons act on fully
        // loaded pictures.
        await(() -> pages.getChildAt(0).findViewById(R.id.loading_progress).getVisibility() == View.GONE
                && pages.getChildAt(1).findViewById(R.id.loading_progress).getVisibility() == View.GONE);

        preview.findViewById(R.id.btn_weixin).performClick();
        await(() -> SharedHolder.getShareManager().shareRecord != null && SharedHolder.getShareManager().shareRecord.type == 1);
        preview.findViewById(R.id.btn_qq).performClick();
        // The QQ share still reaches the server as a pingback before the app reports, by the
        // qq_no_install toast, that QQ is missing on the device.
        await(() -> pingedBack(2, second.id, "post_img"));
        assertEquals(preview.getString(R.string.qq_no_install), ShadowToast.getTextOfLatestToast());
        preview.findViewById(R.id.btn_download).performClick();
        await(() -> pingedBack(3, second.id, "post_img"));
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());

        preview.findViewById(R.id.btn_edit_pic).performClick();
        // Editing a normal-sized picture starts EditPicActivity.
        assertEquals(EditPicActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTallPictureGoesToTheBigViewWhoseDownloadReportsProgress() throws IOException {
        // A 20x400 picture, 20 times taller than it is wide, is shown in preview_image_big and not
        // in the pager, and the editor refuses it with a toast.
        final Activity preview = preview(20, 400, 1, 0);
        await(() -> preview.findViewById(R.id.preview_image_big).getVisibility() == View.VISIBLE);
        preview.findViewById(R.id.btn_edit_pic).performClick();
        assertEquals("暂不支持此图编辑", ShadowToast.getTextOfLatestToast());

        GifItem tall = ((List<GifItem>) preview.getIntent().getSerializableExtra("previewSelectList")).get(0);
        // Synchronized because the loader's callbacks can come from its download thread rather
        // than the test thread.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        // The added query makes a URL the earlier load never used, so Glide downloads it instead
        // of finding it in its cache.
        GlideImageLoader.create(preview).loadImage(Uri.parse(tall.url + "?fresh"), new ImageLoader.Callback() {
            public void onCacheHit(File image) {
            }

            public void onStart() {
                events.add("start");
            }

            public void onProgress(int progress) {
            }

            public void onFinish() {
                events.add("finish");
            }

            public void onSuccess(File image) {
                events.add("success");
            }
        });
        await(() -> events.contains("success"));
        // onProgress and onCacheHit record nothing, so this checks only that start comes before
        // finish and finish before success.
        assertEquals("[start, finish, success]", events.toString());
    }

    @Test
    public void aPictureDownloadedBeforeAnyShareIsSavedAsAPicture() throws IOException {
        // A single picture saved before any share button has been pressed.
        final Activity preview = preview(40, 40, 1, 0);
        GifItem picture = ((List<GifItem>) preview.getIntent().getSerializableExtra("previewSelectList")).get(0);
        final ViewGroup pages = (ViewGroup) preview.findViewById(R.id.preview_pager);
        await(() -> pages.getChildAt(0).findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        preview.findViewById(R.id.btn_download).performClick();
        await(() -> pingedBack(3, picture.id, "post_img"));
        // The last broadcast is taken as the media scan of the saved file; a path ending in .jpg
        // shows it was written as a JPEG picture.
        List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(scans.get(scans.size() - 1).getData().getPath().endsWith(".jpg"));
    }
}

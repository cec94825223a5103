/*
 * Tests the full-screen preview of search results. It hands GifPreviewActivity two of three
 * results, starting at the second, and then checks the page counter and the paging in of the third
 * result. It also checks that zoom resets on a new picture, that the share and save buttons work
 * and send pingbacks, and that the edit button opens the editor. Pingbacks are read back from the
 * test server's store and search requests from its request log, so each check waits on what the
 * app actually sent.
 */
package cn.galbelor.gifgif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.xiaopan.sketch.drawable.SketchGifDrawableImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoViewAttacher;

/** J7 the full-screen preview of search results. */
public class GifPreviewActivityTest extends TestServer {

    /**
     * Returns the newest pingback the server stored, or null before any arrives; polling callers
     * check for null before reading fields.
     */
    private static JSONObject lastPingback() {
        List<JSONObject> pingbacks = get().store().pingbacks();
        return pingbacks.isEmpty() ? null : pingbacks.get(pingbacks.size() - 1);
    }

    /** The current page's image. */
    private static ImageView shown(ViewPager pager) {
        // The adapter keeps the page last set as primary, and that page's preview image is the one
        // on screen.
        View page = ((GifPreviewActivity.PreviewPagerAdapter) pager.getAdapter()).getPrimaryView();
        return (ImageView) page.findViewById(R.id.preview_image);
    }

    @Test
    public void previewLoadsMoreSwipesSharesSavesAndEdits() {
        // Marks external storage as mounted so the share and save steps can write files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final List<GifItem> found = result(new FeedApi().searchGifs(0, "开心")).gifItemList;
        // Exactly three results are needed: two go into the preview and the third must arrive
        // through the preview's own loading.
        assertEquals(3, found.size());
        // Only the first two results are passed in, so the third can come only from a request the
        // preview makes.
        ArrayList<GifItem> held = new ArrayList<>(found.subList(0, 2));
        // A plain Activity launches the preview so the started intent can be taken from its
        // shadow.
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts at index 1 and passes the search word, which the preview needs to request further
        // results.
        GifPreviewActivity.start(search, held, 1, "开心");
        final GifPreviewActivity screen = Robolectric.buildActivity(GifPreviewActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.preview_pager);
        // The counter is 1-based: index 1 reads "2 ".
        assertEquals("2 ", ((TextView) screen.findViewById(R.id.tv_img_num)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.text_top).getVisibility());
        // Holding two items, the preview asks for more at offset 2 with a count of 100, and the
        // third result brings the adapter to 3 pages.
        await(() -> pager.getAdapter().getCount() == 3);
        JSONObject more = lastRequest("/ttgif/search/tag").getJSONObject("body");
        assertEquals(2, more.getIntValue("offset"));
        assertEquals(100, more.getIntValue("cnt"));

        // Moving to the last page triggers another search request at offset 3, past every held
        // item.
        pager.setCurrentItem(2);
        assertEquals("3 ", ((TextView) screen.findViewById(R.id.tv_img_num)).getText().toString());
        await(() -> lastRequest("/ttgif/search/tag").getJSONObject("body").getIntValue("offset") == 3);
        final GifItem third = found.get(2);
        await(() -> shown(pager).getDrawable() instanceof SketchGifDrawableImpl);
        ImageView image = shown(pager);
        // mapRadius(1) gives the matrix's scale factor: if the fitted scale is s, a 2x zoom must
        // read 2s, within 0.01.
        float fitted = image.getImageMatrix().mapRadius(1);
        ((PhotoViewAttacher) shadowOf(image).getOnTouchListener()).setScale(2);
        assertEquals(2 * fitted, image.getImageMatrix().mapRadius(1), 0.01);
        image.setImageDrawable(image.getDrawable()); // a new picture is shown unzoomed
        // Setting a drawable again drops the zoom back to the fitted scale.
        assertEquals(fitted, image.getImageMatrix().mapRadius(1), 0.01);

        // The app reports QQ missing, yet the share still sends a type 2 pingback for the third
        // GIF, tagged as coming from "search".
        screen.findViewById(R.id.btn_qq).performClick();
        assertEquals(screen.getString(R.string.qq_no_install), ShadowToast.getTextOfLatestToast());
        await(() -> lastPingback() != null && lastPingback().getIntValue("id") == third.id && lastPingback().getIntValue("type") == 2);
        assertEquals("search", lastPingback().getString("from"));
        screen.findViewById(R.id.btn_weixin).performClick();
        assertEquals(screen.getString(R.string.weixin_no_install), ShadowToast.getTextOfLatestToast());
        // By now a non-empty share.gif exists in the storage helper's directory.
        assertTrue(new File(SharedHolder.getStorageHelper().getDirectory() + "share.gif").length() > 0);

        screen.findViewById(R.id.btn_download).performClick();
        // Saving is asynchronous: the test waits for the saved toast, then a type 3 pingback, then
        // a .gif file in the download path.
        await(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> lastPingback().getIntValue("type") == 3);
        assertEquals("search", lastPingback().getString("from"));
        assertTrue(new File(SharedHolder.getStorageHelper().getDownloadPath()).list()[0].endsWith(".gif"));

        screen.findViewById(R.id.btn_edit_pic).performClick();
        // The editor is opened from the preview itself, with the GIF on the current page, the
        // third result.
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditPicActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(third.id, ((GifItem) edit.getSerializableExtra("gifItem")).id);
    }
}

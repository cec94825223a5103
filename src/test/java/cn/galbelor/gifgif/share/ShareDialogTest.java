/*
 * Covers the share panel in two tests. The first collects GIFs from a pack screen by long-pressing
 * them and using the panel's collect button. It then opens the favourites tab, where the panel
 * hides collect, and drives the QQ share, save and face-pick buttons. Each step is checked through
 * toasts, started intents, and ping backs recorded by the server. The second test checks that a
 * text share opens a chooser whose text is the cut title plus the link.
 */
package cn.galbelor.gifgif.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.galbelor.gifgif.MainActivity;
import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.ui.CollectFragment;
import cn.galbelor.gifgif.ui.EditPicActivity;
import cn.galbelor.gifgif.ui.GifItemActivity;
import cn.galbelor.gifgif.ui.MyHomeActivity;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.entity.LocalMedia;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import me.xiaopan.sketch.drawable.SketchGifDrawableImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J14: collected GIFs on the favourites tab and the share panel. */
public class ShareDialogTest extends TestServer {

    /** The panel a ShareDialog added last to the activity's content view. */
    private static View panel(Activity host) {
        // ShareDialog adds its panel as the last child of the content view, so the newest panel is
        // read from there.
        ViewGroup content = host.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Counts the server's recorded ping backs matching the id, type and from; callers compare
     * counts before and after, because the Store keeps ping backs from earlier tests.
     */
    private static int pings(int id, int type, String from) {
        int n = 0;
        for (JSONObject p : get().store().pingbacks()) {
            if (p.getIntValue("id") == id && p.getIntValue("type") == type && from.equals(p.getString("from"))) {
                n++;
            }
        }
        return n;
    }

    private static ArrayList<Integer> collected() {
        ArrayList<Integer> ids = new ArrayList<>();
        // Reads the ids of the GIFs the app's collection store currently holds.
        for (GifItem item : SharedHolder.getCollectionStore().getCollectGifs()) {
            ids.add(item.id);
        }
        return ids;
    }

    @Test
    public void collectedGifsAreSharedSavedAndGetAPickedFace() throws Exception {
        // External storage must read as mounted, or the save-to-gallery step below cannot write
        // its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        GifItem pack = null;
        // Keeps the pack with id 204 from the first page of 20; pack stays null if it is absent.
        for (GifItem item : result(new FeedApi().getAllPacks(20, 0)).gifItemList) {
            pack = item.id == 204 ? item : pack;
        }
        GifItemActivity packScreen = Robolectric.buildActivity(GifItemActivity.class,
                new Intent(app, GifItemActivity.class).putExtra("gifItem", pack)).setup().get();
        RecyclerView packGrid = packScreen.findViewById(R.id.grid_recycler);
        await(() -> packGrid.getChildCount() >= 2);
        int collects = pings(107, 0, "feed");
        // Rows 0, 1, 0, 0 toggle collect four times: GIF 107 is collected, uncollected and
        // collected again, and 108 is collected once. Whether the button was selected decides
        // which toast is expected.
        for (int i : new int[]{0, 1, 0, 0}) {
            packGrid.getChildAt(i).performLongClick();
            View collect = panel(packScreen).findViewById(R.id.btn_collect);
            boolean was = collect.isSelected();
            collect.performClick();
            assertEquals(was ? "已取消收藏" : "已保存至收藏夹", ShadowToast.getTextOfLatestToast());
            panel(packScreen).findViewById(R.id.btn_close).performClick();
        }
        assertEquals(Arrays.asList(107, 108), collected());
        // 107's type 0 ping backs rise by 2, one per collect, so the uncollect adds none of that
        // type.
        await(() -> pings(107, 0, "feed") == collects + 2);

        MainActivity main = startApp().get();
        // Tab 2 hosts MyHomeActivity through the LocalActivityManager, read back as its current
        // activity.
        main.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
        MyHomeActivity home = (MyHomeActivity) main.getLocalActivityManager().getCurrentActivity();
        home.findViewById(R.id.btn_collect).performClick();
        RecyclerView[] grid = new RecyclerView[1];
        // The fragment's view appears only after it loads, so each poll rescans the fragments
        // until CollectFragment's grid shows both collected GIFs.
        await(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                grid[0] = f instanceof CollectFragment && f.getView() != null ? (RecyclerView) f.getView().findViewById(R.id.grid_recycler) : grid[0];
            }
            return grid[0] != null && grid[0].getChildCount() == 2;
        });
        RecyclerView favourites = grid[0];
        favourites.getChildAt(1).performLongClick();
        View panel = panel(main);
        // A panel opened from favourites hides the collect button.
        assertEquals(View.GONE, panel.findViewById(R.id.btn_collect).getVisibility());
        panel.findViewById(R.id.btn_qq).performClick();
        // Before the GIF has loaded, a share click only shows this toast.
        assertEquals("正在加载图片，请稍后操作", ShadowToast.getTextOfLatestToast());
        await(() -> ((ImageView) panel.findViewById(R.id.gif_view)).getDrawable() instanceof SketchGifDrawableImpl);
        int shares = pings(108, 2, "favor");
        // With the GIF loaded and QQ not installed, the click shows the not-installed toast yet
        // still records one type 2 ping back from "favor".
        panel.findViewById(R.id.btn_qq).performClick();
        assertEquals(app.getString(R.string.qq_no_install), ShadowToast.getTextOfLatestToast());
        await(() -> pings(108, 2, "favor") == shares + 1);

        File gallery = new File(SharedHolder.getStorageHelper().getDownloadPath());
        // Counting existing files first keeps the check valid whether or not the folder exists
        // already.
        int saved = gallery.exists() ? gallery.list().length : 0, downloads = pings(108, 3, "favor");
        panel.findViewById(R.id.btn_download).performClick();
        await(() -> pings(108, 3, "favor") == downloads + 1);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(saved + 1, gallery.list().length);

        // The face button starts the picker for result code 188; a 60x80 PNG is then returned as
        // the picked media, which makes the app start the editor for GIF 108.
        panel.findViewById(R.id.btn_face).performClick();
        ShadowActivity host = Shadow.extract(main);
        ShadowActivity.IntentForResult picker = host.getNextStartedActivityForResult();
        assertEquals(188, picker.requestCode);
        File photo = new File(app.getCacheDir(), "face.png");
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", photo);
        host.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("extra_result_media",
                new ArrayList<>(Arrays.asList(new LocalMedia(photo.getPath(), null)))));
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(108, ((GifItem) editor.getSerializableExtra("gifItem")).id);
        int uploads = count("/ttgif/post/feed/v1/upload");
        // Setting up the editor sends exactly one upload request.
        Robolectric.buildActivity(EditPicActivity.class, editor).setup();
        await(() -> count("/ttgif/post/feed/v1/upload") == uploads + 1);

        panel.findViewById(R.id.btn_edit_pic).performClick();
        assertEquals(108, ((GifItem) shadowOf(app).getNextStartedActivity().getSerializableExtra("gifItem")).id);
        // The edit button starts the editor for the same GIF and hides the panel.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aTextShareSendsTheTitleCutToItsBudgetWithTheLink() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The title is "a", 110 of '中' and then "bbbbbb", 117 characters in all; the expected text
        // keeps only the first 110 characters, then appends the suffix and the link.
        String title = "a" + new String(new char[109]).replace('\0', '中') + "中bbbbbb";
        boolean[] finished = new boolean[1];
        // The callback records the success flag passed to it, which must be true once the chooser
        // is started.
        ShareManager.getInstance().setCallback(success -> finished[0] = success);
        ShareManager.getInstance().shareContent(5, host, new ShareContent(title, null, "logo.png", "https://example.com/p/1"));
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(title.substring(0, 110) + "...(分享自@示例APP)看帖子详情戳链接→_→https://example.com/p/1",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(finished[0]);
    }
}

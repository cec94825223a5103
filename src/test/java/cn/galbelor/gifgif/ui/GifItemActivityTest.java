/*
 * Drives the pack detail screen against the test server. Each test first fetches a pack and its
 * GIFs through FeedApi, so expectations come from the server's own data, and then builds
 * GifItemActivity from the intent that GifItemActivity.start queued. The first test checks the
 * header, the grid, opening a GIF in the editor, and favouriting then unfavouriting the pack. A
 * second screen rebuilt from the same intent must read the favourite back. The second test checks
 * that a GIF fetched in full by a long press loses its still-image tip and shows animated on the
 * next visit.
 */
package cn.galbelor.gifgif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.image.ImageCache;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.GifListJson;
import cn.galbelor.gifgif.ui.collection.CollectionStore;

import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.drawable.SketchGifDrawableImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J5 a pack's detail and favouriting the pack. */
public class GifItemActivityTest extends TestServer {

    /**
     * Pops the activity intent most recently queued on the application; each call consumes it, so
     * a later call yields the next one or null.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aPackShowsItsGifsOpensOneInTheEditorAndIsFavouritedThenUnfavourited() {
        // Takes the first pack of the first page (15 items, offset 0) as the pack under test.
        final GifItem pack = result(new FeedApi().getAllPacks(15, 0)).gifItemList.get(0);
        final GifListJson gifs = result(new FeedApi().getPackageGifs(30, 0, pack.id));
        // At least two GIFs are needed because the click below targets the second row, index 1.
        assertTrue(gifs.gifItemList.size() > 1);
        GifItemActivity.start(RuntimeEnvironment.getApplication(), pack);
        Intent intent = nextStarted();
        // Builds the screen from the captured intent rather than a fresh one, so the pack arrives
        // as the extra that start put there.
        final GifItemActivity screen = Robolectric.buildActivity(GifItemActivity.class, intent).setup().get();
        assertEquals(pack.categoryName, ((TextView) screen.findViewById(R.id.header_title)).getText());
        // Rows bind asynchronously, so the test waits until every GIF on the 30-item page has a
        // child view before clicking into the list.
        await(() -> screen.recyclerview.getChildCount() == gifs.gifItemList.size());

        screen.recyclerview.getChildAt(1).performClick();
        Intent edit = nextStarted();
        assertEquals(EditPicActivity.class.getName(), edit.getComponent().getClassName());
        GifItem picked = (GifItem) edit.getSerializableExtra("gifItem");
        assertEquals(gifs.gifItemList.get(1).id, picked.id);
        // The editor also receives the GIF's source, and "package" marks the pack screen.
        assertEquals("package", picked.from);

        // Reads the server's count first so the later check is relative: favourites left by
        // earlier runs would break an absolute number.
        final int favs = get().store().packageFavCount(pack.id);
        View star = screen.findViewById(R.id.header_right);
        assertFalse(star.isSelected());
        // The star's selected state and its toast change at once; only the server count has to be
        // awaited.
        star.performClick();
        assertTrue(star.isSelected());
        assertEquals("已保存至收藏-表情包", ShadowToast.getTextOfLatestToast());
        await(() -> get().store().packageFavCount(pack.id) == favs + 1);
        // The local collection store lists the newly favourited pack first.
        assertEquals(pack.id, new CollectionStore().getCategoryGifs().get(0).id);

        // A second screen on the same intent must load the favourite state and start selected;
        // clicking it then reverses the favourite.
        star = Robolectric.buildActivity(GifItemActivity.class, intent).setup().get().findViewById(R.id.header_right);
        assertTrue(star.isSelected());
        star.performClick();
        assertFalse(star.isSelected());
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        await(() -> get().store().packageFavCount(pack.id) == favs);
        // After unfavouriting, the local category list holds nothing, so this pack was the only
        // one stored.
        assertTrue(new CollectionStore().getCategoryGifs().isEmpty());
    }

    @Test
    public void offWifiAGifSeenInFullBeforeShowsAnimatedWithoutTheStillTip() {
        final GifItem pack = result(new FeedApi().getAllPacks(15, 0)).gifItemList.get(0);
        final GifListJson gifs = result(new FeedApi().getPackageGifs(30, 0, pack.id));
        GifItemActivity.start(RuntimeEnvironment.getApplication(), pack);
        Intent intent = nextStarted();
        final GifItemActivity first = Robolectric.buildActivity(GifItemActivity.class, intent).setup().get();
        await(() -> first.recyclerview.getChildCount() == gifs.gifItemList.size());
        // Before anything is cached, the first row carries the still-image tip.
        assertEquals(View.VISIBLE, first.recyclerview.getChildAt(0).findViewById(R.id.icon_gif_tip).getVisibility());
        // the share panel shows the whole GIF
        first.recyclerview.getChildAt(0).performLongClick();
        // The long press opens the share panel, which fetches the whole file; the test waits until
        // ImageCache holds it under that URL.
        await(() -> ImageCache.hasCachedFile(gifs.gifItemList.get(0).url));

        // A fresh screen on the same intent rebinds its rows, which now find the cached file.
        final GifItemActivity again = Robolectric.buildActivity(GifItemActivity.class, intent).setup().get();
        await(() -> again.recyclerview.getChildCount() == gifs.gifItemList.size());
        // Only the cached first GIF drops the tip; the second GIF, never fetched in full, keeps
        // it.
        assertEquals(View.GONE, again.recyclerview.getChildAt(0).findViewById(R.id.icon_gif_tip).getVisibility());
        assertEquals(View.VISIBLE, again.recyclerview.getChildAt(1).findViewById(R.id.icon_gif_tip).getVisibility());
        final SketchImageView gif = (SketchImageView) again.recyclerview.getChildAt(0).findViewById(R.id.gif_view);
        // The cached GIF ends up as an animated Sketch drawable rather than a still frame.
        await(() -> gif.getDrawable() instanceof SketchGifDrawableImpl);
    }
}

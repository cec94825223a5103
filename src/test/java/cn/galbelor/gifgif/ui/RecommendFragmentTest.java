/*
 * Robolectric test for RecommendFragment on the DIY tab against the stub store. It puts 22 library
 * pictures with high view counts into the store, then checks that the first page of 30 starts with
 * them by view count and is cached, that scrolling loads the rest with offset 30, that tapping the
 * tab again refreshes without duplicates, and that taps open the editor. made records every medium
 * the test changed; forget runs after each test and sets their kind to post_img, so they stop
 * counting as library items. diyTab and page are package-visible for use by other tests.
 */
package cn.galbelor.gifgif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import cn.galbelor.gifgif.MainActivity;
import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.GifListJson;
import cn.galbelor.gifgif.ui.adapter.GifSelectAdapter;
import cn.galbelor.gifgif.utils.CacheUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** J8: the DIY tab's recommended feed. */
public class RecommendFragmentTest extends TestServer {
    private static final String LIST = "/ttgif/post/feed/v1/list";
    private final List<Store.Media> made = new ArrayList<>();

    @After
    public void forget() {
        for (Store.Media m : made) {
            m.kind = "post_img";
        }
    }

    /** The app from its launcher, on the DIY tab. */
    static MainActivity diyTab() {
        // Tab index 1 is the DIY tab; idling the looper lets its activity and fragments appear.
        MainActivity main = startApp().get();
        main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Returns the first fragment of the type, or null; unlike the wait-based helpers
        // elsewhere, it does not wait for the fragment's view.
        for (Fragment f : ((DiyActivity) main.getLocalActivityManager().getCurrentActivity()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static List<GifItem> shown(RecyclerView grid) {
        return ((GifSelectAdapter) grid.getAdapter()).items;
    }

    /** An uploaded picture put in the library with the given view count. */
    private Store.Media hot(int views) {
        // Uploads a new picture and turns it into a library item in the stub store; recording it
        // in made lets forget undo this.
        Store.Media m = get().store().media(uploadImage().id);
        m.kind = "library";
        m.views = views;
        made.add(m);
        return m;
    }

    @Test
    public void feedPagesFromTheServerRefreshesWithoutDuplicatesAndOpensTheEditor() {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j8", null);
        for (int i = 0; i < 22; i++) {
            // Views run from 100000 to 100021, so made.get(21) has the most.
            hot(100000 + i);
        }
        int library = 0;
        // all counts every library item in the store, including any not added here, since the full
        // feed must reach that size.
        for (Store.Media m : get().store().media()) {
            library += m.kind.equals("library") ? 1 : 0;
        }
        final int all = library;
        MainActivity main = diyTab();
        RecommendFragment feed = page(main, RecommendFragment.class);
        final RecyclerView grid = feed.recyclerview;
        await(() -> grid.getAdapter().getItemCount() == 30);
        // The most-viewed picture leads and the least-viewed of the 22 is at index 21, so the page
        // is ordered by views, highest first.
        assertEquals(made.get(21).id, shown(grid).get(0).id);
        assertEquals(made.get(0).id, shown(grid).get(21).id);
        assertEquals(made.get(21).id, ((GifListJson) CacheUtils.get(main, "recommend_cache")).gifItemList.get(0).id);

        // Scrolling to the last row loads the next page; settle waits until the whole library is
        // shown.
        grid.smoothScrollToPosition(29);
        EditPicActivityTest.settle(() -> grid.getAdapter().getItemCount() == all);
        assertEquals(30, lastRequest(LIST).getJSONObject("body").getIntValue("offset"));

        // 200000 views puts this picture above all others, so after the refresh it must lead.
        final Store.Media fresh = hot(200000);
        // Tapping the current tab again refreshes the feed; the toast reports the 30 items of the
        // new first page.
        main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        await(() -> shown(grid).get(0).id == fresh.id);
        assertEquals("为您推荐了30个表情", ShadowToast.getTextOfLatestToast());
        Set<Integer> ids = new HashSet<>();
        for (GifItem item : shown(grid)) {
            ids.add(item.id);
        }
        // The set of distinct ids matches the item count, so the refresh added the new picture
        // without repeating any row.
        assertEquals(all + 1, ids.size());
        assertEquals(all + 1, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        GifItem opened = (GifItem) EditPicActivityTest.started(EditPicActivity.class).getSerializableExtra("gifItem");
        assertEquals(fresh.id, opened.id);
        // An item opened from the grid is tagged with "feed" as its origin.
        assertEquals("feed", opened.from);
        // The local-picture button also opens the editor, this time with an item marked as a local
        // file.
        feed.getView().findViewById(R.id.button_local_pic).performClick();
        assertTrue(((GifItem) EditPicActivityTest.started(EditPicActivity.class).getSerializableExtra("gifItem")).isLocalFile);
    }
}

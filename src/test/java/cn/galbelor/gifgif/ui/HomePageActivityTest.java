/*
 * Exercises the home screen and the pack and category screens against the test server. The first
 * test seeds two posts and logs out. It then checks the feed order, that tab and pager selection
 * stay in step, the search button, and that publishing asks for a login before opening the editor.
 * The other tests compare rendered grid labels with lists fetched directly through FeedApi. They
 * check that a pull to refresh replaces rows rather than appending them, that the end of a
 * category is announced by one toast, and that a recreated category screen keeps one fragment and
 * makes one new request. Helpers walk view trees for texts and labels and find fragments by class.
 */
package cn.galbelor.gifgif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.GifListJson;
import cn.galbelor.gifgif.ui.adapter.GifSelectAdapter;
import cn.galbelor.gifgif.utils.SharedHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J3 the home pager, J4 packs and categories. */
public class HomePageActivityTest extends TestServer {
    /**
     * The packs endpoint: its request count and last body show how many category loads a screen
     * made and which category id it asked for.
     */
    private static final String PACKAGES = "/ttgif/post/feed/v1/packages";

    /**
     * Launches the home screen with an explicit intent and takes it through setup, so its
     * fragments are attached before the test looks them up.
     */
    private static HomePageActivity home() {
        return Robolectric.buildActivity(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)).setup().get();
    }

    /** The visible texts under a view, in layout order. */
    private static List<String> texts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, and empty
        // TextViews add nothing. The result is what a user can read, depth first.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            // The ViewGroup check in the loop condition stops the loop at once for leaf views.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Maps items to categoryName, the text each grid row shows, so expected lists compare directly
     * with labels.
     */
    private static List<String> names(List<GifItem> items) {
        List<String> names = new ArrayList<>();
        for (GifItem item : items) {
            names.add(item.categoryName);
        }
        return names;
    }

    /**
     * Returns the first attached fragment of the given class; the AssertionError names the class
     * when none is attached.
     */
    private static <T extends Fragment> T fragment(HomePageActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tabsSwitchPagesSearchOpensAndPublishAsksForALoginFirst() {
        // Posts are created while logged in, then the account logs out so the home screen opens as
        // a guest.
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j3-poster", null);
        result(new FeedApi().createPost(0, new Integer[]{uploadImage().id}, "J3 第一帖"));
        result(new FeedApi().createPost(0, new Integer[]{uploadImage().id}, "J3 第二帖"));
        SharedHolder.getAccount().logout();

        final HomePageActivity home = home();
        View topic = home.findViewById(R.id.btn_topic);
        View category = home.findViewById(R.id.btn_category);
        ViewPager pager = (ViewPager) home.findViewById(R.id.no_preload_viewpage);
        final View feed = fragment(home, TopicFragment.class).getView();
        await(() -> texts(feed, new ArrayList<String>()).contains("J3 第一帖"));
        List<String> posts = texts(feed, new ArrayList<String>());
        // The later post must be listed above the earlier one.
        assertTrue(posts.indexOf("J3 第二帖") < posts.indexOf("J3 第一帖"));
        assertTrue(topic.isSelected());

        // A tab click moves the pager, and moving the pager moves the tab selection; both
        // directions are checked.
        category.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(category.isSelected());
        assertFalse(topic.isSelected());
        pager.setCurrentItem(0);
        assertTrue(topic.isSelected());
        assertFalse(category.isSelected());

        home.findViewById(R.id.header_search).performClick();
        assertEquals(SearchGifActivity.class.getName(), nextStarted().getComponent().getClassName());

        // As a guest, publishing starts no activity and shows a login dialog that includes a
        // WeChat button.
        home.findViewById(R.id.header_right).performClick();
        assertNull(nextStarted());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_weixin) != null);
        // After logging in, the same button opens the publish screen.
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j3-poster", null);
        home.findViewById(R.id.header_right).performClick();
        assertEquals(PublishPostActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The labels of a grid's rows, as shown. */
    private static List<String> labels(RecyclerView grid) {
        // Reads the category label of each attached child, so only rows currently laid out are
        // counted.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.category)).getText().toString());
        }
        return labels;
    }

    /**
     * Builds the category screen from a captured intent, checks that the title equals its "name"
     * extra and that the right header button is hidden, and returns the fragment in the container.
     */
    private static GifCategoryFragment category(Intent intent) {
        GifCategoryActivity screen = Robolectric.buildActivity(GifCategoryActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("name"), ((TextView) screen.findViewById(R.id.header_title)).getText());
        assertEquals(View.GONE, screen.findViewById(R.id.header_right).getVisibility());
        return (GifCategoryFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void packsPageShowsPacksAndCategoriesAndACategoryOpensItsPacks() {
        final GifListJson all = result(new FeedApi().getAllPacks(15, 0));
        // The app is started through MainActivity, whose current activity here is the home screen.
        HomePageActivity home = (HomePageActivity) startApp().get().getCurrentActivity();
        home.findViewById(R.id.btn_category).performClick();
        final GifCategoryListFragment packs = fragment(home, GifCategoryListFragment.class);
        // Both grids must match: the vertical grid lists gifItemList, and the horizontal grid
        // lists gifItemHeaderList.
        await(() -> labels(packs.recyclerview).equals(names(all.gifItemList))
                && labels(packs.recyclerviewHorizontal).equals(names(all.gifItemHeaderList)));
        // The pack list must still sit at the top once loaded.
        assertEquals(0, packs.recyclerview.computeVerticalScrollOffset());

        // Tapping the second pack opens GifItemActivity with that pack as its "gifItem" extra.
        packs.recyclerview.getChildAt(1).performClick();
        Intent pack = nextStarted();
        assertEquals(GifItemActivity.class.getName(), pack.getComponent().getClassName());
        assertEquals(all.gifItemList.get(1).id, ((GifItem) pack.getSerializableExtra("gifItem")).id);

        // Tapping the first category opens its screen, whose rows must match the first page (15,
        // offset 0) of that category.
        packs.recyclerviewHorizontal.getChildAt(0).performClick();
        GifItem first = all.gifItemHeaderList.get(0);
        final GifCategoryFragment category = category(nextStarted());
        final GifListJson expected = result(new FeedApi().getCategoryGifs(15, 0, first.id));
        assertTrue(expected.gifItemList.size() > 1);
        await(() -> labels(category.recyclerview).equals(names(expected.gifItemList)));
        category.recyclerview.getChildAt(1).performClick();
        assertEquals(expected.gifItemList.get(1).id, ((GifItem) nextStarted().getSerializableExtra("gifItem")).id);
    }

    @Test
    public void aPulledCategoryIsReplacedNotDoubledAndItsEndIsToldOnce() {
        GifItem first = result(new FeedApi().getAllPacks(15, 0)).gifItemHeaderList.get(0);
        GifCategoryActivity.start(RuntimeEnvironment.getApplication(), first.id, first.categoryName);
        final GifCategoryFragment category = category(nextStarted());
        final List<String> expected = names(result(new FeedApi().getCategoryGifs(15, 0, first.id)).gifItemList);
        await(() -> labels(category.recyclerview).equals(expected));

        // Keeps the first item object. A different object at index 0 after refresh proves a
        // reload, and equal labels prove the rows were replaced, not doubled.
        final GifSelectAdapter adapter = (GifSelectAdapter) category.recyclerview.getAdapter();
        final GifItem shown = adapter.items.get(0);
        category.swipeRefreshLayout.autoRefresh();
        // Also waits for any pending layout, so the labels are read from rebound rows.
        await(() -> adapter.items.get(0) != shown && !category.recyclerview.isLayoutRequested());
        assertEquals(expected, labels(category.recyclerview));

        // Scrolls past the end twice; the toast count staying at 1 after the second scroll shows
        // the end is announced only once.
        for (int i = 0; i < 2; i++) {
            category.recyclerview.smoothScrollBy(0, 50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(1, ShadowToast.shownToastCount());
        }
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCategoryKeepsItsPacksWhenTheScreenIsRecreated() {
        GifItem first = result(new FeedApi().getAllPacks(15, 0)).gifItemHeaderList.get(0);
        GifCategoryActivity.start(RuntimeEnvironment.getApplication(), first.id, first.categoryName);
        // Keeps the controller so the same activity can be recreated later.
        ActivityController<GifCategoryActivity> screen = Robolectric.buildActivity(GifCategoryActivity.class, nextStarted()).setup();
        final List<String> expected = names(result(new FeedApi().getCategoryGifs(15, 0, first.id)).gifItemList);
        final GifCategoryFragment before = (GifCategoryFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> labels(before.recyclerview).equals(expected));
        // The baseline is taken after the first load, so only requests made by the recreated
        // screen are counted.
        int requests = count(PACKAGES);
        // Recreating destroys and rebuilds the activity, and its fragments are restored from saved
        // state.
        screen.recreate();
        final List<Fragment> shown = screen.get().getSupportFragmentManager().getFragments();
        final GifCategoryFragment category = (GifCategoryFragment) shown.get(0);
        await(() -> labels(category.recyclerview).equals(expected));
        // Lets delayed main-thread work run, so a late duplicate fragment or request would show up
        // in the checks below.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, shown.size());
        // Exactly one new packs request is made, and it asks for the same category id.
        assertEquals(1, count(PACKAGES) - requests);
        assertEquals(first.id, lastRequest(PACKAGES).getJSONObject("body").getIntValue("cid"));
    }
}

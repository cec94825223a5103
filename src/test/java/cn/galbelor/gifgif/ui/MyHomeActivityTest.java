/*
 * Robolectric tests that drive the main activity's third tab (MyHomeActivity) against the stub
 * server set up by TestServer. The tests cover the profile header, the login prompt when logged
 * out, favourite packs, collected posts, the collection editor, the dropping of self-made GIFs
 * whose file is missing, and picking GIFs for a post. launch stores the app's controller in main,
 * and later steps reuse it to switch tabs, pause and resume, or destroy the app. page and row wait
 * until a fragment's view or a row's view holder exists before handing it back. collect adds GIFs
 * to the collection through a pack screen's share panel. Tests that call resetApp and then read
 * SharedHolder's collection store check what was persisted.
 */
package cn.galbelor.gifgif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.gifgif.MainActivity;
import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.ui.adapter.TopicAdapter;
import cn.galbelor.gifgif.ui.list.ListItem;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The favourites tab: J13 profile header, J15 collected packs, J16 collected posts, J17 editing the collection. */
public class MyHomeActivityTest extends TestServer {
    /**
     * Request path whose count, read before and after a login, shows whether the profile asked the
     * server again.
     */
    private static final String USER_EXTRA = "/ttgif/post/feed/v1/user_extra";
    /**
     * Set on each launch; tests reuse it afterwards to re-tap tabs, pause and resume, or destroy
     * the app.
     */
    private ActivityController<MainActivity> main;

    private MainActivity launch() {
        main = startApp();
        return main.get();
    }

    private MyHomeActivity favourites() {
        // The tab host holds activities through the LocalActivityManager, so after the tap at
        // index 2 its current activity is the favourites screen.
        tap(launch().getTabHost().getTabWidget().getChildTabViewAt(2));
        return (MyHomeActivity) main.get().getLocalActivityManager().getCurrentActivity();
    }

    private static void tap(View view) {
        // performClick runs the listener at once, but fragment transactions, toasts and dialogs
        // posted to the main looper only happen after it is idled.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Fragment> T page(MyHomeActivity home, Class<T> type) {
        List<T> found = new ArrayList<>();
        await(() -> {
            // Only fragments whose view already exists count, because an added but not yet created
            // fragment has no recyclerview to read. found is never cleared between polls, but the
            // wait ends as soon as it holds one match.
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found.add(type.cast(f));
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    private static String text(Activity screen, int id) {
        // The cast needs the id to name a TextView or a subclass of it.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent next() {
        // Robolectric hands each started intent out once, so a null here means nothing was started
        // since the last call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView only binds holders near the visible range, so it scrolls first. It then
        // waits until no adapter update is pending, so the holder is not bound to a stale
        // position.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null && !list.hasPendingAdapterUpdates());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The adapter position of a post's row of the given type (0 text, 1 actions), or -1. */
    private static int position(RecyclerView list, int topicId, int type) {
        // Rows without a topic are skipped by the null check. For example, if post 7 has its text
        // row at 4 and its actions row at 5, position(list, 7, 1) returns 5.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ListItem item = (ListItem) ((TopicAdapter) list.getAdapter()).getItem(i);
            if (item.topic != null && item.topic.id == topicId && item.getItemType() == type) {
                return i;
            }
        }
        return -1;
    }

    private static RecyclerView posts(View view) {
        // Depth-first search that returns the first RecyclerView backed by a TopicAdapter. A
        // RecyclerView with any other adapter is still searched as a ViewGroup, and the result is
        // null if none is found.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof TopicAdapter) {
            return (RecyclerView) view;
        }
        // The instanceof check in the loop condition stops leaf views from being cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = posts(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A pack's screen, opened with the pack as the server lists it. */
    private static GifItemActivity packScreen(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifItemActivity.class);
        // Only the first 20 packs at offset 0 are searched. If the id is not among them, the
        // intent carries no gifItem extra; if it appears twice, the last match wins.
        for (GifItem pack : result(new FeedApi().getAllPacks(20, 0)).gifItemList) {
            intent = pack.id == id ? intent.putExtra("gifItem", pack) : intent;
        }
        // setup takes the activity through create, start, resume and visible, so its views are
        // laid out.
        return Robolectric.buildActivity(GifItemActivity.class, intent).setup().get();
    }

    /** Collects the pack's first n GIFs in their share panels, as J5 offers. */
    private static void collect(int packId, int n) {
        GifItemActivity screen = packScreen(packId);
        // The long presses need at least n child views to be laid out.
        await(() -> screen.recyclerview.getChildCount() >= n);
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < n; i++) {
            // The long press adds a share panel as the last child of the content frame. Its
            // collect button is tapped there, and tap idles the looper so the next long press
            // finds the new panel on top.
            screen.recyclerview.getChildAt(i).performLongClick();
            tap(content.getChildAt(content.getChildCount() - 1).findViewById(R.id.btn_collect));
        }
    }

    private static List<Integer> collected() {
        List<Integer> ids = new ArrayList<>();
        // Ids come back in the store's order, which the tests compare with lists such as [101,
        // 103, 102].
        for (GifItem item : SharedHolder.getCollectionStore().getCollectGifs()) {
            ids.add(item.id);
        }
        return ids;
    }

    private static View mark(CollectEditActivity edit, int position) {
        // The selection mark inside an editor row; tapping it toggles that row's selection.
        return row(edit.recyclerview, position).findViewById(R.id.gif_select_status);
    }

    @Test
    public void profileShowsTheUsersCountsAndUnreadBadge() {
        // The nickname JSON sets the name the owner's header is expected to show.
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j13-owner", "{\"nickname\":\"收藏人\"}");
        TopicJson post = result(new FeedApi().createPost(0, new Integer[]{uploadImage().id}, "J13 一"));
        result(new FeedApi().createPost(0, new Integer[]{uploadImage().id}, "J13 二"));
        // resetApp between users, so the next login starts from a fresh app state.
        resetApp();
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j13-fan", null);
        // The fan's like and reply give the owner one received like and something unread for the
        // message tip.
        result(new FeedApi().likePost(post.id, 1));
        result(new FeedApi().createPost(post.id, new Integer[]{uploadImage().id}, "回复"));
        resetApp();
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j13-owner", null);

        MyHomeActivity home = favourites();
        // The like label only changes once the server's answer arrives, so the test waits on it
        // before asserting the other header fields.
        await(() -> text(home, R.id.user_liked_num).equals("获赞 1"));
        assertEquals("2", text(home, R.id.userinfo_posts_num));
        assertEquals("收藏人", text(home, R.id.user_name));
        View tip = home.findViewById(R.id.message_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Opening the messages screen must also hide the unread tip.
        tap(home.findViewById(R.id.header_message));
        assertEquals(MessageActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(View.GONE, tip.getVisibility());
        tap(home.findViewById(R.id.header_setting));
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());

        // header_right is the edit button. It is visible on the collect page only and hidden again
        // on the category page.
        View edit = home.findViewById(R.id.header_right);
        tap(home.findViewById(R.id.btn_collect));
        assertEquals(View.VISIBLE, edit.getVisibility());
        tap(edit);
        // With an empty collection, edit only shows a toast, and next() confirms that no editor
        // was started.
        assertEquals(home.getString(R.string.collect_empty_tip) + ",不能编辑", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        tap(home.findViewById(R.id.btn_category));
        assertEquals(View.GONE, edit.getVisibility());
    }

    @Test
    public void loggedOutProfileAsksForALoginAndRefreshesAfterIt() {
        MyHomeActivity home = favourites();
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_no_login).getVisibility());
        assertEquals("", text(home, R.id.userinfo_posts_num));
        int extras = count(USER_EXTRA);
        tap(home.findViewById(R.id.userinfo_posts));
        assertNull(next());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        tap(login.findViewById(R.id.btn_qq));
        await(() -> home.findViewById(R.id.user_name).getVisibility() == View.VISIBLE && count(USER_EXTRA) > extras);
        assertTrue(text(home, R.id.user_name).startsWith("QQ用户"));
        assertEquals(View.GONE, home.findViewById(R.id.user_no_login).getVisibility());
    }

    @Test
    public void favouritePacksShowOnTheirPageAfterARestartAndOpenThePack() {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j15-fan", null);
        // Baseline taken on the stub store, so the wait below detects exactly one more favourite
        // of pack 203.
        int favs = get().store().packageFavCount(203);
        // On a pack screen, header_right marks the pack as a favourite.
        tap(packScreen(201).findViewById(R.id.header_right));
        tap(packScreen(203).findViewById(R.id.header_right));
        // The wait lets the second favourite reach the server before resetApp throws the app state
        // away.
        await(() -> get().store().packageFavCount(203) == favs + 1);

        // After the reset the page has to rebuild its list from what was stored.
        resetApp();
        MyHomeActivity home = favourites();
        tap(home.findViewById(R.id.btn_category));
        RecyclerView grid = page(home, CategoryCollectFragment.class).recyclerview;
        // Pack 203, favourited last, is in row 0 and is the one opened below, so the newest
        // favourite comes first.
        assertEquals("萌宠", ((TextView) row(grid, 0).findViewById(R.id.category)).getText().toString());
        assertEquals("开心每一天", ((TextView) row(grid, 1).findViewById(R.id.category)).getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
        tap(row(grid, 0));
        Intent open = next();
        assertEquals(GifItemActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(203, ((GifItem) open.getSerializableExtra("gifItem")).id);
    }

    @Test
    public void collectedPostsShowTheirRowsAndTakeTheLikeGivenInTheDetails() {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j16-author", null);
        TopicJson first = result(new FeedApi().createPost(0, new Integer[]{uploadImage().id, uploadImage().id}, "J16 一"));
        TopicJson second = result(new FeedApi().createPost(0, new Integer[]{uploadImage().id, uploadImage().id}, "J16 二"));
        resetApp();
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j16-reader", null);

        // The first tab's topic list is found by searching the view tree of the activity shown
        // after launch.
        RecyclerView feed = posts(launch().getLocalActivityManager().getCurrentActivity().getWindow().getDecorView());
        // Type 1 rows are the action rows that carry the collect button.
        await(() -> position(feed, first.id, 1) >= 0 && position(feed, second.id, 1) >= 0);
        tap(row(feed, position(feed, first.id, 1)).findViewById(R.id.topic_collected_btn));
        tap(row(feed, position(feed, second.id, 1)).findViewById(R.id.topic_collected_btn));
        // The wait lets both collect requests reach the server before the favourites tab is
        // opened.
        await(() -> get().store().post(first.id).favCnt == 1 && get().store().post(second.id).favCnt == 1);

        tap(main.get().getTabHost().getTabWidget().getChildTabViewAt(2));
        MyHomeActivity home = (MyHomeActivity) main.get().getLocalActivityManager().getCurrentActivity();
        RecyclerView collected = page(home, TopicCollectedFragment.class).recyclerview;
        // The post collected last is first in the collected list.
        assertEquals(0, position(collected, second.id, 0));
        assertEquals("J16 一", ((TextView) row(collected, position(collected, first.id, 0)).findViewById(R.id.topic_text)).getText().toString());
        tap(row(collected, position(collected, first.id, 0)));
        Intent open = next();
        assertEquals(first.id, ((TopicJson) open.getSerializableExtra("topic")).id);

        // The details screen is built from the intent the tap started, so it gets the same topic
        // extra.
        TopicDetailsActivity details = Robolectric.buildActivity(TopicDetailsActivity.class, open).setup().get();
        RecyclerView rows = details.recyclerview;
        await(() -> position(rows, first.id, 1) >= 0);
        tap(row(rows, position(rows, first.id, 1)).findViewById(R.id.topic_like_btn));
        await(() -> get().store().likeCount(first.id) == 1);
        tap(details.findViewById(R.id.header_back));
        resetApp();
        // Index 1 is the first post, since the later collect is stored first. Joining id, like
        // count and like flag into one string compares all three values at once, e.g. "57/1/1".
        TopicJson stored = SharedHolder.getCollectionStore().getTopics().get(1);
        assertEquals(first.id + "/1/1", stored.id + "/" + stored.likeCnt + "/" + stored.hasLike);

        // Pausing and resuming the main activity makes the collected list show the like taken in
        // the details.
        main.pause().resume();
        TextView like = row(collected, position(collected, first.id, 1)).findViewById(R.id.topic_like_btn);
        assertEquals("1", like.getText().toString());
        assertTrue(like.isSelected());
    }

    @Test
    public void editingPinsSelectsAllAndDeletesAndTheCollectionSurvivesARestart() {
        collect(201, 3);
        // The store order is not the long-press order: pack 201's first three GIFs are kept as
        // 101, 103, 102.
        assertEquals(Arrays.asList(101, 103, 102), collected());
        MyHomeActivity home = favourites();
        tap(home.findViewById(R.id.btn_collect));
        tap(home.findViewById(R.id.header_right));
        // The editor is built from the intent the edit button started.
        ActivityController<CollectEditActivity> controller = Robolectric.buildActivity(CollectEditActivity.class, next()).setup();
        CollectEditActivity edit = controller.get();

        tap(edit.btn_remove);
        // Remove with nothing selected only shows this toast.
        assertEquals("请先选择要删除的收藏图片！", ShadowToast.getTextOfLatestToast());
        tap(mark(edit, 2));
        tap(mark(edit, 1));
        // The counter shows how many rows are selected.
        assertEquals("2", edit.btn_collect_tip.getText().toString());
        tap(edit.findViewById(R.id.header_right));
        // Pinning moves the two selected GIFs, 103 and 102, ahead of 101 and keeps their relative
        // order.
        assertEquals(Arrays.asList(103, 102, 101), collected());
        // The first select-all selects all three rows. The second tap clears the selection, so the
        // mark on row 2 leaves exactly one GIF to delete.
        tap(edit.btn_select_all);
        assertEquals("3", edit.btn_collect_tip.getText().toString());
        tap(edit.btn_select_all);
        tap(mark(edit, 2));
        tap(edit.btn_remove);
        // The delete only runs after the confirmation dialog's positive button is pressed.
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        assertEquals(2, edit.recyclerview.getAdapter().getItemCount());
        // The editor is torn down before resetApp, so whatever it saves is written first.
        controller.pause().stop().destroy();

        resetApp();
        // 101 is gone after the restart, so the deletion was persisted.
        assertEquals(Arrays.asList(103, 102), collected());
        home = favourites();
        tap(home.findViewById(R.id.btn_collect));
        assertEquals(2, page(home, CollectFragment.class).recyclerview.getAdapter().getItemCount());
    }

    @Test
    public void selfMadeGifsWhoseFileIsGoneAreDroppedAndStayDroppedAfterTheAppExits() {
        collect(201, 2);
        GifItem made = new GifItem();
        // The file is never written, so this self-made entry points at a file that does not exist.
        made.url = "file://" + RuntimeEnvironment.getApplication().getCacheDir() + "/gone.gif";
        made.collectType = 1;
        SharedHolder.getCollectionStore().addCollectGif(made);
        MyHomeActivity home = favourites();
        tap(home.findViewById(R.id.btn_collect));
        RecyclerView grid = page(home, CollectFragment.class).recyclerview;
        // The missing file is still listed at first and only drops out once the looper has run for
        // 500 ms.
        assertEquals(3, grid.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The app is destroyed before the reset, so the removal is read back from storage.
        main.pause().stop().destroy();

        resetApp();
        assertEquals(Arrays.asList(103, 102), collected());
    }

    @Test
    public void pickingForAPostStopsAtTheMaximumAndReturnsThePicks() {
        collect(201, 3);
        Activity publish = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments ask for pick mode with room for one GIF; the request code checked below is
        // the one the caller receives with the result.
        CollectEditActivity.start(publish, true, 1);
        ShadowActivity.IntentForResult request = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
        CollectEditActivity pick = Robolectric.buildActivity(CollectEditActivity.class, request.intent).setup().get();
        // Pick mode hides the edit button.
        assertEquals(View.GONE, pick.findViewById(R.id.header_right).getVisibility());

        tap(mark(pick, 1));
        tap(mark(pick, 2));
        // The second mark goes over the limit of one, so it is refused with the maximum-count
        // toast.
        assertEquals(pick.getString(R.string.picture_message_max_num, 1), ShadowToast.getTextOfLatestToast());
        assertEquals("确 定(1/1)", pick.btn_true.getText().toString());
        tap(pick.btn_true);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        List<GifItem> picked = (List<GifItem>) shadowOf(pick).getResultIntent().getSerializableExtra("extra_result_gif");
        // Row 1 holds 103 in the collected order [101, 103, 102], so the first pick is the one
        // returned.
        assertEquals(103, picked.get(0).id);
        assertEquals(1, picked.size());
    }
}

/*
 * Drives the search screen against the test server, using counts and hot words fetched straight
 * from the feed API as the expected values rather than fixed numbers. The first test follows one
 * session. The screen shows the hot tags, ignores an empty search and records history newest
 * first. It fills the grid, opens the preview with the result list, and then clears the results,
 * the history and the screen. The second test fires a second search before the first has loaded
 * and requires the grid to end with only the second word's results.
 */
package cn.galbelor.gifgif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.ui.collection.CollectionStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J6 search: hot words, history, results. */
public class SearchGifActivityTest extends TestServer {

    /**
     * Collects the labels of a flow layout's children in order, casting each child to TextView, so
     * the hot and history tag rows can be compared with plain lists.
     */
    private static List<String> tags(ViewGroup flow) {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            tags.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return tags;
    }

    /**
     * Counts the first page (offset 0) of server results for a word; the grid's child count is
     * later awaited to equal this, so that page must be laid out whole.
     */
    private static int hits(String word) {
        return result(new FeedApi().searchGifs(0, word)).gifItemList.size();
    }

    @Test
    public void hotWordsHistoryAndResultsOfASearchOpenThePreview() {
        final int laughs = hits("哈哈"), happy = hits("开心");
        final List<String> hot = result(new FeedApi().getHotWords()).hotWords;
        // Requires the two result counts to differ, so each grid-size wait tells the searches
        // apart, and the second search to have at least three results, so a cell exists at
        // position 1.
        assertTrue(laughs > 1 && happy > laughs);
        // The activity is built from the intent that start itself launched, so the test also
        // covers how start fills that intent.
        SearchGifActivity.start(RuntimeEnvironment.getApplication());
        final SearchGifActivity screen = Robolectric.buildActivity(SearchGifActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        await(() -> tags(screen.hotSearch).equals(hot));
        assertEquals(View.GONE, screen.history_layout.getVisibility());

        // An IME search with empty text must send no request to the server and must leave history
        // hidden.
        final int searches = count("/ttgif/search/tag");
        screen.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(searches, count("/ttgif/search/tag"));
        assertEquals(View.GONE, screen.history_layout.getVisibility());

        screen.searchText.setText("哈哈");
        screen.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> screen.recyclerview.getChildCount() == laughs);
        assertEquals(View.VISIBLE, screen.swipeRefreshLayout.getVisibility());
        // The server's store must record the searched word as its latest search.
        assertEquals("哈哈", get().store().searches().get(get().store().searches().size() - 1));

        // A tap on a hot tag fills the box and searches; history then lists the newest word first,
        // both on screen and in CollectionStore.
        screen.hotSearch.getChildAt(hot.indexOf("开心")).performClick();
        assertEquals("开心", screen.searchText.getText().toString());
        await(() -> screen.recyclerview.getChildCount() == happy);
        assertEquals(Arrays.asList("开心", "哈哈"), tags(screen.historySearch));
        assertEquals(Arrays.asList("开心", "哈哈"), new CollectionStore().getSearchHistory());

        // The preview intent carries the tapped position, the query and every result, each result
        // tagged as coming from search.
        screen.recyclerview.getChildAt(1).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(GifPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));
        assertEquals("开心", preview.getStringExtra("search_str"));
        List<GifItem> shown = (List<GifItem>) preview.getSerializableExtra("previewSelectList");
        assertEquals(happy, shown.size());
        assertEquals("search", shown.get(1).from);

        // Deleting hides the results; idling the main looper lets posted work run before the next
        // tap.
        screen.findViewById(R.id.search_button_delete).performClick();
        assertEquals(View.GONE, screen.swipeRefreshLayout.getVisibility());
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.clean_all_his).performClick();
        assertEquals(View.GONE, screen.history_layout.getVisibility());
        assertTrue(new CollectionStore().getSearchHistory().isEmpty());
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.search_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSearchMadeWhileTheLastIsLoadingShowsItsOwnResults() {
        final int laughs = hits("哈哈"), happy = hits("开心");
        assertTrue(laughs != happy);
        final SearchGifActivity screen = Robolectric.buildActivity(SearchGifActivity.class).setup().get();
        screen.searchText.setText("哈哈");
        screen.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The second word is submitted without idling, so the first search is still in flight.
        screen.searchText.setText("开心");
        screen.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first non-empty grid must already hold the second word's count; a late result from
        // the first search would give a different size.
        await(() -> screen.recyclerview.getChildCount() > 0);
        assertEquals(happy, screen.recyclerview.getChildCount());
    }
}

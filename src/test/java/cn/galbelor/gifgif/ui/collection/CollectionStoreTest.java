/*
 * Checks that CollectionStore persists its lists through CacheUtils: the changes are made on the
 * SharedHolder instance, and a freshly constructed CollectionStore must read them back. keys()
 * turns items into "id/collectType" strings, so order and duplicates show up in a list comparison.
 */
package cn.galbelor.gifgif.ui.collection;

import static org.junit.Assert.assertEquals;

import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.utils.CacheUtils;
import cn.galbelor.gifgif.utils.SharedHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The collections go through CacheUtils and come back when the store is read again. */
public class CollectionStoreTest extends TestServer {

    private static GifItem gif(int id, int collectType) {
        GifItem item = new GifItem();
        item.id = id;
        item.collectType = collectType;
        return item;
    }

    private static List<String> keys(List<GifItem> items) {
        List<String> keys = new ArrayList<>();
        for (GifItem item : items) {
            keys.add(item.id + "/" + item.collectType);
        }
        return keys;
    }

    @Test
    public void addedAndRemovedItemsAreSavedAndLoadedBack() {
        CollectionStore store = SharedHolder.getCollectionStore();
        store.addCollectGif(gif(1, 0));
        // Items 2/0 and 2/1 are kept apart, so removing 2/1 later leaves 2/0; removing 3/0, which
        // was never added, changes nothing.
        store.addCollectGif(gif(2, 0));
        store.addCollectGif(gif(2, 1));
        store.removeCollectGif(gif(2, 1));
        store.removeCollectGif(gif(3, 0));
        store.addCategoryGif(gif(7, 0));
        store.addCategoryGif(gif(8, 0));
        store.removeCategoryGif(gif(7, 0));
        TopicJson topic = new TopicJson();
        topic.id = 42;
        store.addCollectTopic(topic);
        store.addSearchHistory("猫");
        store.addSearchHistory("dog");
        // "DOG" replaces "dog", so the history ignores case when it drops duplicates, and the
        // newest entry comes first.
        store.addSearchHistory("DOG");

        CollectionStore loaded = new CollectionStore();
        // Newest first: 2/0 was added after 1/0.
        assertEquals(Arrays.asList("2/0", "1/0"), keys(loaded.getCollectGifs()));
        assertEquals(Arrays.asList("8/0"), keys(loaded.getCategoryGifs()));
        assertEquals(42, loaded.getCollectTopics().get(0).id);
        assertEquals(Arrays.asList(42), loaded.getCollectTopicIds());
        assertEquals(Arrays.asList("DOG", "猫"), loaded.getSearchHistory());

        store.removeCollectTopic(topic);
        // A new store reads the saved state again, so the emptied lists prove the removal was
        // saved too.
        loaded = new CollectionStore();
        assertEquals(0, loaded.getCollectTopics().size());
        assertEquals(0, loaded.getCollectTopicIds().size());
    }

    @Test
    public void workGifsMergedAtFirstStartStayInTheCollection() {
        // Work gifs stored under workGifKey are merged into the collection when the store is
        // built.
        CacheUtils.put(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(gif(5, 0))), CollectionStore.workGifKey);
        assertEquals(Arrays.asList("5/0"), keys(new CollectionStore().getCollectGifs()));
        // A second fresh store still shows a single 5/0, so the merge saves its result and a later
        // merge does not add the item twice.
        assertEquals(Arrays.asList("5/0"), keys(new CollectionStore().getCollectGifs()));
    }
}

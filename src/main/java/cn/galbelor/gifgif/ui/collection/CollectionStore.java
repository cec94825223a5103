/*
 * Keeps the user's collections in memory (collected gifs, category gifs, collected topics with
 * their ids, search history and ping-back records) and writes each list back through CacheUtils
 * under its own key. The constructor loads every list from the cache once. On the first run it
 * also folds any cached work gifs into the collected gifs. Add and remove methods change a list
 * and persist it right away. Getters hand out the live lists, so changes made through them reach
 * the cache only on a later save call, such as release, which writes the collected gifs, topics
 * and category gifs.
 */
package cn.galbelor.gifgif.ui.collection;

import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.CacheUtils;
import cn.galbelor.gifgif.utils.PrefsUtils;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.ToastUtils;

import java.util.ArrayList;

public class CollectionStore {

    public static CollectionStore instance;
    /**
     * Cache keys, one per persisted list; collected topic ids use the literal "collect_gif_id"
     * instead of a field.
     */
    public  static String collectGifKey = "collect_gif";
    public static String workGifKey = "work_gif";
    public static String categoryGifKey = "category_gif";
    public static String collectTopicKey = "collect_topic";
    public static String pingBackKey = "ping_back";
    public static String searchHistoryKey = "search_history";

    private ArrayList<GifItem> collectGifs;
    private ArrayList<Integer> collectTopicIds;
    private ArrayList<GifItem> categoryGifs;
    private ArrayList<String> searchHistory;
    private ArrayList<TopicJson> collectTopics;
    private ArrayList<PingBack> pingBacks;

    /**
     * Creates the store on the first call and returns that same object afterwards; since the
     * constructor reads the cache, the first call does all the loading.
     */
    public static CollectionStore getInstance() {
        if (instance == null) {
            instance = new CollectionStore();
        }
        return instance;
    }

    public CollectionStore() {
        // Each load falls back to an empty list when the cache gives null, so no list field is
        // null after construction.
        collectGifs = (ArrayList<GifItem>) CacheUtils.get(AppController.getInstance(),collectGifKey);
        if (collectGifs == null) {
            collectGifs = new ArrayList<>();
        }
        // Work gifs are merged into the collection only once
        if (!PrefsUtils.getBoolean(AppController.getInstance(),"isHaveAddWorkGif")) {
            ArrayList<GifItem> gifItems = (ArrayList<GifItem>) CacheUtils.get(AppController.getInstance(), workGifKey);
            if (gifItems != null)
            {
                // Work gifs go to the front, ahead of earlier collected gifs, and the merged list
                // is saved before the flag is set.
                collectGifs.addAll(0,gifItems);
                saveCollectGifs();
            }
            // The flag is set even when no work gifs were cached, so a work gif list cached later
            // is never merged.
            PrefsUtils.putBoolean(AppController.getInstance(),"isHaveAddWorkGif",true);
        }

        collectTopics = (ArrayList<TopicJson>) CacheUtils.get(AppController.getInstance(), collectTopicKey);
        if (collectTopics == null) {
            collectTopics = new ArrayList<>();
        }

        collectTopicIds = (ArrayList<Integer>) CacheUtils.get(AppController.getInstance(),"collect_gif_id");
        if (collectTopicIds == null) {
            collectTopicIds = new ArrayList<>();
        }

        categoryGifs = (ArrayList<GifItem>) CacheUtils.get(AppController.getInstance(),categoryGifKey);
        if (categoryGifs == null) {
            categoryGifs = new ArrayList<>();
        }

        pingBacks = (ArrayList<PingBack>) CacheUtils.get(AppController.getInstance(),pingBackKey);
        if (pingBacks == null) {
            pingBacks = new ArrayList<>();
        }

        searchHistory = (ArrayList<String>) CacheUtils.get(AppController.getInstance(),searchHistoryKey);
        if (searchHistory == null) {
            searchHistory = new ArrayList<>();
        }
    }

    /**
     * Inserted at index 0 so the list stays newest first; there is no duplicate check, so adding
     * the same gif twice keeps both.
     */
    public void addCollectGif(GifItem gifItem) {
        collectGifs.add(0,gifItem);
        CacheUtils.put(AppController.getInstance(),SharedHolder.getCollectionStore().collectGifs,collectGifKey);
    }

    public void addCategoryGif(GifItem gifItem) {
        categoryGifs.add(0,gifItem);
        CacheUtils.put(AppController.getInstance(),SharedHolder.getCollectionStore().categoryGifs,categoryGifKey);
    }

    public void addCollectTopic(TopicJson topicJson) {
        ToastUtils.show("已保存至收藏-帖子");
        collectTopics.add(0,topicJson);
        CacheUtils.put(AppController.getInstance(),SharedHolder.getCollectionStore().collectTopics,collectTopicKey);
        // Topic ids are kept in collectTopicIds, newest first, next to the topic list.
        collectTopicIds.add(0,topicJson.id);
        CacheUtils.put(AppController.getInstance(),collectTopicIds,"collect_gif_id");
    }

    /**
     * Matches on both id and collectType, so the same id collected under another type stays, and
     * an id of -1 is ignored; the loop breaks right after the removal so the for-each iterator
     * never advances over the changed list, and the cache is written only when a match was found.
     */
    public void removeCollectGif(GifItem item) {
        if (item == null || item.id == -1) {
            return;
        }
        for (GifItem gifItem : collectGifs) {
            if (item.id == gifItem.id && gifItem.collectType == item.collectType) {
                collectGifs.remove(gifItem);
                CacheUtils.put(AppController.getInstance(),SharedHolder.getCollectionStore().collectGifs,collectGifKey);
                break;
            }
        }
    }

    /**
     * Null is ignored; otherwise the toast shows and the id list is saved even if no topic
     * matched, and Integer.valueOf makes remove drop the value rather than an index, so for id 3
     * it does not delete the fourth element.
     */
    public void removeCollectTopic(TopicJson item) {
        if (item != null) {
            ToastUtils.show("已取消收藏");

            collectTopicIds.remove(Integer.valueOf(item.id));
            CacheUtils.put(AppController.getInstance(),collectTopicIds,"collect_gif_id");

            for (TopicJson topicJson : collectTopics) {
                if (item.id == topicJson.id) {
                    collectTopics.remove(topicJson);
                    CacheUtils.put(AppController.getInstance(), SharedHolder.getCollectionStore().collectTopics,collectTopicKey);
                    break;
                }
            }
        }
    }

    /**
     * Unlike removeCollectGif, this matches on id alone.
     */
    public void removeCategoryGif(GifItem item) {
        if (item == null || item.id == -1) {
            return;
        }
        for (GifItem gifItem : categoryGifs) {
            if (item.id == gifItem.id) {
                categoryGifs.remove(gifItem);
                CacheUtils.put(AppController.getInstance(),SharedHolder.getCollectionStore().categoryGifs,categoryGifKey);
                break;
            }
        }
    }

    /**
     * Linear scan by id; item must not be null because item.id is read on each pass.
     */
    public boolean isCategoryGif(GifItem item) {
        for (GifItem gifItem : categoryGifs) {
            if (item.id == gifItem.id) {
                return true;
            }
        }
        return false;
    }

    public void saveCollectGifs() {
        CacheUtils.put(AppController.getInstance(),collectGifs,collectGifKey);
    }

    public void saveCollectTopics() {
        CacheUtils.put(AppController.getInstance(),collectTopics,collectTopicKey);
    }

    public void saveCategoryGifs() {
        CacheUtils.put(AppController.getInstance(),categoryGifs,categoryGifKey);
    }

    public void saveTopics() { saveCollectTopics(); }

    /**
     * Persists the live lists, which callers may have changed in place.
     */
    public void release() {
        saveCollectGifs();
        saveCollectTopics();
        saveCategoryGifs();
    }

    public ArrayList<GifItem> getCollectGifs() {
        return collectGifs;
    }

    /**
     * Returns the same live list as getCollectGifs.
     */
    public ArrayList<GifItem> getCollectedItems() { return collectGifs; }

    public ArrayList<GifItem> getCategoryGifs() {
        return categoryGifs;
    }

    public ArrayList<Integer> getCollectTopicIds() {
        return collectTopicIds;
    }

    public ArrayList<String> getSearchHistory() {
        return searchHistory;
    }

    public ArrayList<TopicJson> getCollectTopics() {
        return collectTopics;
    }

    /**
     * Returns the same live list as getCollectTopics.
     */
    public ArrayList<TopicJson> getTopics() { return collectTopics; }

    /**
     * Moves a repeated query to the front: a stored match that differs only in case (for example
     * "cat" when "Cat" is added) is removed first, then the new spelling goes in at index 0.
     */
    public void addSearchHistory(String history) {
        for (String s : searchHistory) {
            if (s != null && s.equalsIgnoreCase(history)) {
                searchHistory.remove(s);
                break;
            }
        }
        searchHistory.add(0, history);
        CacheUtils.put(AppController.getInstance(),searchHistory,searchHistoryKey);
    }

    public void clearSearchHistory() {
        searchHistory.clear();
        CacheUtils.put(AppController.getInstance(),searchHistory,searchHistoryKey);
    }

    /**
     * Appended at the end, so ping-backs stay oldest first, unlike the other lists.
     */
    public void addPingBack(PingBack pingBack) {
        pingBacks.add(pingBack);
        CacheUtils.put(AppController.getInstance(), pingBacks,pingBackKey);
    }

    public void clearPingBacks() {
        pingBacks.clear();
        CacheUtils.put(AppController.getInstance(), pingBacks,pingBackKey);
    }

    public ArrayList<PingBack> getPingBacks() {
        return pingBacks;
    }
}

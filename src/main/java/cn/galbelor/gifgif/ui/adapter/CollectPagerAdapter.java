/*
 * Supplies the three pages of the collection screen to a ViewPager. Each page's fragment is
 * created on its first request and kept in a field, so later calls return the same instance.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.galbelor.gifgif.ui.CategoryCollectFragment;
import cn.galbelor.gifgif.ui.CollectFragment;
import cn.galbelor.gifgif.ui.TopicCollectedFragment;

/**
 * Serves three fixed pages. getCount must stay equal to the number of cases handled in getItem(int).
 */
public class CollectPagerAdapter extends FragmentPagerAdapter {

    /**
     * Created lazily in getItem. The two public fields let outside code reach the last two pages
     * directly, but they stay null until those pages have been requested.
     */
    private TopicCollectedFragment topicFragment;
    public CategoryCollectFragment categoryFragment;
    public CollectFragment collectFragment;

    public CollectPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0..2 matches no case and returns null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (topicFragment == null) {
                    topicFragment = TopicCollectedFragment.newInstance();
                }
                fragment = topicFragment;
                break;
            case 1:
                if (categoryFragment == null) {
                    categoryFragment = CategoryCollectFragment.newInstance();
                }
                fragment = categoryFragment;
                break;
            case 2:
                if (collectFragment == null) {
                    collectFragment = CollectFragment.newInstance(0);
                }
                fragment = collectFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}

/*
 * Supplies the main screen's tab fragments, creating each one on first request and caching it in a
 * field. setPrimaryItem records the page being shown in currentFragment so outside code can reach
 * it.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.galbelor.gifgif.ui.GifCategoryListFragment;
import cn.galbelor.gifgif.ui.PageTrackingFragment;
import cn.galbelor.gifgif.ui.RecommendFragment;
import cn.galbelor.gifgif.ui.TopicFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public RecommendFragment recommendFragment;
    public TopicFragment topicFragment;
    private GifCategoryListFragment categoryListFragment;
    /**
     * The page the pager last made primary, or null before the first call to setPrimaryItem.
     */
    public PageTrackingFragment currentFragment;

    @Override
    public Fragment getItem(int position) {

        PageTrackingFragment fragment = null;
        // Each case creates its fragment only once per adapter and returns the cached instance
        // afterwards. Any position without a case yields null.
        switch (position) {
            case 0:
                if (topicFragment == null)
                    topicFragment = TopicFragment.newInstance();
                fragment = topicFragment;
                break;
            case 1:
                if (categoryListFragment == null)
                    categoryListFragment = GifCategoryListFragment.newInstance();
                fragment = categoryListFragment;
                break;
            case 2:
                if (recommendFragment == null)
                    recommendFragment = RecommendFragment.newInstance();
                fragment = recommendFragment;
                break;
        }

        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // object must be a PageTrackingFragment, or the cast throws. topicFragment is re-captured
        // so that it refers to the instance actually shown, which can differ from the one created
        // in getItem(int).
        currentFragment = (PageTrackingFragment) object;
        if (currentFragment instanceof TopicFragment) {
            topicFragment = (TopicFragment) currentFragment;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        // The pager asks for pages at positions 0 and 1 only.
        return 2;
    }


}

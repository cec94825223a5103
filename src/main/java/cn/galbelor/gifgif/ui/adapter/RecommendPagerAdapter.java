/*
 * Supplies the two pages of the recommend screen to a ViewPager. Each page's fragment is created
 * on its first request and cached in a field. currentFragment tracks the page the pager reports as
 * primary.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.galbelor.gifgif.ui.PageTrackingFragment;
import cn.galbelor.gifgif.ui.RecommendFragment;
import cn.galbelor.gifgif.ui.ShowFaceFragment;

public class RecommendPagerAdapter extends FragmentPagerAdapter {

    public RecommendFragment recommendFragment;
    private ShowFaceFragment showFaceFragment;
    /**
     * Updated on each setPrimaryItem call and null until the first one.
     */
    public PageTrackingFragment currentFragment;

    public RecommendPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (recommendFragment == null) {
                    recommendFragment = RecommendFragment.newInstance();
                }
                fragment = recommendFragment;
                break;
            case 1:
                if (showFaceFragment == null) {
                    showFaceFragment = ShowFaceFragment.newInstance();
                }
                fragment = showFaceFragment;
                break;
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the fragment before the base call. The cast requires every page fragment to be a
        // PageTrackingFragment.
        currentFragment = (PageTrackingFragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 2;
    }
}

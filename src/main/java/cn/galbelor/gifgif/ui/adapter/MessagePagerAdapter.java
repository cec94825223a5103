/*
 * Pages two MessageFragments, each built from its position, 0 or 1. FragmentPagerAdapter calls
 * getItem only when the fragment for that position does not yet exist.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.galbelor.gifgif.ui.MessageFragment;

public class MessagePagerAdapter extends FragmentPagerAdapter {

    public MessagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        return MessageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 2;
    }
}

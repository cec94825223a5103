/*
 * Reports each resume and pause to the analytics agent as the start and end of a page named by the
 * runtime class, so every subclass is tracked under its own name.
 */
package cn.galbelor.gifgif.ui;

import android.support.v4.app.Fragment;

import cn.galbelor.gifgif.utils.listener.PageListener;
import cn.galbelor.gifgif.utils.listener.RefreshByEventBus;

import com.umeng.analytics.MobclickAgent;

public class PageTrackingFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    /**
     * Does nothing here; a subclass may override it.
     */
    public void onRefreshEvent(RefreshByEventBus event) {

    }

    public void addPageListener(PageListener listener) {

    }

}

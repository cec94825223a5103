/*
 * Wires a SearchGifActivity to its layout. The constructor looks up six views by id and stores
 * them in the activity's fields. It then attaches debounced click listeners that forward taps on
 * three views to the activity's handler methods. Those three views are also kept in this object's
 * own fields, because unbind needs them later to detach the listeners. unbind may be called only
 * once, and it sets the activity's fields back to null.
 */
package cn.galbelor.gifgif.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.gifgif.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

public class SearchGifActivity_ViewBinding implements Unbinder {
  private SearchGifActivity target;

  private View searchCloseView;

  private View searchButtonDeleteView;

  private View cleanAllHisView;

  @UiThread
  public SearchGifActivity_ViewBinding(SearchGifActivity target) {
    // With no explicit root, views are searched under the activity window's decor view, so the
    // activity's content must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchGifActivity_ViewBinding(final SearchGifActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws if the id is absent under source or the view is not of
    // the given class. The quoted text only names the member in that error message.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.grid_recycler, "field 'recyclerview'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.grid_swipe_refresh, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    target.hotSearch = Utils.findRequiredViewAsType(source, R.id.id_flowlayout, "field 'hotSearch'", TagFlowLayout.class);
    target.historySearch = Utils.findRequiredViewAsType(source, R.id.id_flowlayout_history, "field 'historySearch'", TagFlowLayout.class);
    target.history_layout = Utils.findRequiredView(source, R.id.history_layout, "field 'history_layout'");
    target.searchText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.search_close, "method 'header_back'");
    searchCloseView = view;
    // The anonymous listener captures target, so the view keeps a reference to the activity until
    // unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.header_back(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_button_delete, "method 'search_button_delete'");
    searchButtonDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.search_button_delete(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.clean_all_his, "method 'clean_all_his'");
    cleanAllHisView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clean_all_his(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchGifActivity target = this.target;
    // Reading target and then nulling it first makes a second unbind fail fast instead of touching
    // the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.swipeRefreshLayout = null;
    target.hotSearch = null;
    target.historySearch = null;
    target.history_layout = null;
    target.searchText = null;

    searchCloseView.setOnClickListener(null);
    searchCloseView = null;
    searchButtonDeleteView.setOnClickListener(null);
    searchButtonDeleteView = null;
    cleanAllHisView.setOnClickListener(null);
    cleanAllHisView = null;
  }
}

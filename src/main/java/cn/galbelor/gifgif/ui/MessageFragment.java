/*
 * Shows one paged list of messages in a RecyclerView, fetched through FeedApi with a request kind
 * chosen by type. loadMessages requests a page and handleResult merges it into messages. The first
 * load, scrolling near the end and taps on a placeholder row all go through loadMessages, and the
 * loading flag allows one request at a time. A long press opens a confirm dialog whose positive
 * button hands the row to DeleteMessageCallback, which reads messages, messageApi, adapter and
 * isDeleting from this fragment.
 */
package cn.galbelor.gifgif.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.MessageListJson;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.ui.adapter.MessageAdapter;
import cn.galbelor.gifgif.ui.adapter.SpacingItemDecoration;
import cn.galbelor.gifgif.ui.message.Message;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.net.NetworkUtils;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class MessageFragment extends PageTrackingFragment {
    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;

    @BindView(R.id.refresh_load)
    View refresh_load;

    /**
     * 0 selects request kind 2 and turns on the badge update; any other value selects kind 1.
     */
    public int type;

    MessageAdapter adapter;
    private LinearLayoutManager layoutManager;

    public ArrayList<Message> messages = new ArrayList<>();
    FeedApi messageApi;
    /**
     * Paging cursor: each response's offset is stored here and passed to the next request, and 0
     * or less asks for the first page.
     */
    int offset;
    int pageSize = 20;

    private ViewGroup rootView;

    private TextView tipView;

    /**
     * Set only by handleResult; decides whether scrolling to the list end may fetch another page.
     */
    private boolean canLoadMore;

    private int lastVisiblePosition;

    private int more;

    /**
     * Shared with DeleteMessageCallback, which clears it when its request succeeds, completes or
     * fails; the dialog's negative button and cancel clear it here.
     */
    boolean isDeleting;

    /**
     * type is set as a plain field before the fragment is attached, and kept in its arguments for
     * a fragment the system recreates.
     */
    public static MessageFragment newInstance(int type) {
        MessageFragment f = new MessageFragment();
        f.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; onDestroyView detaches rootView from whatever parent it was
        // added to.
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_message, null);
        ButterKnife.bind(this, rootView);

        initViews();

        return rootView;
    }

    private void initViews() {
        // message_tip is looked up in the host activity's layout, not in this fragment's view, so
        // for type 0 the activity must contain it.
        tipView = (TextView)getActivity().findViewById(R.id.message_tip);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(0.0F), DisplayUtils.dpToPx(10.0F), DisplayUtils.dpToPx(0.0F), DisplayUtils.dpToPx(0.0F)));

        adapter = new MessageAdapter(getActivity(), messages);
        recyclerview.setAdapter(adapter);
        adapter.setItemListener(new MessageAdapter.MessageItemClickListener() {
            @Override
            public void onItemLongClick(View v) {
                // One delete at a time; closing the dialog without deleting allows the next.
                if (!isDeleting) {
                    isDeleting = true;
                    new MaterialDialog.Builder(getActivity()).positiveText(R.string.delete).negativeText(R.string.cancel)
                            .onPositive(new DeleteMessageCallback(MessageFragment.this, v))
                            .onNegative((dialog, which) -> isDeleting = false)
                            .cancelListener(dialog -> isDeleting = false).show();
                }
            }

            @Override
            public void onItemClick(View v) {
                int pos = recyclerview.getChildAdapterPosition(v);
                if (pos > -1 && pos < messages.size()) {
                    Message msg = messages.get(pos);

                    // A tap on the placeholder row fetches the next page from the stored offset;
                    // any other row opens its topic, built from msg.data.
                    if (msg.ismore) {
                        loadMessages(pageSize, offset);
                    } else {
                        TopicJson topicjson = new TopicJson();
                        if (msg.data != null) {
                            topicjson.id = msg.data.pid;
                            topicjson.source_pid = msg.data.source_pid;
                            topicjson.isReply = msg.data.is_reply;
                            // A message of type 1 whose data type is also 1 does not open and
                            // shows a toast instead. When data is null, the detail page opens with
                            // an empty TopicJson.
                            if (msg.type == 1 && msg.data.type == 1) {
                                ToastUtils.show("该帖已被系统删除");
                                return;
                            }
                        }
                        TopicDetailsActivity.start(getActivity(), topicjson, true);
                    }
                }
            }
        });

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll so that the idle check below can compare it with the
                // item count.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canLoadMore is off while the list ends in a tap-to-load row.
                    if (canLoadMore) {
                        // When scrolling stops within 3 rows of layoutManager.getItemCount(), the next page
                        // loads if the server reported more == 1. Otherwise "没有更多了" shows at most
                        // once per fragment.
                        if (lastVisiblePosition + 3 >= layoutManager.getItemCount()) {
                            // For example, with 20 items, a stop with position 17 last visible
                            // passes because 17 + 3 = 20, while position 16 gives 19 and nothing
                            // happens.
                            if (more == 1) {
                                loadMessages(pageSize, offset);
                            } else if (!noMoreShown) {
                                ToastUtils.show("没有更多了");
                                noMoreShown = true;
                            }
                        }
                    }

                }
            }
        });
        messageApi = new FeedApi();
        loadMessages(pageSize, offset);
    }

    private boolean noMoreShown;

    /**
     * True while a page is requested; a further request, such as a second tap on the
     * placeholder, is dropped so the same page is not added twice.
     */
    private boolean loading;

    private void loadMessages(int size, final int off) {
        // loading is cleared only in onCompleted or onError, not in onNext.
        if (loading) {
            return;
        }
        loading = true;
        // Results are handled on the main thread because they change the adapter and views.
        messageApi.getMessageHistory(size, off, type == 0 ? 2 : 1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<MessageListJson>() {

            @Override
            public void onNext(MessageListJson json) {
                if (json != null && json.messages != null) {
                    handleResult(json, off, true);
                }
                // For type 0 the badge is updated from json.sys_badge even when the response's
                // message list is null.
                if(type == 0 && json != null)
                {
                    if(json.sys_badge > 0)
                    {
                        tipView.setVisibility(View.VISIBLE);
                        tipView.setText(""+json.sys_badge);
                    }
                    else
                    {
                        tipView.setVisibility(View.GONE);
                    }
                }
                updateEmptyView();
            }

            @Override
            public void onCompleted() {
                loading = false;
                updateEmptyView();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loading = false;
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show("暂无网络,请稍后再试");
                }
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        if (adapter != null && adapter.getItemCount() == 0) {
            refresh_load.setVisibility(View.VISIBLE);
        } else {
            refresh_load.setVisibility(View.GONE);
        }
    }

    private void handleResult(MessageListJson json, int off, boolean useCache) {
        this.offset = json.offset;
        this.more = json.more;
        // off is the offset the request was made with: 0 or less means a first page, which
        // replaces the list, and larger values append to it.
        if (off <= 0) {
            messages.clear();
            // When more pages exist, a placeholder Message with ismore set is added as the last
            // row and scroll loading is switched off, so the next page is fetched only by tapping
            // that row. Without more pages, scroll loading stays on and the scroll listener shows
            // the no-more toast instead.
            if (json.more == 1) {
                Message msg = new Message();
                msg.ismore = true;
                json.messages.add(msg);
                canLoadMore = false;
            } else {
                canLoadMore = true;
            }

            messages.addAll(json.messages);
            adapter.notifyDataSetChanged();
        } else {
            // A later page first drops a trailing placeholder, so the placeholder is never left in
            // the middle of the list; scroll loading is then switched back on.
            if (messages.size() > 0) {
                Message last = messages.get(messages.size() - 1);
                if (last.ismore) {
                    messages.remove(last);
                }
            }
            messages.addAll(json.messages);
            adapter.notifyDataSetChanged();
            canLoadMore = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup viewGroup= (ViewGroup) rootView.getParent();
        if(viewGroup!=null){
            // Only rootView is detached; the parent's other children stay.
            viewGroup.removeView(rootView);
        }
    }
}

/*
 * Lets the user write a post of text plus up to nine pictures, taken from the gallery or a
 * collection screen, and then publishes it. Picked items are appended to selectedImages, which the
 * grid adapter displays. Tapping header_right uploads the pictures one at a time, each success
 * starting the next, then creates the post with the returned ids. uploadedIds survives a failed
 * attempt, so a retry resumes at the first picture not yet uploaded, and the uploading flag stops
 * a second run from starting. A layout listener swaps the large and small toolbars as the soft
 * keyboard appears or disappears.
 */
package cn.galbelor.gifgif.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.image.ImageCache;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.ui.adapter.PublishPicAdapter;
import cn.galbelor.gifgif.ui.adapter.SpacingItemDecoration;
import cn.galbelor.gifgif.ui.widget.WrapContentGridLayoutManager;
import cn.galbelor.gifgif.utils.DeviceIdProvider;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.listener.NewTopicEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class PublishPostActivity extends StatusBarActivity {

    @BindView(R.id.header_title)
    TextView header_title;
    @BindView(R.id.header_right)
    TextView header_right;
    @BindView(R.id.btn_add_pic)
    TextView btn_add_pic;
    @BindView(R.id.btn_collect)
    TextView btn_collect;
    @BindView(R.id.tv_cur_num)
    TextView tv_cur_num;
    private ProgressDialog progressDialog;
    @BindView(R.id.rootView)
    View mRootView;
    @BindView(R.id.toolBar)
    View bigToolBar;
    @BindView(R.id.toolBarSmall)
    View smallToolBar;
    @BindView(R.id.header_back)
    ImageView header_back;
    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;
    private WrapContentGridLayoutManager layoutManager;
    private PublishPicAdapter imageAdapter;

    @BindView(R.id.edit_text)
    EditText editText;

    /**
     * Set true when header_right starts a run and cleared by resetUploadState or by the early
     * exits of uploadImage and publishPost; while true, header_right returns at once.
     */
    public boolean uploading;
    /**
     * 0 when no "pid" extra was given, which is also what start(ctx) produces.
     */
    private int topicId;
    private FeedApi postService;
    /**
     * Created in initViews and held by PublishPicAdapter as its data, so every add or remove here
     * must be followed by the matching adapter notify call; uploadImage treats each url as a local
     * file path.
     */
    ArrayList<GifItem> selectedImages;
    /**
     * Server ids of uploaded pictures; entry i belongs to selectedImages entry i, which lets a
     * retry skip pictures already sent.
     */
    ArrayList<Integer> uploadedIds = new ArrayList<>();

    /**
     * Index of the next picture to upload in the current run, reset from uploadedIds.size() on
     * each tap of header_right.
     */
    private int uploadedCount;

    public static void start(Context ctx){
        start(ctx, 0);
    }

    /**
     * The extra is only put for positive ids, so initData's default of 0 covers both a missing
     * topic and start(ctx).
     */
    public static void start(Context ctx, int topicId){
        Intent intent = new Intent(ctx, PublishPostActivity.class);
        if(topicId > 0){
            intent.putExtra("pid", topicId);
        }
        ctx.startActivity(intent);
    }

    /**
     * bind must come first because initViews uses the bound views, and initViews creates
     * selectedImages and progressDialog, which the click handlers need.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initViews();
        initData();
        listenKeyboardVisibility();
    }

    private MaterialDialog exitDialog;
    /**
     * Attached to progressDialog, so it only sees keys while uploading or posting. The first back
     * press (repeat count 0) opens a confirmation, and returning true keeps the progress dialog
     * open. The exitDialog null check prevents a second confirmation from stacking. Confirming
     * finishes the activity even mid-upload; cancelling clears exitDialog so the next back press
     * can ask again.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean result = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (exitDialog == null) {
                    exitDialog = new MaterialDialog.Builder(PublishPostActivity.this)
                            .content(R.string.posting_cancel_tip)
                            .positiveText(R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    exitDialog = null;
                                    dialog.dismiss();
                                    finish();
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    exitDialog = null;
                                }
                            }).negativeText(R.string.cancel).show();
                }
                result =  true;
            }
            return result;
        }
    };

    /**
     * 监听键盘显示隐藏，用来显示/隐藏工具条
     */
    protected void listenKeyboardVisibility() {
        // A height gap larger than the status bar plus 43dp plus 50dp counts as the keyboard being
        // shown, so smaller gaps from system bars do not swap the toolbars.
        final int thresholdHeight = DisplayUtils.getStatusBarHeight(this) + DisplayUtils.dpToPx(43.0F) + DisplayUtils.dpToPx(50.0F);

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // full = decorViewHeight = clientHeight + top + bottom
                // clientHeight = full - top - bottom
                int keyboardHeight = mRootView.getRootView().getHeight() - mRootView.getHeight();
                // For example, with the root view 2000px tall and mRootView 1200px, the gap is
                // 800px; if that exceeds the threshold, the small toolbar is shown.
                boolean visible = keyboardHeight > thresholdHeight;
                // Runs on every layout pass, so the same visibilities may be set repeatedly.
                updateToolbarVisibility(visible);
            }
        });
    }

    /**
     * 更新工具条显示隐藏
     */
    public void updateToolbarVisibility(boolean keyboardVisible) {
        // Exactly one of the two toolbars is visible at any time.
        if (keyboardVisible) {
            bigToolBar.setVisibility(View.GONE);
            smallToolBar.setVisibility(View.VISIBLE);
        } else {
            bigToolBar.setVisibility(View.VISIBLE);
            smallToolBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_post;
    }

    protected void initData() {
        topicId = getIntent().getIntExtra("pid", 0);
        postService = new FeedApi();

        header_right.setText("发布");
        header_title.setText("帖子");
    }

    @OnClick(R.id.header_back)
    public void back(View v) {

        // Leaves without asking only when there is no text and no picture; otherwise the user must
        // confirm. dispatchKeyEvent also calls this with a null view, which is fine because v is
        // not read.
        if (TextUtils.isEmpty(editText.getText()) && selectedImages.size() == 0) {
            finish();
        } else {
            new MaterialDialog.Builder(this)
                    .content("确认放弃发表？")
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    }).negativeText(R.string.cancel).show();
        }
    }

    @OnClick(R.id.btn_collect)
    public void btn_collect(View v) {
        // Caps the post at nine pictures; for example, with 4 already chosen, the collection
        // screen may add 5 more.
        if (selectedImages.size() >= 9) {
            ToastUtils.show(getString(R.string.picture_message_max_num, 9));
        } else {
            int canSelectCount = 9 - selectedImages.size();

            CollectEditActivity.start(this, true, canSelectCount);
        }
    }

    @OnClick(R.id.btn_add_pic)
    public void btn_add_pic(View v) {
        if (selectedImages.size() >= 9) {
            ToastUtils.show(getString(R.string.picture_message_max_num, 9));
        } else {
            // The remaining room becomes the picker's maxSelectNum; request code 188 is matched by
            // the same case in onActivityResult.
            int canSelectCount = 9 - selectedImages.size();
            // 进入选择页面
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(3)
                    .isGif(true)
                    .maxSelectNum(canSelectCount)
                    .forResult(188);
        }
    }

    @OnClick(R.id.header_right)
    public void header_right(View v) {
        // Nothing is sent without at least one picture, and a tap while a run is active is
        // ignored.
        if (selectedImages.size() == 0) {
            ToastUtils.show("请添加图片");
            return;
        } else if (uploading) {
            return;
        }

        DeviceIdProvider.hideSoftInput(this);
        // The message restarts at 0/n even when resuming; an already showing dialog is dismissed
        // and shown again.
        progressDialog.setMessage("正在上传图片：0/" + selectedImages.size());
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.show();

        uploading = true;
        // Resumes after a failure. For example, with 5 pictures and 3 ids kept, the run starts at
        // index 3; if all 5 ids are present, it goes straight to publishPost.
        uploadedCount = uploadedIds.size();

        if (uploadedCount >= selectedImages.size()) {
            publishPost(topicId, uploadedIds.toArray(new Integer[uploadedIds.size()]),
                    editText.getText().toString());
        } else {
            uploadImage(selectedImages.get(uploadedCount).url);
        }
    }

    /**
     * Uploads one picture; its success handler calls this method again for the next index, so the
     * pictures are uploaded in order, one request at a time.
     */
    public void uploadImage(String imagePath) {

        // Also stops when the activity is finishing, so no request starts for a screen that is
        // closing.
        if (imagePath == null || TextUtils.isEmpty(imagePath) || isFinishing()) {
            uploading = false;
            progressDialog.cancel();
            return;
        }

        File image = new File(imagePath);
        // A missing file (a collected GIF not in the cache) ends the upload like a failed one.
        if (image == null || !image.exists()) {
            resetUploadState();
            ToastUtils.show("上传图片失败，请重试");
            return;
        }

        // Results are delivered through onNext and errors through onError. A failure keeps the ids gathered
        // so far for the next tap of header_right.
        postService.uploadGif(image, "post_img")
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GifItem>() {
                    @Override
                    public void onNext(GifItem gifItem) {
                        // Subscribed with observeOn main thread, so the progress dialog and the
                        // lists are only touched on the UI thread.
                        onUploaded(gifItem);
                    }

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        resetUploadState();
                        ToastUtils.show("上传图片失败，请重试");
                    }

                    public void onUploaded(GifItem json) {
                        // Ids are appended in upload order, which matches the selectedImages order
                        // because uploads run strictly in sequence.
                        uploadedIds.add(json.id);
                        uploadedCount++;
                        progressDialog.setMessage("正在上传图片：" + uploadedCount + "/" + selectedImages.size());
                        // 到了最后一张图片
                        if (uploadedCount >= selectedImages.size() || uploadedCount >= 9) {
                            // Posts once every picture has an id, or once nine have been uploaded.
                            publishPost(topicId, uploadedIds.toArray(new Integer[uploadedIds.size()]),
                                    editText.getText().toString());
                        } else {
                            // Recurses with the next index; the chain ends in publishPost or in
                            // onError.
                            uploadImage(selectedImages.get(uploadedCount).url);
                        }
                    }
                });
    }

    /**
     * 图片都上传完毕,发送帖子
     */
    public void publishPost(int topic, Integer[] ids, String content) {
        // An empty id array or a finishing activity ends the run without a request.
        if (ids == null || ids.length == 0 || isFinishing()) {
            uploading = false;
            progressDialog.cancel();
            return;
        }

        progressDialog.setMessage("正在发帖");

        postService.createPost(topic, ids, content)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<TopicJson>() {
                @Override
                public void onNext(TopicJson postJson) {
                    onPublished(postJson);
                }

                @Override
                public void onCompleted() {}

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    ToastUtils.show("发帖失败，请重试");
                    resetUploadState();
                }

                // The event is posted before finish so that listeners get the new topic; it uses
                // the topicId field, which is the value header_right passed as topic.
                public void onPublished(TopicJson json) {
                    ToastUtils.show("发送完成");
                    postPublishedEvent(topicId, json);
                    resetUploadState();
                    // 关闭发表帖子
                    finish();
                }
            });
    }

    /**
     * uploadedIds is kept, so the next tap of header_right resumes instead of uploading every
     * picture again.
     */
    public void resetUploadState() {
        uploading = false;
        // 重置进度条
        progressDialog.dismiss();
    }

    /**
     * Both small-toolbar buttons delegate to the large ones, so the nine-picture cap is applied
     * the same way.
     */
    @OnClick(R.id.btn_add_pic_small)
    public void btn_add_pic_small(View v) {
        btn_add_pic(v);
    }

    @OnClick(R.id.btn_collect_small)
    public void btn_collect_small(View v) {
        btn_collect(v);
    }

    @OnClick(R.id.layout_click)
    public void layout_click(View v) {
        DeviceIdProvider.showSoftInput(editText, this);
    }

    public void initViews() {

        // Touching outside cannot close it; back presses go to keyListener instead.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(keyListener);
        header_back.setImageResource(R.drawable.picture_back);

        // Must exist before the adapter below, which is given this same list.
        selectedImages = new ArrayList<>();
        // 3 列，纵向
        layoutManager = new WrapContentGridLayoutManager(this, 3, WrapContentGridLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        // Adds 12dp spacing on all four sides of each grid item.
        recyclerview.addItemDecoration(new SpacingItemDecoration(
                        DisplayUtils.dpToPx(12.0F), DisplayUtils.dpToPx(12.0F),
                        DisplayUtils.dpToPx(12.0F), DisplayUtils.dpToPx(12.0F))
        );
        imageAdapter = new PublishPicAdapter(this, selectedImages);
        recyclerview.setAdapter(imageAdapter);

        imageAdapter.setListener(new PublishPicAdapter.PicClickListener() {
            @Override
            public void onItemClick(View view) {
                if (view instanceof ImageView) {
                    // 点击删除按钮
                    // The delete icon's tag holds its item view, which is used to find the adapter
                    // position.
                    View parent = (View) view.getTag();
                    // Returns -1 when the item view is no longer attached as a child, which the
                    // bounds check below rejects.
                    int position = recyclerview.getChildAdapterPosition(parent);
                    if (position > -1 && position < selectedImages.size() && position < selectedImages.size()) {
                        selectedImages.remove(position);
                        // An id already uploaded for it goes too, so the ids stay in step.
                        if (position < uploadedIds.size()) {
                            // With an int argument, ArrayList.remove picks the index overload, so
                            // this removes the entry at that position, not an id equal to it.
                            uploadedIds.remove(position);
                        }
                        imageAdapter.notifyItemRemoved(position);
                    }
                } else {
                    // A tap anywhere other than the delete icon opens the preview at that picture.
                    int position = recyclerview.getChildAdapterPosition(view);
                    TopicPicPreviewActivity.launch(PublishPostActivity
                            .this, selectedImages, position);
                }
            }

            @Override
            public void onItemLongClick(View view) {

            }
        });

        // Caps the text at 200 chars through MaxLengthFilter.
        editText.setFilters(new InputFilter[]{new MaxLengthFilter(200)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts UTF-16 chars, the same unit the filter limits.
                tv_cur_num.setText(editText.length()+"");
            }
        });
    }

    /**
     * Trims input so the text never exceeds maxLength chars and never ends halfway through a
     * surrogate pair.
     */
    public class MaxLengthFilter implements InputFilter {
        private final int maxLength;

        public MaxLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Room left after the replaced span is removed. For example, with 195 chars in dest,
            // nothing replaced, and 10 chars typed, keep is 5, so only the first 5 chars are
            // accepted.
            int keep = maxLength - (dest.length() - (dend - dstart));

            // When the field is already full, the input is rejected and the user is warned.
            if (keep <= 0) {
                ToastUtils.show("最多只能输入200个字");
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                // If the cut would fall right after a high surrogate, one char is dropped so the
                // pair is not split; if that leaves nothing, the input is rejected.
                keep += start;
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }

        public int getMaxLength() {
            return maxLength;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers return no data and are ignored.
        if (resultCode == RESULT_OK) {

            // The old size is where the new items start, for the range insert notified below.
            int lastSize = selectedImages.size();

            switch (requestCode) {
                case 1001:
                    // http urls are swapped for their cached file when one exists; otherwise the
                    // url stays remote and uploadImage later fails on the missing file.
                    List<GifItem> list = (List<GifItem>) data.getSerializableExtra("extra_result_gif");
                    for (GifItem item : list) {
                        if (item.url != null && item.url.startsWith("http")) {
                            File img = ImageCache.getCachedFile(item.url);
                            if (img != null && img.exists()) {
                                item.url = img.getPath();
                            }
                        }

                        if (item.url != null && item.url.startsWith("file://")) {
                            item.url = item.url.replace("file://", "");
                        }

                        selectedImages.add(item);
                    }
                    imageAdapter.notifyItemRangeInserted(lastSize, list.size());
                    break;
                case 188:
                    // Gallery picks are wrapped in GifItems that hold only the path; their ids are
                    // set only after upload.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {
                        GifItem item = new GifItem();
                        item.url = media.getPath();
                        selectedImages.add(item);
                    }

                    imageAdapter.notifyItemRangeInserted(lastSize, selectList.size());
                    break;
            }
        }
    }

    /**
     * 发布帖子完成消息
     */
    protected void postPublishedEvent(int topic, TopicJson resp) {
        EventBus.getDefault().post(new NewTopicEvent(topic, resp));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press is routed to back() and does not reach super; returning false leaves the
        // key-up event to be handled normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            back(null);
            return false;
        }

        return super.dispatchKeyEvent(event);
    }
}

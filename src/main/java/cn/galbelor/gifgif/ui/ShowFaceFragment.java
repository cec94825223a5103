/*
 * Lets the user pick a photo, uploads a compressed copy to find a colour face and a grey face, and
 * shows a three-column grid of GIF templates for the current mode. Picking a photo goes from
 * btn_open_picture through onActivityResult to loadFace, which fills generalFaceBitmap, greyFace
 * and previewBitmap; greyFaceBitmap is only produced when the user confirms a contrast and
 * brightness adjustment. Colour and grey templates live in two separate lists with separate
 * offsets, and greyMode selects which list the adapter shows. Tapping a template saves the current
 * mode's face to a temp file and opens EditPicActivity; both network calls deliver on the main
 * thread.
 */
package cn.galbelor.gifgif.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.error.HttpException;
import cn.galbelor.gifgif.json.FaceJson;
import cn.galbelor.gifgif.json.FaceListJson;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.GifListJson;
import cn.galbelor.gifgif.ui.adapter.GifGridAdapter;
import cn.galbelor.gifgif.ui.adapter.SpacingItemDecoration;
import cn.galbelor.gifgif.ui.dialog.FaceEditDialog;
import cn.galbelor.gifgif.ui.widget.WrapContentGridLayoutManager;
import cn.galbelor.gifgif.utils.BitmapUtils;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.EventTracker;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.net.NetworkUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

/**
 * Face bitmaps, both template lists and greyMode are shared by the upload callbacks, the paging
 * callbacks and the click handlers, all of which run on the main thread.
 */
public class ShowFaceFragment extends PageTrackingFragment {

    @BindView(R.id.image_face)
    ImageView image_face;

    /**
     * The selected state of this view is the mode switch; greyMode copies it on each click, and
     * refreshFaceImage reads the view directly.
     */
    @BindView(R.id.face_white_or_true)
    View face_white_or_true;

    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;

    @BindView(R.id.grid_swipe_refresh)
    SmartRefreshLayout swipeRefreshLayout;

    @BindView(R.id.header_layout)
    View header_layout;

    /**
     * Shown only in grey mode once a grey face exists; it reopens the contrast and brightness
     * dialog.
     */
    @BindView(R.id.btn_brightness)
    View btn_brightness;

    private FeedApi gifApi;
    /**
     * Offset of the next colour page. It is replaced by the server's value after each page.
     */
    public int offset;
    /**
     * Offset of the next grey page, kept apart so each mode pages on from where it stopped.
     */
    public int greyOffset;
    /**
     * Starts at 30 and is replaced by the server's count after each page, so later requests ask
     * for that many.
     */
    private int pageSize = 30;
    public int pageIndex;
    private GifGridAdapter gridAdapter;
    private File pickedFile;//用户选择好的照片
    /**
     * Every crop and re-crop reads from this file, and it is also handed to EditPicActivity.
     */
    private File faceFile;//压缩后上传识别的照片
    /**
     * Kept as two lists so switching mode swaps the adapter's list without reloading; loadGifs
     * writes each response into the list of the mode it was requested in.
     */
    private ArrayList<GifItem> normalGifItems;
    private ArrayList<GifItem> greyGifItems;

    /**
     * Overwritten by each upload result, even with null, and passed to the editor together with
     * the template.
     */
    FaceJson greyFace;
    /**
     * Grey face cropped with -1f for both contrast and brightness; FaceEditDialog uses it as its
     * preview.
     */
    private Bitmap previewBitmap;
    private Bitmap generalFaceBitmap;
    /**
     * Set only from an onAdjust callback, so in grey mode it stays null until the user confirms an
     * adjustment.
     */
    private Bitmap greyFaceBitmap;
    private boolean greyMode;//是否为黑白模式
    private ProgressDialog progressDialog;
    private WrapContentGridLayoutManager layoutManager;
    private int lastVisiblePosition;

    /**
     * Set when the user confirms an adjustment and cleared when a face loads in colour mode; while
     * false, switching mode opens the adjustment dialog.
     */
    boolean brightnessApplied;
    Dialog errorDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup mView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.activity_show_face, null);
        ButterKnife.bind(this, mView);
        // ButterKnife must bind first because both calls use the bound views, and setupViews must
        // create progressDialog before setupAdapter can call showProgress(true).
        setupViews();
        setupAdapter();
        EventTracker.track("tag1页面进入","gg_event_change_face_edit");
        return mView;
    }

    private void setupViews() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在识别人脸");

        layoutManager = new WrapContentGridLayoutManager(getActivity(), 3, WrapContentGridLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(11.0F), DisplayUtils.dpToPx(17.0F), DisplayUtils.dpToPx(0.0F), DisplayUtils.dpToPx(11.0F)));

        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        // Paging does not use the layout's load-more; the scroll listener below requests further
        // pages.
        swipeRefreshLayout.setEnableLoadmore(false);

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads when scrolling stops with lastVisiblePosition within 3 of
                // layoutManager.getItemCount(). The mode's offset is whatever its last response left, so
                // repeated triggers request the same page until a response moves it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 3 >=  layoutManager.getItemCount()){
                    loadGifs(pageSize, greyMode ? greyOffset : offset);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracked on every scroll so the idle check above can compare it with the item
                // count.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Pull-to-refresh reloads the first page (offset 0) of whichever mode is showing.
     */
    OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            loadGifs(pageSize, 0);
        }
    };

    private void setupAdapter() {
        gifApi = new FeedApi();
        // pickedFile is non-null only if a photo was picked before this view was built, and then
        // the face is recognised again.
        if (pickedFile != null) {
            showProgress(true);
            loadFace(pickedFile);

        }
        normalGifItems = new ArrayList<>();
        greyGifItems = new ArrayList<>();
        gridAdapter = new GifGridAdapter(getActivity(), getCurrentGifList());
        // Example: on a 1080 px wide screen where dpToPx(56) returns 168, each cell is (1080 -
        // 168) / 3 = 304 px high.
        gridAdapter.itemHeight = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(56.0F)) / 3;
        recyclerview.setAdapter(gridAdapter);

        gridAdapter.setItemListener(new GifGridAdapter.GifItemClickListener() {
            @Override
            public void onItemClick(View itemView) {
                // A position outside the current list (such as NO_POSITION, -1) is ignored, and so
                // is a click that arrives after the list has shrunk.
                int position = recyclerview.getChildAdapterPosition(itemView);
                if (position < 0 || position >= getCurrentGifList().size()) {
                    return;
                }
                GifItem item = getCurrentGifList().get(position);
                item.isBlackWhite = greyMode;

                // This local shadows the faceFile field; the field, the compressed photo, is
                // passed below as ShowFaceFragment.this.faceFile.
                File faceFile = new File(SharedHolder.getStorageHelper().getTempPath() + "face.webp");
                if (faceFile.exists()) {
                    faceFile.delete();
                }
                // In grey mode this bitmap is null until an adjustment is confirmed, so the click
                // shows the toast instead of opening the editor.
                Bitmap faceBitmap = !greyMode ? generalFaceBitmap : greyFaceBitmap;
                if (faceBitmap != null){
                    item.facePath = faceFile.getAbsolutePath();
                    BitmapUtils.saveAsPng(faceBitmap, faceFile);
                    item.from = "face";
                    EditPicActivity.start(getActivity(), item, ShowFaceFragment.this.faceFile, greyFace);

                    String faceTab = item.isBlackWhite ? "tag8黑白换脸-" : "tag7真人换脸-";
                    EventTracker.track( faceTab + "模板选择进入编辑页面次数", "gg_event_change_face_edit");
                    EventTracker.track("tag1:进入编辑页面次数","gg_event_gif_change_face");
                } else {
                    ToastUtils.show("点击上部相机选择人脸");
                }
            }

            @Override
            public void onItemLongClick(View view) {

            }
        });
        // Loads the first page of the starting mode (colour, since greyMode starts false).
        loadGifs(pageSize, 0);
    }

    private void loadFace(File file) {

        //第一步：对图片进行压缩
        faceFile = BitmapUtils.compressImageFile(getActivity(), file, SharedHolder.getStorageHelper().getCompressPath());
        // The compressed file, not the picked one, is uploaded, and its crops line up with the
        // coordinates returned.
        gifApi.uploadFaces(faceFile, 1)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleFaceList((FaceListJson) o);
                    }

                    @Override
                    public void onCompleted() {
                        showProgress(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showProgress(false);
                        // An HTTP error, or any other error while the network is up, shows the
                        // error dialog and clears both face bitmaps; a plain loss of network only
                        // shows a toast and keeps the previous face.
                        if (e instanceof HttpException) {
                            showFaceErrorDialog();
                            generalFaceBitmap = null;
                            greyFaceBitmap = null;
                            refreshFaceImage();
                        } else {
                            if (!NetworkUtils.isNetworkAvailable(ShowFaceFragment.this.getContext())) {
                                ToastUtils.show("暂无网络,请稍后再试");
                            } else {
                                showFaceErrorDialog();
                                generalFaceBitmap = null;
                                greyFaceBitmap = null;
                                refreshFaceImage();
                            }
                        }
                    }

                    public void handleFaceList(FaceListJson faceListJson) {
                        showProgress(false);
                        // The colour face is cropped only when its coordinate list is non-empty,
                        // and no dialog appears when the colour face is missing entirely.
                        FaceJson generalFace = faceListJson.generalFace;

                        greyFace = faceListJson.greyFace;

                        if (generalFace != null && generalFace.mCoordinateList != null && generalFace.mCoordinateList.size() > 0) {
                            generalFaceBitmap = BitmapUtils.cropFace(faceFile, generalFace, false);
                            refreshFaceImage();
                            // A face that can't be cut out of the photo is met like no face.
                            if (generalFaceBitmap == null) {
                                showFaceErrorDialog();
                            }
                        }

                        if (greyFace != null && greyFace.mCoordinateList != null && greyFace.mCoordinateList.size() > 0){
                            previewBitmap = BitmapUtils.cropFaceShape(faceFile, greyFace, true, -1f, -1f);
                            // In grey mode the dialog opens at once; its onAdjust produces
                            // greyFaceBitmap and refreshes only the face image and grid faces, not
                            // the adapter list.
                            if (greyMode){
                                new FaceEditDialog(ShowFaceFragment.this.getActivity(), previewBitmap, new FaceEditDialog.AdjustListener() {
                                    @Override
                                    public void onAdjust(float contrast, float brightness) {
                                        brightnessApplied = true;
                                        greyFaceBitmap = BitmapUtils.cropFaceShape(ShowFaceFragment.this.faceFile, greyFace, true, contrast, brightness);
                                        ShowFaceFragment.this.refreshFaceImage();
                                    }
                                }).show();
                                btn_brightness.setVisibility(View.VISIBLE);
                            } else {
                                // In colour mode no grey bitmap is made yet; clearing the flag
                                // makes the next switch to grey open the dialog.
                                brightnessApplied = false;
                                refreshFaceImage();
                            }
                        }
                    }
                });
    }

    @OnClick(R.id.btn_brightness)
    public void btn_brightness(View view) {
        // Without a grey face from a finished upload nothing opens, but the tracking event below
        // still fires.
        if (previewBitmap != null && greyFace != null && faceFile != null){
            new FaceEditDialog(getActivity(), previewBitmap, new FaceEditDialog.AdjustListener(){

                @Override
                public void onAdjust(float contrast, float brightness) {
                    brightnessApplied = true;
                    // Each confirmation re-crops from the compressed file, so adjustments replace
                    // one another rather than stacking.
                    greyFaceBitmap = BitmapUtils.cropFaceShape(faceFile, greyFace, true, contrast, brightness);
                    ShowFaceFragment.this.refreshGrid();
                }
            }).show();
        }
        EventTracker.track("tag1:模板选择页的点击","gg_event_bright_btn");
    }
    @OnClick(R.id.face_white_or_true)
    public void btn_black_white(View view) {
        // Toggling the selected state first means greyMode and refreshFaceImage both see the new
        // mode.
        face_white_or_true.setSelected(!face_white_or_true.isSelected());
        greyMode = face_white_or_true.isSelected();

        // Until an adjustment is confirmed, a toggle with a grey face available also opens the
        // dialog. The grid shows the current mode's list at once and refreshes again from onAdjust.
        if (!brightnessApplied && previewBitmap != null&& greyFace != null && faceFile != null){
            refreshGrid();
            btn_brightness(null);
        } else {
            refreshGrid();
        }

        // The button matches the current state: it is visible only in grey mode with a recognised
        // grey face.
        if (greyMode && previewBitmap != null && greyFace != null && faceFile != null){
            btn_brightness.setVisibility(View.VISIBLE);
        } else {
            btn_brightness.setVisibility(View.GONE);
        }


        String faceTab = !greyMode ? "tag4真人换脸-" : "tag6黑白换脸-";
        EventTracker.track( faceTab + "模板选择页面进入次数","gg_event_change_face_edit");
    }

    public void refreshGrid(){
        refreshFaceImage();
        gridAdapter.setItems(getCurrentGifList());
        // The first switch to grey starts the grey list from offset 0; later switches reuse the
        // loaded grey items.
        if (greyMode && greyGifItems.size() == 0){
            recyclerview.scrollToPosition(0);
            loadGifs(pageSize,0);
        }
    }
    //打开相册选择照片
    @OnClick(R.id.image_face)
    public void btn_open_picture (View view) {
        // Request code 188 must match the case in onActivityResult; only one image can be chosen,
        // GIFs included.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageSpanCount(3)
                .isGif(true)
                .maxSelectNum(1)
                .forResult(188);

        HashMap<String, String> homeMap = new HashMap<>();
        homeMap.put("tag", "tag3:选择照片点击次数");
        MobclickAgent.onEvent(getContext(), "gg_event_change_face_edit", homeMap);
    }

    public static ShowFaceFragment newInstance() {
        return new ShowFaceFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Only the first picked item's path is used; an empty list or empty path
                    // leaves the current face untouched.
                    if (selectList != null && selectList.size() > 0){
                        String picturePath = selectList.get(0).getPath();
                        if (!TextUtils.isEmpty(picturePath)) {
                            pickedFile = new File(picturePath);
                            showProgress(true);

                            loadFace(pickedFile);
                        }
                    }
                    break;
            }
        }
    }

    public void refreshFaceImage() {
        // With neither bitmap present nothing changes; otherwise the image view and grid take the
        // current mode's bitmap, which may be null.
        if (generalFaceBitmap != null || greyFaceBitmap != null) {
            if (!face_white_or_true.isSelected()) {
                image_face.setImageBitmap(generalFaceBitmap);
                updateFaceBitmap(generalFaceBitmap);
            } else {
                image_face.setImageBitmap(greyFaceBitmap);
                updateFaceBitmap(greyFaceBitmap);
            }
        }
    }

    private void loadGifs(final int count, final int offset) {

        // The mode is captured now, so a response lands in the list it was requested for even if
        // the user switches mode meanwhile.
        final boolean grey = greyMode;

		gifApi.getGreyGifs(count, offset, grey ? 1 : 0)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleGifList((GifListJson) o);
                    }

                    @Override
                    public void onCompleted() {
                        stopRefreshing();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Once getActivity() is null or finishing, errors are dropped without touching any
                        // view.
                        if (ShowFaceFragment.this.getActivity() == null || ShowFaceFragment.this.getActivity().isFinishing()) {
                            return;
                        }
                        e.printStackTrace();
                        if (!NetworkUtils.isNetworkAvailable(ShowFaceFragment.this.getActivity())) {
                            ToastUtils.show("暂无网络,请稍后再试");
                        }
                        stopRefreshing();
                    }

                    public void handleGifList(GifListJson gifListJson) {
                        // A null response or item list leaves lists and offsets as they were and
                        // only stops the refresh spinner.
                        if (gifListJson != null) {
                            if (gifListJson.gifItemList != null) {
                                appendGifs(gifListJson, offset, grey);
                            }
                        }
                        stopRefreshing();
                    }
                });

    }

    private void stopRefreshing() {
            swipeRefreshLayout.finishRefresh();
    }

    private void appendGifs(GifListJson gifListJson, int offset, boolean grey) {
        if (grey) {
            // Only the requested mode's offset moves, so a colour response never shifts grey
            // paging.
            this.greyOffset = gifListJson.offset;
        } else {
            this.offset = gifListJson.offset;
        }
        this.pageSize = gifListJson.count;
        // Offset 0 means a first page or a refresh: items go in front with no duplicate check;
        // later pages drop ids already held, then append.
        if (offset == 0) {
            getGifList(grey).addAll(0, gifListJson.gifItemList);
        } else {
            removeExistingGifs(gifListJson, getGifList(grey));
            getGifList(grey).addAll(gifListJson.gifItemList);
        }
        // The adapter is notified only when the response's mode is still shown; the other list is
        // picked up by setItems on the next switch.
        if (grey == greyMode){
            if (offset <= 0){
                gridAdapter.notifyDataSetChanged();
            } else {
                // Example: a 30-item list plus a 30-item page is now 60, so 30 items are reported
                // inserted starting at position 30.
                gridAdapter.notifyItemRangeInserted(getCurrentGifList().size() - gifListJson.gifItemList.size(), gifListJson.gifItemList.size());
            }
        }
        swipeRefreshLayout.finishRefresh();
        //彩色模式下滑不能无限下滑
        if (!grey){
            // Once any colour page arrives, pull-to-refresh is turned off for the whole layout,
            // whichever mode is shown later.
            swipeRefreshLayout.setEnableRefresh(false);
        }
    }

    public ArrayList<GifItem> getGifList(boolean grey) {
        return grey ? greyGifItems : normalGifItems;
    }

    public ArrayList<GifItem> getCurrentGifList() {
        return getGifList(greyMode);
    }
    //刷新GridView的人脸
    public void updateFaceBitmap(Bitmap bm) {
        if(gridAdapter != null) {
            // The adapter is told the mode together with the bitmap, so it can tell colour faces
            // from grey ones.
            gridAdapter.updateFace(bm, greyMode);
        }
    }

    private void showFaceErrorDialog() {
        // A new dialog is built on each call and the field keeps only the latest; "pick again"
        // dismisses it and reopens the gallery.
        errorDialog = new Dialog(getContext(), R.style.Translucent_NoTitle);
        errorDialog.setContentView(R.layout.dialog_tip_face_error);
        errorDialog.findViewById(R.id.btn_open_picture_again).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                btn_open_picture(v);
            }
        });
        errorDialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    //显示loading等待框
    private void showProgress(boolean show) {
        // Any exception from show or dismiss is swallowed, so a failed dialog call never breaks
        // the upload callbacks.
        try {
            if (show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    //去除重复的gifs
    public void removeExistingGifs(GifListJson gifListJson, ArrayList<GifItem> gifItemList) {
        if (gifItemList == null || gifListJson.gifItemList == null) {
            return;
        }
        // Each held item removes at most the first incoming item with the same id; the break ends
        // the inner loop right after the removal, so iteration never continues over the changed
        // list.
        for (GifItem ownItem : gifItemList) {
            for (GifItem appendItem : gifListJson.gifItemList) {
                if (ownItem.id == appendItem.id) {
                    gifListJson.gifItemList.remove(appendItem);
                    break;
                }
            }
        }
    }

    public void removeAdapterDuplicates(GifListJson gifListJson) {
        if (gridAdapter == null || gifListJson.gifItemList == null) {
            return;
        }
        // For each incoming item, removes at most one adapter item with the same id; the adapter
        // is not notified here.
        for (GifItem appendItem : gifListJson.gifItemList) {
            for (GifItem ownItem: gridAdapter.items){
                if (appendItem.id == ownItem.id){
                    gridAdapter.items.remove(ownItem);
                    break;
                }
            }
        }
    }

}

/*
 * Shows and edits the signed-in user's profile: the avatar and name come from the account held by
 * SharedHolder. Tapping the name opens EditUserNameActivity, and tapping the avatar opens
 * PictureSelector to pick and crop a new image. PictureSelector uses request code 188.
 * onActivityResult takes the cropped path, shows the progress dialog and calls uploadAvatar, whose
 * subscriber stores the returned url in the account, saves it and shows the new image. Failures go
 * through showError, which dismisses the dialog. The name is read again in onResume, so a name
 * saved on the other screen appears on return.
 */
package cn.galbelor.gifgif.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.account.Account;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.error.HttpException;
import cn.galbelor.gifgif.ui.widget.SimpleGifView;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.net.NetworkUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

/*
 * 更改用户基本信息
 * */
public class EditUserInfoActivity extends StatusBarActivity {
    @BindView(R.id.header_title)
    TextView header_title;
    @BindView(R.id.header_right)
    TextView header_right;

    @BindView(R.id.user_face)
    SimpleGifView user_face;
    @BindView(R.id.user_name)
    TextView user_name;

    private FeedApi apiService;

    private ProgressDialog progressDialog;
    private Handler handler;

    /**
     * Starts the screen from any Context with no extras, since the screen reads its data from
     * SharedHolder.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must run before initViews, which uses the bound header and user views.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_user_info;
    }

    protected void initViews() {
        apiService = new FeedApi();
        handler = new Handler();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        header_right.setText("");
        header_title.setText("个人信息");

        // TextView applies its filters in setText as well, so a stored name longer than 10
        // characters is shown cut to its first 10, on one line.
        user_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        user_name.setSingleLine();

        // The avatar is loaded here once from the stored url. After a successful upload it is
        // reloaded from the local file instead.
        user_face.load(SharedHolder.getAccount().url);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The name is set in onResume rather than initViews, so returning from
        // EditUserNameActivity shows the name it saved.
        user_name.setText(SharedHolder.getAccount().name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.user_face)
    public void user_face(View v){
        // The request code 188 given to forResult must equal the case handled in onActivityResult.
        // Cropping is enabled at a 1:1 ratio, and only one image can be picked.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageSpanCount(3)// 每行显示个数
                .withAspectRatio(1, 1)// 裁剪比例
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 true or false
                .enableCrop(true)// 是否裁剪 true or false
                .isGif(true)// 是否显示gif图片 true or false
                .maxSelectNum(1)// 最大图片选择数量 int
                .forResult(188);// 选择头像的请求码
    }

    @OnClick(R.id.header_back)
    public void back(View v){
        finish();
    }

    @OnClick(R.id.user_name)
    public void user_name(View v){
        EditUserNameActivity.start(this);
    }

    /**
     * Returns without uploading when no file exists at path. The caller is expected to have shown
     * progressDialog already, as onActivityResult does.
     */
    public void uploadAvatar(final String path) {
        final File f = new File(path);
        if (f == null || !f.exists()) {
            return;
        }

        progressDialog.setMessage("正在上传图片：");
        // The upload is tagged "avatar". Callbacks are observed on the main thread because they
        // touch the dialog and the avatar view.
        apiService.uploadGif(f, "avatar")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showError(throwable);
                    }

                    @Override
                    public void onNext(Object item) {
                        // The item passed to onNext is cast to GifItem. A different type throws
                        // ClassCastException.
                        onAvatarUploaded((GifItem) item);
                    }

                    // Saves the server's url in the shared account. It then shows the local
                    // cropped file at path rather than the returned url.
                    public void onAvatarUploaded(GifItem gifItem) {
                        Account account = SharedHolder.getAccount();
                        account.url = gifItem.url;
                        account.saveToPrefs();
                        ToastUtils.show("头像修改成功");
                        progressDialog.dismiss();
                        user_face.load(path);
                    }
                });
    }

    /**
     * Dismisses the dialog, then picks the message. An HttpException shows its own message. Any
     * other error shows a no-network text when NetworkUtils reports no network, and a generic
     * retry text otherwise.
     */
    private void showError(Throwable throwable) {
        progressDialog.dismiss();
        if (throwable instanceof HttpException) {
            ToastUtils.show(throwable.getMessage());
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.show("网络不可用");
            } else {
                ToastUtils.show("网络不给力，请稍后重试");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results, such as a cancelled pick, and any request code other than 188 are
        // ignored. An empty list or an empty cut path also uploads nothing, and the dialog is not
        // shown.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if(selectList != null && selectList.size()>0){
                        String path = selectList.get(0).getCutPath();
                        if(!TextUtils.isEmpty(path)){
                            progressDialog.show();
                            uploadAvatar(path);
                        }
                    }
            }
        }
    }
}

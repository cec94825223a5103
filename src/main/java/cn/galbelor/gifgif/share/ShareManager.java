/*
 * Routes share requests to the WeChat and QQ helpers by numeric id and reshapes the content into
 * each target's arguments. shareContent handles ids 1 to 5, the last being a system text chooser,
 * while shareImage and shareWebpage handle only 1 and 2. The single lazily created instance is
 * also the QQ UI listener. WeChat results arrive through onWeChatResponse, and QQ results go
 * through onActivityResult into QQShare with this object as listener. Callers set the public
 * shareRecord, which is reported when a share succeeds. The optional callback gets
 * onFinished(true) right after each dispatch, before any platform reply.
 */
package cn.galbelor.gifgif.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.AppInfoUtils;
import cn.galbelor.gifgif.utils.StringUtils;
import cn.galbelor.gifgif.utils.ToastUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 分享工具管理
 */
public class ShareManager implements IUiListener {

    public static ShareManager instance;
    private ShareCallback callback;

    private ShareManager() {
    }

    /**
     * Created on first call, then the same instance is returned, so callback and shareRecord
     * persist across shares until replaced.
     */
    public static ShareManager getInstance() {
        if (null == instance) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public static final String DEFAULT_IMAGE_URL = "http://cdn.example/static/images/192_192.png";
    public static final int SCENE_SESSION = 0;          // 微信 目标场景 聊天界面
    public static final int SCENE_TIMELINE = 1;         // 微信 目标场景 朋友圈

    /**
     * Set by callers before sharing. onWeChatResponse and onComplete read it to report the share,
     * and null means nothing is reported.
     */
    public PingBackRecord shareRecord;

    /* 分享各种类型 ShareContent*/
    public void shareContent(int shareId, Activity activity, final ShareContent content) {
        // Calling getImagePath first may copy the default logo to disk, so the WeChat cases can
        // decode a real file even when the content had no image.
        String imagePath = content.getImagePath();
        String title = content.getTitle(shareId);
        String description = content.getDescription(shareId);
        String url = content.getUrl();
        switch (shareId) {
            case 1: // 微信好友
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                WeChatShare.getInstance().shareWebpage(false, title, description, url, bitmap);
                break;
            case 2: // QQ好友
                QQShare.getInstance().shareWebpage(activity, false, title, description, url, imagePath, this);
                break;
            case 3: // 微信朋友圈
                // The timeline call passes a null title, and WeChatShare uses the description as
                // the title on the timeline, so both are merged here. For example, "Cat" and
                // "funny" become "Cat - funny", and an empty description leaves just "Cat".
                if (TextUtils.isEmpty(description)) {
                    description = title;
                } else {
                    description = title + " - " + description;
                }
                Bitmap bitmapTimeline = BitmapFactory.decodeFile(imagePath);
                WeChatShare.getInstance().shareWebpage(true, null, description, url, bitmapTimeline);
                break;
            case 4: // QQ空间
                QQShare.getInstance().shareWebpage(activity, true, title, description, url, imagePath, this);
                break;
            case 5: // 文本分享
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(title, description, url));
                activity.startActivity(Intent.createChooser(textIntent, title));
                break;
            default:
                break;
        }

        // This runs for every id, unknown ones included, and always passes true without waiting
        // for the platform's answer.
        if (null != callback) {
            callback.onFinished(true);
        }
    }

    /* 构建文本分享内容 */
    private String buildShareText(String title, String description, String url) {
        String templateText = "(分享自@示例APP)看帖子详情戳链接→_→";
        // The budget is 130 width units minus the width of the fixed suffix, and the url is not
        // counted. For example, if the suffix measures 20, the budget is 110, and a 120-unit text
        // is cut to 108.5 units, leaving 1.5 for "...". The result is text, then suffix, then url.
        double maxWidthUnits = 130 - StringUtils.getTextWidthUnits(templateText);
        String dTextShow = title;
        if (!TextUtils.isEmpty(description)) {
            dTextShow = title + " - " + description;
        }
        if (StringUtils.getTextWidthUnits(dTextShow) > maxWidthUnits) {
            double limitWidth = maxWidthUnits;
            limitWidth -= 1.5; //减去...的占用宽度
            dTextShow = StringUtils.truncateToWidth(dTextShow, limitWidth) + "...";
        }

        return dTextShow + templateText + url;
    }

    /* 分享图片 */
    public void shareImage(int shareId, Activity activity, Bitmap bitmap, String imagePath, int target) {
        // Only the bitmap gets a fallback; imagePath is passed on as given.
        if (bitmap == null) {
            // 无缩略图时使用默认分享图片
            bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.share_logo);
        }
        switch (shareId) {
            case 1: // 微信好友
                // target picks the WeChat method. SCENE_SESSION sends the file as an emoji to a
                // chat, while SCENE_TIMELINE sends it through shareImage(false, …), whose request
                // scene is the chat session. Any other target sends nothing.
                if (target == SCENE_SESSION) {
                    WeChatShare.getInstance().shareEmoji(bitmap, imagePath);
                }
                if (target == SCENE_TIMELINE) {
                    WeChatShare.getInstance().shareImage(false, bitmap, imagePath);
                }
                break;
            case 2: // QQ好友
                QQShare.getInstance().shareImage(activity, false, imagePath, this);
                // Reports shareRecord immediately after the QQ request is issued, without waiting
                // for QQ's result.
                onComplete(null);
                break;
            default:
                break;
        }
        if (null != callback) {
            callback.onFinished(true);
        }
    }


    /* 分享网页、视频 */
    public void shareWebpage(int shareId, Activity activity, String title, String url, Bitmap bitmap, String imgUrl, boolean isVideo) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_logo);
        }
        // imgUrl is used only by the QQ branch; WeChat uses the bitmap.
        if (null == imgUrl) {
            imgUrl = DEFAULT_IMAGE_URL;
        }

        // The fixed shareName becomes the title, and the passed title becomes the description, in
        // both the WeChat and QQ calls.
        String shareName = "示例→_→";

        switch (shareId) {
            case 1: // 微信好友
                if (isVideo) {
                    WeChatShare.getInstance().shareVideo(false, url, shareName, title, bitmap);
                } else {
                    WeChatShare.getInstance().shareWebpage(false, shareName, title, url, bitmap);
                }
                break;
            case 2: // QQ好友
                QQShare.getInstance().shareWebpage(activity, false, shareName, title, url, imgUrl, this);
                break;
            default:
                break;
        }
        if (null != callback) {
            callback.onFinished(true);
        }
    }

    public interface ShareCallback {
        /**
         * @param success 是否分享成功
         */
        void onFinished(boolean success);
    }

    /* 检验微信是否分享回调 */
    public void onWeChatResponse(SendMessageToWX.Resp resp) {

        // Success shows a toast and reports with the swap and grey flags. A user cancel stays
        // silent, and any other code shows the failure toast.
        if (BaseResp.ErrCode.ERR_OK == resp.errCode) {
            ToastUtils.show("分享成功");
            if (shareRecord != null) {
                AppInfoUtils.reportShareWithPlatform(shareRecord.from, shareRecord.type, shareRecord.id, shareRecord.text, shareRecord.swap, shareRecord.grey);
            }
        } else if (BaseResp.ErrCode.ERR_USER_CANCEL != resp.errCode) {
            ToastUtils.show("分享失败");
        }
    }

    /* 检验QQ是否分享回调 */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes this manager as the listener, so the QQ outcome can reach onComplete, onError or
        // onCancel.
        QQShare.getInstance().onActivityResult(requestCode, resultCode, intent, this);
    }

    @Override
    public void onComplete(Object o) {

        // Unlike the WeChat path, this report carries no swap or grey flag.
        if (shareRecord != null) {
            AppInfoUtils.reportShare(shareRecord.from, shareRecord.type, shareRecord.id, shareRecord.text);
        }

    }

    @Override
    public void onError(UiError uiError) {
        // These two codes get the longer localized message from resources; every other error gets
        // the generic failure toast.
        if (uiError.errorCode == 110401
                || uiError.errorCode == -4) {// 未安装QQ
            ToastUtils.showLong(AppController.getInstance().getResources().getString(R.string.qq_no_install));
        } else {
            ToastUtils.show("分享失败");
        }
    }

    /**
     * Cancel shows nothing and reports nothing.
     */
    @Override
    public void onCancel() {

    }
}

/*
 * Builds WeChat SDK requests for webpage, video, image and emoji shares, plus a login
 * authorization request. Each request is sent through one IWXAPI, which is created and registered
 * once in the lazily built singleton. Each share wraps a media object in a WXMediaMessage,
 * attaches a resized thumbnail and stamps a transaction of the type name plus the current millis.
 * The scene comes from the timeline flag through ShareManager's scene constants. Replies are
 * dispatched through handleIntent to a handler the caller supplies.
 */
package cn.galbelor.gifgif.share;

import android.content.Intent;
import android.graphics.Bitmap;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.BitmapUtils;
import cn.galbelor.gifgif.utils.ToastUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShare {

    private static WeChatShare instance;
    private IWXAPI api;

    public static WeChatShare getInstance() {
        if (null == instance) {
            instance = new WeChatShare();
        }
        return instance;
    }

    private WeChatShare() {
        // Registration happens in the constructor, so every later sendReq goes through an already
        // registered api; the context comes from ShareConfig.
        api = WXAPIFactory.createWXAPI(ShareConfig.getContext(), "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * @param url         视频链接
     * @param title       标题
     * @param description 描述
     */
    public void shareVideo(boolean timeline, String url, String title, String description, Bitmap bmp) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;

        WXMediaMessage msg = new WXMediaMessage(video);
        // On the timeline the description doubles as the title. Unlike shareWebpage, no
        // 140-character cut is applied here.
        msg.title = timeline? description: title;
        msg.description = description;
        Bitmap thumb = BitmapUtils.cropAndScaleSquare(bmp, 100.0F); // 注意缩略图大小

        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("video");
        req.message = msg;
        req.scene = timeline ? ShareManager.SCENE_TIMELINE : ShareManager.SCENE_SESSION;

        api.sendReq(req);
    }

    /**
     * @param url         网页分享地址
     * @param title       标题
     * @param description 描述
     */
    public void shareWebpage(boolean timeline, String title, String description, String url, Bitmap bmp) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = timeline? description: title;
        msg.description = description;
        // Each field is cut to its first 140 chars; a 200-char description keeps chars 0 to 139.
        // The null checks matter because the timeline title is null when the description is.
        if (msg.title != null && msg.title.length() > 140) {
            msg.title = msg.title.substring(0, 140);
        }
        if (msg.description != null && msg.description.length() > 140) {
            msg.description = msg.description.substring(0, 140);
        }
        Bitmap thumb = BitmapUtils.cropAndScaleSquare(bmp, 100.0F); // 注意缩略图大小

        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("webpage");
        req.message = msg;
        req.scene = timeline ? ShareManager.SCENE_TIMELINE : ShareManager.SCENE_SESSION;

        api.sendReq(req);
    }

    /**
     * shareImage
     * @param timeline true: 是分享朋友圈
     * @param filePath 图片本地地址
     */
    public void shareImage(boolean timeline, Bitmap bitmap, String filePath) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(filePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        if (bitmap != null) {
            // The timeline gets a 100 square crop. The chat path passes rotation 0 and a 200 limit
            // to rotateAndScaleToMaxSide. A null bitmap sends the image without a thumbnail.
            msg.setThumbImage(timeline ? BitmapUtils.cropAndScaleSquare(bitmap, 100.0F)
                                    : BitmapUtils.rotateAndScaleToMaxSide(bitmap, 0.0F, 200.0F, false));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("img");
        req.message = msg;
        // ShareManager.shareImage always passes false, so its image shares go to the chat scene.
        req.scene = timeline ? ShareManager.SCENE_TIMELINE : ShareManager.SCENE_SESSION;
        api.sendReq(req);
    }

    public void shareEmoji(Bitmap bitmap, String filePath) {

        // Only the emoji path checks for the app. When it is missing, a long toast is shown and
        // nothing is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showLong(AppController.getInstance().getResources().getString(R.string.weixin_no_install));
            return;
        }

        WXEmojiObject emoji = new WXEmojiObject();

        emoji.emojiPath = filePath;
        WXMediaMessage msg = new WXMediaMessage(emoji);

        // bitmap is used without a null check; ShareManager.shareImage substitutes the default
        // logo before calling.
        Bitmap thumb = BitmapUtils.rotateAndScaleToMaxSide(bitmap, 0.0F, 200.0F, false);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("emoji");
        req.message = msg;
        // Emoji shares are always sent to the chat scene, whatever the caller wanted.
        req.scene = ShareManager.SCENE_SESSION;

        api.sendReq(req);
    }

    public void sendAuthRequest() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // state is set to the same string that was registered as the app id in the constructor.
        req.state = "YOUR_WX_APP_ID";
        api.sendReq(req);
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        api.handleIntent(intent, handler);
    }

    /**
     * For example, "img" at millis 1234 gives "img1234", and a null type gives just the digits.
     * Two requests of one type in the same millisecond share an id.
     */
    private String createTransaction(String type) {
        // transaction字段用于唯一标识一个请求
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}

package cn.galbelor.gifgif.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.galbelor.gifgif.share.ShareManager;
import cn.galbelor.gifgif.share.WeChatShare;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat delivers the results of sign-in and share requests to this activity: the sign-in code
 * goes to the login manager, a share result to ShareManager.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatShare.getInstance().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SharedHolder.getSecondaryDataManager().onWeChatCode(((SendAuth.Resp) resp).code);
        } else if (resp instanceof SendMessageToWX.Resp) {
            ShareManager.getInstance().onWeChatResponse((SendMessageToWX.Resp) resp);
        }
    }
}

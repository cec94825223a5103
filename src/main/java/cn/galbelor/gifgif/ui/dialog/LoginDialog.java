/*
 * Shows a full-screen login dialog with two platform buttons. Picking one closes the dialog and
 * starts that platform's flow through SecondaryDataManager.share, passing a TokenFetcher callback.
 * When that callback reports a result, handleLoginResult asks FeedApi to bind this device's
 * PushManager client id. It then either posts a LoginSuccessEvent on EventBus or shows the error
 * text as a toast. The close button and the empty area both just dismiss the dialog.
 */
package cn.galbelor.gifgif.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.account.TokenFetcher;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.BaseJson;
import cn.galbelor.gifgif.share.ShareConfig;
import cn.galbelor.gifgif.share.SecondaryDataManager;
import cn.galbelor.gifgif.ui.EditUserInfoActivity;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.listener.LoginSuccessEvent;

import com.igexin.sdk.PushManager;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class LoginDialog implements View.OnClickListener {

    Activity activity;
    Dialog dialog;
    private LoginListener listener = null;

    public LoginDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.dialog_login);
        // The window is stretched to the full screen size in pixels as reported by DisplayUtils.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = DisplayUtils.getScreenHeight();
        params.width = DisplayUtils.getScreenWidth();
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.btn_qq).setOnClickListener(this);
        dialog.findViewById(R.id.btn_weixin).setOnClickListener(this);
        dialog.findViewById(R.id.btn_layout_empty).setOnClickListener(this);
        dialog.findViewById(R.id.btn_close).setOnClickListener(this);
    }

    /**
     * Exceptions from dialog.show() are caught and dropped, leaving the dialog hidden.
     */
    public void show() {
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
            case R.id.btn_layout_empty:
                dialog.dismiss();
                break;
            case R.id.btn_qq:
                // Dismissed before the platform flow starts, so the dialog is gone whatever the
                // outcome; only the TokenFetcher result is acted on, while both onFinished
                // callbacks do nothing.
                dialog.dismiss();
                SharedHolder.getSecondaryDataManager().share(activity, ShareConfig.SharePlatform.kQQ, new SecondaryDataManager.ShareCallback() {
                    @Override
                    public void onFinished() {

                    }
                }, new TokenFetcher.Callback() {
                    @Override
                    public void onResult(boolean success, int errCode, String err) {
                        handleLoginResult(success, err);
                    }
                    @Override
                    public void onFinished() {

                    }
                });
                break;
            case R.id.btn_weixin:
                dialog.dismiss();
                SharedHolder.getSecondaryDataManager().share(activity, ShareConfig.SharePlatform.kWeiXin, new SecondaryDataManager.ShareCallback() {
                    @Override
                    public void onFinished() {

                    }
                }, new TokenFetcher.Callback() {
                    @Override
                    public void onResult(boolean success, int errCode, String err) {
                        handleLoginResult(success,err);
                    }
                    @Override
                    public void onFinished() {
                    }
                });
                break;
        }
    }

    private void handleLoginResult(boolean success, String err) {
        // The push binding is requested on every result, success or failure, before the branch
        // below; its reply is observed on the main thread, and neither the reply nor an error
        // leads to further action.
        new FeedApi().bindPush(PushManager.getInstance().getClientid(activity)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseJson>() {
                    @Override
                    public void onNext(BaseJson baseJson) {
                        handleBindResult(baseJson);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(final Throwable e) {
                    }

                    public void handleBindResult(BaseJson result) {
                    }
                });

        if (success) {
            // With isNew 1 the user-info editor is opened before the login event is posted.
            if (SharedHolder.getAccount().isNew == 1) {
                EditUserInfoActivity.start(activity);
            }
            EventBus.getDefault().post(new LoginSuccessEvent());
        } else {
            // On failure err is shown as given and no login event is posted.
            ToastUtils.show(err);
        }
    }

    public void setListener(LoginListener l) {
        listener = l;
    }

    public interface LoginListener {
        void onLogin(float saturation, float hue);
    }
}

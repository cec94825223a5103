/*
 * Tests sign-in against the test server, started from the home screen's publish button. home()
 * starts the app, advances the main looper past the 500 ms push start and empties the queue of
 * started activities. signInWith() opens the login dialog and taps a button. weChatAnswers() sends
 * a WeChat response through the SDK's MMessageActV2 channel and builds WXEntryActivity from the
 * resulting intent. The tests check the saved Account, the server's push binding and
 * profile-editing redirect, a cancelled sign-in, and TokenFetcher's phone-login results.
 */
package cn.galbelor.gifgif.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import cn.galbelor.gifgif.MainActivity;
import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.Account;
import cn.galbelor.gifgif.account.TokenFetcher;
import cn.galbelor.gifgif.ui.EditUserInfoActivity;
import cn.galbelor.gifgif.ui.HomePageActivity;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.wxapi.WXEntryActivity;

import com.igexin.sdk.PushManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** J24: login with QQ or WeChat. */
public class LoginDialogTest extends TestServer {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The home screen of a started app, push started (500 ms after it opened). */
    private static HomePageActivity home() {
        MainActivity main = startApp().get();
        // 600 ms of idle time lets the push start scheduled 500 ms after opening run before the
        // test goes on.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Each getNextStartedActivity call removes one intent; looping until null leaves the queue
        // empty, so later checks see only the intents the sign-in started.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // forget what the start opened
        }
        return (HomePageActivity) main.getCurrentActivity();
    }

    /** The publish button of a logged-out user opens the login dialog; the given button is tapped. */
    private static void signInWith(HomePageActivity home, int button) {
        home.findViewById(R.id.header_right).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.findViewById(button).performClick();
        assertFalse(login.isShowing());
    }

    /** WeChat's answer to the sign-in request, sent with the SDK's channel to the app's WXEntryActivity. */
    private static void weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "YOUR_WX_APP_ID";
        Bundle bundle = new Bundle();
        // The response travels as a Bundle, as the SDK's send channel carries it.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app(), args);
        // WeChat's sender also marks the intent as its own
        Intent answer = shadowOf(app()).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building and setting up the entry activity runs its onCreate, which handles the WeChat
        // response.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    @Test
    public void weChatSignInSavesTheAccountBindsPushAndSendsANewUserToProfileEditing() {
        HomePageActivity home = home();
        // The push client id is read before login, so the binding can be looked up by it
        // afterwards.
        String cid = PushManager.getInstance().getClientid(home);
        signInWith(home, R.id.btn_weixin);
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "j24-wx-code");
        await(() -> SharedHolder.getAccount().isLoggedIn());

        Store.User user = get().store().userByToken(SharedHolder.getAccount().token);
        // The server records the WeChat code inside the user's login key, which shows the code
        // from the response reached it.
        assertEquals("code:1:j24-wx-code", user.loginKey);
        // A new Account reads the saved account, so an equal id shows the login was persisted and
        // not only held in memory.
        assertEquals(user.id, new Account().id);
        // The server binds the push client id to "u:" followed by the user id; the binding is
        // waited for because it arrives after login.
        await(() -> ("u:" + user.id).equals(get().store().pushBindings().get(cid)));
        // A user the server has just created is sent to profile editing.
        assertEquals(EditUserInfoActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCancelledWeChatSignInKeepsTheUserOutAndAReturningQqUserSkipsProfileEditing() {
        HomePageActivity home = home();
        signInWith(home, R.id.btn_weixin);
        // A cancel carries no code, and the user must stay logged out with a cancel toast.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(ShadowToast.showedToast("取消登录"));
        assertFalse(SharedHolder.getAccount().isLoggedIn());

        // The same QQ login twice: the first creates the user and opens profile editing, then logs
        // out; the second finds the existing user and starts no activity.
        for (int visit = 0; visit < 2; visit++) {
            signInWith(home, R.id.btn_qq);
            await(() -> SharedHolder.getAccount().isLoggedIn());
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (visit == 0) {
                assertEquals(EditUserInfoActivity.class.getName(), next.getComponent().getClassName());
                SharedHolder.getAccount().logout();
            } else {
                assertNull(next);
            }
        }
        // A QQ user created by the server gets a name starting with "QQ用户".
        assertTrue(get().store().userByToken(SharedHolder.getAccount().token).name.startsWith("QQ用户"));
    }

    @Test
    public void aPhoneLoginTellsItsCallerOfSuccessAndOfAWrongPassword() {
        final List<String> results = new ArrayList<>();
        TokenFetcher.Callback callback = new TokenFetcher.Callback() {
            @Override
            public void onResult(boolean success, int type, String reason) {
                results.add(success ? "ok" : reason);
            }

            @Override
            public void onFinished() {
            }
        };
        // A phone login with the right password reports "ok" once and stores an account with a
        // positive id.
        new TokenFetcher("13800000000", "secret", callback).fetchToken();
        await(() -> results.size() == 1);
        assertEquals("ok", results.get(0));
        assertTrue(SharedHolder.getAccount().id > 0);
        // A wrong password reports failure, with reason "解析数据失败" passed to onResult.
        new TokenFetcher("13800000000", "wrong", callback).fetchToken();
        await(() -> results.size() == 2);
        assertEquals("解析数据失败", results.get(1));
    }
}

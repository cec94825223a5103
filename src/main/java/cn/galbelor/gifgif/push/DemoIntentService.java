/*
 * Receives push callbacks from the Getui SDK through GTIntentService and turns pass-through
 * payloads into system notifications. onReceiveMessageData acknowledges the message, parses the
 * payload bytes as JSON into a Message, and calls sendSimplestNotificationWithAction when the
 * account allows push or the message type is 0. That method builds an intent for
 * TopicDetailsActivity and cycles the static notificationSlot to pick the notification id. It then
 * posts the notification, raises the shared unread count in AppController and broadcasts the new
 * count on EventBus. onReceiveClientId registers the client id with the backend through FeedApi,
 * while the other callbacks log, or route command results by action code.
 */
package cn.galbelor.gifgif.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.ui.TopicDetailsActivity;
import cn.galbelor.gifgif.ui.message.Message;
import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.LogUtils;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.listener.MessageCountEvent;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Actions;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {
    private static final String TAG = "GetuiSdkDemo";
    private static int cnt;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtils.logVerbose("GetuiSdkDemo" + "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        String appid = message.getAppid();
        String taskid = message.getTaskId();
        String messageid = message.getMessageId();
        byte[] payload = message.getPayload();
        String pkg = message.getPkgName();
        String cid = message.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

        if (payload == null) {
            LogUtils.logVerbose("GetuiSdkDemo" + "receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset, then parsed by Gson into a
            // Message.
            String data = new String(payload);
            LogUtils.logVerbose("GetuiSdkDemo" + "receiver payload = " + data);
            Message m = new Message();
            m = (new Gson()).fromJson(data, Message.class);
            // Type 0 messages are shown even when the account has push disabled; every other type
            // needs isPushEnabled() to be true.
            if (SharedHolder.getAccount().isPushEnabled() || m.type == 0) {
                sendSimplestNotificationWithAction(m);
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtils.logVerbose("GetuiSdkDemo" + "onReceiveClientId -> " + "clientid = " + clientid);

        sendMessage(clientid, 1);
        // Both the success and the error callbacks are empty, so the outcome of binding this
        // client id is not checked here.
        new FeedApi().bindPush(clientid).subscribe(Actions.empty(), Actions.empty());
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtils.logVerbose("GetuiSdkDemo" + "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtils.logVerbose("GetuiSdkDemo" + "onReceiveCommandResult -> " + cmdMessage);

        int action = cmdMessage.getAction();

        // Only these four action codes are routed, each to the handler for the message subclass it
        // is cast to; any other action is only logged above.
        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10010) {
            bindAliasResult((BindAliasCmdMessage) cmdMessage);
        } else if (action == 10011) {
            unbindAliasResult((UnBindAliasCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();
    }

    private void bindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
        String sn = bindAliasCmdMessage.getSn();
        String code = bindAliasCmdMessage.getCode();
    }

    private void unbindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
        String sn = unBindAliasCmdMessage.getSn();
        String code = unBindAliasCmdMessage.getCode();
    }

    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

    }

    private void sendMessage(String data, int what) {
    }

    /**
     * Shared across all calls through the static field; it runs 1, 2, 0, 1, … because it is
     * incremented before use and reset once it passes 2.
     */
    static int notificationSlot = 0;

    private void sendSimplestNotificationWithAction(Message ijkMessage) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, TopicDetailsActivity.class);
        TopicJson topic = new TopicJson();
        // With no data block the topic is still attached, but with its default id and flags.
        if (ijkMessage.data != null) {
            topic.id = ijkMessage.data.pid;
            topic.source_pid = ijkMessage.data.source_pid;
            topic.isReply = ijkMessage.data.is_reply;
        }
        intent.putExtra("topic", topic);
        intent.putExtra("notice", true);
        // Adding the slot to the message id gives up to three distinct ids for the same message:
        // id 100 yields 101, 102, 100, then 101 again, so the fourth such notification replaces
        // the first.
        notificationSlot++;
        if (notificationSlot > 2) {
            notificationSlot = 0;
        }
        // The request code matches the notification id; with FLAG_UPDATE_CURRENT a PendingIntent
        // already registered under that code has its extras replaced by this intent's topic.
        PendingIntent contextIntent = PendingIntent.getActivity(this, ijkMessage.id + notificationSlot, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setContentTitle(ijkMessage.title)
                .setContentText(ijkMessage.text)
                .setContentIntent(contextIntent);


        Notification notification = builder.build();


        notificationManager.notify(ijkMessage.id + notificationSlot, notification);
        // The count lives on the shared notifyJson object, and posting the new value lets EventBus
        // subscribers to MessageCountEvent receive the new total.
        AppController.getInstance().notifyJson.message_num++;
        EventBus.getDefault().post(new MessageCountEvent(AppController.getInstance().notifyJson.message_num));
    }
}

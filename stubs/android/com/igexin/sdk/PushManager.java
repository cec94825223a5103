// Stands in for Getui's PushManager (com.igexin.sdk): there is no push cloud here. initialize()
// starts the app's push host service and gives this install its client id (made once, kept in
// preferences), which is handed to the registered GTIntentService.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private String mClientId;
    private Class<? extends GTIntentService> mIntentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        mClientId = prefs.getString("cid", null);
        if (mClientId == null) {
            mClientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", mClientId).apply();
        }
        context.startService(new Intent(context, serviceClass));
        deliverClientId(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        mIntentService = serviceClass;
        deliverClientId(context);
    }

    private void deliverClientId(Context context) {
        if (mClientId != null && mIntentService != null) {
            context.startService(new Intent(context, mIntentService).putExtra(GTIntentService.EXTRA_CLIENT_ID, mClientId));
        }
    }

    /** Null until initialize() has run. */
    public String getClientid(Context context) {
        return mClientId;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return true;
    }
}

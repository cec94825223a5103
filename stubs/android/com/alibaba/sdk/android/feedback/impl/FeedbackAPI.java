// Stands in for Alibaba's feedback SDK entry point (com.alibaba.sdk.android.feedback): keeps the
// application context, from which it opens the stand-in FeedbackActivity.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class FeedbackAPI {

    public static Context mContext;

    public static void init(Application application, String appKey) {
        mContext = application;
    }

    public static void openFeedbackActivity() {
        mContext.startActivity(new Intent(mContext, FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

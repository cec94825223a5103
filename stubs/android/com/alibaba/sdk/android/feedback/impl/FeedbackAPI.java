// Stands in for Alibaba's feedback SDK entry point (com.alibaba.sdk.android.feedback): keeps the
// application context; with no feedback service here, the feedback screen does not open.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;

public class FeedbackAPI {

    public static Context mContext;

    public static void init(Application application, String appKey) {
        mContext = application;
    }

    public static void openFeedbackActivity() {
    }
}

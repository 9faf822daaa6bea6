/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent. There is no feedback service:
 * startFeedbackActivity opens the stand-in's own small feedback screen (FeedbackActivity), which
 * keeps the messages sent on this device and lists them.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
}

/* Stand-in for the Umeng feedback SDK's FeedbackAgent: there is no feedback service, so opening it is only logged. */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
        Log.i("FeedbackAgent", "feedback screen is not available");
    }
}

/*
 * Creates a Volley request queue from the application and builds a NewsApi on that same queue;
 * getRequestQueue exposes the queue so other requests can share it.
 */
package com.sollavik.mobile.topnews.controller;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.api.NewsApi;

public class DataController {
    private NewsApi mNewsApi;
    private RequestQueue mQueue;
    private NewsApplication mApp;

    public DataController(NewsApplication app) {
        this.mApp = app;
        // mQueue is a fresh instance field here, so the check always passes and each
        // DataController gets its own queue.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mApp);
        }
        this.mNewsApi = new NewsApi(mQueue);
    }

    public RequestQueue getRequestQueue() {
        return mQueue;
    }
}

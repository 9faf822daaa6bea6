/*
 * Caches news details in the background, driven by the "message" extra. Message 0 requests one
 * detail by id over Volley and stores it in the local table, tagged with the current loop slot and
 * the news type. Message 1 moves the loop slot on and passes the new slot to clearNewsByLoopTime.
 * The slot lives in a static field, so every intent the process handles shares it. The request is
 * asynchronous, so the store happens in onResponse after onHandleIntent has returned.
 */
package com.sollavik.mobile.topnews.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;
import com.sollavik.mobile.topnews.db.dao.NewsDetailDao;
import com.sollavik.mobile.topnews.utils.JSONUtils;

import org.json.JSONObject;

public class CacheDetailService extends IntentService {
	private Context context;
	private NewsDetailDao newsDetailDao;
	private NewsDetailBean newsDetail;
	/**
	 * Process-wide slot number tagged on stored details; only message 1 changes it.
	 */
	public static int loopTime;

	public CacheDetailService(String name) {
		// Used to name the worker thread, important only for debugging.
		super(name);
		Log.e("CacheDetailService", "zoufuwu_________");
	}

	public CacheDetailService() {
		super("");
		Log.e("CacheDetailService", "zoufuwu*************");
	}

	@Override
	protected void onHandleIntent(Intent mIntent) {
		Log.e("CacheDetailService", "zoufuwu");
		int message = mIntent.getIntExtra("message", -1);
		final int newsId = mIntent.getIntExtra("newsId", -1);
		final int newsType = mIntent.getIntExtra("newsType", -1);
		this.context = CacheDetailService.this;
		newsDetailDao = new NewsDetailDao(context);
		newsDetail = new NewsDetailBean();
		// Both ids are needed; a missing extra gives -1 and no request is made.
		if ((message == 0) && (newsType != -1) && (newsId != -1)) {
			Response.Listener<JSONObject> requestListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject json) {
					// Only a response whose "ok" field is the string "true" is parsed and stored;
					// a missing field defaults to "" and is ignored.
					if (JSONUtils.getString(json, "ok", "").equals("true")) {
						try {
							newsDetail = NewsApi.getNewsDetail(json);
							newsDetailDao.add(newsDetail, loopTime, newsType);
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			};
			NewsApi.getNewsDetail(newsId, requestListener,
					errorListener);
		} else if (message == 1) {
			newsDetailDao = new NewsDetailDao(context);
			// Steps the slot through 0, 2, 1 and back: 0 becomes 2, 2 becomes 1, and 1 becomes 0.
			// Rows carrying the new slot number are then cleared before that slot is tagged again.
			loopTime = (loopTime + 2) % 3;
			newsDetailDao.clearNewsByLoopTime(loopTime);
		}
		return;
	}
}

/*
 * Applies a user's vote from a message. DINGNEWS and STEPNEWS take a NewsBean in obj and record
 * vote value 1 or 2 for its news id; DINGREPLY takes a ReplyBean and records value 1 for the reply
 * id. Each vote is written to the local vote table first and then sent to the server. The
 * listeners ignore both success and failure, so the local record stays the same whatever the
 * server answers.
 */
package com.sollavik.mobile.topnews.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.api.ConstantApi;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.ReplyBean;
import com.sollavik.mobile.topnews.db.dao.NewsCommentVoteDao;
import com.sollavik.mobile.topnews.db.dao.NewsVoteDao;

import org.json.JSONObject;

public class UserOptHandler extends Handler {
	private Context context;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Message codes without a case are ignored. msg.obj must match the code, because a wrong
		// type throws ClassCastException here and this method does not catch it.
		switch (msg.what) {
		case ConstantApi.DINGNEWS:
			// vote up a news item
			newsVoteDb = new NewsVoteDao(context);
			news = (NewsBean) msg.obj;
			newsVoteDb.addCommentVote(news.getNewsId(), 1L);
			Response.Listener<JSONObject> dingListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
				}
			};
			Response.ErrorListener dingErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			};
			UserApi.UserOpt(news.getNewsId(), 1, dingListener,
					dingErrorListener);
			break;
		case ConstantApi.STEPNEWS:
			// vote down a news item
			newsVoteDb = new NewsVoteDao(context);
			news = (NewsBean) msg.obj;
			// Value 2 marks a down vote, and the same value is sent to UserOpt below.
			newsVoteDb.addCommentVote(news.getNewsId(), 2L);
			Response.Listener<JSONObject> stepListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
				}
			};
			Response.ErrorListener stepErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			};
			UserApi.UserOpt(news.getNewsId(), 2, stepListener,
					stepErrorListener);
			break;
		case ConstantApi.DINGREPLY:
			// vote for a comment
			newsCommentDb = new NewsCommentVoteDao(context);
			reply = (ReplyBean) msg.obj;
			newsCommentDb.addCommentVote(reply.getId(),
					1);
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			};
			// Comment votes send no vote value; only the reply id goes to the server.
			UserApi.UserCommentOpt(reply.getId(), listener, errorListener);
			break;
		}
	}

	public UserOptHandler(Context context) {
		this.context = context;
	}

	/**
	 * These fields are reused by every message; each case reassigns the ones it needs before use,
	 * so no value carries over between messages.
	 */
	private NewsCommentVoteDao newsCommentDb;
	private ReplyBean reply;
	private NewsBean news;
	private NewsVoteDao newsVoteDb;
}

/*
 * Prefetches news detail records from the network into a local database, driven by message codes
 * posted to this Handler. Code 0 fetches one item (id in arg1, type in arg2). Code 2 fetches every
 * NewsBean in an ArrayList carried in obj. Code 1 advances a three-value cycle tag and clears
 * records under the new tag. A fetch is skipped when the database already holds the id, and each
 * stored record is stamped with the static loopTime that is current when its response arrives.
 */
package com.sollavik.mobile.topnews.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;
import com.sollavik.mobile.topnews.db.dao.NewsDetailDao;
import com.sollavik.mobile.topnews.ui.fragment.NewsFragment;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class CacheHandler extends Handler {
	private Context context;
	/**
	 * Static, so every CacheHandler instance reads and advances the same cycle tag, which stays in
	 * the range 0..2.
	 */
	public static int loopTime = 0;
	private NewsDetailDao newsDetailDao;
	private NewsDetailBean newsDetail ;

	@SuppressWarnings({"unchecked" })
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Any exception, such as a bad cast of a code 2 obj, is only logged below, so later
		// messages are still processed.
		try {
			switch (msg.what) {
			case 0:
				// cache the detail of a single news item
				newsDetailDao = new NewsDetailDao(context);
				newsDetail = new NewsDetailBean();
				final int newsId = msg.arg1;
				if (!newsDetailDao.hasData(newsId)) {
					final int newsType = msg.arg2;
					// The listener reads newsDetailDao and loopTime when the response arrives, so
					// a later message or a cycle change affects where the detail is stored and
					// under which tag.
					Response.Listener<JSONObject> newsDetailListener = new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (JSONUtils.getString(response, "ok", "").equals(
									"true")) {
								try {
									newsDetail = NewsApi.getNewsDetail(response);
									newsDetailDao.add(newsDetail, loopTime,
											newsType);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					};
					// A failed request stores nothing, so a later message for the same id passes
					// the hasData check and fetches again.
					Response.ErrorListener newsDetailError = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					};
					NewsApi.getNewsDetail(newsId, newsDetailListener,
							newsDetailError);
				}
				break;
			case 1:
				// advance the cache cycle and drop the expired entries
				newsDetailDao = new NewsDetailDao(context);
				// Steps backwards through 0, 2, 1: (0+2)%3 = 2, (2+2)%3 = 1, (1+2)%3 = 0. The tag
				// just entered was current two steps earlier, so the records cleared are those
				// older ones.
				loopTime = (loopTime + 2) % 3;
				newsDetailDao.clearNewsByLoopTime(loopTime);
				break;
			case 2:
				// cache the details of every news item in a list
				newsDetailDao = new NewsDetailDao(context);
				ArrayList<Object> newsList = (ArrayList<Object>) msg.obj;
				for(int i=0;i<newsList.size();i++){
				    if(newsList.get(i) instanceof NewsBean){
	                    NewsBean  news = (NewsBean)newsList.get(i);
	                    if (!newsDetailDao.hasData(news.getNewsId())) {
                            Response.Listener<JSONObject> newsDetailListener = new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (JSONUtils.getString(response, "ok", "").equals(
                                            "true")) {
                                        try {
                                            newsDetail = NewsApi.getNewsDetail(response);
                                            // List prefetches always store type 1, unlike code 0,
                                            // which takes the type from arg2.
                                            newsDetailDao.add(newsDetail, loopTime,
                                                   1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            };
                            Response.ErrorListener newsDetailError = new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            };
                            NewsApi.getNewsDetail(news.getNewsId(), newsDetailListener,
                                    newsDetailError);
                        }
	                }
				}
				// The dialog is dismissed once the requests are issued; their responses still
				// arrive later through the listeners.
				if(null !=NewsFragment.mProgress ){
				    NewsFragment.mProgress.dismiss();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.e("text", ""+e.toString());
		}
	}

	public CacheHandler(Context context) {
		this.context = context;
	}
}

/*
 * Shows a search screen with a list of hot keywords, fetched once when the screen is created.
 * remoteData sends an uncached GET through the application's shared request queue and treats a
 * "ret" of 0 as success. It then parses the response with NewsApi.getKeywordsList and passes the
 * words to displayHotWords. Each keyword view opens the search results for that word through
 * ActivityJumpControl. The loading layout is shown before the request and switched to hidden or
 * error by the callbacks.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.bean.SearchKeyWord;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.widget.LoadingLayout;

import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private LoadingLayout web_loading;
	LinearLayout keywordsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		remoteData(true);
	}

	private void initView() {
		ImageView mBack = (ImageView) findViewById(R.id.search_cancel);
		mBack.setOnClickListener(this);
		web_loading = (LoadingLayout) findViewById(R.id.lading_progress);
		keywordsLayout = (LinearLayout) findViewById(R.id.news_search_keywords);
	}

	/**
	 * Adds nothing for a null or empty list. Otherwise one row is added before the loop, and
	 * keywords at indexes 0, 3, 6 and so on each start a fresh row, so that first row stays empty.
	 * With five keywords the rows are: empty, keywords 0 to 2, keywords 3 and 4. Every keyword is
	 * followed by a 20 by 1 spacer.
	 */
	private void displayHotWords(List<String> keyList) {
		if (keyList == null || keyList.size() == 0) {
			return;
		}
		LayoutInflater mInflater = LayoutInflater.from(this);
		LinearLayout lineLayout = (LinearLayout) mInflater.inflate(
				R.layout.search_keywords_layout, null);
		keywordsLayout.addView(lineLayout);
		int currentLen = 0;
		for (final String keyStr : keyList) {
			TextView keyTextView = (TextView) mInflater.inflate(
					R.layout.search_keywords_item, null);
			keyTextView.setText(keyStr);
			keyTextView.setTextColor(getResources().getColor(R.color.detail_action_write_comment_text));
			keyTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// keyStr is final for each loop pass, so each view's listener opens results
					// for its own keyword.
					ActivityJumpControl.getInstance(SearchActivity.this).gotoSearchResult(keyStr);
				}
			});
			// three keywords per row, each followed by a small spacer
			if (currentLen % 3 == 0) {
				lineLayout = (LinearLayout) mInflater.inflate(
						R.layout.search_keywords_layout, null);
				lineLayout.addView(keyTextView);
				LinearLayout spacer = new LinearLayout(this);
				spacer.setLayoutParams(new LinearLayout.LayoutParams(20, 1));
				lineLayout.addView(spacer);
				keywordsLayout.addView(lineLayout);
			} else {
				lineLayout.addView(keyTextView);
				LinearLayout spacer = new LinearLayout(this);
				spacer.setLayoutParams(new LinearLayout.LayoutParams(20, 1));
				lineLayout.addView(spacer);
			}
			currentLen++;
		}

	}

	/**
	 * Only onCreate calls this, with true, so the loading layout is always shown before the
	 * keyword request.
	 */
	private void remoteData(boolean showLoading) {
		if (showLoading) {
			web_loading.show();
		}
		String url = "http://android.junpinzhi.cn/v4/bbs/getthread.aspx?threadid=8271543";
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {
				
					@Override
					public void onResponse(JSONObject response) {
						// A missing "ret" defaults to 1, so only an explicit 0 counts as success.
						if (JSONUtils.getInt(response, "ret", 1) == 0) {
							try {
								SearchKeyWord search = NewsApi.getKeywordsList(response);
								displayHotWords(search.getKeyWords());
							} catch (Exception e) {
								web_loading.error();
								Toast.makeText(SearchActivity.this, "数据格式错误!",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							// This runs after the catch as well, so a parse failure shows the
							// error state and then hides the loading layout.
							web_loading.hide();
						} else {
							web_loading.error();
							Toast.makeText(SearchActivity.this,
									"请求失败，" + JSONUtils.getString(response, "msg", ""),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						web_loading.error();
						Toast.makeText(SearchActivity.this, "请求失败，请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
		// Caching is turned off, so every time the screen opens the keywords are fetched from the
		// server again.
		request.setShouldCache(false);
		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancel:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected String getPageName() {
		return null;
	}
}

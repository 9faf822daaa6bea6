/*
 * Runs a keyword search and shows paged results in a pull-to-refresh list. The keyword comes from
 * the "keyword" extra or the input box. The search button, also fired by the keyboard's search
 * action, resets the list and page counter before calling remoteData. The pull listeners and the
 * response callbacks share pageIndex, isDown and newsList. A pull-down goes back to the first page
 * and marks the next response to replace the list, while a pull-up moves to the next page and
 * appends to it. Tapping a news entry opens a detail screen chosen by its content type.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.adapter.SearchListAdapter;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.SearchBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.config.NewsType;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.sollavik.mobile.topnews.widget.LoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 搜索列表页面
 */
public class SearchResultActivity extends BaseActivity implements
		View.OnClickListener {

	SearchListAdapter mAdapter;
	AutoCompleteTextView SearchText;
	ImageView mCancelsearch;
	TextView mSearch;
	/**
	 * True after a pull-down and false after a pull-up. When true, the response handler clears
	 * newsList before adding the new page.
	 */
	boolean isDown = false;

	private LoadingLayout web_loading;

	/**
	 * Holds NewsBean entries mixed with each page's channel list and tag list objects; the click
	 * handler acts only on the NewsBean entries.
	 */
	ArrayList<Object> newsList = new ArrayList<Object>();

	private PullToRefreshListView mRefreshListView;
	private ListView mListView;

	private String mSearKeyWord;

	/**
	 * remoteData asks for pageIndex + 1. The first search and each pull-down leave this at 0, so
	 * page 1 is requested, and each pull-up adds one before its request.
	 */
	int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchlist);
		mSearKeyWord = getIntent().getStringExtra("keyword");
		initView();
		// With no keyword extra, no request is made; the loading layout is hidden and the screen
		// waits for input.
		if (StringUtils.isNotEmpty(mSearKeyWord)) {
			remoteData(true);
		} else {
			web_loading.hide();
		}
		setListener();
	}

	private void initView() {
		ImageView mBack = (ImageView) findViewById(R.id.search_cancel);
		mBack.setOnClickListener(this);
		web_loading = (LoadingLayout) findViewById(R.id.lading_progress);
		SearchText = (AutoCompleteTextView) findViewById(R.id.search_input);
		mSearch = (TextView) findViewById(R.id.right_btn_search);
		mCancelsearch = (ImageView) findViewById(R.id.cancel_search);
		mSearch.setOnClickListener(this);
		mCancelsearch.setOnClickListener(this);
		SearchText.addTextChangedListener(mTextWatcher);
		if (StringUtils.isNotEmpty(mSearKeyWord)) {
			SearchText.setText(mSearKeyWord);
		}
		SearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isEnter = false;
				// The keyboard's search action goes through the search button's click, so both
				// share the empty-input check; returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mSearch.performClick();
					isEnter = true;
				}
				return isEnter;
			}
		});
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mListView);
		mListView = mRefreshListView.getRefreshableView();

		DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);

		// BOTH enables pull-down to refresh and pull-up to load the next page.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新");
		mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");
		mRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
				"拼命加载中...");
		mRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放加载");
		mRefreshListView
				.getLoadingLayoutProxy()
				.setLoadingDrawable(
						getResources().getDrawable(
								R.drawable.img_progress));
		mRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");

		mRefreshListView.setShowIndicator(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by the pull-to-refresh header
				Object item = newsList.get(position - 1);
				if (item instanceof NewsBean) {
					NewsBean news = (NewsBean) item;
					// Plain news opens gotoNewsDetailView when viewType is 2 and gotoNewsDetail
					// otherwise; content types outside these cases do nothing.
					switch (news.getContentType()) {
					case NewsType.News:
						if (news.getViewType() == 2) {
							ActivityJumpControl.getInstance(SearchResultActivity.this).gotoNewsDetailView(news);
						} else {
							ActivityJumpControl.getInstance(SearchResultActivity.this).gotoNewsDetail(news);
						}
						break;
					case NewsType.Video:
						ActivityJumpControl.getInstance(SearchResultActivity.this).gotoVideoDetail(news);
						break;
					case NewsType.AD:
						ActivityJumpControl.getInstance(SearchResultActivity.this).gotoAdDetail(news);
						break;
					case NewsType.AD_News:
						ActivityJumpControl.getInstance(SearchResultActivity.this).gotoNewsDetail(news);
						break;
					case NewsType.Thread:
						ActivityJumpControl.getInstance(SearchResultActivity.this).gotoTopicDetail(news);
						break;
					}
				}
			}
		});
		// The adapter is built once around the shared newsList; later pages reach it through
		// setList.
		if (mAdapter == null) {
			mAdapter = new SearchListAdapter(SearchResultActivity.this,
					newsList);
			mListView.setAdapter(mAdapter);
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon is visible only while the box holds text.
			if (SearchText.getText().toString() != null
					&& !SearchText.getText().toString().equals("")) {
				mCancelsearch.setVisibility(View.VISIBLE);
			} else {
				mCancelsearch.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancel:
			finish();
			break;
		case R.id.cancel_search:
			SearchText.setText("");
			break;
		case R.id.right_btn_search:

			// The keyword is read from the box only here; later pull-downs and pull-ups reuse it
			// even if the box is edited afterwards.
			mSearKeyWord = SearchText.getText().toString();
			if (StringUtils.isNotEmpty(mSearKeyWord)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(SearchText.getWindowToken(), 0);
				// Clearing the list and resetting pageIndex makes this request ask for page 1 and
				// start from an empty list; isDown is left as it was.
				newsList.clear();
				pageIndex = 0;
				remoteData(true);
			} else {
				Toast toast = Toast.makeText(SearchResultActivity.this,
						"请输入搜索文字", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		default:
			break;
		}

	}

	private void remoteData(boolean showLoading) {
		if (showLoading) {
			web_loading.show();
		}
		// The page is fixed when the request starts. For example, after one pull-up pageIndex is 1
		// and page is 2, and the response's page == 1 check uses this captured value.
		final int page = pageIndex + 1;
		Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The clear runs when the response arrives, not when the pull starts, so the old
				// rows stay on screen while a pull-down refresh is loading.
				if (isDown && newsList != null) {
					newsList.clear();
				}
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					web_loading.hide();
					mRefreshListView.setVisibility(View.VISIBLE);

					try {
						SearchBean bean = SearchBean.parse(response);
						// The "nothing found" toast appears only for page 1; an empty later page
						// adds just its channel and tag entries.
						if (bean.getNewsList().size() <= 0 && page == 1) {
							Toast.makeText(SearchResultActivity.this, "没有查到内容",
									Toast.LENGTH_SHORT).show();
						}
						// Each page appends its news items and then two more entries. A first page
						// with 10 news items therefore gives newsList 12 entries.
						newsList.addAll(bean.getNewsList());
						newsList.add(bean.getChannelList());
						newsList.add(bean.getTagList());
						mAdapter.setList(newsList);
					} catch (Exception e) {
						Toast.makeText(SearchResultActivity.this, "数据格式错误!",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(
							SearchResultActivity.this,
							"请求失败，" + JSONUtils.getString(response, "msg", ""),
							Toast.LENGTH_SHORT).show();
					web_loading.error();
				}
				// This stops the pull indicator after both branches. The network-error path stops
				// it too and hides the list view until a search answers.
				mRefreshListView.onRefreshComplete();
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRefreshListView.setVisibility(View.GONE);
				mRefreshListView.onRefreshComplete();
				// A failed load-more gives its page back, so the next pull-up asks for it again.
				if (!isDown) {
					pageIndex--;
				}
				Toast.makeText(SearchResultActivity.this, "请求失败，请检查你的网络",
						Toast.LENGTH_SHORT).show();
				web_loading.error();
			}
		};
		// The request uses the current mSearKeyWord and the page captured above.
		NewsApi.getSearchResult(mSearKeyWord, page, mListener, mErrorListener);
	}
	private void setListener() {
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase mPullToRefreshBase) {

						DateUtils.formatDateTime(
								SearchResultActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_DATE);

						mPullToRefreshBase.getLoadingLayoutProxy()
								.setLastUpdatedLabel("");

						// Resetting to 0 makes the request ask for page 1, and isDown makes its
						// response replace the list instead of appending to it.
						pageIndex = 0;
						isDown = true;
						remoteData(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase mPullToRefreshBase) {
						// The increment happens before the request. After the first page pageIndex
						// is 0, so the first pull-up sets it to 1 and asks for page 2.
						pageIndex++;
						isDown = false;
						remoteData(false);
					}

				});
	}

	@Override
	protected String getPageName() {
		return "SearchResultActivity";
	}
}

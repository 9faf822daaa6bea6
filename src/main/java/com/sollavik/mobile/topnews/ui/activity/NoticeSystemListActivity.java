/*
 * Shows system notices as a paged list in a pull-to-refresh view, fetched with
 * UserApi.getUSystemNoticeList and shown by NoticeSystemAdapter. onCreate builds the views,
 * requests page 1 and then sets the refresh and scroll listeners. Pull-down, pull-up and reaching
 * the last row all call remoteData, which requests page pageIndex + 1 and adds the rows to
 * messageList, the list the adapter also holds. isDown makes the next good response replace the
 * rows, and isHave with the list mode stops paging after an empty page. A tap opens a notice only
 * when it is type 2 and carries a web link.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.adapter.NoticeSystemAdapter;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.ApiSysMsgBean;
import com.sollavik.mobile.topnews.api.bean.ApiSysMsgList;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.widget.LoadingLayout;
import com.sollavik.mobile.topnews.widget.LoadingLayout.OnReloadClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 系统通知
 * 
 */
public class NoticeSystemListActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Created once around messageList and given the same list again through setList after every
	 * page.
	 */
	NoticeSystemAdapter mAdapter;
	TextView mBack;
	TextView mTitle;
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	/**
	 * Set only by pull-down, so the following good response clears the old rows; pull-up and
	 * scroll reset it to false so pages are appended.
	 */
	boolean isDown = false;
	/**
	 * The rows on screen, indexed by the click handler with position - 1.
	 */
	ArrayList<ApiSysMsgBean> messageList = new ArrayList<ApiSysMsgBean>();
	/**
	 * Pages already requested, counted from zero; remoteData asks for pageIndex + 1. For example,
	 * the first load sends 1, two pull-ups send 2 then 3, and a pull-down resets the count so 1 is
	 * sent again.
	 */
	int pageIndex = 0;

	private LoadingLayout web_loading;
	/**
	 * Becomes false on the first empty page, after which onFooterRefresh stops requesting until
	 * a pull-down starts again from page 1.
	 */
	boolean isHave = true;
	/**
	 * Footer shown during next-page loads and hidden by both response callbacks.
	 */
	private View footerWaiting = null;
	/** Loads the next page on scroll; the end-of-data branch drops it and a pull-down gives it back. */
	private OnLastItemVisibleListener onLastItemVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticelist);
		// Views must exist before remoteData, which uses web_loading and footerWaiting.
		initView();
		remoteData(true);
		setListener();
	}

	private void initView() {
		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("系统通知");
		web_loading = (LoadingLayout) findViewById(R.id.lading_progress);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mListView);
		mListView = mRefreshListView.getRefreshableView();

		DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);
		// Pull-down refresh and pull-up paging both start enabled; an empty page narrows this to
		// pull-down.
		mRefreshListView.setMode(Mode.BOTH);
		mRefreshListView.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新");
		mRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载更多");
		mRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("拼命加载中...");
		mRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放加载");

		mRefreshListView
				.getLoadingLayoutProxy()
				.setLoadingDrawable(
						getResources().getDrawable(R.drawable.img_progress));
		mRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mRefreshListView.setShowIndicator(false);
		if (mAdapter == null) {
			mAdapter = new NoticeSystemAdapter(this, messageList);
			mListView.setAdapter(mAdapter);
		}

		web_loading.setOnReloadClickListener(new OnReloadClickListener() {
			@Override
			public void onReLoadClick(View v, int viewId) {
				// Retries the current page from the error view with the loading overlay shown.
				remoteData(true);
			}
		});
		
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView holds the pull-to-refresh header as its first row, so position 1 is
				// messageList item 0.
				ApiSysMsgBean apimsg = messageList.get(position - 1);
				if (apimsg.getType() == 2) {
					if (apimsg.getParaStr().contains("http://")
							|| apimsg.getParaStr().contains("https")) {
						// The NewsBean gets only a title, taken from the notice content, and
						// source_url, taken from paraStr, before gotoAdDetail opens it.
						NewsBean news = new NewsBean();
						news.setTitle(apimsg.getContent());
						news.setSource_url(apimsg.getParaStr());
						ActivityJumpControl.getInstance(
								NoticeSystemListActivity.this).gotoAdDetail(
								news);
					}
				}
			}
		});
		
		footerWaiting = getLayoutInflater().inflate(R.layout.item_refersh_footer, null); 
		footerWaiting.setVisibility(View.GONE); 
		// As a footer it sits after the data rows, so it does not shift the position - 1 mapping.
		mListView.addFooterView(footerWaiting);
	}

	/**
	 * Sends one page request; showLoading is true only for the first load and a reload, while
	 * gesture loads show the pull spinner or the footer instead.
	 */
	private void remoteData(boolean showLoading) {
		if (showLoading)
			web_loading.show();

		int page = pageIndex + 1;

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The old rows are removed only once the new first page has come back, so the list
				// never shows empty while waiting, and a failed refresh keeps them.
				if (isDown && JSONUtils.getString(response, "ok", "").equals("true"))
					if (messageList != null)
						messageList.clear();

				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					web_loading.hide();
					mRefreshListView.setVisibility(View.VISIBLE);
					try {

						ApiSysMsgList mList = ApiSysMsgList.parse(response);

						// A page with no items ends paging: pull-up mode and scroll loading are
						// removed until the next pull-down.
						if (mList.getDataList().size() <= 0) {
							isHave = false;
							mRefreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
							mRefreshListView.setOnLastItemVisibleListener(null);
							Toast.makeText(NoticeSystemListActivity.this,
									"到底了", Toast.LENGTH_SHORT).show();
						}

						messageList.addAll(mList.getDataList());
						mAdapter.setList(messageList);
					} catch (Exception e) {
						Toast.makeText(NoticeSystemListActivity.this,
								"数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(
							NoticeSystemListActivity.this,
							"请求失败，" + JSONUtils.getString(response, "msg", ""),
							Toast.LENGTH_SHORT).show();
					// A reply whose "ok" is not "true" puts the loading view in its error state
					// and shows the server's "msg" text.
					web_loading.error();
				}
				// Runs for every parsed reply, good or bad, so pull gestures always finish.
				mRefreshListView.onRefreshComplete();
				footerWaiting.setVisibility(View.GONE);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure hides the list, leaving the error view and its reload button.
				mRefreshListView.setVisibility(View.GONE);
				Toast.makeText(NoticeSystemListActivity.this, "请求失败，请检查你的网络",
						Toast.LENGTH_SHORT).show();
				web_loading.error();
				footerWaiting.setVisibility(View.GONE);
			}
		};

		UserApi.getUSystemNoticeList(page, listener, errorListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Sets the two refresh handlers and the scroll handler, each of which updates pageIndex and
	 * isDown before loading.
	 */
	private void setListener() {

		mRefreshListView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				DateUtils.formatDateTime(
						NoticeSystemListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				// Back to page 1 with both pull directions and scroll loading, since the
				// end-of-data branch leaves only pull-down.
				pageIndex = 0;
				isDown = true;
				isHave = true;
				mRefreshListView.setMode(Mode.BOTH);
				mRefreshListView.setOnLastItemVisibleListener(onLastItemVisible);
				remoteData(false);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page number goes up even when onFooterRefresh sends nothing; a pull-down
				// sets it back to 0.
				pageIndex++;
				isDown = false;
				onFooterRefresh();
			}
		});

		// Stored in a field so onPullDownToRefresh can attach it again after the end-of-data
		// branch removed it.
		onLastItemVisible = new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						pageIndex++;
						isDown = false;
						onFooterRefresh();
					}
				};
		mRefreshListView.setOnLastItemVisibleListener(onLastItemVisible);
	}

	/**
	 * Common path for pull-up and scroll. When isHave is false, no request is sent, so
	 * onRefreshComplete is called here to stop the pull-up spinner.
	 */
	private void onFooterRefresh() {
		if (isHave) {
			footerWaiting.setVisibility(View.VISIBLE); 
			remoteData(false);
		} else {
			mRefreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
			mRefreshListView.setOnLastItemVisibleListener(null);
			mRefreshListView.onRefreshComplete();
		}
	}

	@Override
	protected String getPageName() {
		// Name this screen reports to BaseActivity.
		return "NoticeSystemListActivity";
	}
}

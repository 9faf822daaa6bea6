/*
 * Shows the user's replies as a paged list in a pull-to-refresh view, fetched with
 * UserApi.getUserReplyList and shown by NoticeListAdapter. onCreate builds the views, requests the
 * first page and then attaches the refresh and scroll listeners. Pull-down, pull-up and reaching
 * the last row all end in remoteData, which asks for page pageIndex + 1 and adds the result to
 * messageList, the list the adapter also holds. isDown marks a refresh so the response replaces
 * the rows instead of appending, and isHave together with the list mode records whether more pages
 * remain. Tapping a row opens NoticeDetailActivity with that message.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.content.Intent;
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
import com.sollavik.mobile.topnews.adapter.NoticeListAdapter;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.ApiMessageBean;
import com.sollavik.mobile.topnews.api.bean.ApiMessageList;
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
 * 回复我的
 * 
 */
public class NoticeListActivity extends BaseActivity implements OnClickListener {

	/**
	 * Built once around messageList; setList is handed that same list after each page arrives.
	 */
	NoticeListAdapter mAdapter;
	TextView mBack;
	TextView mTitle;
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	/**
	 * True only for a pull-down, so the next good response clears the list before adding page 1;
	 * pull-up and scroll set it back to false so pages append.
	 */
	boolean isDown = false;
	/**
	 * The rows on screen; the click handler reads them back by list position.
	 */
	ArrayList<ApiMessageBean> messageList = new ArrayList<ApiMessageBean>();
	/**
	 * Zero-based count of pages already requested; remoteData sends pageIndex + 1. For example,
	 * onCreate sends page 1, the first pull-up raises it to 1 and sends page 2, and a pull-down
	 * resets it to 0.
	 */
	int pageIndex = 0;

	private LoadingLayout web_loading;
	/**
	 * isHave turns false on the first empty page. From then on onFooterRefresh sends no more
	 * requests until a pull-down starts again from page 1.
	 */
	boolean isHave = true;
	/**
	 * Shown while a next page loads; every response and error callback hides it again.
	 */
	private View footerWaiting = null;
	/** Loads the next page on scroll; the end-of-data branch drops it and a pull-down gives it back. */
	private OnLastItemVisibleListener onLastItemVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticelist);
		// initView must run first, because remoteData uses web_loading and the listeners use
		// mRefreshListView.
		initView();
		remoteData(true);
		setListener();
	}

	private void initView() {
		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("回复我的");
		web_loading = (LoadingLayout) findViewById(R.id.lading_progress);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mListView);
		mListView = mRefreshListView.getRefreshableView();

		DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);
		// BOTH allows pull-down refresh and pull-up paging; the end-of-data branches narrow it to
		// pull-down only.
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
			mAdapter = new NoticeListAdapter(this, messageList);
			mListView.setAdapter(mAdapter);
		}

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(NoticeListActivity.this,
						NoticeDetailActivity.class);
				// The pull-to-refresh header takes list position 0, so the tapped row is
				// messageList[position - 1], passed under the "msg" extra.
				mIntent.putExtra("msg", messageList.get(position - 1));
				startActivity(mIntent);

			}
		});

		web_loading.setOnReloadClickListener(new OnReloadClickListener() {
			@Override
			public void onReLoadClick(View v, int viewId) {
				// A reload from the error view requests the current page again and shows the
				// loading overlay.
				remoteData(true);
			}
		});
		footerWaiting = getLayoutInflater().inflate(R.layout.item_refersh_footer, null); 
		footerWaiting.setVisibility(View.GONE); 
		// Added as a footer, it follows the data rows and does not change the position - 1 mapping
		// used on click.
		mListView.addFooterView(footerWaiting);
	}

	/**
	 * Requests one page and sets handlers that update the list and UI; showLoading is true only
	 * for the first load and the reload button, while gesture loads rely on the pull spinner or
	 * the footer.
	 */
	private void remoteData(boolean showLoading) {
		if (showLoading)
			web_loading.show();

		int page = pageIndex + 1;

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The list is cleared only when a good response arrives, so old rows stay on screen
				// until the refreshed first page replaces them, and a failed refresh keeps them.
				if (isDown && JSONUtils.getString(response, "ok", "").equals("true"))
					if (messageList != null)
						messageList.clear();

				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					web_loading.hide();
					mRefreshListView.setVisibility(View.VISIBLE);
					try {

						ApiMessageList mList = ApiMessageList.parse(response);

						// An empty page ends paging: pull-up is switched off and scroll loading
						// removed, and addAll below then adds nothing.
						if (mList.getDataList().size() <= 0) {
							isHave = false;
							mRefreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
							mRefreshListView.setOnLastItemVisibleListener(null);
							Toast.makeText(NoticeListActivity.this, "到底了",
									Toast.LENGTH_SHORT).show();
						}

						messageList.addAll(mList.getDataList());
						mAdapter.setList(messageList);
					} catch (Exception e) {
						Toast.makeText(NoticeListActivity.this, "数据格式错误!",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(
							NoticeListActivity.this,
							"请求失败，" + JSONUtils.getString(response, "msg", ""),
							Toast.LENGTH_SHORT).show();
					// Server answered without "ok" = "true": the loading view shows its error
					// state, whose reload button calls remoteData(true).
					web_loading.error();
				}
				// Runs for both success and failure responses, so a pull gesture always stops
				// spinning.
				mRefreshListView.onRefreshComplete();
				footerWaiting.setVisibility(View.GONE);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the list is hidden and only the error view with its reload
				// button stays visible.
				mRefreshListView.setVisibility(View.GONE);
				Toast.makeText(NoticeListActivity.this, "请求失败，请检查你的网络",
						Toast.LENGTH_SHORT).show();
				web_loading.error();
				footerWaiting.setVisibility(View.GONE);
			}
		};

		UserApi.getUserReplyList(page, listener, errorListener);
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
	 * Sets the refresh handlers and the scroll handler; all three change pageIndex and isDown
	 * before a request is sent.
	 */
	private void setListener() {
		mRefreshListView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				DateUtils.formatDateTime(
						NoticeListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				// Pull-down restarts from page 1 and restores both pull directions and scroll
				// loading, which the end-of-data branch may have narrowed or dropped.
				pageIndex = 0;
				isDown = true;
				isHave = true;
				mRefreshListView.setMode(Mode.BOTH);
				mRefreshListView.setOnLastItemVisibleListener(onLastItemVisible);
				remoteData(false);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Advances the page before loading. If no data is left, onFooterRefresh sends
				// nothing, and the next pull-down resets the count.
				pageIndex++;
				isDown = false;
				onFooterRefresh();
			}
		});

		// Kept in a field so a pull-down can reattach it after the end-of-data branch has removed
		// it.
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
	 * Shared by pull-up and scroll. With no more data it sends no request, confirms pull-down-only
	 * mode and ends the pull-up spinner, which no response would otherwise stop.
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
		return "NoticeListActivity";
	}
}

/*
 * Shows the user's collected items, which CollectDao stores as JSON strings and which are parsed
 * into NewsBean objects on an AsyncTask. Tapping an item opens the detail screen for its content
 * type. A long press offers deleting that one entry or clearing all of them. The title button
 * toggles edit mode by flipping the static isEditNews flag and rebuilding the adapter from the
 * database. newsList is filled by the task and indexed by the click handlers; mAdapter stays null
 * until the task has finished.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.adapter.CollectAdapter;
import com.sollavik.mobile.topnews.adapter.VideoAdapter;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.config.NewsType;
import com.sollavik.mobile.topnews.db.dao.CollectDao;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectListActivity extends BaseActivity implements
		View.OnClickListener {
	TextView mTitle;
	Button mAction;

	private PullToRefreshListView mRefreshListView;
	private ImageView detail_loading;
	private ListView mListView;
	CollectAdapter mAdapter;
	/**
	 * Passed into the task, which appends to this same list; the click handlers index into it.
	 */
	ArrayList<Object> newsList = new ArrayList<Object>();
	/**
	 * Static, so it holds the title view of the most recently created instance of this screen.
	 */
	public static TextView top_more_title;
	/**
	 * Static, so it outlives the screen; onDestroy resets it so the next opening starts outside
	 * edit mode.
	 */
	public static boolean isEditNews = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collectlist);
		initView();
		// Runs after initView so that detail_loading and mListView exist when onPostExecute uses
		// them.
		new GetCollectDataTask().execute(newsList);
	}

	private void initView() {
		TextView mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("我的收藏");
		top_more_title=(TextView)findViewById(R.id.top_more_title);
		top_more_title.setOnClickListener(this);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mListView);
		mListView = mRefreshListView.getRefreshableView();
		// Today's date, formatted by the platform, becomes the last-updated label of the loading
		// layout.
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);
		// The list shows the stored collections at once and has nothing to refresh or load, so it
		// takes no pull (one would stay refreshing).
		mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");
		mRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("拼命加载中...");
		mRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放加载");
		mRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.img_progress));
		mRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		mRefreshListView.setShowIndicator(false);
		detail_loading = (ImageView) findViewById(R.id.detail_loading);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The refreshable ListView counts one header row before the data, so tapping the
				// first entry gives position 1, which is index 0.
				Object object = newsList.get(position - 1);
				if (object instanceof NewsBean) {
					NewsBean news = (NewsBean) newsList.get(position - 1);
					switch (news.getContentType()) {
					case NewsType.News:
						// Only a news item with viewType 2 goes to gotoNewsDetailView; every other
						// view type uses gotoNewsDetailActivity.
						if (news.getViewType() == 2) {
							ActivityJumpControl.getInstance(
									MyCollectListActivity.this)
									.gotoNewsDetailView(news);
						} else {
							ActivityJumpControl.getInstance(
									MyCollectListActivity.this)
									.gotoNewsDetailActivity(news);
						}
						break;
					case NewsType.Thread:
						ActivityJumpControl.getInstance(
								MyCollectListActivity.this).gotoTopicDetail(
								news);
						break;
					case NewsType.Video:
						// Called before the jump to the video detail screen.
						VideoAdapter.stopPlayer(1);
						ActivityJumpControl.getInstance(
								MyCollectListActivity.this).gotoVideoDetail(
								news);
						break;
					case NewsType.AD:
						ActivityJumpControl.getInstance(
								MyCollectListActivity.this).gotoAdDetail(news);
						break;
					case NewsType.AD_News:
						ActivityJumpControl.getInstance(
								MyCollectListActivity.this).gotoNewsDetail(news);
						break;
					default:
						break;
					}
				}

			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(MyCollectListActivity.this)
				.setTitle("提示")
				.setPositiveButton("删除本条", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The position is captured as final when the long press happens and is
						// still read as position - 1 when the button is chosen.
						Object object = newsList.get(position - 1);
						if (object instanceof NewsBean) {
							// The row is removed from the database by its news id and then from
							// newsList at the same index, so the two stay aligned.
							CollectDao db = new CollectDao(MyCollectListActivity.this);
							db.deleteNews(((NewsBean) newsList
									.get(position - 1)).getNewsId());
							newsList.remove(position - 1);
							
							mAdapter.setList(newsList);
							// Setting the adapter again redraws the list from the updated
							// newsList.
							mListView.setAdapter(mAdapter);
						}	
					}
				})
				.setNegativeButton("清空全部", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CollectDao db = new CollectDao(MyCollectListActivity.this);
						// Clears every stored entry, not only the ones shown, and then empties
						// newsList to match.
						db.clearNews();
						newsList.clear();
		
						mAdapter.setList(newsList);
						mListView.setAdapter(mAdapter);
					}
				}).show();
				// Runs right after show() returns, before the user picks a button, and rebinds the
				// list in its current state.
				mAdapter.setList(newsList);
				mListView.setAdapter(mAdapter);
				// Returning true consumes the long press, so the ordinary item click is not also
				// delivered.
				return true;
			}
		});	
	}

	// 异步获取收藏数据
	private class GetCollectDataTask extends
			AsyncTask<ArrayList<Object>, Void, ArrayList<Object>> {
		@Override
		protected ArrayList<Object> doInBackground(ArrayList<Object>... params) {
			ArrayList<Object> mCollect = params[0];
			// Asks getDataList for the range 1 to 100; rows whose JSON fails to parse are logged
			// and left out, so the list can be shorter than the stored count.
			int fromIndex = 1, toIndex = 100;
			CollectDao db = new CollectDao(MyCollectListActivity.this);
			ArrayList<String> collects = db.getDataList(fromIndex, toIndex);
			for (String item : collects) {
				try {
					mCollect.add(NewsBean.parse(new JSONObject(item)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// This is the same object as newsList, now filled, and it is handed to onPostExecute
			// on the main thread.
			return mCollect;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> mCollect) {
			super.onPostExecute(mCollect);
			// The loading image stays visible when no entries were loaded.
			if(mCollect.size()>0){
				detail_loading.setVisibility(View.GONE);
			}
			
			// mAdapter is first assigned here, which is why the title-button handler checks it for
			// null.
			mAdapter = new CollectAdapter(MyCollectListActivity.this, mCollect);
			mAdapter.setList(mCollect);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isEditNews = false;
	}

	@Override
	protected String getPageName() {
		return "MyCollectListActivity";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_more_title:
			// Edit mode can only be toggled once the task has built the adapter and the list has
			// at least one entry.
			if (mAdapter != null&&mAdapter.getCount() > 0) {
				// The flag is flipped before the adapter is rebuilt, so the new adapter is created
				// with the new value already set; the two branches differ only in the flag and the
				// button text.
				if(isEditNews){
					isEditNews = false;
					top_more_title.setText("编辑");
					CollectDao db = new CollectDao(MyCollectListActivity.this);
					// Both branches reload the data into a fresh list rather than reusing
					// newsList.
					ArrayList<Object> mCollect = new ArrayList<Object>();
					int fromIndex = 1, toIndex = 100;
					ArrayList<String> collects = db
							.getDataList(fromIndex, toIndex);
					for (String item : collects) {
						try {
							mCollect.add(NewsBean.parse(new JSONObject(item)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mAdapter = new CollectAdapter(MyCollectListActivity.this,
							mCollect);
					mAdapter.setList(mCollect);
					mListView.setAdapter(mAdapter);
				}else{
					isEditNews = true;
					top_more_title.setText("完成");
					CollectDao db = new CollectDao(MyCollectListActivity.this);
					ArrayList<Object> mCollect = new ArrayList<Object>();
					int fromIndex = 1, toIndex = 100;
					ArrayList<String> collects = db
							.getDataList(fromIndex, toIndex);
					for (String item : collects) {
						try {
							mCollect.add(NewsBean.parse(new JSONObject(item)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mAdapter = new CollectAdapter(MyCollectListActivity.this,
							mCollect);
					mAdapter.setList(mCollect);
					mListView.setAdapter(mAdapter);
				}
			
				
			}
			break;
		}
	}

}

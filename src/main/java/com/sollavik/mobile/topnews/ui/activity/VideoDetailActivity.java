/*
 * Shows one video news item inside a WebView and lets the reader comment, share, save it as a
 * favorite or switch between day and night themes. onCreate builds a NewsBean from the intent and
 * binds the views. It then asks NewsApi for the detail. When the reply reports ok "true", the
 * parsed NewsDetailBean replaces the base bean, and initWebView loads a local asset page, exposes
 * a JavaScript bridge and registers the toolbar clicks. Each toolbar click logs analytics through
 * UmengListener and then opens a dialog, toggles the saved state in CollectDao or restyles the
 * screen through initUI. A GestureDetector fed from dispatchTouchEvent closes the page on a
 * rightward fling. onDestroy reports reading time and tears the WebView down.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.common.event.ThemeChangedEvent;
import com.sollavik.mobile.topnews.db.dao.CollectDao;
import com.sollavik.mobile.topnews.dialog.DialogComment;
import com.sollavik.mobile.topnews.dialog.DialogDetailSetting;
import com.sollavik.mobile.topnews.dialog.DialogNewsMoreAction;
import com.sollavik.mobile.topnews.dialog.DialogShare;
import com.sollavik.mobile.topnews.listener.UmengListener;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.ui.VideoDetailJavaScriptInterFace;
import com.sollavik.mobile.topnews.utils.CommonUtil;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.sollavik.mobile.topnews.widget.ScrollWebView;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Fling thresholds in pixels and pixels per second, read by regOnTouchEvent. A rightward fling
	 * must travel more than 200 horizontally, drift less than 99 vertically and move faster than
	 * 100 horizontally.
	 */
	private static final int FLING_MIN_DISTANCE = 200;
	private static final int FLING_MAX_Y_DISTANCE = 99;
	private static final int FLING_MIN_VELOCITY = 100;

	/**
	 * The more-action and comment layouts are inflated on first use and kept here, so later
	 * openings reuse the same view.
	 */
	FrameLayout pop_window_more_action_view = null;
	FrameLayout pop_window_comment_view = null;
	FrameLayout pop_window_share_view = null;
	/**
	 * Created in initWebView. The scroll listener and the view-comment click both use it, and both
	 * are registered there only after it has been assigned.
	 */
	private VideoDetailJavaScriptInterFace js = null;
	/**
	 * Mirrors whether CollectDao holds this news id. initView reads it from the database and
	 * NewsCollect flips it on each tap.
	 */
	boolean hasCollected = false;
	TextView mTitle;
	ScrollWebView pageDetail;
	ProgressBar mHtmlProgress;
	TextView mAction;
	EditText addressUrl;
	CollectDao dbCollect;
	/**
	 * Null until the detail reply has been parsed. The click listeners whose handlers read it are
	 * registered in initWebView, so they cannot fire before it is set.
	 */
	NewsDetailBean mNewsDetail;
	private String pageUrl;
	NewsBean mNewsBase;
	private TextView mBack;
	RelativeLayout comment;
	FrameLayout viewcomment;
	FrameLayout collect;
	FrameLayout share;
	FrameLayout report;
	private TextView mCollect;
	private ImageView mpCollect;
	private ImageView mpShare;
	long starttime;
	long endtime;
	UmengListener listener;
	HashMap<String, String> map;
	/** 手势识别 */
	private GestureDetector gd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		Intent intent = getIntent();
		// Chooses the source of the base bean: either a bare id and title, or a whole serialized
		// NewsBean.
		boolean isid = intent.getBooleanExtra("isid", false);
		// Only an id and a title arrive here, so a minimal bean is built with a comment count of
		// 0, which makes initView hide the count badge.
		if (isid) {

			int mNewsID = intent.getIntExtra("newsID", 0);
			String mTitle = intent.getStringExtra("title");
			mNewsBase = new NewsBean();
			mNewsBase.setNewsId(mNewsID);
			mNewsBase.setTitle(mTitle);
			mNewsBase.setCommentNum(0);
		} else {
			// The serialized bean must be present under "news", because initView dereferences
			// mNewsBase straight away.
			mNewsBase = (NewsBean) getIntent().getSerializableExtra("news");
		}
		// Binds the views that initWebView later uses when the network reply arrives.
		initView();
		// Marks the start of the reading interval that onDestroy measures. The field is static, so
		// every instance of this activity shares it.
		startDate = new Date(System.currentTimeMillis());
		remoteData(true);
		remoteData(true);
		// Sets gd, which dispatchTouchEvent calls for every touch without checking for null.
		regOnTouchEvent();
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("标题");
		mTitle.setVisibility(View.GONE);
		mAction = (TextView) findViewById(R.id.top_more_title);
		addressUrl = (EditText) findViewById(R.id.address_edit);
		addressUrl.setVisibility(View.VISIBLE);
		pageDetail = (ScrollWebView) findViewById(R.id.pageWebView);
		mHtmlProgress = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);
		comment = (RelativeLayout) findViewById(R.id.write_comment_layout);
		viewcomment = (FrameLayout) findViewById(R.id.view_comment_layout);
		collect = (FrameLayout) findViewById(R.id.favor_layout);
		report = (FrameLayout) findViewById(R.id.report_layout);
		share = (FrameLayout) findViewById(R.id.share_layout);
		mCollect = (TextView) findViewById(R.id.action_favor);
		TextView mCnum = (TextView) findViewById(R.id.action_comment_count);
		mpCollect = (ImageView) findViewById(R.id.action_favor_img);
		mpShare = (ImageView) findViewById(R.id.action_share_img);

		// The badge shows only positive counts. For example, 0 hides it and 12 shows "12".
		if (mNewsBase.getCommentNum() <= 0) {
			mCnum.setVisibility(View.GONE);
		} else {
			mCnum.setText("" + mNewsBase.getCommentNum());
		}

		dbCollect = new CollectDao(this);
		// The saved state is looked up by news id, so the favorite button is correct before the
		// detail loads.
		hasCollected = dbCollect.isNewsCollected(mNewsBase.getNewsId());
		if (hasCollected) {
			mCollect.setText("已收藏");
			mpCollect.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_action_favor_on_pressed));
		}
		// Stays visible until MyWebChromeClient reports progress 100.
		mHtmlProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化webView样式
	 */
	private void initWebView() {
		// From here on, analytics, saving and onDestroy read the detail bean through mNewsBase.
		// The assignment compiles, so NewsDetailBean is a NewsBean.
		mNewsBase = mNewsDetail;

		addressUrl.setText(mNewsDetail.getSource_url());
		// The favorite click is registered only now, so a saved entry stores the JSON of the
		// detail bean.
		collect.setOnClickListener(this);

		// The cache is cleared and caching is turned off, so each opening fetches the page assets
		// again.
		pageDetail.clearCache(true);
		pageDetail.setFocusable(false);
		pageDetail.getSettings().setJavaScriptEnabled(true);
		pageDetail.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		pageDetail.refreshDrawableState();

		// 夜间模式背景
		if (NewsApplication.getInstance().isNightModel) {
			// In night mode a dark blank asset is loaded first. The loadUrl call below then
			// replaces it with the night video page.
			pageUrl = "file:///android_asset/night_blank.html";
			pageDetail.loadUrl(pageUrl);
		}
		pageDetail.setVisibility(View.VISIBLE);

		// A fully transparent colour, so the layout behind shows until the page draws.
		pageDetail.setBackgroundColor(Color.TRANSPARENT);
		pageDetail.getSettings().setPluginState(WebSettings.PluginState.ON);

		// 滚动条样式
		pageDetail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// The asset is chosen by the current night flag. Later theme changes go through initUI,
		// which swaps stylesheets without reloading this page.
		if (NewsApplication.getInstance().isNightModel) {
			pageUrl = "file:///android_asset/vedio_night.html";
		} else {
			pageUrl = "file:///android_asset/vedio.html";

		}
		pageDetail.setWebChromeClient(new MyWebChromeClient());
		// The bridge gets the activity, the WebView and the detail bean. Page script reaches it
		// under the global name "news".
		js = new VideoDetailJavaScriptInterFace(this, pageDetail, mNewsDetail);
		pageDetail.addJavascriptInterface(js, "news");
		pageDetail.loadUrl(pageUrl);
		pageDetail.setOnCustomScroolChangeListener(new ScrollWebView.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {

				// Compares the rendered content height with the bottom edge of the viewport. For
				// example, content 2000 × scale 1.5 = 3000, and height 800 + scrollY 2160 = 2960,
				// so the gap of 40 is at most 50 and replies load. Every scroll event inside that
				// last 50-pixel band calls getData_Reply again.
				float webcontent = pageDetail.getContentHeight()
						* pageDetail.getScale();// webview内容的高度
				float webnow = pageDetail.getHeight() + pageDetail.getScrollY();// 当前webview的高度
				// 接近底部时加载评论
				if (webcontent - webnow <= 50) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							js.getData_Reply();
						}
					});
				}

			}
		});

		// The remaining toolbar listeners are registered only once the detail exists, since their
		// handlers read mNewsDetail.
		mAction.setOnClickListener(this);
		comment.setOnClickListener(this);
		viewcomment.setOnClickListener(this);
		report.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	/**
	 * 数据请求
	 */
	private void remoteData(final boolean refresh) {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A missing "ok" field reads as "" and falls through to the failure toast, which
				// appends the server's "msg" text.
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						// Any exception from parsing or from initWebView shows the format-error
						// toast. The page then stays without content and the progress bar keeps
						// showing.
						mNewsDetail = NewsApi.getNewsDetail(response);
						initWebView();
					} catch (Exception e) {

						Toast.makeText(VideoDetailActivity.this, "数据格式错误!",
								Toast.LENGTH_SHORT).show();

						e.printStackTrace();
					}
				} else {
					Toast.makeText(VideoDetailActivity.this, "请求失败，"
							+ JSONUtils.getString(response, "msg", ""),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Network and HTTP failures land here and show only a toast. No retry is made.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(VideoDetailActivity.this, "请求失败，请检查你的网络",
						Toast.LENGTH_SHORT).show();
			}
		};

		// The request is keyed by news id. Both listeners are the Volley callbacks defined above.
		NewsApi.getNewsDetail(mNewsBase.getNewsId(), listener,
				errorListener);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.top_more_title:
			initPopWindow();

			break;
		case R.id.write_comment_layout:
		{

			// Analytics are logged before the login check, so the event is recorded even when the
			// user is sent to log in.
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype", "" + mNewsBase.getContentType());
			map.put("FromId", "" + mNewsBase.getFromId());
			map.put("FromName", mNewsBase.getFromName() + "");
			map.put("PlatformId", mNewsDetail.getPlatformId() + "");
			map.put("PlatformName", mNewsDetail.getPlatformName());
			listener.commentingListener(this, map);
			// Reads the stored account JSON. An empty or unparsable value leaves mUser null, which
			// leads to the login screen.
			String userStr = NewsApplication.getInstance()
					.getPreferenceController().getAccountUserInfo();
			UserBean mUser = null;
			if (StringUtils.isNotEmpty(userStr)) {
				try {
					JSONObject response = new JSONObject(userStr);
					mUser = UserBean.parse(response);
				} catch (JSONException e) {
					mUser = null;
					e.printStackTrace();
				}
			}
			if (mUser == null) {
				ActivityJumpControl.getInstance(this).gotoLoginMobileActivity();
				break;
			}
			// A token type of "0" also goes to mobile login. Any other type opens the comment
			// dialog.
			if (mUser.getTokenType().equals("0")) {
				ActivityJumpControl.getInstance(this).gotoLoginMobileActivity();
			} else {
				initPopupWindow_Comment();
			}

			break;
		}
		case R.id.view_comment_layout:{
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype", "" + mNewsBase.getContentType());
			map.put("FromId", "" + mNewsBase.getFromId());
			map.put("FromName", mNewsBase.getFromName() + "");
			map.put("PlatformId", mNewsDetail.getPlatformId() + "");
			map.put("PlatformName", mNewsDetail.getPlatformName());
			listener.checkCommentListener(this, map);
			// Logs the event, then calls maodian on the JavaScript bridge.
			js.maodian();
			break;
		}
		case R.id.favor_layout:{
			// Toggles the saved state first, then logs the collecting event.
			NewsCollect();
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype", "" + mNewsBase.getContentType());
			map.put("FromId", "" + mNewsBase.getFromId());
			map.put("FromName", mNewsBase.getFromName() + "");
			map.put("PlatformId", mNewsDetail.getPlatformId() + "");
			map.put("PlatformName", mNewsDetail.getPlatformName());
			listener.collectingListener(this, map);
			break;
		}
		case R.id.share_layout: {
			initPopupWindow_Share();
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype", "" + mNewsBase.getContentType());
			map.put("FromId", "" + mNewsBase.getFromId());
			map.put("FromName", mNewsBase.getFromName() + "");
			map.put("PlatformId", mNewsDetail.getPlatformId() + "");
			map.put("PlatformName", mNewsDetail.getPlatformName());
			listener.sharingListener(this, map);
			break;
		}
		case R.id.report_layout:
			// This toolbar slot switches the theme. It flips both the stored day/night setting and
			// the in-memory flag before calling initUI, because initUI picks the stylesheets from
			// that flag.
			boolean isNight = NewsApplication.getInstance().isNightModel;
			if (isNight) {
				NewsApplication.getInstance().setDayNightModel(false);
				NewsApplication.getInstance().isNightModel = false;
				setTheme(R.style.DayTheme);
				try {
					initUI(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				NewsApplication.getInstance().setDayNightModel(true);
				NewsApplication.getInstance().isNightModel = true;
				setTheme(R.style.NightTheme);
				try {
					initUI(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	private void initPopWindow() {
		// The settings dialog gets the detail and the WebView. It is placed at the top right,
		// offset 25 and 20 pixels from that corner.
		DialogDetailSetting dialog = new DialogDetailSetting(this, mNewsDetail,
				pageDetail);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP);
		lp.x = 25;
		lp.y = 20;
		dialogWindow.setAttributes(lp);
		dialog.show();
		// The callback is registered after show. When the dialog reports a new mode, the chrome
		// and page CSS are restyled through initUI.
		dialog.reloadpopUI(new DialogDetailSetting.ReloadPopListener() {

			@Override
			public void reload(boolean isNight) {
				try {
					initUI(isNight);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 显示更多操作窗口
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	private void initPopupWindow_More() {

		DialogNewsMoreAction dialog = new DialogNewsMoreAction(this,
				mNewsDetail, pageDetail);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		int[] deviceWH = CommonUtil.getDeviceWH(this);
		// 设置显示的坐标
		layoutParams.x = 0;
		layoutParams.y = deviceWH[1];
		dialogWindow.setAttributes(layoutParams);

		// 布局只加载一次
		if (pop_window_more_action_view == null) {
			// Inflated only on the first call. Later calls reuse the same view for the new dialog.
			pop_window_more_action_view = (FrameLayout) LayoutInflater.from(
					this).inflate(R.layout.pop_window_news_more_action, null);
		}

		dialog.setContentView(pop_window_more_action_view);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		// The dialog's mode switch restyles this screen through the same initUI path as the
		// toolbar toggle.
		dialog.reloadUI(new DialogNewsMoreAction.ReloadListener() {
			//日夜间模式刷新屏幕
			@Override
			public void reload(boolean isNight) {
				try {
					initUI(isNight);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	/**
	 * 显示分享窗口
	 */
	private void initPopupWindow_Share() {
		// Shown with default window settings, unlike the comment dialog, which is positioned and
		// sized.
		Dialog dialog = new DialogShare(this, mNewsDetail, pageDetail);
		dialog.show();
	}

	
	/**
	 * 显示评论窗口
	 */
	@SuppressWarnings("deprecation")
	private void initPopupWindow_Comment() {

		// The comment dialog gets the detail and the WebView. Its window is resized below to full
		// width.
		Dialog dialog = new DialogComment(this, mNewsDetail, pageDetail);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		int[] deviceWH = CommonUtil.getDeviceWH(this);
		// 设置显示的坐标
		layoutParams.x = 0;
		layoutParams.y = deviceWH[1];
		dialogWindow.setAttributes(layoutParams);
		// 布局只加载一次
		if (pop_window_comment_view == null) {
			pop_window_comment_view = (FrameLayout) LayoutInflater.from(this)
					.inflate(R.layout.pop_window_comment, null);
		}

		dialog.setContentView(pop_window_comment_view);
		// ADJUST_RESIZE makes the window shrink when the soft keyboard opens, so the input stays
		// visible.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * 收藏
	 */
	private void NewsCollect() {
		try {
			// Each tap flips the flag, the database row, the label and the icon together, then
			// confirms with a toast.
			if (hasCollected) {
				hasCollected = false;
				dbCollect.deleteNews(mNewsBase.getNewsId());
				mCollect.setText("收藏");
				mpCollect
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_action_favor_normal));
				Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
			} else {
				hasCollected = true;
				// Stores the bean's JSON under its news id. After initWebView that bean is the
				// detail bean.
				dbCollect.add(mNewsBase.getNewsId(), mNewsBase.toJson()
						.toString());
				mCollect.setText("已收藏");
				mpCollect.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_action_favor_on_pressed));
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getPageName() {
		return "VideoDetailActivity";
	}

	static Date startDate;
	static Date endDate;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 添加Umeng统计阅读本文时间
		Date endDate = new Date(System.currentTimeMillis());
		// Whole seconds spent on the page. For example, 95,400 ms gives 95.
		int sec = (int) (endDate.getTime() - startDate.getTime()) / 1000;
		listener = new UmengListener();
		map = new HashMap<String, String>();
		// These fields come from the detail bean when the reply arrived, otherwise from the
		// intent's bean.
		map.put("contenttype", "" + mNewsBase.getContentType());
		map.put("FromId", "" + mNewsBase.getFromId());
		map.put("FromName", mNewsBase.getFromName() + "");
		map.put("PlatformId", mNewsBase.getPlatformId() + "");
		map.put("PlatformName", mNewsBase.getPlatformName());
		listener.readNewsTimeListener(this, sec, map);
		listener = new UmengListener();
		// Two more reading-time reports follow, one grouped by content type and one by platform
		// id.
		listener.readNewsTimeListener(this, sec, null,
				UmengListener.CONTENTTYPE, mNewsBase);

		listener.readNewsTimeListener(this, sec, null,
				UmengListener.PLATFORMID, mNewsBase);

		// Teardown order: blank page, stop loading, drop both clients, destroy, then clear the
		// field. Any exception is printed and ignored.
		if (pageDetail != null) {
			try {
				pageDetail.removeAllViews();
				pageDetail.loadUrl("about:blank");
				pageDetail.stopLoading();
				pageDetail.setWebChromeClient(null);
				pageDetail.setWebViewClient(null);
				pageDetail.destroy();
				pageDetail = null;
			} catch (Exception e) {
				System.out.println("后台no kills");
			}

		}
		// Cancels pending Volley requests on the application's shared queue for that tag.
		NewsApplication.getInstance().getDataController().getRequestQueue()
				.cancelAll("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// resumeTimers and pauseTimers act on every WebView in the process, not only this one.
			pageDetail.resumeTimers();
		} catch (Exception e) {
			System.out.println("后台no kills");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			pageDetail.pauseTimers();
			// Also stops any load in progress. A failure is printed and otherwise ignored.
			pageDetail.stopLoading();
		} catch (Exception e) {
			System.out.println("后台no kills");
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// At 100 the bar hides. Any lower value shows it again, so a later load, such as the
			// video page after the night blank page, brings it back.
			if (progress == 100) {
				mHtmlProgress.setVisibility(View.GONE);
			} else {
				if (mHtmlProgress.getVisibility() == View.GONE)
					mHtmlProgress.setVisibility(View.VISIBLE);
				mHtmlProgress.setProgress(progress);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Alerts get the default WebChromeClient handling.
			return super.onJsAlert(view, url, message, result);
		}
	}

	/** 
	 * 注册触摸监听事件 
	 */ 
	private void regOnTouchEvent() { 
	// A leftward fling matches the first branch and does nothing. A rightward one closes the page.
	// For example, x from 100 to 400 (300 > 200), y drift 40 (< 99) and horizontal velocity 800 (>
	// 100) finish the activity.
	gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() { 
	@Override 
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
	if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE) && (Math.abs(velocityX) > Math.abs(velocityY)) 
	&& (Math.abs(velocityX) > FLING_MIN_VELOCITY)) { 
	// 向左滑动不做处理
	} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(e1.getY() - e2.getY()) < FLING_MAX_Y_DISTANCE && 
	(Math.abs(velocityX) > FLING_MIN_VELOCITY)) { 
			// 向右滑动关闭页面
			VideoDetailActivity.this.finish();
	} 
	
	// Always reports the fling as handled, whichever branch ran.
	return true; 
	} 
	}); 
	} 

	@Override 
	public boolean dispatchTouchEvent(MotionEvent event) { 
	// Each touch goes to the detector before normal dispatch, so the swipe works over the WebView
	// too.
	gd.onTouchEvent(event); 
	return super.dispatchTouchEvent(event); 
	} 
	
	@SuppressLint({"NewApi", "ResourceAsColor"}) @SuppressWarnings("deprecation")
	private void initUI(boolean isNight) {
		// The stylesheets follow the global night flag, not the isNight argument. Each call asks a
		// page-side loadCssFile function to load one of four stylesheets.
		if (NewsApplication.getInstance().isNightModel) {
			pageDetail
					.loadUrl("javascript:loadCssFile('Content/ViewArticle_night.css')");
			pageDetail
					.loadUrl("javascript:loadCssFile('Content/Common_night.css')");
			pageDetail
					.loadUrl("javascript:loadCssFile('Content/Site_night.css')");
			pageDetail
					.loadUrl("javascript:loadCssFile('Content/Index_night.css')");
		} else {
			pageDetail
					.loadUrl("javascript:loadCssFile('Content/ViewArticle.css')");
			pageDetail
					.loadUrl("javascript:loadCssFile('Content/Common.css')");
			pageDetail
					.loadUrl("javascript:loadCssFile('Content/Site.css')");
			pageDetail
					.loadUrl("javascript:loadCssFile('Content/Index.css')");
		}
		LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
		EditText address_edit = (EditText) findViewById(R.id.address_edit);
		LinearLayout tool_bar = (LinearLayout) findViewById(R.id.tool_bar);
		TextView action_comment_count = (TextView) findViewById(R.id.action_comment_count);
		TextView day_night  = (TextView) findViewById(R.id.action_report);
		View darkView = findViewById(R.id.darkView);
		// The isNight argument picks the colors for the native chrome: back icon, address text,
		// toggle label and backgrounds.
		if (isNight) {
			Drawable btn_back_detail = getResources().getDrawable(R.drawable.btn_back_detail_normal);  
			btn_back_detail.setBounds(0, 0, btn_back_detail.getMinimumWidth(), btn_back_detail.getMinimumHeight());  
			mBack.setCompoundDrawables(btn_back_detail, null, null, null);
			address_edit.setTextColor(getResources().getColor(R.color.default_text_night));
			day_night.setText("日间");
			try {
				// From API 16 the backgrounds are set with setBackground. Older versions use the
				// deprecated setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					title_bar.setBackground(getResources().getDrawable(
							R.drawable.detail_bg_titlebar_night));
					address_edit.setBackground(getResources().getDrawable(
							R.color.edittext_bg_night));
					tool_bar.setBackground(getResources().getDrawable(
							R.color.toolbar_bg_night));
					action_comment_count.setBackground(getResources().getDrawable(
							R.color.btn_confirm_night));
					darkView.setBackground(getResources().getDrawable(R.color.darkView_night));
				} else {
					title_bar.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.detail_bg_titlebar_night));
					address_edit.setBackgroundDrawable(getResources().getDrawable(
							R.color.edittext_bg_night));
					tool_bar.setBackgroundDrawable(getResources().getDrawable(
							R.color.toolbar_bg_night));
					action_comment_count.setBackgroundDrawable(getResources().getDrawable(
							R.color.btn_confirm_night));
					darkView.setBackgroundDrawable(getResources().getDrawable(R.color.darkView_night));
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Drawable btn_back_detail = getResources().getDrawable(R.drawable.btn_back_detail);  
			btn_back_detail.setBounds(0, 0, btn_back_detail.getMinimumWidth(), btn_back_detail.getMinimumHeight());  
			mBack.setCompoundDrawables(btn_back_detail, null, null, null);
			address_edit.setTextColor(getResources().getColor(R.color.default_text));
			day_night.setText("夜间");
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					title_bar.setBackground(getResources()
							.getDrawable(R.drawable.detail_bg_titlebar));
					address_edit.setBackground(getResources().getDrawable(
							R.color.white));
					tool_bar.setBackground(getResources().getDrawable(
							R.color.toolbar_bg));
					action_comment_count.setBackground(getResources().getDrawable(
							R.color.btn_confirm));
					darkView.setBackground(getResources().getDrawable(R.color.darkView));
				} else {
					title_bar.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.detail_bg_titlebar));
					address_edit.setBackgroundDrawable(getResources().getDrawable(
							R.color.white));
					tool_bar.setBackgroundDrawable(getResources().getDrawable(
							R.color.toolbar_bg));
					action_comment_count.setBackgroundDrawable(getResources().getDrawable(
							R.color.btn_confirm));
					darkView.setBackgroundDrawable(getResources().getDrawable(R.color.darkView));
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}

		}

		// Broadcasts the current theme so EventBus subscribers elsewhere can restyle themselves.
		EventBus.getDefault().post(
				new ThemeChangedEvent(NewsApplication.getInstance()
						.getCurrentTheme()));

	}
}

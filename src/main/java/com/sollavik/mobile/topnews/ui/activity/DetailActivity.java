/*
 * Shows one news article in a WebView and handles the actions in its toolbars. onCreate builds a
 * NewsBean from the intent, then initView sets up the widgets and reads the favourite state from
 * CollectDao. remoteData then fetches the full detail through NewsApi, and on success initWebView
 * loads a local asset page, registers a JavaScript bridge under the name "news" and wires the
 * bottom bar. Clicks go through onClick: comment (needs a parsed logged-in user), jump to
 * comments, toggle favourite, share, and a day/night switch whose initUI repaints the native views
 * and injects CSS into the page. Reading time runs from onCreate to onDestroy through the static
 * dates and is reported with UmengListener, and a rightward fling closes the screen.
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
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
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
import com.sollavik.mobile.topnews.ui.DetailPageJavaScriptInterface;
import com.sollavik.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.sollavik.mobile.topnews.utils.CommonUtil;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.sollavik.mobile.topnews.widget.ScrollWebView;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves every clickable view here, choosing the action by view id.
 */
@SuppressLint("ResourceAsColor")
public class DetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * mTitle is hidden in initView. mAction is the top "more" control and opens the settings
	 * dialog.
	 */
	TextView mTitle, mAction;
	private TextView mBack;
	ProgressBar mHtmlProgress;
	ScrollWebView pageDetail;
	RelativeLayout comment;
	/**
	 * These bottom-bar containers get their click listeners only in initWebView, after the detail
	 * has arrived, so their handlers can rely on mNewsDetail being set.
	 */
	FrameLayout collect, report, share,viewcomment;
	EditText addressUrl;

	/**
	 * Popup content views are inflated the first time a dialog is built, then kept and reused each
	 * time it is opened again.
	 */
	FrameLayout pop_window_more_action_view = null;
	FrameLayout pop_window_comment_view = null;
	FrameLayout  pop_window_share_view = null;

	CollectDao dbCollect;
	private TextView mCollect;
	private ImageView mpCollect, mpShare;

	/**
	 * mNewsDetail stays null until the detail response is parsed. mNewsBase starts as the intent
	 * data and initWebView later replaces it with the detail object.
	 */
	NewsDetailBean mNewsDetail;
	NewsBean mNewsBase;

	/**
	 * Holds the asset URL last loaded into the WebView: the night blank page, or one of the two
	 * content pages.
	 */
	private String pageUrl;

	private DetailPageJavaScriptInterface js = null;

	/**
	 * Mirrors whether this news id is in the local favourites table. It is read in initView and
	 * flipped by NewsCollect.
	 */
	boolean hasCollected = false;
	ViewStub shareguide;
	private Handler handler = new Handler();

	// 友盟Listener监听，数据统计
	UmengListener listener;

	/**
	 * A fresh map is built for each statistics event, so values from an earlier event never carry
	 * over.
	 */
	HashMap<String, String> map;

	MyAndroidDialogBuilder builder;// 对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		Intent intent = getIntent();
		// With "isid" the caller passes only an id and a title, so a minimal bean is built. Its
		// comment count of 0 hides the count badge.
		boolean isid = intent.getBooleanExtra("isid", false);
		if (isid) {
			int mNewsID = intent.getIntExtra("newsID", 0);
			String mTitle = intent.getStringExtra("title");
			mNewsBase = new NewsBean();
			mNewsBase.setNewsId(mNewsID);
			mNewsBase.setTitle(mTitle);
			mNewsBase.setCommentNum(0);
		} else {
			mNewsBase = (NewsBean) getIntent().getSerializableExtra("news");
		}

		// 初始化控件
		initView();
		// Start of the reading-time interval that onDestroy measures. The field is static, so it
		// is shared by all instances.
		startDate = new Date(System.currentTimeMillis());

		// 加载网络数据
		remoteData(true);
		// This must run before any touch arrives, because dispatchTouchEvent calls gd without a
		// null check.
		regOnTouchEvent(); // 注册OnTouch Listener
	}

	/** 初始化页面 */
	private void initView() {

		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);

		// 标题栏不再显示，模拟浏览器
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("标题");
		mTitle.setVisibility(View.GONE);

		mAction = (TextView) findViewById(R.id.top_more_title);

		addressUrl = (EditText) findViewById(R.id.address_edit);
		addressUrl.setVisibility(View.VISIBLE);

		// 显示内容的webView
		pageDetail = (ScrollWebView) findViewById(R.id.pageWebView);
		// The cache is cleared and disabled, so every visit loads the page fresh.
		pageDetail.clearCache(true);
		pageDetail.setFocusable(false);
		pageDetail.getSettings().setJavaScriptEnabled(true);
		pageDetail.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
		pageDetail.refreshDrawableState();

		// 夜间模式先加载夜间空白页
		if (NewsApplication.getInstance().isNightModel) {
			pageUrl = "file:///android_asset/night_blank.html";
			pageDetail.loadUrl(pageUrl);
		}

		pageDetail.setVisibility(View.VISIBLE);
		// A fully transparent colour, so the layout behind shows through.
		pageDetail.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		mHtmlProgress = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);

		// 底部Bar
		comment = (RelativeLayout) findViewById(R.id.write_comment_layout);
		viewcomment = (FrameLayout) findViewById(R.id.view_comment_layout);
		collect = (FrameLayout) findViewById(R.id.favor_layout);
		report = (FrameLayout) findViewById(R.id.report_layout);
		share = (FrameLayout) findViewById(R.id.share_layout);

		TextView mCnum = (TextView) findViewById(R.id.action_comment_count);
		mCollect = (TextView) findViewById(R.id.action_favor);

		shareguide = (ViewStub) findViewById(R.id.guideView);

		mpCollect = (ImageView) findViewById(R.id.action_favor_img);
		mpShare = (ImageView) findViewById(R.id.action_share_img);

		// Zero or a negative count hides the badge; otherwise the number is shown as text.
		if (mNewsBase.getCommentNum() <= 0) {
			mCnum.setVisibility(View.GONE);
		} else {
			mCnum.setText(mNewsBase.getCommentNum() + "");
		}

		dbCollect = new CollectDao(DetailActivity.this);
		// Queries the favourites table by news id so the favourite icon and label are correct
		// before the detail loads.
		hasCollected = dbCollect.isNewsCollected(mNewsBase.getNewsId());
		if (hasCollected) {
			mCollect.setText("已收藏");
			mpCollect.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_action_favor_on_pressed));
		}
		// The progress bar stays visible until MyWebChromeClient reports 100.
		mHtmlProgress.setVisibility(View.VISIBLE);
	}

	/** 加载网页，显示内容 */
	private void initWebView() {

		// From here on, collecting and the statistics sent in onDestroy use the fields of the
		// loaded detail, not the intent bean.
		mNewsBase = mNewsDetail;

		// 友盟阅读一条数据统计
		map = new HashMap<String, String>();
		map.put("contenttype",
				String.valueOf(mNewsDetail.getContentType()));
		map.put("FromName", String.valueOf(mNewsDetail.getFromName()));
		map.put("PlatformId", mNewsDetail.getPlatformId() + "");
		map.put("PlatformName", mNewsDetail.getPlatformName());

		listener = new UmengListener();
		listener.checkDetailListener(DetailActivity.this, map);

		// 设置地址
		addressUrl.setText(mNewsDetail.getSource_url());

		collect.setOnClickListener(this);

		// The content asset is picked by the night flag at load time. Later theme switches swap
		// stylesheets through initUI instead of reloading the page.
		if (NewsApplication.getInstance().isNightModel) {
			pageUrl = "file:///android_asset/content_night.html";
		} else {
			pageUrl = "file:///android_asset/content.html";
		}

		pageDetail.setWebChromeClient(new MyWebChromeClient());

		// 创建加载页面的JS数据接口
		js = new DetailPageJavaScriptInterface(this, pageDetail, mNewsDetail);
		js.setShareGuideListener(new DetailPageJavaScriptInterface.ShareGuideListener() {

			@Override
			public void shareGuide() {

				// 分享引导
				runOnUiThread(new Runnable() {
					// Callbacks from a WebView JavaScript bridge run on a background thread, so
					// the stub is inflated on the UI thread.
					public void run() {
						// The inflated guide (id guideView) takes the taps that hide it.
						shareguide.inflate().setOnClickListener(DetailActivity.this);
					}
				});

			}
		});
		pageDetail.addJavascriptInterface(js, "news");

		pageDetail.loadUrl(pageUrl);

		// 注册ScrollView监听
		pageDetail
				.setOnCustomScroolChangeListener(new ScrollWebView.ScrollInterface() {

					@Override
					public void onSChanged(int l, int t, int oldl, int oldt) {

						// Triggers loading more replies near the bottom: content height times
						// scale, minus viewport height plus scroll offset. Example: 2000 × 1.5 =
						// 3000 against 1200 + 1760 = 2960 gives 40, which is ≤ 50, so
						// getData_Reply is called.
						float webcontent = pageDetail.getContentHeight()
								* pageDetail.getScale(); // webview内容的高度
						float webnow = pageDetail.getHeight()
								+ pageDetail.getScrollY(); // 当前webview的高度
						if (webcontent - webnow <= 50) {
							// Scroll callbacks already arrive on the UI thread, so runOnUiThread
							// runs this at once. It fires on every scroll event inside the
							// 50-pixel band, so repeated calls are possible.
							runOnUiThread(new Runnable() {
								public void run() {
									js.getData_Reply();
								}
							});
						}
					}
				});

		mAction.setOnClickListener(this);

		comment.setOnClickListener(this);
		viewcomment.setOnClickListener(this);
		report.setOnClickListener(this);
		share.setOnClickListener(this);
		// Before inflation this listener sits on the stub itself. The inflated guide gets its own
		// listener in shareGuide.
		shareguide.setOnClickListener(this);
	}

	/** 取详细数据 */
	private void remoteData(boolean refresh) {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				// Success only when "ok" is the string "true". A missing key defaults to "" and
				// leads to the failure toast with the server's "msg".
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {

						// Parsing and page setup share this try, so an exception from either one
						// shows the data-format toast.
						mNewsDetail = NewsApi.getNewsDetail(response);

						// 初始化JS数据
						initWebView();
					} catch (Exception e) {
						Toast.makeText(DetailActivity.this, "数据格式错误!",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(
							DetailActivity.this,
							"请求失败，" + JSONUtils.getString(response, "msg", ""),
							Toast.LENGTH_SHORT).show();
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(DetailActivity.this, "请求失败，请检查你的网络",
						Toast.LENGTH_SHORT).show();
			}
		};

		// The request is keyed only by news id. The volley listeners above handle both outcomes.
		NewsApi.getNewsDetail(mNewsBase.getNewsId(), listener, errorListener);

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

		// After inflation, setVisibility on the ViewStub is applied to the inflated guide view,
		// which hides it.
		case R.id.guideView:
			shareguide.setVisibility(View.GONE);
			break;
		case R.id.write_comment_layout:
			
			// The statistics event is sent before the login check, so it counts every tap, not
			// only the taps that open the comment dialog.
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype",
					String.valueOf(mNewsBase.getContentType()));
			map.put("FromId", String.valueOf(mNewsBase.getFromId()));
			map.put("FromName", String.valueOf(mNewsBase.getFromName()));
			map.put("PlatformId", mNewsDetail.getPlatformId() + "");
			map.put("PlatformName", mNewsDetail.getPlatformName());

			listener.commentingListener(this, map);

			UserBean mUser = null;
			// The account is stored as a JSON string. An empty string or unparseable JSON leaves
			// mUser null and sends the user to login.
			String userStr = NewsApplication.getInstance()
					.getPreferenceController().getAccountUserInfo();
			if (StringUtils.isNotEmpty(userStr)) {
				try {
					JSONObject response;
					response = new JSONObject(userStr);
					mUser = UserBean.parse(response);
				} catch (JSONException e) {
					mUser = null;
					e.printStackTrace();
				}
			}

			if (mUser == null) {
				ActivityJumpControl.getInstance(this).gotoLoginMianActivity();
				break;
			}

			// 判断是否登陆过
			if (mUser.getTokenType().equals("0")) {
				// 跳登陆
				ActivityJumpControl.getInstance(this).gotoLoginMianActivity();
			} else {
				initPopupWindow_Comment();
			}

			break;

		case R.id.view_comment_layout:
			// 跳到列表评论
			js.maodian();
			
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype",
					String.valueOf(mNewsBase.getContentType()));
			map.put("FromId", String.valueOf(mNewsBase.getFromId()));
			map.put("FromName", String.valueOf(mNewsBase.getFromName()));
			map.put("PlatformId", mNewsDetail.getPlatformId() + "");
			map.put("PlatformName", mNewsDetail.getPlatformName());

			listener.checkCommentListener(this, map);
			
			break;

		case R.id.favor_layout:
			// 收藏操作
			NewsCollect();
			
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype",
					String.valueOf(mNewsBase.getContentType()));
			map.put("FromId", String.valueOf(mNewsBase.getFromId()));
			map.put("FromName", String.valueOf(mNewsBase.getFromName()));
			map.put("PlatformId", mNewsDetail.getPlatformId() + "");
			map.put("PlatformName", mNewsDetail.getPlatformName());

			listener.collectingListener(this, map);
			
			break;

		case R.id.share_layout:

			shareguide.setVisibility(View.GONE); // 分享引导消失
			initPopupWindow_Share();
			
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype",
					String.valueOf(mNewsBase.getContentType()));
			map.put("FromId", String.valueOf(mNewsBase.getFromId()));
			map.put("FromName", String.valueOf(mNewsBase.getFromName()));
			map.put("PlatformId", mNewsDetail.getPlatformId() + "");
			map.put("PlatformName", mNewsDetail.getPlatformName());

			listener.sharingListener(this, map);
			
			break;

		case R.id.report_layout:

			// 切换主题
			boolean isNight = NewsApplication.getInstance().isNightModel;
			if (isNight) {
				NewsApplication.getInstance().setDayNightModel(false);
				NewsApplication.getInstance().isNightModel = false;
				// setTheme after setContentView does not restyle views that are already inflated,
				// so initUI recolours them by hand.
				setTheme(R.style.DayTheme);
				try {
					initUI(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (!isNight) {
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

	/**
	 * 初始化设置的弹出窗口
	 */
	private void initPopWindow() {
		// The settings dialog is anchored at the top-right, offset 25 by 20 pixels. Its reload
		// callback reapplies the theme when the dialog changes the mode.
		DialogDetailSetting dialog = new DialogDetailSetting(this, mNewsDetail,
				pageDetail);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
		lp.x = 25; // 新位置X坐标
		lp.y = 20; // 新位置Y坐标
		dialogWindow.setAttributes(lp);

		dialog.show();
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
	 * 初始化更多操作的弹出窗口
	 */

	private void initPopupWindow_More() {
		// Uses fresh LayoutParams, with y set from the second entry of CommonUtil.getDeviceWH, to
		// push the dialog down. The cached content view is reused across openings.
		final DialogNewsMoreAction dialog = new DialogNewsMoreAction(this, mNewsDetail,
				pageDetail);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		int[] deviceWH = CommonUtil.getDeviceWH(this);
		layoutParams.x = 0;
		layoutParams.y = deviceWH[1];

		dialogWindow.setAttributes(layoutParams);

		// 获取自定义布局的视图
		if (pop_window_more_action_view == null) {
			pop_window_more_action_view = (FrameLayout) LayoutInflater.from(this)
					.inflate(R.layout.pop_window_news_more_action, null);
		}
		dialog.setContentView(pop_window_more_action_view);
		// The dialog spans the full width and wraps its height.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		// When the dialog changes the mode, it calls back into initUI so the native views and page
		// CSS follow.
		dialog.reloadUI(new DialogNewsMoreAction.ReloadListener() {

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
	 * 分享
	 */
	public void initPopupWindow_Share() {

		// The share dialog gets the detail and the WebView; no positioning is applied.
		Dialog dialog = new DialogShare(this, mNewsDetail, pageDetail);
		dialog.show();

	}

	/**
	 * 初始化评论的弹出窗口
	 */
	private void initPopupWindow_Comment() {

		// Positioned like the more-actions dialog, with y taken from the device dimensions and a
		// content view inflated once and then reused.
		final DialogComment dialog = new DialogComment(this, mNewsDetail,
				pageDetail);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		int[] deviceWH = CommonUtil.getDeviceWH(this);
		layoutParams.x = 0;
		layoutParams.y = deviceWH[1];

		dialogWindow.setAttributes(layoutParams);

		// 获取自定义布局的视图
		if (pop_window_comment_view == null) {
			pop_window_comment_view = (FrameLayout) LayoutInflater.from(this)
					.inflate(R.layout.pop_window_comment, null);
		}
		dialog.setContentView(pop_window_comment_view);
		// ADJUST_RESIZE makes the soft keyboard shrink the dialog window instead of covering the
		// comment input.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/** 收藏新闻 */
	private void NewsCollect() {
		// 本地数据库操作

		try {
			// The flag is flipped before the database call. An exception there is only logged, so
			// the flag can already be changed while the label is not.
			if (hasCollected) { // 已收藏,删除
				hasCollected = false;
				dbCollect.deleteNews(mNewsBase.getNewsId());

				mCollect.setText("收藏");
				mpCollect.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_action_favor_normal));
				Toast.makeText(DetailActivity.this, "已取消收藏",
						Toast.LENGTH_SHORT).show();
			} else {
				hasCollected = true;
				// The stored favourite is the JSON of mNewsBase, which by now is normally the
				// loaded detail.
				dbCollect.add(mNewsBase.getNewsId(), mNewsBase.toJson()
						.toString());

				mCollect.setText("已收藏");
				mpCollect.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_action_favor_on_pressed));
				Toast.makeText(DetailActivity.this, "收藏成功", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected String getPageName() {

		return "DetailActivity";
	}

	/** 当此Activity被销毁时 */
	protected void onDestroy() {
		super.onDestroy();

		if (mNewsBase != null) {
			endDate = new Date(System.currentTimeMillis());
			// The cast binds before the division: 125400 ms elapsed gives (int)125400 / 1000 = 125
			// seconds.
			int sec = (int) (endDate.getTime() - startDate.getTime()) / 1000;
			// 中断其他请求
			NewsApplication.getInstance().getDataController().getRequestQueue()
					.cancelAll("");

			// 压入阅读时间
			listener = new UmengListener();
			// The same duration is reported twice with different dimension constants, then once
			// more with the full map below.
			listener.readNewsTimeListener(this, sec, null,
					UmengListener.CONTENTTYPE, mNewsBase);
			listener.readNewsTimeListener(this, sec, null,
					UmengListener.PLATFORMID, mNewsBase);

			// 友盟打开内容页统计事件
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype",
					String.valueOf(mNewsBase.getContentType()));
			map.put("FromId", String.valueOf(mNewsBase.getFromId()));
			map.put("FromName", String.valueOf(mNewsBase.getFromName()));
			map.put("PlatformId", mNewsBase.getPlatformId() + "");
			map.put("PlatformName", mNewsBase.getPlatformName());

			listener.readNewsTimeListener(this, sec, map);
		}
	}

	/** 返回上一页 */
	private void regOnTouchEvent() {
		// A leftward fling is detected but does nothing. A rightward one needs more than 200 px of
		// horizontal travel, less than 99 px of vertical drift and more than 100 px/s of
		// horizontal speed. Example: x from 100 to 350 (250 px) with 40 px drift closes the
		// screen.
		gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {

				if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE)
						&& (Math.abs(velocityX) > Math.abs(velocityY))
						&& (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
					// 向左滑动
				} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
						&& (Math.abs(e1.getY() - e2.getY()) < FLING_MAX_Y_DISTANCE)
						&& (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {

					// 向右滑动
					DetailActivity.this.finish();
				}
				// The result is ignored, because dispatchTouchEvent always forwards the event to
				// the normal handling anyway.
				return true;
			}
		});
	}

	/** 左右滑屏监听 */
	private GestureDetector gd;
	/** 水平方向滑动的最小距离 */
	private static final int FLING_MIN_DISTANCE = 200;
	/** 垂直方向可接受的最大距离 */
	private static final int FLING_MAX_Y_DISTANCE = 99;
	/** 滑动的最小速度 */
	private static final int FLING_MIN_VELOCITY = 100;

	/**
	 * Static fields are shared by every DetailActivity, so opening another detail screen resets
	 * the start time of the current one.
	 */
	static Date startDate;
	static Date endDate;

	protected void onStop() {
		super.onStop();

		// Hides the share guide whenever the screen stops, so it is not shown again on return.
		shareguide.setVisibility(View.GONE);
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every event reaches the detector before normal dispatch, so the fling works even over
		// the WebView, which handles its own touches.
		gd.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	//改变主题
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initUI(boolean isNight) {

		// webview加载新主题css
		if (NewsApplication.getInstance().isNightModel) {
			// Each call runs the page's loadCssFile function to load one night stylesheet.
			pageDetail.loadUrl("javascript:loadCssFile('Content/ViewArticle_night.css')");
			pageDetail.loadUrl("javascript:loadCssFile('Content/Common_night.css')");
			pageDetail.loadUrl("javascript:loadCssFile('Content/Site_night.css')");
			pageDetail.loadUrl("javascript:loadCssFile('Content/Index_night.css')");
		} else {
			pageDetail.loadUrl("javascript:loadCssFile('Content/ViewArticle.css')");
			pageDetail.loadUrl("javascript:loadCssFile('Content/Common.css')");
			pageDetail.loadUrl("javascript:loadCssFile('Content/Site.css')");
			pageDetail.loadUrl("javascript:loadCssFile('Content/Index.css')");
		}

		LinearLayout title_bar = (LinearLayout) this
				.findViewById(R.id.title_bar);
		EditText address_edit = (EditText) this.findViewById(R.id.address_edit);
		LinearLayout tool_bar = (LinearLayout) this.findViewById(R.id.tool_bar);
		TextView action_comment_count = (TextView) this
				.findViewById(R.id.action_comment_count);
		TextView day_night = (TextView) this.findViewById(R.id.action_report);
		View darkView = this.findViewById(R.id.darkView);

		// 给控件赋予新的主题
		if (isNight) {
			// 切换头部的返回图片按钮
			Drawable btn_back_detail = getResources().getDrawable(
					R.drawable.btn_back_detail_normal);
			btn_back_detail.setBounds(0, 0,
					btn_back_detail.getMinimumWidth(),
					btn_back_detail.getMinimumHeight());
			mBack.setCompoundDrawables(btn_back_detail, null, null, null);
			address_edit.setTextColor(getResources().getColor(R.color.default_text_night));
			day_night.setText("日间");
			try {
				// View.setBackground exists from API 16 (Jelly Bean); older versions use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					title_bar.setBackground(getResources().getDrawable(
							R.drawable.detail_bg_titlebar_night));
					address_edit.setBackground(getResources().getDrawable(
							R.color.edittext_bg_night));
					tool_bar.setBackground(getResources().getDrawable(
							R.color.toolbar_bg_night));
					action_comment_count.setBackground(getResources()
							.getDrawable(R.color.btn_confirm_night));
					darkView.setBackground(getResources().getDrawable(
							R.color.darkView_night));
				} else {
					title_bar.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.detail_bg_titlebar_night));
					address_edit.setBackgroundDrawable(getResources()
							.getDrawable(R.color.edittext_bg_night));
					tool_bar.setBackgroundDrawable(getResources().getDrawable(
							R.color.toolbar_bg_night));
					action_comment_count.setBackgroundDrawable(getResources()
							.getDrawable(R.color.btn_confirm_night));
					darkView.setBackgroundDrawable(getResources().getDrawable(
							R.color.darkView_night));
				}

			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		} else {
			// 切换头部的返回图片按钮
			Drawable btn_back_detail = getResources().getDrawable(
					R.drawable.btn_back_detail);
			btn_back_detail.setBounds(0, 0,
					btn_back_detail.getMinimumWidth(),
					btn_back_detail.getMinimumHeight());
			mBack.setCompoundDrawables(btn_back_detail, null, null, null);
			address_edit.setTextColor(getResources().getColor(R.color.default_text));
			day_night.setText("夜间");
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					title_bar.setBackground(getResources().getDrawable(
							R.drawable.detail_bg_titlebar));
					address_edit.setBackground(getResources().getDrawable(
							R.color.white));
					tool_bar.setBackground(getResources().getDrawable(
							R.color.toolbar_bg));
					action_comment_count.setBackground(getResources()
							.getDrawable(R.color.btn_confirm));
					darkView.setBackground(getResources().getDrawable(
							R.color.darkView));
				} else {
					title_bar.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.detail_bg_titlebar));
					address_edit.setBackgroundDrawable(getResources()
							.getDrawable(R.color.white));
					tool_bar.setBackgroundDrawable(getResources().getDrawable(
							R.color.toolbar_bg));
					action_comment_count.setBackgroundDrawable(getResources()
							.getDrawable(R.color.btn_confirm));
					darkView.setBackgroundDrawable(getResources().getDrawable(
							R.color.darkView));
				}

			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		// Posts the current theme on the default EventBus so subscribers elsewhere can restyle
		// themselves.
		EventBus.getDefault().post(
				new ThemeChangedEvent(NewsApplication.getInstance()
						.getCurrentTheme()));
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// 100 means the page finished loading, so the bar is hidden. Any lower value shows it
			// again if hidden and updates it.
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
			// Alerts fall through to the default WebChromeClient handling.
			return super.onJsAlert(view, url, message, result);
		}

	}
}

/*
 * Shows one news article in a WebView and offers commenting, favouriting, sharing, day/night
 * switching and a swipe-right gesture that closes the screen. onCreate builds a bare NewsBean from
 * the launching intent, wires the views, then calls remoteData, which either fetches the detail
 * over Volley or rebuilds it from the local NewsDetailDao cache. Both paths end in initWebView,
 * which makes the detail the shared article object, loads an HTML template from assets and
 * registers a JavaScript bridge named "news" that can open the share guide, favourite the article
 * and load replies. Every toolbar handler except back and favourite is attached only in
 * initWebView, so those taps do nothing until a detail has loaded. onDestroy reports reading time,
 * measured from the start stamp set in onCreate, to the analytics listener.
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
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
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
import com.sollavik.mobile.topnews.api.ADApi;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.common.event.ThemeChangedEvent;
import com.sollavik.mobile.topnews.db.dao.CollectDao;
import com.sollavik.mobile.topnews.db.dao.NewsDetailDao;
import com.sollavik.mobile.topnews.dialog.DialogComment;
import com.sollavik.mobile.topnews.dialog.DialogDetailSetting;
import com.sollavik.mobile.topnews.dialog.DialogNewsMoreAction;
import com.sollavik.mobile.topnews.dialog.DialogShare;
import com.sollavik.mobile.topnews.listener.UmengListener;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.ui.NewsDetailPageJavaScriptInterface;
import com.sollavik.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.sollavik.mobile.topnews.utils.CommonUtil;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.NetUtil;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;
import com.sollavik.mobile.topnews.widget.ScrollWebView;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Comes from the intent at first; initWebView replaces it with mNewsDetail, so afterwards both
	 * fields refer to the same object.
	 */
	NewsBean mNewsBase; // 新闻ID 标题
	/**
	 * Static stamps shared by every instance: startDate is set in onCreate and endDate in
	 * onDestroy, and their difference is the reading time reported there.
	 */
	static Date startDate, endDate;

	TextView mTitle; // 新闻标题
	private TextView mBack; // 返回首页
	TextView mAction; // more功能
	EditText addressUrl; // 新闻源地址
	private TextView mCnum; // 评论数
	private TextView mCollect; // 收藏按钮
	ProgressBar mHtmlProgress; // 网页加载条
	ScrollWebView pageDetail; // 网页内容
	private String pageUrl; // 网页内容的本地地址
	/**
	 * Starts as an empty bean; remoteData either replaces it with the parsed server response or
	 * fills this instance from the cache.
	 */
	NewsDetailBean mNewsDetail = new NewsDetailBean();
	FrameLayout pop_window_more_action_view = null;// 显示全部操作的面板
	FrameLayout pop_window_comment_view = null; // 显示评论的面板
	FrameLayout pop_window_share_view = null;// 显示分享的面板
	ViewStub shareguide;

	private NewsDetailPageJavaScriptInterface js = null; // js交互接口
	boolean hasCollected = false; // 默认没有收藏
	CollectDao dbCollect; // 数据库收藏工具类实例

	RelativeLayout comment; // 写评论的按钮
	FrameLayout viewcomment; // 查看评论的按钮
	FrameLayout collect; // 收藏的按钮
	FrameLayout report; // 日间/夜间切换的按钮
	FrameLayout share; // 转发的按钮

	private ImageView mpCollect;// 收藏的图标，用以显示收藏状态
	private ImageView mpShare; // 分享的图标
	TextView mShareText; // 分享数
	TextView mShareTextTip; // 分享数为0时显示的提示

	private Animation animation;
	private ImageView imageView_loading;
	private TextView textView_reload;

	private RelativeLayout mAdRelation; // 百度广告布局

	/**
	 * Swipe thresholds in pixels and pixels per second, used by the fling listener in
	 * regOnTouchEvent.
	 */
	private static final int FLING_MIN_DISTANCE = 200;
	private static final int FLING_MIN_VELOCITY = 100;
	private static final int FLING_MAX_Y_DISTANCE = 99;
	private GestureDetector gd; // 手势分析

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdetail);

		// 初始化数据
		Intent intent = getIntent();
		// Two launch modes: with "isid" true the caller passes only an id and title and a bare
		// bean is built, otherwise a whole serialized NewsBean arrives under "news".
		boolean isid = intent.getBooleanExtra("isid", false);
		if (isid) {
			int mNewsID = intent.getIntExtra("newsID", 0);
			String mTitle = intent.getStringExtra("title");

			mNewsBase = new NewsBean();
			mNewsBase.setNewsId(mNewsID);
			mNewsBase.setTitle(mTitle);
			// No comment count is known in this mode, so the count badge is hidden by initView.
			mNewsBase.setCommentNum(0);
		} else {
			mNewsBase = (NewsBean) this.getIntent().getSerializableExtra("news");
		}
		// initView reads mNewsBase for the comment count and favourite state, so the bean must be
		// set before this call.
		initView();
		startDate = new Date(System.currentTimeMillis());

		// 判断有网无网
		newsDetailDao = new NewsDetailDao(this);

		// The network is used unless the article is cached and the device is offline. Not cached
		// means a fetch even with no connection, which ends in the error listener and the reload
		// button. Cached and connected still fetches fresh data.
		remoteData( !newsDetailDao.hasData(mNewsBase.getNewsId()) || NetUtil.isNetworkConnect(this) );

		// 实现手势翻页返回首页的效果
		regOnTouchEvent();
	}

	private void initView() {
		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this); // 返回按钮监听
		mTitle = (TextView) findViewById(R.id.title); // 标题
		mTitle.setText("标题");
		mTitle.setVisibility(View.GONE);
		mAction = (TextView) findViewById(R.id.top_more_title);
		imageView_loading = (ImageView) findViewById(R.id.imageView_loading);

		addressUrl = (EditText) findViewById(R.id.address_edit); // 新闻原始地址
		addressUrl.setVisibility(View.VISIBLE);
		mAdRelation = (RelativeLayout) findViewById(R.id.baidu_ad);

		// 显示网页内容
		pageDetail = (ScrollWebView) findViewById(R.id.pageWebView);
		pageDetail.clearCache(true); // 清理缓存
		pageDetail.setFocusable(false);
		pageDetail.getSettings().setJavaScriptEnabled(true); // 支持js
		pageDetail.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
		pageDetail.refreshDrawableState();
		// In night mode an asset page is shown at once, before the content template is loaded by
		// initWebView.
		if (NewsApplication.getInstance().isNightModel) {
			pageUrl = "file:///android_asset/night_blank.html";
			pageDetail.loadUrl(pageUrl);
		}
		pageDetail.setVisibility(View.VISIBLE);
		// A fully transparent colour, so the layout behind the page shows through.
		pageDetail.setBackgroundColor(Color.TRANSPARENT); // 设置背景透明
		mHtmlProgress = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);

		comment = (RelativeLayout) findViewById(R.id.write_comment_layout);
		viewcomment = (FrameLayout) findViewById(R.id.view_comment_layout);

		collect = (FrameLayout) findViewById(R.id.favor_layout);
		report = (FrameLayout) findViewById(R.id.report_layout);
		share = (FrameLayout) findViewById(R.id.share_layout);

		mCollect = (TextView) findViewById(R.id.action_favor);

		mCnum = (TextView) findViewById(R.id.action_comment_count);
		shareguide = (ViewStub) this.findViewById(R.id.guideView);

		textView_reload = (TextView) findViewById(R.id.textView_reload);

		mpCollect = (ImageView) findViewById(R.id.action_favor_img);
		mpShare = (ImageView) findViewById(R.id.action_share_img);
		mShareText = (TextView) findViewById(R.id.action_share);
		mShareTextTip = (TextView) findViewById(R.id.action_share_tip);

		// 显示评论数
		if (mNewsBase.getCommentNum() <= 0) {
			mCnum.setVisibility(View.GONE);
		} else {
			mCnum.setText("" + mNewsBase.getCommentNum());
		}

		dbCollect = new CollectDao(this);
		// Favourite state comes from the local database only; NewsCollect flips this flag and the
		// database row together.
		hasCollected = dbCollect.isNewsCollected(mNewsBase.getNewsId());
		if (hasCollected) {
			mCollect.setText("已收藏");
			mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_on_pressed));
		}

		mHtmlProgress.setVisibility(View.VISIBLE);

		// The spinning loading image is used only on API 21 and above, and every later place that
		// hides or restarts it checks the same version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			imageView_loading.setVisibility(View.VISIBLE);

			LinearInterpolator lir = new LinearInterpolator();
			animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
			animation.setInterpolator(lir);
			imageView_loading.startAnimation(animation);
		}

	}

	private NewsDetailDao newsDetailDao;
	UmengListener listener;
	MyAndroidDialogBuilder builder;
	HashMap<String, String> map;

	private void initWebView() { 
		
		// Compiles only because NewsDetailBean is assignable to NewsBean; from here on the
		// handlers, NewsCollect and onDestroy all read the loaded detail.
		mNewsBase = mNewsDetail;
		
		// Analytics parameters for opening the detail; the same map field is rebuilt by later
		// click handlers.
		map = new HashMap<String, String>();
		map.put("contenttype", String.valueOf(mNewsDetail.getContentType()));
		map.put("FromName", String.valueOf(mNewsDetail.getFromName()));
		map.put("PlatformId", "" + mNewsDetail.getPlatformId());
		map.put("PlatformName", mNewsDetail.getPlatformName());
		listener = new UmengListener();
		listener.checkDetailListener(NewsDetailActivity.this, map);

		addressUrl.setText(mNewsDetail.getSource_url());
		
		// A share count above zero is shown as a number, otherwise a tip text takes its place.
		if (mNewsBase.getShareCount() > 0) {
			mShareText.setText(String.valueOf(mNewsDetail.getShareCount()));
			mShareText.setVisibility(View.VISIBLE);
			mShareTextTip.setVisibility(View.GONE);
		}else{
			mShareText.setVisibility(View.GONE);
			mShareTextTip.setVisibility(View.VISIBLE);
		}

		collect.setOnClickListener(this);

		// 判断当前是否夜间模式
		// 设置新闻内容的显示样式，新增夜间模式文件
		if (NewsApplication.getInstance().isNightModel) {
			// The content template is chosen by the current theme; initUI later swaps only its
			// stylesheet, without reloading the page.
			pageUrl = "file:///android_asset/newcontent_night.html";
		} else {
			pageUrl = "file:///android_asset/newcontent.html";
		}

		pageDetail.setWebChromeClient(new MyWebChromeClient());
		// The bridge receives the WebView, the detail and the two ad containers, and calls back
		// through the two listeners set below.
		js = new NewsDetailPageJavaScriptInterface(NewsDetailActivity.this,  pageDetail,
				mNewsDetail, (RelativeLayout) findViewById(R.id.baidu_ad),
				(RelativeLayout) findViewById(R.id.jd_ad));
		js.setShareGuideListener(new NewsDetailPageJavaScriptInterface.ShareGuideListener() {
			@Override
			public void shareGuide() {
				// The callback may arrive off the UI thread, so the inflate is posted to the UI
				// thread.
				NewsDetailActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A ViewStub can be inflated only once; a second inflate() call throws
						// IllegalStateException. The inflated guide (id guideView) takes the taps.
						shareguide.inflate().setOnClickListener(NewsDetailActivity.this);
					}
				});
			}
		});
		js.setNewsCollectListener(new NewsDetailPageJavaScriptInterface.NewsCollectListener() {
			@Override
			public void CollectNews() {
				NewsDetailActivity.this.NewsCollect();
			}
		});
		// Registered before loadUrl so that page scripts can see the "news" object as soon as the
		// page runs.
		pageDetail.addJavascriptInterface(js, "news");
		pageDetail.loadUrl(pageUrl);

		pageDetail.setOnCustomScroolChangeListener(new ScrollWebView.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// Content height is in CSS pixels and must be multiplied by the scale to compare
				// with view pixels. Example: content 2000 at scale 1.5 gives 3000; view height 800
				// plus scrollY 2160 gives 2960; the gap of 40 is within 50, so replies are
				// requested. Each scroll event inside that zone calls getData_Reply again.
				float webcontent = pageDetail.getContentHeight() * pageDetail.getScale();// 原动态抓取的网页实际高度
				float webnow = pageDetail.getHeight() + pageDetail.getScrollY();// 原动态抓取的网页显示高度+滚动高度
				if ((webcontent - webnow) <= 50) {
					NewsDetailActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							js.getData_Reply();
						}
					});
				}
			}
		});

		mAction.setOnClickListener(this);
		comment.setOnClickListener(this); // 写评论
		viewcomment.setOnClickListener(this);
		report.setOnClickListener(this);
		share.setOnClickListener(this);
		// This listener is set on the stub; once inflated, the guide view gets its own listener in
		// shareGuide.
		shareguide.setOnClickListener(this);
	}

	// Post : 获取JSon数据------------------------------------------------------
	private void remoteData( boolean fromNetwork ) {

		// The network branch reports three outcomes: parsed success, a server refusal or parse
		// error, and a transport error. The last two show the reload button, which calls this
		// method again with the network forced on.
		if (fromNetwork) {
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// The server marks success with the string "true" in the "ok" field; any other
					// value, including a missing field, takes the refusal branch.
					if (JSONUtils.getString(response, "ok", "").equals("true")) {
						try {
							// A parse failure lands in the catch below before initWebView runs, so
							// the page stays unloaded and the toolbar handlers stay detached.
							mNewsDetail = NewsApi.getNewsDetail(response);
							initWebView();
							
						} catch (Exception e) {
							Toast.makeText(NewsDetailActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
							textView_reload.setVisibility(View.VISIBLE);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								imageView_loading.setVisibility(View.GONE);
								imageView_loading.clearAnimation();
							}
							// Each reload tap hides the button, restarts the spinner on API 21+,
							// and issues a fresh network request.
							NewsDetailActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									textView_reload.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											textView_reload.setVisibility(View.GONE);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
												imageView_loading.setVisibility(View.VISIBLE);
												imageView_loading.startAnimation(animation);
											}
											remoteData( true );
										}
									});
								}
							});
							e.printStackTrace();
						}
					} else {
						// The server's "msg" text is appended to the failure toast; it is empty
						// when absent.
						Toast.makeText(NewsDetailActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""),
								Toast.LENGTH_SHORT).show();
						textView_reload.setVisibility(View.VISIBLE);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							imageView_loading.setVisibility(View.GONE);
							imageView_loading.clearAnimation();
						}
						NewsDetailActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								textView_reload.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										textView_reload.setVisibility(View.GONE);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
											imageView_loading.setVisibility(View.VISIBLE);
											imageView_loading.startAnimation(animation);
										}
										remoteData( true );
									}
								});
							}
						});
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					textView_reload.setVisibility(View.VISIBLE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						imageView_loading.setVisibility(View.GONE);
						imageView_loading.clearAnimation();
					}
					NewsDetailActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							textView_reload.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									textView_reload.setVisibility(View.GONE);
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										imageView_loading.setVisibility(View.VISIBLE);
										imageView_loading.startAnimation(animation);
									}
									remoteData( true );
								}
							});
						}
					});
				}
			};

			// Literal "null" strings for both source and fromName, plus zero from and publisher
			// ids, select the essence detail endpoint; any other bean uses the regular one.
			if ("null".equals(mNewsBase.getSource()) && "null".equals(mNewsBase.getFromName()) && 0 == mNewsBase.getFromId()
					&& 0 == mNewsBase.getPublisherId()) {
				NewsApi.getEssenceDetail(mNewsBase.getNewsId(), listener, errorListener);
			} else {
				NewsApi.getNewsDetail(mNewsBase.getNewsId(), listener, errorListener);
			}
		} else {
			// 无网络时读取本地缓存的新闻详情
			HashMap<String, Object> map = newsDetailDao.getData(mNewsBase.getNewsId());
			// Offline path: the cached row's fields are copied into the existing mNewsDetail, and
			// the casts require the cache map to hold these exact boxed types.
			mNewsDetail.setNewsId((Integer) map.get("id"));
			mNewsDetail.setTitle((String) map.get("title"));
			mNewsDetail.setFromName((String) map.get("fromname"));
			mNewsDetail.setPublishTime((Long) map.get("showtime"));
			mNewsDetail.setOriginalContent((String) map.get("originalcontent"));
			mNewsDetail.setDingNum((Integer) map.get("dingcount"));
			mNewsDetail.setStepNum((Integer) map.get("caicount"));
			mNewsDetail.setCommentNum((Integer) map.get("commentcount"));
			mNewsDetail.setSource_url((String) map.get("originalurl"));

			// Runs synchronously here, unlike the network path where it runs in the response
			// callback.
			initWebView();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: //返回
			finish();
			break;
		case R.id.top_more_title: //更多功能
			initPopWindow();
			break;
		case R.id.guideView:
			shareguide.setVisibility(View.GONE);
			break;
		case R.id.view_comment_layout: // 查看评论
			// js is created in initWebView, and this handler is attached there too, so js is set
			// whenever this case runs.
			js.maodian();
			listener = new UmengListener();
			map = new HashMap<String, String>();
			// Statistics fields mix mNewsBase and mNewsDetail, which are the same object once
			// initWebView has run.
			map.put("contenttype", String.valueOf(mNewsBase.getContentType())); // 统计用
			map.put("FromId", String.valueOf(mNewsBase.getFromId()));
			map.put("FromName", String.valueOf(mNewsBase.getFromName()));
			map.put("PlatformId", "" + mNewsDetail.getPlatformId());
			map.put("PlatformName", mNewsDetail.getPlatformName());
			listener.checkCommentListener(NewsDetailActivity.this,map);
			break;
		case R.id.write_comment_layout: // 写评论
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype", String.valueOf(mNewsBase.getContentType()));
			map.put("FromId", String.valueOf(mNewsBase.getFromId()));
			map.put("FromName", String.valueOf(mNewsBase.getFromName()));
			map.put("PlatformId", "" + mNewsDetail.getPlatformId());
			map.put("PlatformName", mNewsDetail.getPlatformName());
			listener.commentingListener(NewsDetailActivity.this,map);

			UserBean mUser = UserStatusUtil.getUser();
			// The user counts as logged in only when a user exists and its token type is not "0";
			// otherwise the login screen opens instead of the comment dialog.
			if (mUser != null && !mUser.getTokenType().equals("0")) {
				initPopupWindow_Comment();
			} else {
				ActivityJumpControl.getInstance(NewsDetailActivity.this).gotoLoginMobileActivity();
			}
			break;
		case R.id.favor_layout: // 收藏新闻
			// Toggles the favourite before logging, so the favourite state has already changed
			// when the event is sent.
			NewsCollect();
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype", String.valueOf(mNewsBase.getContentType()));
			map.put("FromId", String.valueOf(mNewsBase.getFromId()));
			map.put("FromName", String.valueOf(mNewsBase.getFromName()));
			map.put("PlatformId", "" + mNewsDetail.getPlatformId());
			map.put("PlatformName", mNewsDetail.getPlatformName());
			listener.collectingListener(NewsDetailActivity.this,map);
			break;

		case R.id.share_layout: // 分享新闻
			// Opening share also hides the share guide if it was shown.
			shareguide.setVisibility(View.GONE);
			initPopupWindow_Share();

			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype", String.valueOf(mNewsBase.getContentType()));
			map.put("FromId", String.valueOf(mNewsBase.getFromId()));
			map.put("FromName", String.valueOf(mNewsBase.getFromName()));
			map.put("PlatformId", "" + mNewsDetail.getPlatformId());
			map.put("PlatformName", mNewsDetail.getPlatformName());
			listener.sharingListener(NewsDetailActivity.this,map);
			break;
		case R.id.report_layout: // 日间/夜间切换
			// Day/night switch: the choice is saved through setDayNightModel and mirrored in the
			// isNightModel field before initUI runs, because initUI picks the stylesheet from that
			// field.
			boolean isNight = NewsApplication.getInstance().isNightModel;
			if (isNight) {
				NewsApplication.getInstance().setDayNightModel(false);
				NewsApplication.getInstance().isNightModel = false;
				// setTheme on a running activity does not restyle existing views; initUI recolours
				// them by hand.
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

	// 设置对话框，回调重载新闻界面
	private void initPopWindow() {
		// The settings dialog sits at the bottom of the screen; when it reports a theme change,
		// the reload callback re-applies the colours through initUI.
		DialogDetailSetting dialog = new DialogDetailSetting(NewsDetailActivity.this, mNewsDetail, pageDetail);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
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

	private void initPopupWindow_More() {
		DialogNewsMoreAction dialog = new DialogNewsMoreAction(NewsDetailActivity.this, mNewsDetail, pageDetail);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// Setting y to the device height pushes the dialog to the bottom edge; getDeviceWH is
		// indexed so that element 1 is the height.
		int[] deviceWH = CommonUtil.getDeviceWH(NewsDetailActivity.this);
		layoutParams.x = 0;
		layoutParams.y = deviceWH[1];
		dialogWindow.setAttributes(layoutParams);

		// The panel view is inflated once and kept in the field, so later openings reuse the same
		// view instance.
		if (pop_window_more_action_view == null) {
			pop_window_more_action_view = (FrameLayout) LayoutInflater.from(NewsDetailActivity.this).inflate(
					R.layout.pop_window_news_more_action, null);
		}

		dialog.setContentView(pop_window_more_action_view);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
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

	// 分享功能，调用自定义分享类
	public void initPopupWindow_Share() {
		// Unlike the comment and more-action dialogs, this one is shown with its default window
		// settings.
		Dialog dialog = new DialogShare(NewsDetailActivity.this, mNewsDetail, pageDetail);
		dialog.show();
	}

	// 评论功能调用
	private void initPopupWindow_Comment() {
		Dialog dialog = new DialogComment(NewsDetailActivity.this, mNewsDetail, pageDetail);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		int[] deviceWH = CommonUtil.getDeviceWH(NewsDetailActivity.this);
		layoutParams.x = 0;
		layoutParams.y = deviceWH[1];
		dialogWindow.setAttributes(layoutParams);

		// Inflated once and cached in the field, like the more-action panel.
		if (pop_window_comment_view == null) {
			pop_window_comment_view = (FrameLayout) LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.pop_window_comment,
					null);
		}

		dialog.setContentView(pop_window_comment_view);
		// Adjust-resize lets the window shrink above the soft keyboard, so the comment input stays
		// visible.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	// 收藏功能
	public void NewsCollect() {
		try {
			if (hasCollected) {
				hasCollected = false;
				// 本地先删除
				dbCollect.deleteNews(mNewsBase.getNewsId());
				// 更改相应的文案和图标
				mCollect.setText("收藏");
				mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_normal));
				Toast.makeText(NewsDetailActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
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
				UserApi.removeCollection(mNewsBase, listener, errorListener);
			} else {
				hasCollected = true;
				// 本地先添加收藏
				dbCollect.add(mNewsBase.getNewsId(), mNewsBase.toJson().toString());
				// 更改相应的文案和图标
				mCollect.setText("已收藏");
				mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_on_pressed));
				Toast.makeText(NewsDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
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
				UserApi.collectContent(mNewsBase, listener, errorListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mNewsBase is null only if the "news" extra was missing, in which case no reading time is
		// reported.
		if (mNewsBase != null) {
			endDate = new Date(System.currentTimeMillis());
			// The cast applies to the long difference before the division, so 12500 ms gives 12
			// seconds; fractions are dropped.
			int sec = (int) (endDate.getTime() - startDate.getTime()) / 1000;
			// 取消网络请求
			NewsApplication.getInstance().getDataController().getRequestQueue().cancelAll("");
			listener = new UmengListener();
			// Reading time is sent three times: grouped by content type, then by platform id, then
			// with the full parameter map.
			listener.readNewsTimeListener(NewsDetailActivity.this, sec, null, UmengListener.CONTENTTYPE, mNewsBase);
			listener.readNewsTimeListener(NewsDetailActivity.this, sec, null, UmengListener.PLATFORMID, mNewsBase);

			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype", String.valueOf(mNewsBase.getContentType()));
			map.put("FromId", String.valueOf(mNewsBase.getFromId()));
			map.put("FromName", String.valueOf(mNewsBase.getFromName()));
			map.put("PlatformId", "" + mNewsBase.getPlatformId());
			map.put("PlatformName", mNewsBase.getPlatformName());
			listener.readNewsTimeListener(NewsDetailActivity.this, sec, map);
		}
		// Requests content ads again on every close; failures are ignored.
		try {
			// 重新获取广告
			ADApi.getContentAD(this);
		} catch (Exception e) {
		}
	}

	// 手势滑动
	private void regOnTouchEvent() {
		gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A leftward fling that is fast and mostly horizontal is consumed but does
				// nothing.
				if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					return true;
				}
				// A rightward fling closes the screen. Example: x from 50 to 300 is 250, more than
				// 200; a vertical drift of 40 is under 99; and a speed of 150 is over 100, so
				// finish() runs. Speed is the only condition not checked against the vertical
				// direction here.
				if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(e1.getY() - e2.getY()) < FLING_MAX_Y_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					finish();
				}
				return true;
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the share guide whenever the screen leaves view, so it does not reappear on
		// return.
		shareguide.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector sees every event before normal dispatch, so swipes are detected even over
		// the WebView. Its return value is ignored, so children still receive the event.
		gd.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// At 100 the bar and the spinner are hidden; the spinner is made invisible rather than
			// gone, so it keeps its layout space.
			if (progress == 100) {
				mHtmlProgress.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					imageView_loading.setVisibility(View.INVISIBLE);
					imageView_loading.clearAnimation();
				}
			} else {
				// The bar is shown again if it was hidden, such as when a later load starts after
				// an earlier one finished.
				if (mHtmlProgress.getVisibility() == View.GONE) {
					mHtmlProgress.setVisibility(View.VISIBLE);
				}
				mHtmlProgress.setProgress(progress);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	@SuppressLint({"NewApi", "ResourceAsColor"})
	private void initUI(boolean isNight) {
		if (NewsApplication.getInstance().isNightModel) {
			// Calls loadCssFile, a function defined in the loaded asset page, to swap stylesheets
			// without reloading the content.
			pageDetail.loadUrl("javascript:loadCssFile('res/style_dark.css')");
		} else {
			pageDetail.loadUrl("javascript:loadCssFile('res/style.css')");
		}
		LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
		LinearLayout tool_bar = (LinearLayout) findViewById(R.id.tool_bar);
		TextView day_night = (TextView) findViewById(R.id.action_report);
		View darkView = findViewById(R.id.darkView);

		if (isNight) {
			Drawable btn_back_detail = getResources().getDrawable(R.drawable.btn_back_detail_normal);
			// setCompoundDrawables draws nothing unless the bounds are set, so they are set to the
			// drawable's minimum size.
			btn_back_detail.setBounds(0, 0, btn_back_detail.getMinimumWidth(), btn_back_detail.getMinimumHeight());
			mBack.setCompoundDrawables(btn_back_detail, null, null, null);		
			addressUrl.setTextColor(getResources().getColor(R.color.default_text_night));
			day_night.setText("日间");
			try {
				// setBackground exists only from API 16; older devices use the deprecated
				// setBackgroundDrawable with the same resources.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					title_bar.setBackground(getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
					addressUrl.setBackground(getResources().getDrawable(R.color.edittext_bg_night));
					tool_bar.setBackground(getResources().getDrawable(R.color.toolbar_bg_night));
					mCnum.setBackground(getResources().getDrawable(R.color.btn_confirm_night));
					darkView.setBackground(getResources().getDrawable(R.color.darkView_night));
					comment.setBackground(getResources().getDrawable(R.drawable.pinglun_night));
				} else {
					title_bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
					addressUrl.setBackgroundDrawable(getResources().getDrawable(R.color.edittext_bg_night));
					tool_bar.setBackgroundDrawable(getResources().getDrawable(R.color.toolbar_bg_night));
					mCnum.setBackgroundDrawable(getResources().getDrawable(R.color.btn_confirm_night));
					darkView.setBackgroundDrawable(getResources().getDrawable(R.color.darkView_night));
					comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.pinglun_night));
				}

			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Drawable btn_back_detail = getResources().getDrawable(R.drawable.btn_back_detail);
			btn_back_detail.setBounds(0, 0, btn_back_detail.getMinimumWidth(), btn_back_detail.getMinimumHeight());			
			mBack.setCompoundDrawables(btn_back_detail, null, null, null);		
			addressUrl.setTextColor(getResources().getColor(R.color.default_text));
			day_night.setText("夜间");
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					title_bar.setBackground(getResources().getDrawable(R.drawable.detail_bg_titlebar));
					addressUrl.setBackground(getResources().getDrawable(R.color.white));
					tool_bar.setBackground(getResources().getDrawable(R.color.toolbar_bg));
					mCnum.setBackground(getResources().getDrawable(R.color.btn_confirm));
					darkView.setBackground(getResources().getDrawable(R.color.darkView));
					comment.setBackground(getResources().getDrawable(R.drawable.pinglun_day));

				} else {
					title_bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_bg_titlebar));
					addressUrl.setBackgroundDrawable(getResources().getDrawable(R.color.white));
					tool_bar.setBackgroundDrawable(getResources().getDrawable(R.color.toolbar_bg));
					mCnum.setBackgroundDrawable(getResources().getDrawable(R.color.btn_confirm));
					darkView.setBackgroundDrawable(getResources().getDrawable(R.color.darkView));
					comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.pinglun_day));

				}

			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		// Broadcasts the current theme so that other EventBus subscribers can restyle themselves.
		EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
	}
	
	@Override
	protected String getPageName() {
		return "NewsDetailActivity";
	}
}

/*
 * Shows a single news item inside a WebView. onCreate builds a minimal NewsBean from the launching
 * intent. remoteData fetches the full detail with NewsApi.getPushDetail. On success, initWebView
 * loads a bundled HTML page, attaches a JavaScript bridge that receives the parsed NewsDetailBean,
 * and only then wires the toolbar buttons. mNewsBase and mNewsDetail are shared by the click
 * handlers, the collect toggle and the read-time reporting in onDestroy; after a successful load
 * both point to the same detail object. Day/night switching goes through initUI, and a right swipe
 * closes the screen.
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
import com.sollavik.mobile.topnews.dialog.DialogComment;
import com.sollavik.mobile.topnews.dialog.DialogDetailSetting;
import com.sollavik.mobile.topnews.dialog.DialogNewsMoreAction;
import com.sollavik.mobile.topnews.dialog.DialogShare;
import com.sollavik.mobile.topnews.listener.UmengListener;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.ui.PushDetailPagejavaScriptInterface;
import com.sollavik.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.sollavik.mobile.topnews.utils.CommonUtil;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;
import com.sollavik.mobile.topnews.widget.ScrollWebView;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 新闻详情页
 */
public class PushDetailActivity extends BaseActivity implements View.OnClickListener {

	// 更多选项 DIALOG
	MyAndroidDialogBuilder builder;
	/**
	 * Inflated views are cached on first use and reused as the content of each new dialog, so each
	 * layout is inflated at most once per activity.
	 */
	FrameLayout pop_window_more_action_view = null;
	// 评论DIALOG
	FrameLayout pop_window_comment_view = null;
	// 分享DIALOG
	FrameLayout pop_window_share_view = null;
	FrameLayout viewcomment;
	FrameLayout collect;
	FrameLayout report;
	FrameLayout share;
	RelativeLayout comment;

	private TextView mBack, mCollect, mCnum, textView_reload;
	TextView mTitle, mAction, mShareText, mShareTextTip;

	private ImageView mpCollect, mpShare, imageView_loading;

	EditText addressUrl;
	ProgressBar mHtmlProgress;
	ScrollWebView pageDetail;

	UmengListener listener;
	HashMap<String, String> map;

	/**
	 * Local store of collected news. It decides the initial collect state in initView and is
	 * updated on each toggle in NewsCollect.
	 */
	CollectDao dbCollect;

	ViewStub shareguide;

	NewsBean mNewsBase;

	/**
	 * Stays null until initWebView runs. The handlers that call it (view comment,
	 * scroll-to-bottom) are only registered after that point.
	 */
	private PushDetailPagejavaScriptInterface js = null;

	/**
	 * Mirrors whether mNewsBase's id is in the local collect table. NewsCollect flips it before
	 * touching the database and the UI.
	 */
	boolean hasCollected = false;

	private Animation animation;

	/**
	 * Starts as an empty bean so the getters used before the fetch completes have an object to
	 * call. remoteData replaces it with the parsed response.
	 */
	NewsDetailBean mNewsDetail = new NewsDetailBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdetail);
		Intent intent = getIntent();

		// With "isid" set, only an id and a title arrive, so a bare NewsBean is built with a zero
		// comment count. Otherwise a whole serialized NewsBean is expected under "news".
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

		// initView must run after mNewsBase is set, because it reads the share count and the
		// collected state from it.
		initView();

		// Read in onDestroy to compute how long the item was open.
		startDate = new Date(System.currentTimeMillis());

		// The fetch uses mNewsBase's id. Its success path calls initWebView, which wires most
		// click listeners.
		remoteData(true);

		// Creates the gesture detector that dispatchTouchEvent feeds. Until this runs, gd is null.
		regOnTouchEvent();
	}

	private void initView() {

		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("标题");
		mTitle.setVisibility(View.GONE);
		mAction = (TextView) findViewById(R.id.top_more_title);

		imageView_loading = (ImageView) findViewById(R.id.imageView_loading);

		addressUrl = (EditText) findViewById(R.id.address_edit);// 加载网址

		addressUrl.setVisibility(View.VISIBLE);

		// Caching is cleared and disabled, so the page and its scripts are always fetched fresh.
		pageDetail = (ScrollWebView) findViewById(R.id.pageWebView);// 加载帖子内容
		// 清空缓存
		pageDetail.clearCache(true);

		// 让焦点一开始不在webview上
		pageDetail.setFocusable(false);
		// JavaScript is required for the "news" bridge and for the loadCssFile calls made in
		// initUI.
		pageDetail.getSettings().setJavaScriptEnabled(true);
		// 设置只从网络加载内容
		pageDetail.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		pageDetail.refreshDrawableState();

		// In night mode a dark blank asset page is shown while the detail request is in flight.
		// initWebView later loads the real content page over it.
		if (NewsApplication.getInstance().isNightModel) {

			pageUrl = "file:///android_asset/night_blank.html";
			pageDetail.loadUrl(pageUrl);
		}

		pageDetail.setVisibility(View.VISIBLE);

		// A fully transparent colour lets the layout behind the WebView show through.
		pageDetail.setBackgroundColor(Color.TRANSPARENT);// 要去掉背景才能把设置为透明
		mHtmlProgress = (ProgressBar) findViewById(R.id.ss_htmlprogessbar); // 进度条

		comment = (RelativeLayout) findViewById(R.id.write_comment_layout);
		viewcomment = (FrameLayout) findViewById(R.id.view_comment_layout);
		collect = (FrameLayout) findViewById(R.id.favor_layout);
		report = (FrameLayout) findViewById(R.id.report_layout);
		share = (FrameLayout) findViewById(R.id.share_layout);

		mCollect = (TextView) findViewById(R.id.action_favor);
		mCnum = (TextView) findViewById(R.id.action_comment_count);
		shareguide = (ViewStub) findViewById(R.id.guideView);

		textView_reload = (TextView) findViewById(R.id.textView_reload);

		mpCollect = (ImageView) findViewById(R.id.action_favor_img);
		mpShare = (ImageView) findViewById(R.id.action_share_img);
		mShareText = (TextView) findViewById(R.id.action_share);
		mShareTextTip = (TextView) findViewById(R.id.action_share_tip);

		// A zero or negative share count shows the tip text instead of a number. For example, 0
		// hides mShareText, while 12 shows "12".
		if (mNewsBase.getShareCount() <= 0) {
			mShareText.setVisibility(View.GONE);
			mShareTextTip.setVisibility(View.VISIBLE);
		} else {
			mShareText.setText(mNewsBase.getShareCount() + "");
			mShareText.setVisibility(View.VISIBLE);
			mShareTextTip.setVisibility(View.GONE);
		}

		// 初始化收藏状态
		dbCollect = new CollectDao(this);
		hasCollected = dbCollect.isNewsCollected(mNewsBase.getNewsId());
		if (hasCollected) {
			mCollect.setText("已收藏");
			mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_on_pressed));
		}
		mHtmlProgress.setVisibility(View.VISIBLE);

		// The rotating loading image is only used on Lollipop and newer. Every later show/hide of
		// imageView_loading repeats the same version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			imageView_loading.setVisibility(View.VISIBLE);

			LinearInterpolator lir = new LinearInterpolator();

			animation = AnimationUtils.loadAnimation(this, R.anim.rotate);

			animation.setInterpolator(lir);

			imageView_loading.startAnimation(animation);
		}
	}

	private void initWebView() {

		// This assignment compiles, so NewsDetailBean is a NewsBean subtype. From here on, collect
		// and onDestroy use the fetched detail instead of the intent data.
		mNewsBase = mNewsDetail;

		// Analytics attributes for viewing the detail. Missing values become the text "null"
		// through string concatenation, except PlatformName, which is put as-is.
		map = new HashMap<String, String>();
		map.put("contenttype", mNewsDetail.getContentType() + "");
		map.put("FromName", mNewsDetail.getFromName() + "");
		map.put("PlatformId", mNewsDetail.getPlatformId() + "");
		map.put("PlatformName", mNewsDetail.getPlatformName());
		listener = new UmengListener();
		listener.checkDetailListener(this, map);

		addressUrl.setText(mNewsDetail.getSource_url());

		// mNewsBase now refers to mNewsDetail, so this checks the fetched share count.
		if (mNewsBase.getShareCount() <= 0) {
			mShareText.setVisibility(View.GONE);
		} else {
			mShareText.setText(mNewsDetail.getShareCount() + "");
			mShareText.setVisibility(View.VISIBLE);
		}

		collect.setOnClickListener(this);

		if (NewsApplication.getInstance().isNightModel) {// 加载内容html
			pageUrl = "file:///android_asset/newcontent_night.html";// 夜间

		} else {
			pageUrl = "file:///android_asset/newcontent.html";
		}

		// The chrome client is installed only here, so the night blank page loaded in initView
		// does not drive the progress bar.
		pageDetail.setWebChromeClient(new MyWebChromeClient());

		js = new PushDetailPagejavaScriptInterface(this, pageDetail, mNewsDetail);

		js.setNewsCollectListener(new PushDetailPagejavaScriptInterface.NewsCollectListener() {

			@Override
			public void CollectNews() {
				NewsCollect();
			}
		});
		// The bridge is registered under the name "news" before loadUrl, so the page's scripts can
		// reach it once loaded. Its collect callback routes into the same NewsCollect used by the
		// toolbar.
		pageDetail.addJavascriptInterface(js, "news");
		pageDetail.loadUrl(pageUrl);

		pageDetail.setOnCustomScroolChangeListener(new ScrollWebView.ScrollInterface() {

			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {

				// Content height is in CSS pixels and is scaled to screen pixels. Example: 2000 ×
				// 1.5 = 3000, and a view 1200 high scrolled to 1760 gives 2960. The gap of 40 is
				// at most 50, so replies are requested. This runs on each scroll event inside that
				// band.
				float webcontent = pageDetail.getContentHeight() * pageDetail.getScale();// 网页内容的高度
				float webnow = pageDetail.getHeight() + pageDetail.getScrollY();// 当前webview的高度
				if ((webcontent - webnow) <= 50) {// 已经处于底端
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							js.getData_Reply();
						}
					});
				}
			}
		});

		// Toolbar actions are only clickable after a successful load, because the listeners are
		// attached here. Back and reload are wired elsewhere.
		mAction.setOnClickListener(this);

		comment.setOnClickListener(this);
		viewcomment.setOnClickListener(this);
		report.setOnClickListener(this);
		share.setOnClickListener(this);
		shareguide.setOnClickListener(this);
	}

	/**
	 * Only the true branch does anything. Each failure path shows the reload text, stops the
	 * loading animation and arms the reload text to hide itself, restart the animation and call
	 * this method again.
	 */
	private void remoteData(boolean fromNetwork) {
		if (fromNetwork) {
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {

					// The "" default means a missing "ok" field is treated as a failed request.
					if (JSONUtils.getString(response, "ok", "").equals("true")) {
						try {
							// Any exception while parsing or building the page lands in the catch
							// below, not in the error listener.
							mNewsDetail = NewsApi.getNewsDetail(response);
							initWebView();
						} catch (Exception e) {
							Toast.makeText(PushDetailActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
							textView_reload.setVisibility(View.VISIBLE);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								imageView_loading.setVisibility(View.GONE);
								imageView_loading.clearAnimation();
							}

							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// Volley delivers callbacks on the main thread, so this post
									// only defers attaching the retry listener.
									textView_reload.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											textView_reload.setVisibility(View.GONE);

											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
												imageView_loading.setVisibility(View.VISIBLE);

												imageView_loading.startAnimation(animation);
											}
											remoteData(true);
										}
									});
								}
							});

							e.printStackTrace();
						}

					} else {
						// The server's "msg" text, or an empty string if absent, is appended to
						// the failure toast.
						Toast.makeText(PushDetailActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
						textView_reload.setVisibility(View.VISIBLE);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							imageView_loading.setVisibility(View.GONE);
							imageView_loading.clearAnimation();
						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								textView_reload.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										textView_reload.setVisibility(View.GONE);

										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
											imageView_loading.setVisibility(View.VISIBLE);

											imageView_loading.startAnimation(animation);
										}

										remoteData(true);

									}
								});
							}
						});
					}

				}
			};

			// Network or HTTP failures show no toast, only the reload prompt.
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					textView_reload.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						imageView_loading.setVisibility(View.GONE);
						imageView_loading.clearAnimation();
					}

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							textView_reload.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									textView_reload.setVisibility(View.GONE);

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										imageView_loading.setVisibility(View.VISIBLE);

										imageView_loading.startAnimation(animation);
									}

									remoteData(true);

								}
							});
						}
					});
				}

			};

			NewsApi.getPushDetail(mNewsBase.getNewsId(), listener, errorListener);
		}
	}

	/**
	 * more: 更多选项 comment:评论 collect:收藏 share:分享
	 */
	@Override
	public void onClick(View v) {
		// The view comment, collect, share, report and more handlers rely on js and mNewsDetail,
		// which initWebView sets before it attaches their listeners.
		switch (v.getId()) {

			case R.id.back:
				finish();
				break;

			case R.id.top_more_title:
				initPopWindow();
				break;

			case R.id.guideView:
				shareguide.setVisibility(View.GONE);
				break;

			case R.id.write_comment_layout:
				listener = new UmengListener();
				map = new HashMap<String, String>();
				map.put("contenttype", mNewsBase.getContentType() + "");
				map.put("FromId", mNewsBase.getFromId() + "");
				map.put("FromName", mNewsBase.getFromName() + "");
				map.put("PlatformId", mNewsDetail.getPlatformId() + "");
				map.put("PlatformName", mNewsDetail.getPlatformName());
				listener.commentingListener(this, map);
				UserBean mUser = UserStatusUtil.getUser();
				// A null user or token type "0" counts as not logged in and opens the login screen
				// instead of the comment dialog.
				if (mUser == null || mUser.getTokenType().equals("0")) {// 如果未登陆则提示登陆
					ActivityJumpControl.getInstance(this).gotoLoginMobileActivity();
				} else {// 发表评论
					initPopupWindow_Comment();
				}
				break;
			case R.id.view_comment_layout:

				js.maodian();

				listener = new UmengListener();
				map = new HashMap<String, String>();
				map.put("contenttype", mNewsBase.getContentType() + "");
				map.put("FromId", mNewsBase.getFromId() + "");
				map.put("FromName", mNewsBase.getFromName() + "");
				map.put("PlatformId", mNewsDetail.getPlatformId() + "");
				map.put("PlatformName", mNewsDetail.getPlatformName());
				listener.checkCommentListener(this, map);
				break;
			case R.id.favor_layout:
				NewsCollect();

				listener = new UmengListener();
				map = new HashMap<String, String>();
				map.put("contenttype", mNewsBase.getContentType() + "");
				map.put("FromId", mNewsBase.getFromId() + "");
				map.put("FromName", mNewsBase.getFromName() + "");
				map.put("PlatformId", mNewsDetail.getPlatformId() + "");
				map.put("PlatformName", mNewsDetail.getPlatformName());
				listener.collectingListener(this, map);
				break;
			case R.id.share_layout:
				shareguide.setVisibility(View.GONE);
				initPopupWindow_Share();

				listener = new UmengListener();
				map = new HashMap<String, String>();
				map.put("contenttype", mNewsBase.getContentType() + "");
				map.put("FromId", mNewsBase.getFromId() + "");
				map.put("FromName", mNewsBase.getFromName() + "");
				map.put("PlatformId", mNewsDetail.getPlatformId() + "");
				map.put("PlatformName", mNewsDetail.getPlatformName());
				listener.sharingListener(this, map);
				break;
			// Flips the stored mode and the in-memory flag before initUI, because initUI chooses
			// the page CSS from the global flag.
			case R.id.report_layout:// 切换日间/夜间模式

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

	/**
	 * 初始化PopupWindow
	 */
	private void initPopWindow() {

		// The settings dialog sits at the bottom of the window and receives the same WebView, so
		// it can act on the page.
		DialogDetailSetting dialog = new DialogDetailSetting(this, mNewsDetail, pageDetail);

		dialog.getWindow().setGravity(Gravity.BOTTOM);

		dialog.show();
		// The callback is registered after show(). It reapplies the native colours and page CSS
		// whenever the dialog reports a mode change.
		dialog.reloadpopUI(new com.sollavik.mobile.topnews.dialog.DialogDetailSetting.ReloadPopListener() {

			@Override
			public void reload(boolean isNightModel) {
				try {
					initUI(isNightModel);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化more popupwindow
	 */
	private void initPopupWindow_More() {

		DialogNewsMoreAction dialog = new DialogNewsMoreAction(this, mNewsDetail, pageDetail);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();

		int[] deviceSize = CommonUtil.getDeviceWH(this);

		// The window's y offset is the second value from CommonUtil.getDeviceWH, with x at 0.
		wl.x = 0;
		wl.y = deviceSize[1];
		window.setAttributes(wl);

		if (pop_window_more_action_view == null) {
			pop_window_more_action_view = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.pop_window_news_more_action, null);
		}

		dialog.setContentView(pop_window_more_action_view);

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		dialog.show();

		dialog.reloadUI(new com.sollavik.mobile.topnews.dialog.DialogNewsMoreAction.ReloadListener() {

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

	public void initPopupWindow_Share() {
		// Share dialog, built from the fetched detail and the WebView, shown with its default
		// window settings.
		Dialog dialog = new DialogShare(this, mNewsDetail, pageDetail);

		dialog.show();
	}

	/**
	 * 初始化评论 popupwindow
	 */
	private void initPopupWindow_Comment() {

		Dialog dialog = new DialogComment(this, mNewsDetail, pageDetail);

		Window window = dialog.getWindow();

		// Uses the same positioning as the more dialog: x 0, y from the second getDeviceWH value.
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();

		int[] deviceSize = CommonUtil.getDeviceWH(this);

		wl.x = 0;
		wl.y = deviceSize[1];
		window.setAttributes(wl);

		if (pop_window_comment_view == null) {
			pop_window_comment_view = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.pop_window_comment, null);
		}

		dialog.setContentView(pop_window_comment_view);

		// ADJUST_RESIZE shrinks the dialog window when the soft keyboard opens, so the input area
		// stays visible.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		dialog.show();

	}

	/**
	 * 进行收藏的动作
	 */
	public void NewsCollect() {
		// Local state, labels and a toast update immediately. The remote call afterwards ignores
		// both success and failure, so the local table decides what the UI shows.
		try {
			if (hasCollected) {
				hasCollected = false;
				dbCollect.deleteNews(mNewsBase.getNewsId());
				mCollect.setText("收藏");
				mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_normal));
				Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();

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
				// The bean is stored as its JSON text, keyed by news id.
				dbCollect.add(mNewsBase.getNewsId(), mNewsBase.toJson().toString());
				mCollect.setText("已收藏");
				mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_on_pressed));
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();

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

	/**
	 * startDate is set in onCreate and read in onDestroy. endDate only holds the moment of
	 * destruction.
	 */
	static Date startDate;
	static Date endDate;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Reading time is reported only when a news bean exists.
		if (mNewsBase != null) {

			endDate = new Date(System.currentTimeMillis());
			long interval = endDate.getTime() - startDate.getTime();

			// Whole-second duration. For example, 65400 ms gives 65.
			int sec = (int) interval / 1000;

			// Cancels every queued Volley request whose tag equals the empty string.
			NewsApplication.getInstance().getDataController().getRequestQueue().cancelAll("");

			listener = new UmengListener();
			// The same duration is reported three times: keyed by content type, by platform id,
			// and with the attribute map built below.
			listener.readNewsTimeListener(this, sec, null, UmengListener.CONTENTTYPE, mNewsBase);
			listener.readNewsTimeListener(this, sec, null, UmengListener.PLATFORMID, mNewsBase);

			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype", mNewsBase.getContentType() + "");
			map.put("FromId", mNewsBase.getFromId() + "");
			map.put("FromName", mNewsBase.getFromName() + "");
			map.put("PlatformId", mNewsBase.getPlatformId() + "");
			map.put("PlatformName", mNewsBase.getPlatformName());
			listener.readNewsTimeListener(this, sec, map);
		}
		try {
			// Exceptions from the ad request are swallowed so they cannot escape onDestroy.
			ADApi.getContentAD(this);

		} catch (Exception e) {

		}

	}

	private GestureDetector gd;
	/**
	 * Distances are in pixels and velocity is in pixels per second, as GestureDetector reports
	 * them.
	 */
	private final static int FLING_MIN_DISTANCE = 200, FLING_MIN_VELOCITY = 100, FLING_MAX_Y_DISTANCE = 99;

	/**
	 * 通过手势判断是否需要返回
	 */
	private void regOnTouchEvent() {
		// 创建手势识别器

		gd = new GestureDetector(PushDetailActivity.this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only the second test acts: a rightward drag of more than 200 px with less than
				// 99 px vertical drift and more than 100 px/s horizontal speed closes the screen.
				// For example, x going from 100 to 350 with 40 px vertical drift at 800 px/s
				// finishes the activity.
				if (((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE) && (Math.abs(velocityX) > Math.abs(velocityY)) && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
				} else if ((e2.getX() - e1.getX() > FLING_MIN_DISTANCE) && (Math.abs(e1.getY() - e2.getY()) < FLING_MAX_Y_DISTANCE) && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
					finish();
				}
				// Returning true does not consume the event, because dispatchTouchEvent ignores
				// this result.
				return true;
			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the share guide whenever the activity leaves the screen.
		shareguide.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch is seen by the detector first, then dispatched normally. Swipes still scroll
		// the WebView.
		gd.onTouchEvent(event);

		// 普通事件照常处理
		return super.dispatchTouchEvent(event);
	}

	@SuppressLint({"NewApi", "ResourceAsColor"})
	private void initUI(boolean isNight) {

		// The page CSS follows the global flag, while the native views follow isNight. At the end
		// of the method a ThemeChangedEvent with the app's current theme is posted so subscribers
		// elsewhere can restyle.
		if (NewsApplication.getInstance().isNightModel) {
			pageDetail.loadUrl("javascript:loadCssFile('res/style_dark.css')");
		} else {
			pageDetail.loadUrl("javascript:loadCssFile('res/style.css')");
		}

		LinearLayout title_bar = (LinearLayout) this.findViewById(R.id.title_bar);
		LinearLayout tool_bar = (LinearLayout) this.findViewById(R.id.tool_bar);

		TextView day_night = (TextView) this.findViewById(R.id.action_report);

		View darkView = this.findViewById(R.id.darkView);

		// Both branches repaint the same set of views. A change to one palette should be mirrored
		// in the other.
		if (isNight) {

			Drawable btn_back_detail = getResources().getDrawable(R.drawable.btn_back_detail_normal);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size first.
			btn_back_detail.setBounds(0, 0, btn_back_detail.getMinimumWidth(), btn_back_detail.getMinimumHeight());
			mBack.setCompoundDrawables(btn_back_detail, null, null, null);
			addressUrl.setTextColor(getResources().getColor(R.color.default_text_night));
			day_night.setText("日间");
			try {
				// setBackground exists from Jelly Bean onward. Older versions use the deprecated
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
		// 通知更新主题
		EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
	}

	/**
	 * Drives the top progress bar from page load progress. JavaScript alerts keep the default
	 * behaviour.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// At 100 the bar and the loading image are hidden. Any lower value re-shows the bar if
			// it was gone and sets its level, for example 40 shows the bar at 40.
			if (newProgress == 100) {
				// 网页加载完成
				mHtmlProgress.setVisibility(View.GONE);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					imageView_loading.setVisibility(View.INVISIBLE);
					imageView_loading.clearAnimation();
				}

			} else {
				// 加载中
				if (mHtmlProgress.getVisibility() == View.GONE) {
					mHtmlProgress.setVisibility(View.VISIBLE);

				}
				mHtmlProgress.setProgress(newProgress);

			}
		}
	}

	/**
	 * Holds the asset page most recently loaded into pageDetail.
	 */
	private String pageUrl;

	@Override
	protected String getPageName() {
		// Overrides BaseActivity's getPageName with this class's simple name.
		return PushDetailActivity.class.getSimpleName();
	}

}

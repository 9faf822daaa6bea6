/*
 * Shows one topic's detail page in a WebView. onCreate builds a NewsBean from either an id and
 * title or a serialized bean in the intent, then loads the detail from the network or from the
 * NewsDetailDao cache. Once the detail arrives, initWebView loads a local HTML asset, exposes a
 * TopicDetailPageJavaScriptInterface to it, and enables the toolbar clicks. Each bottom-bar click
 * logs a map of fields through UmengListener, then favourites, shares, opens the comment dialog
 * after a login check, jumps to comments, or toggles day/night through initUI. A right fling
 * closes the page, and onDestroy reports the seconds between onCreate and destruction.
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
import com.sollavik.mobile.topnews.api.NewsApi;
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
import com.sollavik.mobile.topnews.ui.TopicDetailPageJavaScriptInterface;
import com.sollavik.mobile.topnews.utils.CommonUtil;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.NetUtil;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.sollavik.mobile.topnews.widget.ScrollWebView;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mBack;
    private ImageView mpCollect;
    private ImageView mpShare;
    /**
     * Text label of the favourite button; with mpCollect it is kept in step with hasCollected by
     * initView and NewsCollect.
     */
    private TextView mCollect;
    TextView mAction;
    EditText addressUrl;
    TextView mTitle;
    ProgressBar mHtmlProgress;
    ScrollWebView pageDetail;
    /**
     * Starts as the bean built from the intent and is pointed at mNewsDetail in initWebView, so
     * later clicks and onDestroy read the loaded detail; the assignment compiles only because
     * NewsDetailBean is assignable to NewsBean.
     */
    NewsBean mNewsBase;
    FrameLayout report;
    FrameLayout share;

    FrameLayout collect;
    FrameLayout viewcomment;
    RelativeLayout comment;
    private TextView textView_reload;
    private ImageView imageView_loading;
    private Animation animation;
    /**
     * Last local asset URL loaded: the night placeholder from initView, or the thread page chosen
     * in initWebView.
     */
    private String pageUrl;

    CollectDao dbCollect;
    private NewsDetailDao newsDetailDao;
    /**
     * Created up front so the cache path can fill it through setters; the network path replaces it
     * with the parsed bean.
     */
    NewsDetailBean mNewsDetail = new NewsDetailBean();

    /**
     * Dialog content views are inflated on first use and reused on later openings.
     */
    FrameLayout pop_window_more_action_view = null;
    FrameLayout pop_window_comment_view = null;
    FrameLayout pop_window_share_view = null;

    /**
     * Set in initWebView; the scroll listener and the view-comment click that call it are also
     * registered there.
     */
    private TopicDetailPageJavaScriptInterface js = null;
    /**
     * Mirrors whether CollectDao holds this news id: read in initView and flipped by NewsCollect.
     */
    boolean hasCollected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

        Intent intent = getIntent();
        // With "isid" set only an id and title are passed, so a bean is built here; comment count
        // 0 makes initView hide the count badge.
        boolean isid = intent.getBooleanExtra("isid", false);
        if (isid) {
            int mNewsID = intent.getIntExtra("newsID", 0);
            String mTitle = intent.getStringExtra("title");
            mNewsBase = new NewsBean();
            mNewsBase.setNewsId(mNewsID);
            mNewsBase.setTitle(mTitle);
            mNewsBase.setCommentNum(0);
            
        } else {
            // Otherwise the caller passes a whole NewsBean serialized under "news".
            mNewsBase = (NewsBean) getIntent().getSerializableExtra("news");
        }

        initView();
        // Start of the reading time that onDestroy turns into seconds.
        startDate = new Date(System.currentTimeMillis());
        newsDetailDao = new NewsDetailDao(this);
        // Goes to the network when no cached row exists for the id or when the device is online,
        // so the cache is read only when a row exists and the device is offline; not cached and
        // offline still tries the network and ends in the error listener.
        remoteData(!newsDetailDao.hasData(mNewsBase.getNewsId()) || NetUtil.isNetworkConnect(this));
        // Creates gd before any touch reaches dispatchTouchEvent, which calls it unconditionally.
        regOnTouchEvent();
    }

    private void initView() {
        mBack = ((TextView) findViewById(R.id.back));
        mBack.setOnClickListener(this);

        mTitle = ((TextView) findViewById(R.id.title));
        // The title view stays hidden; initWebView puts the topic title in the address field
        // instead.
        mTitle.setVisibility(View.GONE);
        mTitle.setText("话题");
        mAction = ((TextView) findViewById(R.id.top_more_title));

        addressUrl = ((EditText) findViewById(R.id.address_edit));
        addressUrl.setVisibility(View.VISIBLE);

        pageDetail = ((ScrollWebView) findViewById(R.id.pageWebView));
        // Cache cleared and LOAD_NO_CACHE set so the asset page is rebuilt each time; JavaScript
        // is needed for the loadCssFile calls and the "news" bridge.
        pageDetail.clearCache(true);
        pageDetail.setFocusable(false);
        pageDetail.getSettings().setJavaScriptEnabled(true);
        pageDetail.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        pageDetail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条
        pageDetail.refreshDrawableState();

        // if night mode, load night html content first
        if (NewsApplication.getInstance().isNightModel) {
            // In night mode a dark placeholder asset fills the WebView while the detail is still
            // loading.
            pageUrl = "file:///android_asset/night_blank.html";
            pageDetail.loadUrl(pageUrl);
        }
        // Transparent so the layout colour behind the WebView shows through.
        pageDetail.setBackgroundColor(Color.TRANSPARENT);
        pageDetail.setVisibility(View.VISIBLE);

        mHtmlProgress = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);

        textView_reload = (TextView) findViewById(R.id.textView_reload);
        comment = (RelativeLayout) findViewById(R.id.write_comment_layout);
        viewcomment = (FrameLayout) findViewById(R.id.view_comment_layout);

        collect = (FrameLayout) findViewById(R.id.favor_layout);
        report = (FrameLayout) findViewById(R.id.report_layout);
        share = (FrameLayout) findViewById(R.id.share_layout);
        imageView_loading = (ImageView) findViewById(R.id.imageView_loading);
        mCollect = (TextView) findViewById(R.id.action_favor);
        TextView mCnum = (TextView) findViewById(R.id.action_comment_count);
        mpCollect = (ImageView) findViewById(R.id.action_favor_img);
        mpShare = (ImageView) findViewById(R.id.action_share_img);
        // Badge hidden for zero or negative counts; a count of 12 is shown as "12".
        if (mNewsBase.getCommentNum() <= 0) {
            mCnum.setVisibility(View.GONE);
        } else {
            mCnum.setText(mNewsBase.getCommentNum() + "");
        }
        dbCollect = new CollectDao(this);
        // Initial favourite state comes from the database by news id, not from the intent.
        hasCollected = dbCollect.isNewsCollected(mNewsBase.getNewsId());
        if (hasCollected) {
            mCollect.setText("已收藏");
            mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_on_pressed));
        }
        // Progress bar and rotating image stay visible until MyWebChromeClient reports 100 or the
        // error listener stops them.
        mHtmlProgress.setVisibility(View.VISIBLE);
        imageView_loading.setVisibility(View.VISIBLE);
        LinearInterpolator interpolator = new LinearInterpolator(); // 匀速
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        animation.setInterpolator(interpolator);
        imageView_loading.startAnimation(animation);
    }
    /**
     * Shared by every tracking call in this class; each handler replaces both before use.
     */
    HashMap<String, String> map;
    UmengListener listener;
    private void initWebView() {
        // From here on mNewsBase and mNewsDetail are one object, so NewsCollect stores the loaded
        // detail's JSON.
        mNewsBase = mNewsDetail;
        map = new HashMap<String, String>();
        // Concatenating with "" turns a null value into the text "null"; PlatformName is put as-is
        // and may be null.
        map.put("contenttype", mNewsDetail.getContentType() + "");
        map.put("FromName", mNewsDetail.getFromName() + "");
        map.put("PlatformId", mNewsDetail.getPlatformId() + "");
        map.put("PlatformName", mNewsDetail.getPlatformName());
        listener = new UmengListener();
        listener.checkDetailListener(this, map);
        addressUrl.setText(mNewsDetail.getTitle());

        // Favouriting becomes clickable only once the detail has loaded.
        collect.setOnClickListener(this);
        // load url
        if (NewsApplication.getInstance().isNightModel) {
            // Thread asset picked from the current night flag; initUI later swaps its stylesheet.
            pageUrl = "file:///android_asset/thread_night.html";
        } else {
            pageUrl = "file:///android_asset/thread.html";
        }

        // 为webview设置对话交互
        pageDetail.setWebChromeClient(new MyWebChromeClient());
        // send data to javascript
        js = new TopicDetailPageJavaScriptInterface(TopicDetailActivity.this, pageDetail, mNewsDetail);
        // Registered before loadUrl because a WebView exposes an added interface only to pages
        // loaded after the call; page scripts reach it as "news".
        pageDetail.addJavascriptInterface(js, "news");
        pageDetail.loadUrl(pageUrl);
        pageDetail.setOnCustomScroolChangeListener(new ScrollWebView.ScrollInterface() {

            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // WebView网页内容的高度
                float webcontent = pageDetail.getContentHeight() * pageDetail.getScale();
                // 可视窗口的高度：即WebView的高度
                float webnow = pageDetail.getHeight() + pageDetail.getScrollY();
                // Within 50 px of the end, more replies are requested; e.g. content 2000 at scale
                // 1.5 gives 3000, height 1200 plus scrollY 1760 gives 2960, gap 40, so
                // getData_Reply runs.
                if ((webcontent - webnow) <= 50) {
                    TopicDetailActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            js.getData_Reply();
                        }
                    });
                }
            }

        });
        // The remaining toolbar buttons are enabled only here, so none of them act before the
        // detail is available.
        mAction.setOnClickListener(this);
        comment.setOnClickListener(this);
        viewcomment.setOnClickListener(this);
        report.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    /**
     * fromNetwork true sends a Volley request for the detail; false rebuilds mNewsDetail from the
     * cached row.
     */
    private void remoteData(boolean fromNetwork) {
        if (fromNetwork) {
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Success is signalled by the "ok" field reading "true"; any other value shows
                    // the server's "msg" in a toast.
                    if (JSONUtils.getString(response, "ok", "").equals("true")) {
                        try {
                            // Exceptions from parsing or from initWebView both end in the
                            // format-error toast, leaving the loading indicator as it was.
                            mNewsDetail = NewsApi.getNewsDetail(response);
                            initWebView();
                        } catch (Exception e) {
                            Toast.makeText(TopicDetailActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(TopicDetailActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // On a request failure the spinner is stopped and the reload text is shown in its
            // place.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(TopicDetailActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();

                    textView_reload.setVisibility(View.VISIBLE);
                    imageView_loading.setVisibility(View.GONE);
                    imageView_loading.clearAnimation();

                    // The reload click re-requests from the network and restores the spinner in
                    // the same animation object.
                    TopicDetailActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            textView_reload.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Passes true so a retry always goes to the network, whatever
                                    // the cache holds.
                                    remoteData(true);
                                    textView_reload.setVisibility(View.GONE);
                                    imageView_loading.setVisibility(View.VISIBLE);
                                    imageView_loading.startAnimation(animation);
                                }
                            });
                        }
                    });
                }
            };
            // The request is keyed by the news id; the two callbacks above handle its outcome.
            NewsApi.getNewsDetail(mNewsBase.getNewsId(), listener, errorListener);
        } else {
            // Keys are the DAO's column names; the casts below expect it to hold Integer, Long and
            // String values.
            HashMap<String, Object> map = newsDetailDao.getData(mNewsBase.getNewsId());

            mNewsDetail.setNewsId((Integer) map.get("id"));
            mNewsDetail.setTitle((String) map.get("title"));
            mNewsDetail.setFromName((String) map.get("fromname"));
            mNewsDetail.setPublishTime((Long) map.get("showtime"));
            mNewsDetail.setOriginalContent((String) map.get("originalcontent"));
            mNewsDetail.setDingNum((Integer) map.get("dingcount"));
            mNewsDetail.setStepNum((Integer) map.get("caicount"));
            mNewsDetail.setCommentNum((Integer) map.get("commentcount"));
            mNewsDetail.setSource_url((String) map.get("originalurl"));
            initWebView();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each case registered in initView or initWebView
        // ends up here.
        switch (v.getId()) {

        case R.id.back:
            finish();
            break;
        case R.id.top_more_title:
            initPopWindow();
            break;
        // 这里只是弹出评论框
        case R.id.write_comment_layout:
            // The tracking map takes content type and source from mNewsBase and platform fields
            // from mNewsDetail; once loaded, both name one object.
            listener = new UmengListener();
            map = new HashMap<String, String>();
            map.put("contenttype", mNewsBase.getContentType() + "");
            map.put("FromId", mNewsBase.getFromId() + "");
            map.put("FromName", mNewsBase.getFromName() + "");
            map.put("PlatformId", mNewsDetail.getPlatformId() + "");
            map.put("PlatformName", mNewsDetail.getPlatformName());
            listener.commentingListener(this,map);
            
            // The stored account JSON decides login: empty or unparseable text leaves mUser null.
            String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
            // 判断用户是否登陆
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

            // No parsed user, or a token type of "0", sends the user to mobile login instead of
            // opening the comment dialog.
            if (mUser == null) {
                ActivityJumpControl.getInstance(this).gotoLoginMobileActivity();
            } else if (mUser.getTokenType().equals("0")) {
                ActivityJumpControl.getInstance(this).gotoLoginMobileActivity();
            } else {
                initPopupWindow_Comment();
            }
            break;
        // 这里才是显示评论
        case R.id.view_comment_layout:
            listener = new UmengListener();
            map = new HashMap<String, String>();
            map.put("contenttype", mNewsBase.getContentType() + "");
            map.put("FromId", mNewsBase.getFromId() + "");
            map.put("FromName", mNewsBase.getFromName() + "");
            map.put("PlatformId", mNewsDetail.getPlatformId() + "");
            map.put("PlatformName", mNewsDetail.getPlatformName());
            listener.checkCommentListener(this,map);
            
            // The view-comment action is carried out inside the page through the bridge's maodian
            // call.
            js.maodian();
            break;
        case R.id.favor_layout:
            // The favourite state is toggled before the click is logged.
            NewsCollect();
            listener = new UmengListener();
            map = new HashMap<String, String>();
            map.put("contenttype", mNewsBase.getContentType() + "");
            map.put("FromId", mNewsBase.getFromId() + "");
            map.put("FromName", mNewsBase.getFromName() + "");
            map.put("PlatformId", mNewsDetail.getPlatformId() + "");
            map.put("PlatformName", mNewsDetail.getPlatformName());
            listener.collectingListener(this,map);
            break;
        case R.id.share_layout:
            initPopupWindow_Share();
            listener = new UmengListener();
            map = new HashMap<String, String>();
            map.put("contenttype", mNewsBase.getContentType() + "");
            map.put("FromId", mNewsBase.getFromId() + "");
            map.put("FromName", mNewsBase.getFromName() + "");
            map.put("PlatformId", mNewsDetail.getPlatformId() + "");
            map.put("PlatformName", mNewsDetail.getPlatformName());
            listener.sharingListener(this,map);
            break;

        case R.id.report_layout:
            // Despite its id, this button switches day and night mode; initUI sets its label to
            // the mode it would switch to.
            boolean isNight = NewsApplication.getInstance().isNightModel;
            if (isNight) {
                // Both the stored setting and the in-memory flag are changed before initUI, since
                // initUI reads isNightModel to pick the page stylesheet.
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
        }
    }

    /**
     * popup window show detail setting view
     * 
     */
    private void initPopWindow() {
        // The settings dialog gets the detail and the WebView so it can act on the page directly.
        DialogDetailSetting dialog = new DialogDetailSetting(TopicDetailActivity.this, mNewsDetail, pageDetail);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With TOP|RIGHT gravity, x and y are offsets from the right and top edges, so the dialog
        // sits 25 px from the right and 20 px from the top.
        dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        lp.x = 25;
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        dialog.show();
        // The dialog calls back with the night flag so this page restyles through initUI.
        dialog.reloadpopUI(new DialogDetailSetting.ReloadPopListener() {

            @Override
            public void reload(boolean hasNight) {
                try {
                    initUI(hasNight);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * popup window More share view
     *
     */
    private void initPopupWindow_More() {
        DialogNewsMoreAction dialog = new DialogNewsMoreAction(TopicDetailActivity.this, mNewsDetail, pageDetail);
        Window dialogWindow = dialog.getWindow();
        // Fresh LayoutParams replace the dialog's window attributes; y is set to the second entry
        // of getDeviceWH.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        int[] deviceSize = CommonUtil.getDeviceWH(this);
        lp.x = 0;
        lp.y = deviceSize[1];
        dialogWindow.setAttributes(lp);// 将属性设置给窗体

        // The content view is inflated once and reused on later openings.
        if (pop_window_more_action_view == null) {
            pop_window_more_action_view = (FrameLayout) LayoutInflater.from(this).inflate(
                    R.layout.pop_window_news_more_action, null);
        }

        dialog.setContentView(pop_window_more_action_view);
        // Full width, height fitted to content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.reloadUI(new DialogNewsMoreAction.ReloadListener() {

            @Override
            public void reload(boolean hasNight) {
                try {
                    initUI(hasNight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * popup window show share view
     */
    private void initPopupWindow_Share() {
        // The share dialog is shown with its default window settings.
        Dialog dialog = new DialogShare(this, mNewsDetail, pageDetail);
        dialog.show();
    }

    /**
     * when user click write_comment, show the comment dialog from bottom.
     */
    private void initPopupWindow_Comment() {
        Dialog dialog = new DialogComment(this, mNewsDetail, pageDetail);
        Window dialogWindow = dialog.getWindow();
        // As in initPopupWindow_More, new LayoutParams with y from the second entry of getDeviceWH
        // are applied to the window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        int[] deviceSize = CommonUtil.getDeviceWH(this);
        lp.x = 0;
        lp.y = deviceSize[1];
        dialogWindow.setAttributes(lp);// 将属性设置给窗体

        if (pop_window_comment_view == null) {
            pop_window_comment_view = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.pop_window_comment, null);
        }

        dialog.setContentView(pop_window_comment_view);
        // ADJUST_RESIZE makes the window shrink when the soft keyboard opens, keeping the comment
        // input in view.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * collect or cancel favor news, depending on the current state
     */
    private void NewsCollect() {

        // Flips the flag first, then updates the database, label, icon and toast; any exception is
        // only printed.
        try {
            if (hasCollected) {
                hasCollected = false;
                dbCollect.deleteNews(mNewsBase.getNewsId());
                mCollect.setText("收藏");
                mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_normal));
                Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
            } else {
                hasCollected = true;
                // Stores mNewsBase as JSON keyed by its id, which after initWebView is the loaded
                // detail.
                dbCollect.add(mNewsBase.getNewsId(), mNewsBase.toJson().toString());
                mCollect.setText("已收藏");
                mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_on_pressed));
                Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getPageName() {
        // Fixed page name returned to BaseActivity.
        return "TopicDetailActivity";
    }

    /**
     * Maps page-load progress onto the progress bar and the loading spinner.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // At 100 the bar is removed and the spinner hidden but kept in the layout (INVISIBLE
            // rather than GONE).
            if (progress == 100) {
                mHtmlProgress.setVisibility(View.GONE);
                imageView_loading.setVisibility(View.INVISIBLE);
                imageView_loading.clearAnimation();
            } else {
                // Earlier loads may have hidden the bar, so it is shown again before its progress
                // is set.
                if (mHtmlProgress.getVisibility() == View.GONE)
                    mHtmlProgress.setVisibility(View.VISIBLE);
                mHtmlProgress.setProgress(progress);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Uses the default alert handling.
            return super.onJsAlert(view, url, message, result);
        }
    }

    /** basic gesture */
    private static final int FLING_MIN_DISTANCE = 200;
    /**
     * Fling thresholds: at least 200 px horizontal travel, over 100 px/s horizontal speed, and
     * under 99 px vertical drift for a right swipe.
     */
    private static final int FLING_MIN_VELOCITY = 100;
    private static final int FLING_MAX_Y_DISTANCE = 99;
    private GestureDetector gd;

    private static Date startDate;
    private static Date endDate;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests in the shared queue that carry this tag.
        NewsApplication.getInstance().getDataController().getRequestQueue().cancelAll("");
        Date endDate = new Date(System.currentTimeMillis());
        // The millisecond difference is cast to int and then divided, so 95,400 ms gives 95
        // seconds.
        int sec = (int) (endDate.getTime() - startDate.getTime()) / 1000;
        NewsApplication.getInstance().getDataController().getRequestQueue().cancelAll("");

        // Reading time is reported three ways: once with the field map, then twice with the bean,
        // once per CONTENTTYPE and once per PLATFORMID.
        listener = new UmengListener();
        map = new HashMap<String, String>();
        map.put("contenttype", mNewsBase.getContentType() + "");
        map.put("FromId", mNewsBase.getFromId() + "");
        map.put("FromName", mNewsBase.getFromName() + "");
        map.put("PlatformId", mNewsBase.getPlatformId() + "");
        map.put("PlatformName", mNewsBase.getPlatformName());
        listener.readNewsTimeListener(this,sec,map);
        listener = new UmengListener();
        listener.readNewsTimeListener(this,sec,null,UmengListener.CONTENTTYPE,mNewsBase);
        listener.readNewsTimeListener(this,sec,null,UmengListener.PLATFORMID,mNewsBase);
    }
    private void regOnTouchEvent() {
        // A left fling is ignored; a right fling of over 200 px with vertical drift under 99 px
        // and speed over 100 px/s closes the page, e.g. x 100 to 350, y drift 40, vx 800.
        gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > Math.abs(velocityY)
                        && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    // 向左滑动：不处理
                } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(e1.getY() - e2.getY()) < FLING_MAX_Y_DISTANCE
                        && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    finish();
                }

                // Returning true only reports the fling as handled to the detector;
                // dispatchTouchEvent still passes every event on.
                return true;
            }

        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch goes to the gesture detector first and then through normal dispatch, so
        // WebView scrolling and clicks keep working.
        gd.onTouchEvent(event);

        return super.dispatchTouchEvent(event);
    }

    /**
     * 切换白天/夜间模式的界面样式
     * 
     * @param hasNight
     *            true => 夜间 ; false => 白天
     */
    @SuppressLint({ "NewApi", "ResourceAsColor" })
    private void initUI(boolean hasNight) {

        // The stylesheet follows the global night flag rather than hasNight, so callers set the
        // flag before calling.
        if (NewsApplication.getInstance().isNightModel) {
            pageDetail.loadUrl("javascript:loadCssFile('thread/forum_style_night.css')");
        } else {
            pageDetail.loadUrl("javascript:loadCssFile('thread/forum_style.css')");
        }

        LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
        EditText address_edit = (EditText) findViewById(R.id.address_edit);
        LinearLayout tool_bar = (LinearLayout) findViewById(R.id.tool_bar);
        TextView action_comment_count = (TextView) findViewById(R.id.action_comment_count);
        TextView day_night = (TextView) findViewById(R.id.action_report);
        View darkView = findViewById(R.id.darkView);
        // hasNight picks the back icon, text colour, button label and the backgrounds of the bars,
        // comment badge and darkView.
        if (hasNight) {
            Drawable btn_back_detail = this.getResources().getDrawable(R.drawable.btn_back_detail_normal);
            // setCompoundDrawables draws only drawables whose bounds are set, hence setBounds to
            // the intrinsic minimum size.
            btn_back_detail.setBounds(0, 0, btn_back_detail.getMinimumWidth(), btn_back_detail.getMinimumHeight());
            mBack.setCompoundDrawables(btn_back_detail, null, null, null);
            address_edit.setTextColor(getResources().getColor(R.color.default_text_night));
            day_night.setText("日间");
            try {
                // setBackground exists from API 16 (Jelly Bean); older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    title_bar.setBackground(getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
                    address_edit.setBackground(getResources().getDrawable(R.color.edittext_bg_night));
                    tool_bar.setBackground(getResources().getDrawable(R.color.toolbar_bg_night));
                    action_comment_count.setBackground(getResources().getDrawable(R.color.btn_confirm_night));
                    darkView.setBackground(getResources().getDrawable(R.color.darkView_night));
                } else {
                    title_bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
                    address_edit.setBackgroundDrawable(getResources().getDrawable(R.color.edittext_bg_night));
                    tool_bar.setBackgroundDrawable(getResources().getDrawable(R.color.toolbar_bg_night));
                    action_comment_count.setBackgroundDrawable(getResources().getDrawable(R.color.btn_confirm_night));
                    darkView.setBackgroundDrawable(getResources().getDrawable(R.color.darkView_night));
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Drawable btn_back_detail = this.getResources().getDrawable(R.drawable.btn_back_detail);
            btn_back_detail.setBounds(0, 0, btn_back_detail.getMinimumWidth(), btn_back_detail.getMinimumHeight());
            mBack.setCompoundDrawables(btn_back_detail, null, null, null);
            address_edit.setTextColor(getResources().getColor(R.color.default_text));
            day_night.setText("夜间");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    title_bar.setBackground(getResources().getDrawable(R.drawable.detail_bg_titlebar));
                    address_edit.setBackground(getResources().getDrawable(R.color.white));
                    tool_bar.setBackground(getResources().getDrawable(R.color.toolbar_bg));
                    action_comment_count.setBackground(getResources().getDrawable(R.color.btn_confirm));
                    darkView.setBackground(getResources().getDrawable(R.color.darkView));
                } else {
                    title_bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_bg_titlebar));
                    address_edit.setBackgroundDrawable(getResources().getDrawable(R.color.white));
                    tool_bar.setBackgroundDrawable(getResources().getDrawable(R.color.toolbar_bg));
                    action_comment_count.setBackgroundDrawable(getResources().getDrawable(R.color.btn_confirm));
                    darkView.setBackgroundDrawable(getResources().getDrawable(R.color.darkView));
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        // 发送主题改变的事件
        EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
    }
}

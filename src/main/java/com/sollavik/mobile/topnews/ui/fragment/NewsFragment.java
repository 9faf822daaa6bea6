/*
 * Shows one channel's news feed in a pull-to-refresh list. The list is filled from a disk cache or
 * from paged network requests, with ad entries and "refresh here" markers placed between the
 * articles. lazyLoad picks the channel's ad pool and calls initData, which chooses between the
 * cache, a full reload and a pull-down refresh. Every network path goes through remoteData, whose
 * callbacks edit the shared newsList and then post SET_NEWSLIST so the handler rebinds the
 * adapter. The shared fields isDown, type, currentPage, timestamp and isloading describe the
 * request in flight and must be set before remoteData is called. Channel 6 is rendered with
 * VideoAdapter and skips ads and scroll paging.
 */
package com.sollavik.mobile.topnews.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.adapter.NewsAdapter;
import com.sollavik.mobile.topnews.adapter.VideoAdapter;
import com.sollavik.mobile.topnews.adapter.VideoAdapter.ViewHolder;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.adbean.TiexueADBean;
import com.sollavik.mobile.topnews.api.bean.ListRefershItem;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.NewsBeanList;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.common.event.CacheDetailEvent;
import com.sollavik.mobile.topnews.common.event.ThemeChangedEvent;
import com.sollavik.mobile.topnews.config.NewsType;
import com.sollavik.mobile.topnews.config.OnLineConfigs;
import com.sollavik.mobile.topnews.db.dao.NewsDetailDao;
import com.sollavik.mobile.topnews.dialog.DialogProgress;
import com.sollavik.mobile.topnews.ui.BaseFragment;
import com.sollavik.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.sollavik.mobile.topnews.utils.DownloadManagerHelper;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for a single channel, configured by the "text" and "id" arguments; the parent fragment
 * or host activity must implement guideListener, which onAttach checks.
 */
public class NewsFragment extends BaseFragment {

    private final static String ARG_POSITION = "position";

    static String channel_name;

    private ListView mListView;

    ImageView detail_loading;

    private Activity activity;

    int channel_id;
    String text;
    /**
     * Mixed list bound to the adapters: NewsBean articles, ListRefershItem markers and ad objects
     * (TiexueADBean or entries of refershlistAd). Item clicks dispatch on the runtime type of each
     * entry.
     */
    ArrayList<Object> newsList = new ArrayList<Object>();

    private PullToRefreshListView mRefreshListView;
    private RelativeLayout layout_fragment_main;
    NewsAdapter mAdapter = null;
    VideoAdapter mVideoAdapter = null;
    /**
     * true means the next response is prepended as a pull-down refresh, false means it is appended
     * as a further page; every successful response resets it to false.
     */
    boolean isDown = true;
    /**
     * Set when loadCache filled the list from disk; the first append response after that clears it
     * again.
     */
    boolean isFromCache = false;
    public static final int SET_NEWSLIST = 0;
    /**
     * Sent with each request and then overwritten by the response's "type" field, which defaults
     * to 2 when missing.
     */
    int type = 1;// 1: 加载更多, 2: 下拉刷新
    /**
     * Screen width in pixels, read in onAttach and passed to VideoAdapter.
     */
    int realWidth;
    /**
     * Paging cursor sent with each request; "0" asks for a first page. After a normal channel
     * response, the response's "timestamp" replaces it.
     */
    String timestamp = "0";
    /**
     * Last "msg" text from a normal channel response, shown by initNotify and initNotify1; while
     * it is empty, no banner appears.
     */
    String retmsg = "";
    /**
     * Guards against overlapping requests: every refresh and paging trigger checks it first, and
     * the response and error callbacks clear it.
     */
    boolean isloading = false;
    /**
     * Reset to 1 by every full reload and pull-down and incremented by each load-more. Its only
     * other uses are placing markers on pages 3 and 4 and deciding whether to scroll to the top.
     */
    int currentPage = 1;
    private OnLoadingListener mListener;
    private RelativeLayout notify_view;
    private TextView notify_view_text;
    public static DialogProgress mProgress;

    /**
     * Set once the views exist, so lazyLoad ignores any call that arrives before onCreateView has
     * run.
     */
    private boolean isPrepared;

    /**
     * Read once when the fragment is constructed; it enables the batching of viewed articles and
     * exposures.
     */
    private boolean monitorSwitch = OnLineConfigs.getInstance(activity).isArticleMonitorSwitch();

    /**
     * Static, so clicked articles accumulate across all NewsFragment instances for the life of the
     * process; the click handler dedupes them by news id.
     */
    private static List<NewsBean> viewArticleList = new ArrayList<NewsBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing arguments give an empty title and channel 0.
        text = bundle != null ? bundle.getString("text") : "";
        channel_id = bundle != null ? bundle.getInt("id", 0) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.news_fragment, null);
        layout_fragment_main = (RelativeLayout) view.findViewById(R.id.layout_fragment_main);
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.mListView);
        mListView = mRefreshListView.getRefreshableView();
        DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE);
        // BOTH enables pulling down from the top and pulling up from the bottom, which reach the
        // two callbacks registered in setListener.
        mRefreshListView.setMode(Mode.BOTH);

        mRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("拼命加载中...");// 刷新时
        mRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放加载");// 下来达到一定距离时，显示的提示
        mRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(
                getActivity().getResources().getDrawable(R.drawable.img_progress));

        mRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        mRefreshListView.setShowIndicator(false);
        TextView item_textview = (TextView) view.findViewById(R.id.item_textview);
        detail_loading = (ImageView) view.findViewById(R.id.detail_loading);
        notify_view = (RelativeLayout) view.findViewById(R.id.notify_view);
        notify_view_text = (TextView) view.findViewById(R.id.notify_view_text);
        item_textview.setText(text);
        // Balanced by the unregister call in onDestroyView.
        EventBus.getDefault().register(this);// 必须加上这句否则接受不到

        // isPrepared must be true before lazyLoad runs, or the first load would be skipped.
        // setListener follows, so the listeners are in place once the view is returned.
        isPrepared = true;
        lazyLoad();
        setListener();
        return view;
    }

    @Override
    protected void lazyLoad() {
        // Both the views and the visibility flag inherited from BaseFragment must be ready before
        // anything is loaded.
        if (!isPrepared || !isVisible) {
            return;
        } else {
            // Each load resets paging and rebuilds refershlistAd from one of three
            // application-wide pools chosen by channel_id modulo 3. For example, channel 7 gives
            // remainder 1 and uses refershlistAd. A negative id gives a negative remainder in Java
            // and falls to the last branch.
            currentPage = 1;
            refershlistAd.clear();
            if (channel_id % 3 == 0) {
                refershlistAd.addAll(NewsApplication.getInstance().refershlistAd2);
            } else if (channel_id % 3 == 1) {
                refershlistAd.addAll(NewsApplication.getInstance().refershlistAd);
            } else if (channel_id % 3 == 2) {
                refershlistAd.addAll(NewsApplication.getInstance().refershlistAd3);
            } else {
                refershlistAd.addAll(NewsApplication.getInstance().refershlistAd);
            }
            initData();
        }
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        mListener = listener;
    }

    /**
     * Receives View.VISIBLE when a load starts and View.GONE when it ends.
     */
    public interface OnLoadingListener {
        void onLoadingStatus(int status);
    }

    /**
     * Forwards the status only if a listener was set; with no listener it does nothing.
     */
    public void reLoad(int status) {
        if (mListener != null) {
            mListener.onLoadingStatus(status);
        }
    }

    /**
     * Chooses how the list is first filled. A pending application-wide refresh request wins, then
     * the first-entry flag. Otherwise the disk cache is shown, and a reload runs only when the
     * preference controller reports the channel as stale. Each network path shows the refreshing
     * header and calls remoteData 400 ms later, unless a request is already running by then.
     */
    private void initData() {
        // Signals that loading has started; every path below must end with reLoad(View.GONE),
        // directly or through the request callbacks.
        reLoad(View.VISIBLE);

        // 判断是否需要更新
        if (NewsApplication.sRefershType) {
            // Cleared at once, so later initData calls take the other branches; the delayed
            // refresh prepends new items with type 2.
            NewsApplication.sRefershType = false;
            isDown = true;
            mRefreshListView.onLoadRefreshing(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isloading) {
                        currentPage = 1;
                        isDown = true;
                        type = 2;
                        remoteData(true);
                    }
                }
            }, 400);
        } else {
            if (NewsApplication.sRefershFirstIn) {
                mRefreshListView.onLoadRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isloading) {
                            // Full reload: the list is emptied and the cursor reset to "0", so the
                            // response becomes page one. With type 1, that response is also
                            // written to the disk cache.
                            newsList.clear();
                            currentPage = 1;
                            isDown = false;
                            type = 1;
                            timestamp = "0";
                            remoteData(true);
                        }
                    }
                }, 400);
                // Cleared right after scheduling rather than in the callback, so only the first
                // initData call takes this branch.
                NewsApplication.sRefershFirstIn = false;
            } else {
                // 取出上次缓存，有则加载，没有刷新
                if (newsList == null || newsList.size() <= 0) {
                    // The cache is read only while the list is empty, so returning to a tab that
                    // already holds items keeps them.
                    loadCache();
                }
                // 判断这个tab是否长时间没刷新
                if (getArguments() != null) {
                    channel_id = getArguments().getInt("id", 0);
                } else {
                    channel_id = 0;
                }
                if (NewsApplication.getInstance().getPreferenceController()
                        .isChannelDataNeedUpdate(channel_id)) {
                    mRefreshListView.onLoadRefreshing(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isloading) {
                                newsList.clear();
                                currentPage = 1;
                                isDown = false;
                                type = 1;
                                timestamp = "0";
                                remoteData(true);
                            }
                        }
                    }, 400);

                    // The update time is recorded when the reload is scheduled, not when it
                    // succeeds, so a failed request still counts as fresh for the staleness check.
                    NewsApplication.getInstance().getPreferenceController()
                            .saveChannelDataLastUpdateTime(channel_id);// 记录下更新日期
                } else {
                    reLoad(View.GONE);// 不刷新也要改变页面状态
                }

            }
        }

    }

    /**
     * Shows the channel's last saved response from disk. When nothing is cached, or parsing
     * throws, it schedules a first-page network load instead. Otherwise it restores the stored
     * cursor and binds the cached items with ads inserted.
     */
    private void loadCache() {
        Bundle bundle = getArguments();
        channel_id = bundle != null ? bundle.getInt("id", 0) : 0;
        NewsBeanList news = null;
        try {
            news = NewsApplication.getInstance().getCacheController()
                    .loadColumnsDiscCache(channel_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // news stays null both when there is no cache and when loadColumnsDiscCache throws
        // JSONException.
        if (news == null) {
            // 刷新
            mRefreshListView.onLoadRefreshing(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isloading) {
                        currentPage = 1;
                        isDown = false;
                        type = 1;
                        timestamp = "0";
                        remoteData(true);
                    }
                }
            }, 400);
        } else {
            // The raw cached JSON is parsed a second time only to restore the paging cursor; a
            // missing field leaves an empty string.
            String strjson = NewsApplication.getInstance().getCacheController()
                    .getColumnsDiscCache(channel_id);// 获取时间戳
            if (StringUtils.isNotEmpty(strjson)) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(strjson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj != null) {
                    timestamp = JSONUtils.getString(obj, "timestamp", "");
                }

            }

            // Marks the list as cache-backed, so the first following append takes the isFromCache
            // branch in remoteData.
            isFromCache = true;

            newsList.clear();
            newsList.addAll(news.getDataList());
            // Ads use the load-more spacing here, and addADList itself posts SET_NEWSLIST.
            addADList(0, 1);
            // Channel 6 is bound only through the handler, which builds a VideoAdapter instead of
            // a NewsAdapter.
            if (channel_id == 6) {
                handler.obtainMessage(SET_NEWSLIST).sendToTarget();
                return;
            }
            // The adapter is created once and reused; setList receives the same newsList object
            // after the ad inserts.
            if (mAdapter == null) {
                mAdapter = new NewsAdapter(activity, newsList);

                mListView.setAdapter(mAdapter);
            }
            mListView.requestLayout();
            mListView.setAdapter(mAdapter);
            mAdapter.setList(newsList);

        }

    }

    public void reLoadDate() {

    }

    /**
     * Sends one request built from the current channel_id, type and timestamp, and merges the
     * response into newsList in the callback. Callers must set isDown, type, currentPage and
     * timestamp first. The essence endpoint is used when the preference controller's isEssence
     * flag is set, and the normal channel endpoint otherwise. Both callbacks end by stopping the
     * header and hiding the loading state.
     */
    private void remoteData(final boolean refresh) {
        // Arguments are re-read on every request, so channel_id and text always match the
        // fragment's bundle.
        Bundle bundle = getArguments();
        text = bundle != null ? bundle.getString("text") : "";
        channel_id = bundle != null ? bundle.getInt("id", 0) : 0;
        isloading = true;
        if (NewsApplication.getInstance().getPreferenceController().isEssence()) {// 精华页面数据单独获取

            Listener<JSONObject> listener = new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Only a response whose "ok" field is the string "true" is merged; any other
                    // response still falls through to the rebind and completion calls below.
                    if (JSONUtils.getString(response, "ok", "").equals("true")) {
                        try {

                            List<NewsBean> news = NewsApi.getNewsBeanList(response).getDataList();
                            int newl = news.size();
                            // An empty page stops the header early; a non-empty page is put at the
                            // front only for a pull-down.
                            if (newl <= 0) {
                                mRefreshListView.onRefreshComplete();
                                reLoad(View.GONE);
                            } else if (isDown) {
                                newsList.addAll(0, news);
                            }

                            // getNewList dedupes in place and can drop markers and ads, so ads are
                            // re-added only after it runs.
                            newsList = getNewList();
                            if (type == 2)
                                initNotify();// 获取数据后提示

                            // 新增
                            if (!isDown && newsList != null) {
                                // Append path. Both branches add the page, dedupe, add ads and
                                // place page markers; only the cache branch clears isFromCache.
                                if (isFromCache) {
                                    newsList.addAll(NewsApi.getNewsBeanList(response)
                                            .getDataList());
                                    // 加载更多，并且有缓存
                                    newsList = getNewList();
                                    addADList(0, 1);
                                    // 加载更多时插入刷新板块
                                    if (type == 1) {
                                        // A marker is appended after page 3. On page 4 one is
                                        // inserted where the new page begins, at the list size
                                        // minus the page size.
                                        if (currentPage == 3) { // 向上加载第3页
                                            List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
                                            ListRefershItem listRefershItem = new ListRefershItem();
                                            refershlist.add(listRefershItem);
                                            newsList.addAll(refershlist);
                                        }
                                        if (currentPage == 4) { // 向上加载第4页
                                            List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
                                            ListRefershItem listRefershItem = new ListRefershItem();
                                            refershlist.add(listRefershItem);
                                            newsList.addAll(
                                                    newsList.size()
                                                            - NewsApi
                                                            .getNewsBeanList(response)
                                                            .getDataList()
                                                            .size(), refershlist);
                                        }
                                    }

                                    isFromCache = false;
                                } else {

                                    newsList.addAll(NewsApi.getNewsBeanList(response)
                                            .getDataList());

                                    newsList = getNewList();
                                    addADList(0, 1);

                                    // 加载更多时插入刷新板块
                                    if (type == 1) {
                                        if (currentPage == 3) { // 向上加载第3页
                                            List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
                                            ListRefershItem listRefershItem = new ListRefershItem();
                                            refershlist.add(listRefershItem);
                                            newsList.addAll(refershlist);
                                        }
                                        if (currentPage == 4) { // 向上加载第4页
                                            List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
                                            ListRefershItem listRefershItem = new ListRefershItem();
                                            refershlist.add(listRefershItem);
                                            newsList.addAll(
                                                    newsList.size()
                                                            - NewsApi
                                                            .getNewsBeanList(response)
                                                            .getDataList()
                                                            .size(), refershlist);
                                        }
                                    }
                                }

                            }
                            // A zero cursor marks a first page, which also shows the server
                            // message.
                            if (timestamp.equals("0")) {
                                // 下拉刷新提示
                                initNotify();

                            }
                            isDown = false;

                            // The next request uses the type returned by the server, 2 if absent,
                            // and the essence cursor always restarts at "0".
                            type = JSONUtils.getInt(response, "type", 2);
                            timestamp = "0";

                        } catch (JSONException e) {
                            Toast.makeText(activity, "刷新一下试试！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();

                        }

                    }
                    // The rebind and the header stop run whether or not the response was accepted.
                    handler.obtainMessage(SET_NEWSLIST).sendToTarget();
                    // Any essence response turns off the newbie-guide preference.
                    NewsApplication.getInstance().getPreferenceController()
                            .saveShowNewbieGuide(false);
                    mRefreshListView.onRefreshComplete();// 刷新结束
                    reLoad(View.GONE);
                }

            };

            ErrorListener errlistener = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    mRefreshListView.onRefreshComplete();// 刷新结束
                    reLoad(View.GONE);
                }
            };

            NewsApi.getEssenceList(channel_id, type, timestamp, listener, errlistener);

            // In this branch isloading is cleared right after the request is queued rather than in
            // the callback, and the application's essence flag is reset.
            isloading = false;
            NewsApplication.getInstance().setIfEssence(false);

        } else {
            Listener<JSONObject> listener = new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (JSONUtils.getString(response, "ok", "").equals("true")) {
                        try {
                            // The message is kept for the notification banner. A message
                            // containing 已经没有内容了 ("no more content") ends paging: the banner
                            // shows, the header and progress stop, and the method returns without
                            // rebinding.
                            retmsg = JSONUtils.getString(response, "msg", "");
                            if (retmsg.contains("已经没有内容了")) {
                                initNotify1();
                                mRefreshListView.onRefreshComplete();
                                mRefreshListView.onLoadRefreshingEnd();// 进度停止
                                reLoad(View.GONE);
                                isloading = false;
                                return;
                            } else {

                                // 下拉刷新
                                if (isDown && newsList != null) {
                                    // Pull-down: fresh items go to the front, and one marker is
                                    // prepared to separate them from older items.
                                    List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
                                    ListRefershItem listRefershItem = new ListRefershItem();
                                    refershlist.add(listRefershItem);
                                    List<NewsBean> news = NewsApi.getNewsBeanList(response)
                                            .getDataList();
                                    int newl = news.size();
                                    if (newl <= 0) {
                                        mRefreshListView.onRefreshComplete();
                                        reLoad(View.GONE);
                                    } else {
                                        newsList.addAll(0, news);
                                    }

                                    newsList = getNewList();
                                    // The marker goes directly after the fresh items. For example,
                                    // 10 new items at indices 0 to 9 put it at index 10, and head
                                    // ads are then added for that count. With no new items, or a
                                    // non-pull-down type, the normal spacing is used.
                                    if (newl > 0 && type == 2) {// 有更新数据则添加刷新
                                        newsList.addAll(newl, refershlist);
                                        // 插入广告页面
                                        addADList(newl, 2);
                                    } else {

                                        addADList(0, 1);

                                    }

                                }
                                // For pull-downs the banner is shown after the merge.
                                if (type == 2)
                                    initNotify();// 获取数据后提示

                                // 新增
                                if (!isDown && newsList != null) {
                                    // Append path after a cache load: the page is added, then
                                    // deduped, which also strips earlier markers and ads before
                                    // they are re-added.
                                    if (isFromCache) {
                                        List<NewsBean> news = NewsApi.getNewsBeanList(response)
                                                .getDataList();
                                        newsList.addAll(news);
                                        // 加载更多，并且有缓存
                                        newsList = getNewList();
                                        addADList(0, 1);
                                        // 加载更多时插入刷新板块
                                        if (type == 1) {
                                            // Page markers on load-more: page 3 appends one after
                                            // the new page. Page 4 inserts one where that page
                                            // starts, e.g. 60 entries with a 20-item page put it
                                            // at index 40.
                                            if (currentPage == 3) { // 向上加载第3页
                                                List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
                                                ListRefershItem listRefershItem = new ListRefershItem();
                                                refershlist.add(listRefershItem);
                                                newsList.addAll(refershlist);
                                            }
                                            if (currentPage == 4) { // 向上加载第4页
                                                List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
                                                ListRefershItem listRefershItem = new ListRefershItem();
                                                List<NewsBean> tempList = NewsApi
                                                        .getNewsBeanList(response).getDataList();
                                                refershlist.add(listRefershItem);
                                                // The page-4 index is computed after the page was
                                                // appended and deduped, using the page size from the
                                                // response.
                                                newsList.addAll(newsList.size() - tempList.size(),
                                                        refershlist);
                                            }
                                        }
                                        isFromCache = false;
                                    } else {
                                        List<NewsBean> news = NewsApi.getNewsBeanList(response)
                                                .getDataList();
                                        newsList.addAll(news);
                                        newsList = getNewList();
                                        addADList(0, 1);
                                        // 加载更多时插入刷新板块
                                        if (type == 1) {
                                            if (currentPage == 3) { // 向上加载第3页
                                                List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
                                                ListRefershItem listRefershItem = new ListRefershItem();
                                                refershlist.add(listRefershItem);
                                                newsList.addAll(refershlist);
                                            }
                                            if (currentPage == 4) { // 向上加载第4页
                                                List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
                                                ListRefershItem listRefershItem = new ListRefershItem();
                                                List<NewsBean> tempList = NewsApi
                                                        .getNewsBeanList(response).getDataList();
                                                refershlist.add(listRefershItem);
                                                newsList.addAll(newsList.size() - tempList.size(),
                                                        refershlist);
                                            }
                                        }
                                    }

                                }
                                if (timestamp.equals("0")) {
                                    // 下拉刷新提示
                                    initNotify();

                                }
                                isDown = false;


                                // Only a first page (cursor "0") that the server reports as type 1
                                // is saved as this channel's disk cache, and the list then jumps
                                // to the top.
                                type = JSONUtils.getInt(response, "type", 2);
                                if (timestamp.equals("0") && type == 1) {
                                    NewsApplication
                                            .getInstance()
                                            .getCacheController()
                                            .saveColumnsDiscCache(channel_id, response.toString());// 保存缓存

                                    mListView.setSelection(0);

                                }
                                // The server cursor drives the next page; a missing field leaves
                                // an empty string, not "0".
                                timestamp = JSONUtils.getString(response, "timestamp", "");

                            }
                        } catch (Exception e) {
                            // Any exception while merging shows a format-error message, but the
                            // list is still rebound with whatever was merged so far.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "数据格式错误!", Toast.LENGTH_SHORT).show();
                            }
                            e.printStackTrace();

                        }
                        // Posted only for accepted responses; rejected ones keep the current
                        // binding.
                        handler.obtainMessage(SET_NEWSLIST).sendToTarget();

                    } else {
                        // A rejected response shows the server's message, when the fragment is
                        // still attached.
                        if (getActivity() != null) {
                            String err = JSONUtils.getString(response, "msg", "");
                            Toast.makeText(getActivity(), "请求失败，" + err, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Completion runs for every response, except the no-more-content case, which
                    // returned after doing the same steps.
                    reLoad(View.GONE);
                    mRefreshListView.onRefreshComplete();// 刷新结束
                    mRefreshListView.onLoadRefreshingEnd();// 进度停止
                    isloading = false;
                }

            };

            // A network failure only stops the header and clears loading; newsList, the cursor and
            // the page counter keep their current values.
            ErrorListener errlistener = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    mRefreshListView.onRefreshComplete();// 刷新结束
                    reLoad(View.GONE);
                    isloading = false;
                }
            };

            NewsApi.getNewsBeanList(channel_id, type, timestamp, listener, errlistener);
        }

    }

    /**
     * Wires pull-down, pull-up, scroll-to-end paging, video auto-stop and item clicks. Every
     * trigger checks isloading and sets the request flags before calling remoteData.
     */
    private void setListener() {
        mRefreshListView.setOnRefreshListener(new OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase mPullToRefreshBase) {
                if (!isloading) {
                    // For channel 6 the video player is stopped before reloading; pull-down passes
                    // 1 and pull-up passes 0 to stopPlayer.
                    if (channel_id == 6) {
                        VideoAdapter.stopPlayer(1);
                    }

                    DateUtils.formatDateTime(getActivity(),
                            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);
                    mPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel("");
                    // Pull-down restarts at page 1 and prepends; the cursor is left unchanged.
                    type = 2;
                    currentPage = 1;
                    isDown = true;
                    remoteData(false);

                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase mPullToRefreshBase) {
                if (!isloading) {
                    if (channel_id == 6) {
                        VideoAdapter.stopPlayer(0);
                    }

                    // 上拉加载
                    type = 1;
                    // Pull-up moves to the next page and appends.
                    currentPage++;
                    isDown = false;
                    isDown = false;
                    remoteData(false);
                }

            }
        });
        mListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            // Holds the key of the playing row between scroll callbacks.
            @SuppressLint("NewApi")
            private int playposition;

            @SuppressLint("NewApi")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (totalItemCount > 0) {

                    if (channel_id != 6) {
                        // Paging starts when the visible window reaches within three rows of the
                        // end. For example, 30 rows with the first visible at 20 and 8 visible
                        // give 28 > 27.
                        if (firstVisibleItem + visibleItemCount > totalItemCount - 3) {
                            if (!isloading) {
                                // 上拉加载
                                type = 1;
                                currentPage++;
                                isDown = false;
                                isDown = false;
                                remoteData(false);
                                // The guide callback fires once, on the first scroll-triggered
                                // page while the isFirstRefresh preference is true; after the
                                // increment currentPage is at least 2, so the second check holds.
                                if (NewsApplication.getInstance().getPreferenceController()
                                        .isFirstRefresh() && currentPage > 1) {
                                    myGuideListener.guide();
                                    NewsApplication.getInstance().getPreferenceController()
                                            .setFirstRefresh(false);
                                }
                            }
                        }
                    }

                    // For the video channel, the last key iterated in playViewMap is taken as the
                    // playing row. That position plus one is compared with the list's visible
                    // range.
                    if (channel_id == 6 && VideoAdapter.isexcuted
                            && !VideoAdapter.playViewMap.isEmpty()) {
                        for (Map.Entry<Integer, ViewHolder> entry : VideoAdapter.playViewMap
                                .entrySet()) {
                            playposition = entry.getKey();
                        }

                        // 正在播放的条目滑出可见区域时停止播放
                        if (playposition + 1 < view.getFirstVisiblePosition()
                                || playposition + 1 > view.getLastVisiblePosition()) {

                            // The stop runs on a new thread each time the row is out of view, so
                            // repeated scroll callbacks can start several such threads.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    VideoAdapter.stopPlayer(0);
                                }

                            }).start();
                        }
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one ahead of the newsList index, so the first data row
                // (position 1) maps to index 0.
                Object o = newsList.get(position - 1);
                if (o instanceof NewsBean) {
                    NewsBean news = (NewsBean) o;
                    switch (news.getContentType()) {
                        case NewsType.Video: {
                            // Inline playback is stopped before the video detail screen opens.
                            VideoAdapter.stopPlayer(1);
                            ActivityJumpControl.getInstance(getActivity()).gotoVideoDetail(news);

                        }
                        break;
                        case NewsType.News: {
                            if (news.getViewType() == 2) {// 进入图集
                                ActivityJumpControl.getInstance(getActivity()).gotoNewsDetailView(news);
                            } else {
                                ActivityJumpControl.getInstance(getActivity()).gotoNewsDetailActivity(news);
                                // With monitoring on, each distinct article is recorded by news
                                // id. Every fifth distinct article posts the last five, e.g. the
                                // tenth posts the slice from 5 to 10. onDestroyView posts any
                                // leftovers.
                                if (monitorSwitch) {
                                    boolean flag = false;
                                    try {
                                        for (int i = 0; i < viewArticleList.size(); i++) {
                                            if (news.getNewsId().equals(viewArticleList.get(i).getNewsId())) {
                                                flag = true;
                                            }
                                        }

                                        if (flag == false) { //当前没找到
                                            viewArticleList.add(news);
                                            if (viewArticleList.size() % 5 == 0) {
                                                int fromIndex = (viewArticleList.size() / 5 - 1) * 5;
                                                int toIndex = fromIndex + 5;
                                                postViewArticleData(viewArticleList.subList(fromIndex, toIndex));
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("adapter", e.toString());
                                    }
                                }
                            }
                        }
                        break;

                        case NewsType.Thread: {
                            ActivityJumpControl.getInstance(getActivity()).gotoTopicDetail(news);
                        }
                        break;

                        case NewsType.AD: {
                            ActivityJumpControl.getInstance(getActivity()).gotoAdDetail(news);
                        }
                        break;

                        case NewsType.AD_News: {
                            ActivityJumpControl.getInstance(getActivity()).gotoNewsDetail(news);
                        }
                        break;

                    }
                } else if (o instanceof ListRefershItem) {// 加载刷新板块
                    // The marker scrolls to the top, shows the header and, 400 ms later, runs a
                    // pull-down request unless one is already running; currentPage is not reset
                    // here.
                    mRefreshListView.onLoadRefreshing(true);
                    mListView.setSelection(0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isloading) {
                                type = 2;
                                isDown = true;
                                remoteData(true);

                            }
                        }
                    }, 400);
                } else if (o instanceof TiexueADBean) {
                    TiexueADBean ad = (TiexueADBean) o;
                    // EventType 2 goes through downLoadAD. Any other type opens EventData as a
                    // detail page through a temporary NewsBean.
                    if (ad.EventType == 2) {
                        downLoadAD(ad);
                    } else {
                        NewsBean news = new NewsBean();
                        news.setSource_url(ad.EventData);
                        news.setTitle(ad.Title);
                        ActivityJumpControl.getInstance(getActivity()).gotoAdDetail(news);
                    }
                }
            }
        });

    }

    /**
     * With no active network, it shows a message and stops. On Wi-Fi the download starts at once;
     * on other networks a two-button dialog asks first. In both cases the platform download
     * provider package must exist and be enabled, otherwise a message is shown.
     */
    private void downLoadAD(final TiexueADBean ad) {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo anInfo = cm.getActiveNetworkInfo();
        if (anInfo == null) {
            Toast.makeText(getActivity(), "当前没有可用网络，请检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }
        if (anInfo.getType() == ConnectivityManager.TYPE_WIFI) {

            ApplicationInfo ai = null;
            try {
                ai = getActivity().getPackageManager().getApplicationInfo(
                        "com.android.providers.downloads", 0);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            // NameNotFoundException leaves ai null, which is handled the same as a disabled
            // provider.
            if (ai != null && ai.enabled) {
                DownloadManagerHelper h = new DownloadManagerHelper(getActivity(), ad.EventData,
                        "temp.apk", ad.Title, ad.Des);
                // The file is always named temp.apk and carries the ad's title and description;
                // the receiver is registered after the download is queued.
                h.startDown();
                h.registerReceiver();
            } else {
                Toast.makeText(getActivity(), "出错了，请查看下载管理器是否处于停用状态!", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            final MyAndroidDialogBuilder builder = MyAndroidDialogBuilder.getInstance(getActivity());
            builder.withTitle("下载提示").withContent("当前为非WiFi网络，确认下载吗？").setButtonNum(2)
                    .withConfirm_text("确定").withcancel_text("取消")
                    .setConfirmClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ApplicationInfo ai = null;
                            try {
                                ai = getActivity().getPackageManager().getApplicationInfo(
                                        "com.android.providers.downloads", 0);
                            } catch (NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (ai != null && ai.enabled) {
                                DownloadManagerHelper h = new DownloadManagerHelper(getActivity(),
                                        ad.EventData, "temp.apk", ad.Title, ad.Des);
                                h.startDown();
                                h.registerReceiver();
                            } else {
                                Toast.makeText(getActivity(), "出错了，请查看下载管理器是否处于停用状态!",
                                        Toast.LENGTH_SHORT).show();
                            }
                            // The dialog is dismissed after the download attempt, whatever its
                            // result.
                            builder.dismiss();

                        }

                    }).setCancelClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    builder.dismiss();

                }

            }).show();

        }
    }

    /**
     * Implemented by the parent fragment or host activity; called once from scroll paging.
     */
    public interface guideListener {
        public void guide();
    }

    private guideListener myGuideListener;

    /**
     * Keeps the activity for adapters, toasts and theme drawables, resolves the guide listener and
     * records the screen width.
     */
    @Override
    public void onAttach(Activity activity) {
        // 在fragment和activity关联后取出activity
        this.activity = activity;
        super.onAttach(activity);
        try {
            // A parent fragment takes precedence over the activity, so a parent that does not
            // implement guideListener fails here even if the activity does.
            myGuideListener = (guideListener) (getParentFragment() != null ? getParentFragment() : getActivity());
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement Listener");
        }

        // 获取屏幕宽度
        @SuppressWarnings("deprecation")
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // The width is passed to VideoAdapter when the handler first binds channel 6.
        realWidth = display.getWidth();

    }

    /**
     * Removes duplicate NewsBean entries from newsList in place, keeping first occurrences in
     * order through LinkedHashSet and NewsBean's equals/hashCode. Returns the same list object.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<Object> getNewList() {
        Set<NewsBean> mLinkedSet = Collections
                .synchronizedSet(new LinkedHashSet<NewsBean>()); // 创建同步新闻列表HashSet

        Iterator<NewsBean> setNews;
        for (Object o : newsList) {
            if (o instanceof NewsBean) {
                NewsBean news = (NewsBean) o;
                mLinkedSet.add(news);
            }
        }

        // Only NewsBean entries are counted, so any marker or ad also makes the sizes differ and
        // is dropped in the rebuild, e.g. [A, marker, B] becomes [A, B].
        if (mLinkedSet.size() < newsList.size()) {// 排重后不一致了
            newsList.clear();
            setNews = mLinkedSet.iterator();
            while (setNews.hasNext()) {
                newsList.add(setNews.next());
            }
        }

        return newsList;
    }

    /**
     * The channel's ad pool, copied from NewsApplication in lazyLoad and placed into newsList by
     * addADList.
     */
    List<Object> refershlistAd = new ArrayList<Object>();

    /**
     * Inserts ads into newsList at positions from OnLineConfigs, then posts SET_NEWSLIST. Channel
     * 6 and a disabled list-page switch return without inserting or posting. Mode 2, after a
     * pull-down of length new items, adds a head ad and then pool entries from index 1; any other
     * mode spreads the whole pool at a fixed interval.
     */
    private void addADList(int length, int type) {

        if (channel_id == 6||!OnLineConfigs.getInstance(getActivity()).isListPageOnOff()) {
            return;
        }
        if (type == 2) {// 在头部加广告
            // A head ad is added only when at least five new items arrived. A Tiexue ad is
            // preferred when its switch is on and its pool is not empty; either kind goes at the
            // 1-based discover position.
            if (length >= 5) {
                // 头部是否显示贴学
                if (OnLineConfigs.getInstance(getActivity()).getTiexueADOnOff()
                        && NewsApplication.getInstance().refershListTiexueRefAd.size() > 0
                        && newsList.size() >= 5) {
                    Random ra = new Random();
                    int index = ra.nextInt(NewsApplication.getInstance().refershListTiexueRefAd
                            .size());
                    newsList.add(OnLineConfigs.getInstance(getActivity()).getListDiscoverPos() - 1,
                            NewsApplication.getInstance().refershListTiexueRefAd.get(index));
                } else {
                    if (newsList.size() >= 5 && refershlistAd != null && refershlistAd.size() > 0) {
                        Random ra = new Random();
                        // Picks (1 to 5) modulo the pool size. A pool of 3 gives 1, 2, 0, 1 or 2,
                        // so index 0 can be chosen only when the pool has fewer than six entries.
                        int i = (ra.nextInt(5) + 1) % refershlistAd.size();
                        newsList.add(OnLineConfigs.getInstance(getActivity()).getListDiscoverPos() - 1,
                                refershlistAd.get(i));
                    }
                }

            }

            int adL = refershlistAd.size();
            if (adL > 0) {
                // Entries from index 1 go at multiples of the start position, each only if the
                // list is already that long. With start 4, entry 1 goes to index 8 and entry 2 to
                // 12; each insert shifts later items.
                for (int i = 1; i < adL; i++) {
                    if ((i + 1)
                            * OnLineConfigs.getInstance(getActivity()).getListStartPos() <= newsList.size()) {
                        newsList.add((i + 1)
                                        * OnLineConfigs.getInstance(getActivity()).getListStartPos(),
                                refershlistAd.get(i));
                    }
                }
            }
        } else {// 获取更多时，加广告，遍历
            int adL = refershlistAd.size();// 广告列表长度
            if (adL > 0) {
                for (int i = 0; i < adL; i++) {
                    // Entry 0 goes at the 1-based start position, and entry i at interval*i +
                    // start + i - 1; the extra i counts the ads already inserted. With start 3 and
                    // interval 5, ads land at 2, 8 and 14, leaving five items between them.
                    if (i == 0) {
                        if (OnLineConfigs.getInstance(getActivity()).getListStartPos() <= newsList
                                .size()) {
                            newsList.add(OnLineConfigs.getInstance(getActivity()).getListStartPos()
                                    - 1, refershlistAd.get(i));
                        }
                    } else {
                        if ((OnLineConfigs.getInstance(getActivity()).getListIntervalNum() * i
                                + OnLineConfigs.getInstance(getActivity()).getListStartPos() + i - 1) < newsList
                                .size()) {
                            newsList.add(OnLineConfigs.getInstance(getActivity()).getListIntervalNum()
                                            * i
                                            + OnLineConfigs.getInstance(getActivity())
                                            .getListStartPos() + i - 1,
                                    refershlistAd.get(i));
                        }

                    }

                }
            }
        }
        // Every call that gets past the early return rebinds the list.
        handler.obtainMessage(SET_NEWSLIST).sendToTarget();

    }

    /**
     * Shows retmsg in the banner after 10 ms and hides it 2000 ms later through runOnUiThread;
     * when retmsg is empty nothing is shown.
     */
    private void initNotify() {

        if (!StringUtils.isEmpty(retmsg)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notify_view_text.setText(retmsg);
                    notify_view.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notify_view.setVisibility(View.GONE);
                                }
                            });
                        }
                    }, 2000);
                }
            }, 10);
        }

    }

    /**
     * Binds newsList on SET_NEWSLIST: it hides the loading image, creates the channel's adapter on
     * first use, hands it the list and jumps to the top after a first-page pull-down.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_NEWSLIST:
                    detail_loading.setVisibility(View.GONE);
                    if (channel_id == 6) {
                        if (mVideoAdapter == null) {
                            // Channel 6 gets the VideoAdapter sized with realWidth from onAttach.
                            mVideoAdapter = new VideoAdapter(activity, newsList, realWidth);
                            mListView.setAdapter(mVideoAdapter);
                        }
                        mVideoAdapter.setList(newsList);
                    } else {
                        if (mAdapter == null) {
                            mAdapter = new NewsAdapter(activity, newsList);
                            mListView.setAdapter(mAdapter);
                        }
                        mAdapter.setList(newsList);
                    }

                    // 下拉刷新回到第一条
                    if (newsList != null && type == 2 && currentPage <= 1) {
                        // type here is the value the last response wrote, so only type 2 results
                        // on page 1 jump to the top and load-more keeps the scroll position.
                        mListView.setSelection(0);
                    }

                    break;
                default:
                    break;

            }
        }

    };

    /**
     * Same banner as initNotify, used for the no-more-content message; here the hide runs directly
     * in the delayed runnable.
     */
    private void initNotify1() {
        if (!StringUtils.isEmpty(retmsg)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notify_view_text.setText(retmsg);
                    notify_view.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            notify_view.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
            }, 10);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unregisters the fragment and the row holders from EventBus. With monitoring on, it then
     * posts the partial batches left over: exposures in groups of 20 and viewed articles in groups
     * of 5.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // 列表行的holder在创建时注册了EventBus，随列表一起注销
        List<View> rows = new ArrayList<View>();
        // reclaimViews moves the list's current and recycled rows into rows, whose tags are the
        // holders.
        mListView.reclaimViews(rows);
        for (View row : rows) {
            EventBus.getDefault().unregister(row.getTag());
        }
        if (monitorSwitch) {
            try {
                int exposureListSize = NewsAdapter.exposureList.size();

                // A remainder is posted only when the count is not a whole batch, e.g. 45
                // exposures post indices 40 to 45.
                if (exposureListSize % 20 != 0) {
                    int fromIndex = exposureListSize / 20 * 20;
                    int toIndex = exposureListSize;
                    postExposureData(NewsAdapter.exposureList.subList(fromIndex, toIndex));
                }

                int viewArticleListSize = viewArticleList.size();

                // With 13 viewed articles, indices 10 to 13 are posted; the click handler has
                // already posted the full groups of five.
                if (viewArticleListSize % 5 != 0) {
                    int fromIndex = viewArticleListSize / 5 * 5;
                    int toIndex = viewArticleListSize;
                    postViewArticleData(viewArticleList.subList(fromIndex, toIndex));

                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Unregisters the NewsAdapter from EventBus when the fragment itself is destroyed, after the
     * view-level cleanup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            EventBus.getDefault().unregister(mAdapter);
        }
    }

    @Override
    public String getFragmentTag() {
        return "NewsFragment";
    }

    /**
     * Called by EventBus on the main thread when the theme changes. It picks the day or night
     * background color, using setBackground from API 16 and setBackgroundDrawable below that.
     */
    @SuppressLint("NewApi")
    public void onEventMainThread(ThemeChangedEvent e) {

        if (!NewsApplication.getInstance().isNightModel) {// 非夜间模式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                layout_fragment_main.setBackground(activity.getResources().getDrawable(
                        R.color.activity_bg_color));

            } else {
                layout_fragment_main.setBackgroundDrawable(activity.getResources().getDrawable(
                        R.color.activity_bg_color));

            }
        } else // 夜间模式
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                layout_fragment_main.setBackground(activity.getResources().getDrawable(
                        R.color.activity_bg_color_night));

            } else {
                layout_fragment_main.setBackgroundDrawable(activity.getResources().getDrawable(
                        R.color.activity_bg_color_night));

            }
        }
    }

    // 缓存列表中的详情
    public void onEventBackgroundThread(CacheDetailEvent e) {
        // Runs on an EventBus background thread, so the blocking HTTP calls below are allowed
        // there; the video channel and an empty list are skipped.
        if (channel_id == 6 || newsList == null || newsList.size() <= 0) {
            return;
        }
        String httpUrl = null;
        NewsDetailDao newsDetailDao = new NewsDetailDao(getActivity());
        // tempList is the same list object as newsList, not a copy. num is its full size,
        // including ads, markers and already cached articles, and that count appears in the final
        // message.
        ArrayList<Object> tempList = newsList;
        final int num = tempList.size();
        for (int i = 0; i < tempList.size(); i++) {
            if (tempList.get(i) instanceof NewsBean) {
                final NewsBean news = (NewsBean) tempList.get(i);
                // Only articles missing from NewsDetailDao are fetched. Each request carries the
                // news id, the user token (empty when there is no user), the market and the
                // version, and the parsed detail is stored.
                if (!newsDetailDao.hasData(news.getNewsId())) { // 缓存中无该条数据
                    try {
                        UserBean mUser = UserStatusUtil.getUser();
                        String token = "";
                        if (mUser != null) {
                            token = mUser.getToken();
                        }
                        httpUrl = (new StringBuilder("http://v1.api.newsfeed.example/ttapi/Detailed"))
                                .append("?id=").append(news.getNewsId()).append("&token=")
                                .append(token).append("&market=")
                                .append(NewsApplication.sMarketName)
                                .append("&v=")
                                .append(NewsApplication.sVersionName).toString();
                        HttpGet httpRequest = new HttpGet(httpUrl);
                        HttpClient httpClient = new DefaultHttpClient();
                        // Non-200 responses are skipped, and any exception for one article is
                        // ignored, so the loop goes on with the next.
                        HttpResponse httpResponse = httpClient.execute(httpRequest);
                        // 请求成功
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            // 获得响应信息
                            String strResult = EntityUtils.toString(httpResponse.getEntity());
                            JSONObject object = new JSONObject(strResult);
                            NewsDetailBean newsDetail = NewsApi.getNewsDetail(object);
                            newsDetailDao.add(newsDetail, 0, 1);
                        }
                    } catch (Exception ex) {
                    }

                }
            }
        }
        // The message must be posted to the UI thread because this method runs in the background;
        // it includes the channel text when that is present.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (text != null) {
                    Toast.makeText(activity,
                            "您有" + num + "条" + text + "数据缓存完毕！", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity,
                            "您有" + num + "条数据缓存完毕！", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Serializes articles as newsId,channelId,visiType triples joined by "|" with no trailing
     * separator, using 1 for a zero channel or visiType. For example, two items give
     * "101,3,1|102,1,2".
     */
    private String packToString(List<NewsBean> tempList) {
        int size = tempList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(tempList.get(i).getNewsId() + ",");
            if (tempList.get(i).getChannelId() != 0)
                sb.append(tempList.get(i).getChannelId() + ",");
            else
                sb.append("1,");
            if (tempList.get(i).getVisiType() != 0)
                sb.append(tempList.get(i).getVisiType());
            else
                sb.append(1);
            if (i < size - 1) {
                sb.append("|");
            }
        }
        return sb.toString();

    }

    /**
     * Receives subList slices of NewsAdapter.exposureList from onDestroyView.
     */
    private void postExposureData(List<NewsBean> tempList) {

    }

    /**
     * Receives five-article subList slices of viewArticleList from item clicks, and the leftover
     * slice from onDestroyView.
     */
    private void postViewArticleData(List<NewsBean> tempList) {

    }


}

/*
 * Main screen of the news reader: it builds a horizontal strip of channel tabs and a pager of news
 * fragments from the user's saved channels, and keeps the highlighted tab and the current page in
 * step in both directions. onCreate sets up the window and status-bar strip, starts a server tip
 * request and a rating prompt, builds the views and the sliding side menu, applies the push
 * setting, follows a push deep link and checks for updates. columnSelectIndex is shared by tab
 * selection, refresh clicks and the page listener. It indexes both userChannelList and fragments,
 * which are built from the same list in the same order. Theme-change events recolor the tabs,
 * backgrounds and status-bar strip in place.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.adapter.NewsFragmentPagerAdapter;
import com.sollavik.mobile.topnews.adapter.VideoAdapter;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.bean.ChannelItem;
import com.sollavik.mobile.topnews.common.event.ThemeChangedEvent;
import com.sollavik.mobile.topnews.config.NewsType;
import com.sollavik.mobile.topnews.config.OnLineConfigs;
import com.sollavik.mobile.topnews.db.dao.ChannelManage;
import com.sollavik.mobile.topnews.listener.UmengListener;
import com.sollavik.mobile.topnews.slidingmenu.SlidingMenu;
import com.sollavik.mobile.topnews.ui.BaseFragment;
import com.sollavik.mobile.topnews.ui.BaseFragmentActivity;
import com.sollavik.mobile.topnews.ui.DrawerView;
import com.sollavik.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.sollavik.mobile.topnews.ui.fragment.NewsFragment;
import com.sollavik.mobile.topnews.ui.fragment.NewsFragment.OnLoadingListener;
import com.sollavik.mobile.topnews.ui.fragment.NewsFragment.guideListener;
import com.sollavik.mobile.topnews.utils.CommonUtil;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.sollavik.mobile.topnews.widget.ColumnHorizontalScrollView;
import com.sollavik.mobile.topnews.widget.ScrollViewPager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.android.agoo.client.BaseRegistrar;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *  tt主页
 */
public class TTMainActivity extends BaseFragmentActivity implements OnClickListener, guideListener {
    /**
     * Builds the sliding side menu; initSlidingMenu keeps the menu it returns in side_drawer.
     */
    private DrawerView drawerView;
    // 滑动菜单
    public SlidingMenu side_drawer;
    // 栏目名字
    private TextView columnTextView;
    /**
     * Window decor view that initStatusbar adds the status-bar strip to.
     */
    private ViewGroup view;
    /**
     * Colored strip behind the translucent status bar, faded by changeStatusBarColor; it is only
     * created on KitKat and up, so it stays null below that.
     */
    private TextView textView;
    /**
     * Header container; clicking it toggles the side menu, the same as btn_category.
     */
    private FrameLayout top_head;

    private View category_line;
    /**
     * Edge shades handed to the column scroll view in initTabColumn and recolored on theme change.
     */
    public ImageView shade_left;
    public ImageView shade_right;
    /**
     * Scroll view around the tab strip; setParam gives it the strip, the shades and the
     * more-columns parts.
     */
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    /**
     * Holds one TextView per channel; child index, view id and channel index are the same number.
     */
    LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    RelativeLayout rl_column;
    FrameLayout pop_window_channel_view = null;
    private ImageView button_more_columns;
    private ScrollViewPager mViewPager;
    /**
     * Swapped with top_progress by every fragment's loading callback.
     */
    private ImageView top_refresh;
    private RelativeLayout layout_fragment_item_main;
    private LinearLayout layout_fragment_item;
    private LinearLayout layout_channel;
    private TextView text_guide;
    /**
     * Overlay frame shown by guide().
     */
    private FrameLayout layout_refreshguide;

    private ProgressBar top_progress;
    private ImageView top_more;
    private ImageView title_recent;
    // 用于存放用户频道信息
    private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();

    private ImageView btn_category;
    private View darkView;
    /**
     * Number of tabs built by the last initTabColumn run.
     */
    private int count;

    /**
     * Selected channel index, used both as a fragments index and as a userChannelList index.
     */
    private int columnSelectIndex = 0;
    /**
     * Device width in pixels, set once in onCreate.
     */
    private int mScreenWidth = 0;
    /**
     * One seventh of the screen width, so seven tabs fit across; a 1080 px screen gives 154 px per
     * tab.
     */
    private int mItemWidth = 0;
    // 新闻fragment页面列表
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    NewsFragmentPagerAdapter mAdapetr;
    /**
     * Tip dialog from checkedUser; its click handlers close it through this field.
     */
    MyAndroidDialogBuilder builder;
    /**
     * News id of the first entry in the tip response, passed to PushActivity as a string.
     */
    String id;
    /**
     * News list parsed from the tip response and passed whole to PushActivity.
     */
    List<NewsBean> mList;

    /**
     * Static start time of a visit to tab 5, set and cleared by selectTab.
     */
    public static Date videoStartDate;
    public static Date videoEndDate;
    /**
     * Analytics reporter; a new instance is made for each reported event.
     */
    UmengListener listener;
    /**
     * Channel id and name collected on refresh clicks.
     */
    HashMap<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features that are
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on while this activity's window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main_tt);
        // The stored dark-mode preference picks the color of the status-bar strip.
        if (NewsApplication.getInstance().getPreferenceController().isDarkMode()) {
            initStatusbar(this, R.color.immersivemode_night);
        } else {
            initStatusbar(this, R.color.content_item_btn_text_color_clicked);
        }
        mScreenWidth = CommonUtil.getDeviceWidth(this);
        // Tab width is derived from the width, so the width must be read before initView builds
        // the tabs.
        mItemWidth = mScreenWidth / 7;
        // checkedUser only queues a network request; its dialog appears later, when the response
        // arrives on the main thread.
        checkedUser();
        checkMarket();
        initView();
        initSlidingMenu();
        // The app-wide pushMode flag turns the push agent on or off on every launch.
        if (NewsApplication.getInstance().pushMode) {
            NewsApplication.getInstance().mPushAgent.enable();
        } else {
            NewsApplication.getInstance().mPushAgent.disable();
        }
        BaseRegistrar.getRegistrationId(this);
        // Reads the launch intent's push extras and may open a detail screen on top of this one.
        fromPush();
        // Starts the update check, with its own listener deciding whether a dialog is shown.
        check_UM_update();

    }

    /**
     * 初始化滑动菜单
     */
    protected void initSlidingMenu() {
        // side_drawer must be set before any btn_category or top_head click, because both call
        // into it.
        drawerView = new DrawerView(this);
        side_drawer = drawerView.initSlidingMenu();
    }

    /** 初始化布局View */
    private void initView() {
        // Binds views and click listeners, then builds channels; it depends on setContentView
        // having run.
        darkView = findViewById(R.id.darkView);
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        ll_more_columns = (LinearLayout) findViewById(R.id.ll_more_columns);
        rl_column = (RelativeLayout) findViewById(R.id.rl_column);
        layout_channel = (LinearLayout) findViewById(R.id.layout_channel);
        category_line = findViewById(R.id.category_line);
        button_more_columns = (ImageView) findViewById(R.id.button_more_columns);
        mViewPager = (ScrollViewPager) findViewById(R.id.scrollViewPager1);
        shade_left = (ImageView) findViewById(R.id.shade_left);
        shade_right = (ImageView) findViewById(R.id.shade_right);
        top_head = (FrameLayout) findViewById(R.id.top_head_container);
        top_more = (ImageView) findViewById(R.id.top_more);
        top_refresh = (ImageView) findViewById(R.id.top_refresh);
        top_progress = (ProgressBar) findViewById(R.id.top_progress);
        title_recent = (ImageView) findViewById(R.id.title_recent);
        text_guide = (TextView) findViewById(R.id.text_guid);
        layout_refreshguide = (FrameLayout) findViewById(R.id.layout_refreshguide);
        layout_fragment_item_main = (RelativeLayout) findViewById(R.id.layout_fragment_item_main);
        layout_fragment_item = (LinearLayout) findViewById(R.id.layout_fragment_item);
        button_more_columns.setOnClickListener(this);
        top_head.setOnClickListener(this);
        top_more.setOnClickListener(this);
        btn_category = (ImageView) findViewById(R.id.btn_category);
        btn_category.setOnClickListener(this);
        // Builds channel data, tabs and pages in one pass.
        setChangelView();
    }

    /**
     * 初始化栏目数据、栏目标签和Fragment
     */
    private void setChangelView() {
        // Data comes first, because the tabs and the fragments both read userChannelList and are
        // built in the same order, so tab i matches page i.
        initColumnData();
        initTabColumn();
        initFragment();
    }

    /** 获取Column栏目 数据 */
    private void initColumnData() {
        // Replaces the whole list from the local database, so a later rebuild picks up changed
        // channels.
        userChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage(
                NewsApplication.getInstance().getSQLHelper()).getUserChannel();
    }

    /**
     * Item宽度 加载列元素
     */
    private void initTabColumn() {
        // Clears the old tabs so a rebuild does not append duplicates.
        mRadioGroup_content.removeAllViews();
        count = userChannelList.size();
        // Hands the strip, the shades and the more-columns views to the scroll view.
        mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content, shade_left, shade_right,
                ll_more_columns, rl_column);
        for (int i = 0; i < count; i++) {
            // Every tab has the fixed width mItemWidth and 5 px side margins by default.
            LinearLayout.LayoutParams params = new LayoutParams(mItemWidth, LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            columnTextView = new TextView(this);
            columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
            columnTextView.setGravity(Gravity.CENTER);

            // Names longer than three characters drop their side margins and horizontal padding so
            // they fit in the same fixed width; a four-character name gets 0 margins and 0/5
            // padding, while a two-character name keeps 5 on every side.
            if (userChannelList.get(i).getName().length() > 3) {
                params.leftMargin = 0;
                params.rightMargin = 0;
                columnTextView.setPadding(0, 5, 0, 5);
            } else {
                columnTextView.setPadding(5, 5, 5, 5);
            }

            // The view id is the channel index.
            columnTextView.setId(i);
            columnTextView.setText(userChannelList.get(i).getName());
            if (NewsApplication.getInstance().isNightModel) {
                columnTextView.setTextColor(getResources().getColorStateList(
                        R.color.top_category_scroll_text_color_night));
            } else {
                columnTextView
                        .setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            }
            // The initial highlight comes from columnSelectIndex, which is 0 on a fresh activity.
            if (columnSelectIndex == i) {
                columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_selected_item_text);
                columnTextView.setSelected(true);
            } else {
                columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
                columnTextView.setSelected(false);
            }
            // Tab click: walks every tab, matches the clicked one by identity, highlights it and
            // moves the pager to its index; the pager's listener then runs selectTab.
            columnTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This inner i, not the build loop's i, becomes the page index, because the
                    // listener runs long after the build loop has ended.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View tab = mRadioGroup_content.getChildAt(i);
                        if (tab != v) {
                            tab.setSelected(false);
                            ((TextView) tab).setTextAppearance(TTMainActivity.this,
                                    R.style.top_category_scroll_view_item_text);
                        } else {
                            ((TextView) tab).setTextAppearance(TTMainActivity.this,
                                    R.style.top_category_scroll_view_selected_item_text);
                            tab.setSelected(true);
                            mViewPager.setCurrentItem(i);
                        }
                    }

                }
            });
            // Inserting at index i keeps the child order equal to the channel order.
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
        // Records the selection first, so refresh clicks act on this page.
        columnSelectIndex = tab_postion;
        // Centers the selected tab: offset = left + width/2 - screen/2; a tab at left 600 with
        // width 154 on a 1080 px screen gives 600 + 77 - 540 = 137 px of scroll.
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int width = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            int offset = left + width / 2 - mScreenWidth / 2;
            // 滚动到选中的位置
            mColumnHorizontalScrollView.smoothScrollTo(offset, 0);
        }
        // Restyles every tab so that only the selected one carries the selected style and state.
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
                ((TextView) checkView).setTextAppearance(this, R.style.top_category_scroll_view_selected_item_text);
            } else {
                ischeck = false;
                ((TextView) checkView).setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            }
            checkView.setSelected(ischeck);
        }
        // Selecting tab 5 starts a stay timer; leaving for any other tab reports the elapsed whole
        // seconds, so leaving 42,500 ms later reports 42.
        if (tab_postion == 5) {
            videoStartDate = new Date(System.currentTimeMillis());
        } else {
            // Without a start time nothing is reported, for example when switching between two
            // tabs other than 5.
            if (videoStartDate != null) {
                videoEndDate = new Date(System.currentTimeMillis());
                int sec = (int) (videoEndDate.getTime() - videoStartDate.getTime()) / 1000;
                // Both dates are cleared, so each visit is reported once.
                videoStartDate = null;
                videoEndDate = null;
                listener = new UmengListener();
                listener.videoListstayTimeListener(this, sec, null);
            }
        }
    }

    /** 初始化Fragment */
    private void initFragment() {
        // Clears the list so a rebuild does not append pages.
        fragments.clear();// 清空
        int count = userChannelList.size();
        for (int i = 0; i < count; i++) {
            // Each fragment gets its channel's name under "text" and its id under "id".
            Bundle data = new Bundle();
            data.putString("text", userChannelList.get(i).getName());
            data.putInt("id", userChannelList.get(i).getId());
            NewsFragment newfragment = new NewsFragment();
            newfragment.setArguments(data);
            // Every fragment shares the one top spinner: status 0 shows the progress bar, and any
            // other value shows the refresh icon.
            newfragment.setOnLoadingListener(new OnLoadingListener() {
                @Override
                public void onLoadingStatus(int status) {
                    // 0 表示正在加载
                    if (status == 0) {
                        top_refresh.setVisibility(View.GONE);
                        top_progress.setVisibility(View.VISIBLE);
                    } else {
                        top_refresh.setVisibility(View.VISIBLE);
                        top_progress.setVisibility(View.GONE);
                    }
                }
            });
            fragments.add(newfragment);
        }
        mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        // The offscreen limit equals the page count, so all pages are kept alive while swiping;
        // with 10 channels all 10 are retained.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setAdapter(mAdapetr);
        // pageListener is set by a field initializer when the activity object is built, so it
        // already exists here.
        mViewPager.setOnPageChangeListener(pageListener);
        mViewPager.setCurrentItem(0);
        // The refresh buttons are wired here rather than in initView.
        top_refresh.setOnClickListener(this);
        title_recent.setOnClickListener(this);
    }

    /**
     * ViewPager切换监听方法
     */
    public OnPageChangeListener pageListener = new OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Called with 0 on every page change; onPause calls it with 1.
            VideoAdapter.stopPlayer(0);
            mViewPager.setCurrentItem(position);
            // selectTab moves the tab highlight and updates the tab-5 stay timer.
            selectTab(position);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_more_columns:
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int i = location[1];
                break;
            case R.id.btn_category:
                // btn_category and the header container both toggle the side menu between shown
                // and hidden.
                if (side_drawer.isMenuShowing()) {
                    side_drawer.showContent();
                } else {
                    side_drawer.showMenu();
                }
                break;
            case R.id.top_head_container:
                if (side_drawer.isMenuShowing()) {
                    side_drawer.showContent();
                } else {
                    side_drawer.showMenu();
                }
                break;
            case R.id.top_more:
                // Opens search with an empty query, then reports the search click.
                ActivityJumpControl.getInstance(this).gotoSearchResult("");
                listener = new UmengListener();
                listener.titleSearchListener(this);
                break;

            case R.id.title_recent:
                // title_recent and top_refresh run the same steps.
                VideoAdapter.stopPlayer(0);
                if (text_guide.getVisibility() == View.VISIBLE) {
                    text_guide.setVisibility(View.GONE);
                }
                // Sets the static refresh flag, then re-sends the visible hint to the fragment at
                // columnSelectIndex.
                NewsApplication.sRefershType = true;
                ((BaseFragment) fragments.get(columnSelectIndex)).setUserVisibleHint(true);
                listener = new UmengListener();
                map = new HashMap<String, String>();
                // Reads the same index from userChannelList, which holds because fragments was
                // built from that list.
                map.put("频道id", userChannelList.get(columnSelectIndex).getId() + "");
                map.put("频道名称", userChannelList.get(columnSelectIndex).getName());
                listener.titleRefreshListener(this);
                break;
            case R.id.top_refresh:
                VideoAdapter.stopPlayer(0);
                if (text_guide.getVisibility() == View.VISIBLE) {
                    text_guide.setVisibility(View.GONE);
                }
                NewsApplication.sRefershType = true;
                ((BaseFragment) fragments.get(columnSelectIndex)).setUserVisibleHint(true);
                listener = new UmengListener();
                map = new HashMap<String, String>();
                map.put("频道id", userChannelList.get(columnSelectIndex).getId() + "");
                map.put("频道名称", userChannelList.get(columnSelectIndex).getName());
                listener.titleRefreshListener(this);
                break;

        }
    }

    @Override
    public void guide() {
        // Called by a NewsFragment through guideListener; tapping the text hides only the text,
        // while the frame stays visible.
        layout_refreshguide.setVisibility(View.VISIBLE);
        text_guide.setVisibility(View.VISIBLE);
        text_guide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                text_guide.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the guide text whenever the activity stops.
        text_guide.setVisibility(View.GONE);
    }

    @Override
    public void onEventMainThread(ThemeChangedEvent mThemeChangedEvent) {
        if (!NewsApplication.getInstance().isNightModel) {
            shade_left.setImageResource(R.color.detail_bg_titlebar_tt);
            shade_right.setImageResource(R.color.detail_bg_titlebar_tt);
            for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                TextView tab = (TextView) mRadioGroup_content.getChildAt(i);
                tab.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            }
            // initStatusbar already does nothing below KitKat; this check repeats that guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                initStatusbar(this, R.color.content_item_btn_text_color_clicked);
            }
            // setBackground exists from API 16; older devices use setBackgroundDrawable with the
            // same drawables.
            if (Build.VERSION.SDK_INT >= 16) {
                layout_fragment_item.setBackground(getResources().getDrawable(R.color.subscribe_bg));
                layout_fragment_item_main.setBackground(getResources().getDrawable(R.color.subscribe_bg));
                layout_channel.setBackground(getResources().getDrawable(R.color.detail_bg_titlebar_tt));
                category_line.setBackground(getResources().getDrawable(R.color.detail_divider_day));
                darkView.setBackground(getResources().getDrawable(R.color.darkView));
            } else {
                layout_fragment_item.setBackgroundDrawable(getResources().getDrawable(R.color.subscribe_bg));
                layout_fragment_item_main.setBackgroundDrawable(getResources().getDrawable(R.color.subscribe_bg));
                layout_channel.setBackgroundDrawable(getResources().getDrawable(R.color.detail_bg_titlebar_tt));
                category_line.setBackgroundDrawable(getResources().getDrawable(R.color.detail_divider_day));
                darkView.setBackgroundDrawable(getResources().getDrawable(R.color.darkView));
            }

        } else {
            // The night branch uses a drawable rather than a color for the shades and the channel
            // bar.
            shade_left.setImageResource(R.drawable.detail_bg_titlebar_night);
            shade_right.setImageResource(R.drawable.detail_bg_titlebar_night);
            for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                TextView tab = (TextView) mRadioGroup_content.getChildAt(i);
                tab.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_night));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                initStatusbar(this, R.color.immersivemode_night);
            }

            if (Build.VERSION.SDK_INT >= 16) {
                layout_fragment_item.setBackground(getResources().getDrawable(R.color.subscribe_bg_night));
                layout_fragment_item_main.setBackground(getResources().getDrawable(R.color.subscribe_bg_night));
                layout_channel.setBackground(getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
                category_line.setBackground(getResources().getDrawable(R.color.detail_divider_night));
                darkView.setBackground(getResources().getDrawable(R.color.darkView_night));
            } else {
                layout_fragment_item.setBackgroundDrawable(getResources().getDrawable(R.color.subscribe_bg_night));
                layout_fragment_item_main.setBackgroundDrawable(getResources().getDrawable(R.color.subscribe_bg_night));
                layout_channel.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
                category_line.setBackgroundDrawable(getResources().getDrawable(R.color.detail_divider_night));
                darkView.setBackgroundDrawable(getResources().getDrawable(R.color.darkView_night));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called with 1 when the activity pauses, unlike the page-change call.
        VideoAdapter.stopPlayer(1);
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    /**
     * Reads the stored account JSON for a token and asks the server for a tip; the dialog is shown
     * only when ok is "true", msg is empty and type is "1".
     */
    private void checkedUser() {
        String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
        UserBean mUser = null;
        // An empty or unparsable stored user leaves mUser null, so the token stays empty and the
        // request is still sent.
        if (StringUtils.isNotEmpty(userStr)) {
            JSONObject response;
            try {
                response = new JSONObject(userStr);
                mUser = UserBean.parse(response);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
        String token = "";
        if (mUser != null) {
            token = mUser.getToken();
        }
        String url = "https://v1.api.newsapp.example/ttapi/DialogTips?" + "&token=" + token;
        // A new request queue is made for each call.
        RequestQueue queue = Volley.newRequestQueue(TTMainActivity.this);
        // With a null body, the Volley request is sent as a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws if any of the four keys is missing; the catch below logs it
                    // and no dialog is shown.
                    String ok = response.getString("ok");
                    String msg = response.getString("msg");
                    String type = response.getString("type");
                    String content = response.getString("content");
                    if ("true".equals(ok) && "".equals(msg) && "1".equals(type)) {
                        mList = NewsApi.getNewsBeanList(response).getDataList();
                        // An empty list throws here; the exception is caught below and no dialog
                        // is shown.
                        id = mList.get(0).getNewsId() + "";
                        builder = MyAndroidDialogBuilder.getInstance(TTMainActivity.this);
                        // Tapping the content or confirm opens PushActivity with the full list and
                        // the first id; cancel only dismisses.
                        builder.withContent(content).withConfirm_text("查看").withcancel_text("取消")
                                .setContentClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(TTMainActivity.this, PushActivity.class);
                                        intent.putExtra("mList", (Serializable) mList);
                                        intent.putExtra("id", id);
                                        startActivity(intent);
                                        builder.dismiss();
                                    }
                                }).setConfirmClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(TTMainActivity.this, PushActivity.class);
                                        intent.putExtra("mList", (Serializable) mList);
                                        intent.putExtra("id", id);
                                        startActivity(intent);
                                        builder.dismiss();
                                    }
                                }).setCancelClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        builder.dismiss();
                                    }

                                }).show();
                    }
                } catch (Exception e) {
                    Log.i("exception", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(request);
    }

    /**
     * Rating prompt gate: it is skipped for good once accepted, and stops once the cancel count
     * reaches the online limit. Otherwise the open counter rises on every launch, and the prompt
     * shows when the value before the increment divides evenly by the interval; with interval 3 it
     * shows at stored counts 0, 3 and 6.
     */
    private void checkMarket() {
        if (!NewsApplication.getInstance().getPreferenceController().getOpenAppOK()) {
            if (NewsApplication.getInstance().getPreferenceController().getOpenAppCanelNum() < OnLineConfigs
                    .getInstance(this).getOpenCannelNum()) {
                if ((NewsApplication.getInstance().getPreferenceController().getOpenAppNum() % OnLineConfigs
                        .getInstance(this).getOpenIntervalNum()) != 0) {
                    NewsApplication.getInstance().getPreferenceController()
                            .setOpenAppNum(NewsApplication.getInstance().getPreferenceController().getOpenAppNum() + 1);
                } else {
                    NewsApplication.getInstance().getPreferenceController()
                            .setOpenAppNum(NewsApplication.getInstance().getPreferenceController().getOpenAppNum() + 1);
                    final MyAndroidDialogBuilder market = MyAndroidDialogBuilder.getInstance(this);
                    // Not cancelable, so the user must pick one of the two buttons.
                    market.setCancelable(false);
                    market.withContent("喜欢军事头条就给我们一个好评吧！").withConfirm_text("好的").withcancel_text("残忍拒绝")
                            .setConfirmClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    try {
                                        Uri uri = Uri.parse("market://details?id=com.sollavik.mobile.topnews");
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        // Only reached if startActivity succeeded; accepting stops
                                        // future prompts and resets the cancel count.
                                        NewsApplication.getInstance().getPreferenceController().setOpenAppOK(true);
                                        NewsApplication.getInstance().getPreferenceController().setOpenAppCanelNum(0);

                                        NewsApplication.getInstance().getPreferenceController().setOpenAppCanelNum(0);
                                    } catch (ActivityNotFoundException e) {
                                        // With no market app the flags stay unchanged, so the
                                        // prompt can return on a later launch.
                                        Toast.makeText(TTMainActivity.this, "没有安装app市场，请先安装!", Toast.LENGTH_SHORT).show();
                                    }
                                    market.dismiss();
                                }
                            }).setCancelClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Each refusal counts toward the online cancel limit.
                                    int num = NewsApplication.getInstance().getPreferenceController().getOpenAppCanelNum();
                                    NewsApplication.getInstance().getPreferenceController().setOpenAppCanelNum(num + 1);
                                    market.dismiss();
                                }

                            }).show();
                }
            }
        }
    }

    /**
     * On KitKat and up, makes the status and navigation bars translucent and adds a colored
     * TextView the height of the status bar to the decor view as its background; below KitKat it
     * does nothing. Each call adds another strip, and textView points to the newest.
     */
    public void initStatusbar(Context context, int statusbar_bg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = ((Activity) context).getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            view = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            // The height comes from getStatusBarHeight, so a failed lookup gives a 0-height strip.
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    getStatusBarHeight());
            textView = new TextView(this);
            textView.setBackgroundResource(statusbar_bg);
            textView.setLayoutParams(lParams);
            view.addView(textView);
        }

    }

    /**
     * Uses reflection on the platform's internal dimen class to get the status_bar_height resource
     * id, then converts it to pixels; any failure is logged and 0 is returned.
     */
    public int getStatusBarHeight() {

        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object clsObject = c.newInstance();
            // The field holds an int resource id, read through toString and parseInt.
            int statusBarHeightId = Integer.parseInt(c.getField("status_bar_height").get(clsObject).toString());
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    public void changeStatusBarColor(float alpha) {
        // An alpha of 0 leaves the strip opaque and 1 makes it clear; 0.25 gives 0.75. textView is
        // null below KitKat.
        textView.setAlpha(1 - alpha);

    }

    /** 推送过来的内容 */

    private void fromPush() {
        // Push extras are "Id", "Title" and "ContentType"; an id of 0 or a missing id opens
        // nothing.
        int id = getIntent().getIntExtra("Id", 0);
        String title = getIntent().getStringExtra("Title");
        int type = getIntent().getIntExtra("ContentType", 0);
        if (id > 0) {
            switch (type) {
                case NewsType.News:
                    ActivityJumpControl.getInstance(this).gotoNewsDetail(id, title);
                    break;

                // Topic and Thread both open the topic detail screen; other types are ignored.
                case NewsType.Topic:
                    ActivityJumpControl.getInstance(this).gotoTopicDetail(id, title);
                    break;

                case NewsType.Thread:
                    ActivityJumpControl.getInstance(this).gotoTopicDetail(id, title);
                    break;
            }
        }

    }

    /** 友盟升级检测 */
    private void check_UM_update() {
        // The check runs on Wi-Fi only, and with auto popup off, the listener decides whether the
        // dialog appears.
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    // The update dialog is shown only when an update exists; every other status is
                    // ignored.
                    case UpdateStatus.Yes: // has update
                        UmengUpdateAgent.showUpdateDialog(TTMainActivity.this, updateInfo);
                        break;
                    default:
                        break;
                }
            }

        });
    }

}

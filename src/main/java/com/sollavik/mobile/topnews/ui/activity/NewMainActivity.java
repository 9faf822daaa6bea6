/*
 * Hosts the app's main screen: a three-page pager of news, topic and profile fragments kept in
 * step with three radio-button tabs, plus a sliding drawer and a tinted status-bar strip. onCreate
 * runs a fixed start-up sequence: status-bar tint, a server dialog-tips request, a rate-the-app
 * prompt, view and pager setup, the drawer, push enablement, push-intent routing and an update
 * check. Tab clicks and page swipes both use the same TAB_* indices, so the pager position and the
 * checked tab agree. Video watch time is shared with NewsMainFragment through its static start and
 * end dates, which this class closes out and reports on topic or profile tab clicks and when the
 * screen stops.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.adapter.MainFragmentPagerAdapter;
import com.sollavik.mobile.topnews.adapter.VideoAdapter;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.common.event.ThemeChangedEvent;
import com.sollavik.mobile.topnews.config.NewsType;
import com.sollavik.mobile.topnews.config.OnLineConfigs;
import com.sollavik.mobile.topnews.listener.UmengListener;
import com.sollavik.mobile.topnews.slidingmenu.SlidingMenu;
import com.sollavik.mobile.topnews.ui.BaseFragmentActivity;
import com.sollavik.mobile.topnews.ui.BaseMainFragment;
import com.sollavik.mobile.topnews.ui.DrawerView;
import com.sollavik.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.sollavik.mobile.topnews.ui.fragment.NewsMainFragment;
import com.sollavik.mobile.topnews.ui.fragment.ProfileMainFragment;
import com.sollavik.mobile.topnews.ui.fragment.TopicMainFragment;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.sollavik.mobile.topnews.widget.MainViewPager;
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

/**
 * Acts as the click listener for the three tab buttons; the dialogs use their own anonymous
 * listeners.
 */
public class NewMainActivity extends BaseFragmentActivity implements OnClickListener
{

    /**
     * Pager positions; they match the order fragments are added in initData (news, topic, profile)
     * and are compared against onPageSelected positions.
     */
    public static final int   TAB_NEWS          = 0;

    public static final int   TAB_TOPIC         = 1;

    public static final int   TAB_USER          = 2;

    /** 侧滑抽屉view */
    private DrawerView        drawerView;

    /** 侧滑抽屉 */
    public SlidingMenu        side_drawer;

    /**
     * Custom pager that also receives the fragment list in initData.
     */
    private MainViewPager     viewPager;

    private RadioButton       main_tab_news;

    private RadioButton       main_tab_topic;

    private RadioButton       main_tab_user;

    /**
     * Time of the last back press that showed the exit hint; it starts at zero, so the first press
     * always shows the hint.
     */
    private long              mExitTime;                      // 按次退出

    /**
     * Dialog from the server tips response, kept in a field so its click listeners can dismiss it.
     */
    MyAndroidDialogBuilder    builder;

    /**
     * Set in the tips response together with mList: the first news item's id as a string, passed
     * to PushActivity.
     */
    String                    id;

    List<NewsBean>            mList;

    /**
     * Replaced with a new instance before each analytics call.
     */
    private UmengListener     listener;

    /**
     * Single-entry event parameters rebuilt on each tab click.
     */
    HashMap<String, String>   map;

    /**
     * Overlay whose background switches between day and night colours on theme change.
     */
    private View              darkView;

    /**
     * Decor view that initStatusbar adds its coloured strip to.
     */
    private ViewGroup         view;

    /**
     * Status-bar strip created by initStatusbar and faded by changeStatusBarColor; it is only
     * assigned on API 19 and above.
     */
    private TextView          textView;

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops video playback whenever the activity pauses, so video does not keep playing behind
        // another screen.
        VideoAdapter.stopPlayer(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_newmain);
        // Status-bar tint is picked from the stored dark-mode preference; initStatusbar does
        // nothing below API 19.
        if (NewsApplication.getInstance().getPreferenceController().isDarkMode())
        {
            initStatusbar(NewMainActivity.this, R.color.immersivemode_night);
        }
        else
        {
            initStatusbar(NewMainActivity.this, R.color.content_item_btn_text_color_clicked);
        }

        // The tips check is asynchronous, so its dialog appears only after the response arrives,
        // possibly over the rating prompt.
        checkedUser(); // 检测弹出框
        checkMarket();
        // initView must run before initData, which uses the viewPager field assigned here.
        initView();
        initData();
        // onResume relies on drawerView being created here.
        initSlidingMenu();

        // Push delivery follows the application-wide pushMode flag each time this screen is
        // created.
        if (NewsApplication.getInstance().pushMode)
        {
            NewsApplication.getInstance().mPushAgent.enable();
        }
        else
        {
            NewsApplication.getInstance().mPushAgent.disable();
        }

        BaseRegistrar.getRegistrationId(this);
        // Routes to a detail page when the launching intent carries push extras with a positive
        // Id.
        fromPush();
        check_UM_update();
    }

    protected void initSlidingMenu()
    {
        // DrawerView builds the sliding menu and returns it into the public side_drawer field.
        drawerView = new DrawerView(this);
        side_drawer = drawerView.initSlidingMenu();
    }

    /**
     * 检测服务端弹出框
     */
    private void checkedUser()
    {
        // The stored account JSON supplies the token; a missing or unparsable value leaves mUser
        // null and the request is sent with an empty token.
        String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
        UserBean mUser = null;
        if (StringUtils.isNotEmpty(userStr))
        {
            JSONObject response;
            try
            {
                response = new JSONObject(userStr);
                mUser = UserBean.parse(response);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        String token = "";
        if (mUser != null)
        {
            token = mUser.getToken();
        }
        String url = "https://v1.api.newsapp.example/ttapi/DialogTips?&token=" + token;
        // A new request queue is created for this single request.
        RequestQueue queue = Volley.newRequestQueue(this);

        // GET request with no body whose response decides whether a dialog is shown; network
        // errors are ignored by the empty error listener.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // getString throws if any of the four keys is missing; the catch below logs it
                    // and no dialog is shown.
                    String ok = response.getString("ok");
                    String msg = response.getString("msg");
                    String type = response.getString("type");
                    String content = response.getString("content");

                    // A dialog appears only when ok is "true", msg is empty and type is "1"; every
                    // other combination does nothing.
                    if ("true".equals(ok) && "".equals(msg))
                    {
                        if ("1".equals(type))
                        {
                            // An empty data list makes get(0) throw, which is caught and logged,
                            // so the dialog is skipped.
                            mList = NewsApi.getNewsBeanList(response).getDataList();
                            id = mList.get(0).getNewsId() + "";

                            builder = MyAndroidDialogBuilder.getInstance(NewMainActivity.this);
                            // Tapping the content and tapping confirm both open PushActivity with
                            // the same list and id; cancel only dismisses.
                            builder.withContent(content).withConfirm_text("查看").withcancel_text("取消")
                                    .setContentClickListener(new OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            Intent intent = new Intent(NewMainActivity.this, PushActivity.class);
                                            // The list travels as a Serializable extra, so it and
                                            // its elements must be serializable when the intent is
                                            // sent.
                                            intent.putExtra("mList", (Serializable) mList);
                                            intent.putExtra("id", id);
                                            startActivity(intent);
                                            builder.dismiss();
                                        }
                                    }).setConfirmClickListener(new OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            Intent intent = new Intent(NewMainActivity.this, PushActivity.class);
                                            intent.putExtra("mList", (Serializable) mList);
                                            intent.putExtra("id", id);
                                            startActivity(intent);
                                            builder.dismiss();
                                        }
                                    }).setCancelClickListener(new OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            builder.dismiss();
                                        }
                                    }).show();
                        }
                    }
                }
                catch (Exception e)
                {
                    // JSON errors and parse failures alike are only logged at info level.
                    Log.i("exception", e.toString());
                }

            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        });
        queue.add(request);

    }

    /**
     *  检测应用市场地好评弹出框
     */
    private void checkMarket()
    {
        // The rating prompt stops for good once the user accepted it, and once declines reach the
        // limit from the online config.
        if(!NewsApplication.getInstance().getPreferenceController().getOpenAppOK())
        {
            if(NewsApplication.getInstance().getPreferenceController().getOpenAppCanelNum() < OnLineConfigs.getInstance(NewMainActivity.this).getOpenCannelNum())
            {
                // Shown when the launch counter is a multiple of the online interval, e.g. with
                // interval 5 at counts 0, 5 and 10; the counter is incremented on every launch
                // either way.
                if(NewsApplication.getInstance().getPreferenceController().getOpenAppNum() % OnLineConfigs.getInstance(NewMainActivity.this).getOpenIntervalNum() == 0)
                {
                    NewsApplication.getInstance().getPreferenceController().setOpenAppNum(NewsApplication.getInstance().getPreferenceController().getOpenAppNum() + 1);
                    final MyAndroidDialogBuilder market = MyAndroidDialogBuilder.getInstance(NewMainActivity.this);
                    // Not cancelable, so the user must press one of the two buttons.
                    market.setCancelable(false);
                    market.withContent("喜欢军事头条就给我们一个好评吧！")
                            .withConfirm_text("好的")
                            .withcancel_text("残忍拒绝")
                            .setConfirmClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                // Opens the store listing; if no app handles the URI,
                                // ActivityNotFoundException skips the preference updates below and
                                // shows a toast, so the prompt can come back.
                                Uri uri = Uri.parse("market://details?id=com.sollavik.mobile.topnews");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                // Accepting marks the prompt done and resets the decline count.
                                NewsApplication.getInstance().getPreferenceController().setOpenAppOK(true);
                                NewsApplication.getInstance().getPreferenceController().setOpenAppCanelNum(0);
                                NewsApplication.getInstance().getPreferenceController().setOpenAppCanelNum(0);
                            }catch (ActivityNotFoundException e)
                            {
                                Toast.makeText(NewMainActivity.this,"没有安装app市场，请先安装!", Toast.LENGTH_SHORT).show();
                            }
                            // Dismissed whether or not the store opened.
                            market.dismiss();
                        }
                    }).setCancelClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Each decline counts toward the online decline limit checked above.
                            int num = NewsApplication.getInstance().getPreferenceController().getOpenAppCanelNum();
                            NewsApplication.getInstance().getPreferenceController().setOpenAppCanelNum(num + 1);
                            market.dismiss();
                        }
                    }).show();
                }else
                {
                    NewsApplication.getInstance().getPreferenceController().setOpenAppNum(NewsApplication.getInstance().getPreferenceController().getOpenAppNum() + 1);
                }
            }
        }
    }

    private void fromPush()
    {
        // Missing extras default to 0, so a normal launch has id 0 and routes nowhere.
        int id = getIntent().getIntExtra("Id", 0);
        String title = getIntent().getStringExtra("Title");
        int type = getIntent().getIntExtra("ContentType", 0);
        
        if(id > 0)
        {
            // Topic and Thread both open the topic detail, News opens the news detail, and other
            // content types are ignored.
            switch (type)
            {
                case NewsType.Topic:
                    ActivityJumpControl.getInstance(NewMainActivity.this).gotoTopicDetail(id,title);
                    break;
                case NewsType.News:
                    ActivityJumpControl.getInstance(NewMainActivity.this).gotoNewsDetail(id,title);
                    break;
                case NewsType.Thread:
                    ActivityJumpControl.getInstance(NewMainActivity.this).gotoTopicDetail(id,title);
                    break;
                default:
                    break;
            }
        }
        
    }
    private void check_UM_update()
    {
        // Checks only on Wi-Fi, with auto-popup turned off so the listener below decides whether
        // to show the dialog.
        UmengUpdateAgent.setUpdateOnlyWifi(true); // 设置只在wifi下更新
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateAutoPopup(false);// 设置手动更新

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
        {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo)
            {
                switch (updateStatus)
                {
                    // Only the has-update status shows the dialog; every other status is ignored.
                    case UpdateStatus.Yes: // has update
                        UmengUpdateAgent.showUpdateDialog(NewMainActivity.this, updateInfo);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initView()
    {
        darkView = findViewById(R.id.darkView);
        // viewpage
        viewPager = (MainViewPager) findViewById(R.id.my_app_main_viewpager);
        // A limit above the three pages keeps every fragment in memory, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(5);

        // 新闻列表
        main_tab_news = (RadioButton) findViewById(R.id.main_tab_news);

        // 话题列表
        main_tab_topic = (RadioButton) findViewById(R.id.main_tab_topic);

        // 用户中心
        main_tab_user = (RadioButton) findViewById(R.id.main_tab_user);

        // 新闻列表
        main_tab_news.setOnClickListener(this);

        // 话题列表
        main_tab_topic.setOnClickListener(this);

        // 用户中心
        main_tab_user.setOnClickListener(this);

        // Keeps the radio tabs in step with swipes; onClick goes the other way, from tab to page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Positions match the TAB_* constants only while initData adds fragments in news,
                // topic, profile order.
                switch (position)
                {
                    case TAB_NEWS:
                        main_tab_news.setChecked(true);
                        break;
                    case TAB_TOPIC:
                        main_tab_topic.setChecked(true);
                        break;
                    case TAB_USER:
                        main_tab_user.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });
    }

    private void initData()
    {
        // The order of these adds fixes each tab's page index.
        List<BaseMainFragment> mFragments = new ArrayList<BaseMainFragment>();
        mFragments.add(new NewsMainFragment());
        mFragments.add(new TopicMainFragment());
        mFragments.add(new ProfileMainFragment());

        MainFragmentPagerAdapter adapter = new MainFragmentPagerAdapter(this.getSupportFragmentManager());
        adapter.addFragment(mFragments);

        // The custom pager gets the same list the adapter holds.
        viewPager.setFragmentList(mFragments);
        viewPager.setAdapter(adapter);
        // Starts on the news page.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.main_tab_news:
                // false switches pages without the scroll animation.
                viewPager.setCurrentItem(TAB_NEWS, false);

                // Each tab click logs a menu event carrying the tab's label.
                listener = new UmengListener();
                map = new HashMap<String, String>();
                map.put("菜单名称", "头条");
                listener.menuClickListener(NewMainActivity.this, map);

                break;
            case R.id.main_tab_topic:
                // Leaving the news tab stops video and closes any open viewing interval; a start
                // date with no end date means timing is running.
                VideoAdapter.stopPlayer(1);
                if (NewsMainFragment.videoStartDate != null && NewsMainFragment.videoEndDate == null)
                {
                    NewsMainFragment.videoEndDate = new Date(System.currentTimeMillis());
                    // Elapsed milliseconds divided by 1000 give whole seconds, e.g. start 10000
                    // and end 13500 ms give 3.
                    int sec = (int) (NewsMainFragment.videoEndDate.getTime() - NewsMainFragment.videoStartDate.getTime()) / 1000;
                    // Both dates are cleared so the same interval is not reported again by onStop
                    // or another tab click.
                    NewsMainFragment.videoStartDate = null;
                    NewsMainFragment.videoEndDate = null;
                    listener = new UmengListener();
                    listener.videoListstayTimeListener(NewMainActivity.this, sec, null);
                }
                viewPager.setCurrentItem(TAB_TOPIC, false);

                listener = new UmengListener();
                map = new HashMap<String, String>();
                map.put("菜单名称", "话题");
                listener.menuClickListener(NewMainActivity.this, map);

                break;
            case R.id.main_tab_user:
                VideoAdapter.stopPlayer(1);
                // Same video interval close-out as for the topic tab.
                if (NewsMainFragment.videoStartDate != null && NewsMainFragment.videoEndDate == null)
                {
                    NewsMainFragment.videoEndDate = new Date(System.currentTimeMillis());
                    int sec = (int) (NewsMainFragment.videoEndDate.getTime() - NewsMainFragment.videoStartDate.getTime()) / 1000;
                    NewsMainFragment.videoStartDate = null;
                    NewsMainFragment.videoEndDate = null;
                    listener = new UmengListener();
                    listener.videoListstayTimeListener(NewMainActivity.this, sec, null);
                }
                viewPager.setCurrentItem(TAB_USER, false);
                // The first visit to the profile tab may redirect to mobile login.
                isFiristTo();
                listener = new UmengListener();
                map = new HashMap<String, String>();
                map.put("菜单名称", "我的");
                listener.menuClickListener(NewMainActivity.this, map);

                break;

            default:
                break;
        }
    }

    private void isFiristTo()
    {
        // The first-visit flag is cleared before the check, so the redirect is tried at most once,
        // even when no user is stored.
        if (NewsApplication.getInstance().getPreferenceController().getFirstToUser())
        {
            NewsApplication.getInstance().getPreferenceController().setFirstToUser(false);
            String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
            UserBean mUser = null;
            if (StringUtils.isNotEmpty(userStr))
            {
                JSONObject response;
                try
                {
                    response = new JSONObject(userStr);
                    mUser = UserBean.parse(response);
                }
                catch (JSONException e)
                {
                    mUser = null;
                    e.printStackTrace();
                }
            }
            // Only a parsed user with token type "0" is sent to mobile login; without a stored
            // user nothing happens.
            if (mUser != null && mUser.getTokenType().equals("0"))
            {
                ActivityJumpControl.getInstance(NewMainActivity.this).gotoLoginMobileActivity();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Two back presses within 2000 ms exit: presses at 5000 and 6500 ms finish the
                // activity, while presses at 5000 and 7500 ms just show the hint again and reset
                // the timer.
                if ((System.currentTimeMillis() - mExitTime) > 2000)
                {
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                }
                else
                {
                    VideoAdapter.stopPlayer(1);
                    finish();
                }
                break;
            // The menu key is consumed with result true and does nothing.
            case KeyEvent.KEYCODE_MENU:

                break;
            default:
                // Every other key keeps the default handling.
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Closes and reports an open video interval when the screen stops, such as on moving to
        // the background.
        if (NewsMainFragment.videoStartDate != null && NewsMainFragment.videoEndDate == null)
        {// 手机切换到后台并且退出应用时
            NewsMainFragment.videoEndDate = new Date(System.currentTimeMillis());
            int sec = (int) (NewsMainFragment.videoEndDate.getTime() - NewsMainFragment.videoStartDate.getTime()) / 1000;
            NewsMainFragment.videoStartDate = null;
            NewsMainFragment.videoEndDate = null;
            listener = new UmengListener();
            listener.videoListstayTimeListener(NewMainActivity.this, sec, null);
        }
        try
        {
            // Responses and errors of this user action are ignored, and any exception thrown while
            // sending it is swallowed.
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                }
            };

            // Sends user action 2 each time the screen stops.
            UserApi.UserAction(2, listener, errorListener);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads the drawer's user info on every resume; drawerView is set in onCreate before the
        // first onResume.
        drawerView.LoadUserInfo();
    }

    @Override
    protected String getPageTag()
    {
        // Fixed page tag string returned to the base class.
        return "NewMainActivity";
    }

    @Override
    public void onEventMainThread(ThemeChangedEvent mThemeChangedEvent)
    {
        super.onEventMainThread(mThemeChangedEvent);
        // Day or night colours come from the application's isNightModel flag at event time; the
        // status strip is re-tinted only on API 19 and above.
        if (!NewsApplication.getInstance().isNightModel)
        {
            // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16)
            {
                if (Build.VERSION.SDK_INT >= 19)
                {
                    initStatusbar(NewMainActivity.this, R.color.content_item_btn_text_color_clicked);
                }
                darkView.setBackground(getResources().getDrawable(R.color.darkView));
            }
            else
            {
                darkView.setBackgroundDrawable(getResources().getDrawable(R.color.darkView));
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= 19)
            {
                initStatusbar(NewMainActivity.this, R.color.immersivemode_night);
            }
            if (Build.VERSION.SDK_INT >= 16)
            {
                darkView.setBackground(getResources().getDrawable(R.color.darkView_night));
            }
            else
            {
                darkView.setBackgroundDrawable(getResources().getDrawable(R.color.darkView_night));
            }
        }
    }
    
    public void initStatusbar(Context context, int statusbar_bg)
    {
        // Below API 19 nothing happens and textView stays unassigned.
        if (Build.VERSION.SDK_INT >= 19)
        {
            Window window = ((Activity) context).getWindow();
            // Translucent status and navigation bars let the window draw beneath them, and the
            // coloured strip added below fills the status-bar area.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // 设置背景颜色
            view = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            // Full width and status-bar height; if the height lookup fails the strip is 0 px tall.
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            textView = new TextView(this);
            textView.setBackgroundResource(statusbar_bg);
            textView.setLayoutParams(lParams);
            // Each call adds a new child to the decor view.
            view.addView(textView);
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight()
    {
        Class<?> c = null;
        Object obj = null;
        java.lang.reflect.Field field = null;
        int statusBarHeightId = 0;
        int sbar = 0;
        try
        {
            // Reads the internal status_bar_height dimension id by reflection, then resolves it to
            // pixels through the app's resources.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            statusBarHeightId = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(statusBarHeightId);
        }
        catch (Exception e1)
        {
            // Any reflection or lookup failure leaves sbar at 0.
            e1.printStackTrace();
        }
        return sbar;
    }

    /**
     * 状态栏变色
     * 
     * @param alpha 透明度改变
     */
    public void changeStatusBarColor(float alpha)
    {
        // Inverted alpha: an input of 0.25 gives strip opacity 0.75, and 1 hides the strip.
        float colorAlpha = 1.0f - alpha;
        textView.setAlpha(colorAlpha);
    }
}

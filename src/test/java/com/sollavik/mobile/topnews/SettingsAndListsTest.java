/*
 * Runs the settings screen, the collections list and the reply and system notice lists under
 * Robolectric against NewsServer. The helpers simulate input: pull drags a PullToRefreshListView
 * past its edge to refresh or load more, scrollToEnd moves it with drags too slow for either, and
 * started reads the next activity an activity asked to start. Tests set the login state by writing
 * TEST_ACCOUNT, or a copy with an altered token, into the shared PreferenceController after
 * guestStored. They check results in the views, in the local DAOs and in the server's recorded
 * state.
 */
package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollavik.mobile.topnews.api.bean.ApiMessageBean;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;
import com.sollavik.mobile.topnews.controller.PreferenceController;
import com.sollavik.mobile.topnews.db.dao.CollectDao;
import com.sollavik.mobile.topnews.db.dao.NewsDetailDao;
import com.sollavik.mobile.topnews.ui.activity.AccountSettingActivity;
import com.sollavik.mobile.topnews.ui.activity.AdDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.DetailActivity;
import com.sollavik.mobile.topnews.ui.activity.LoginMobileActivity;
import com.sollavik.mobile.topnews.ui.activity.MyCollectListActivity;
import com.sollavik.mobile.topnews.ui.activity.NewsDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.NoticeDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.NoticeListActivity;
import com.sollavik.mobile.topnews.ui.activity.NoticeSystemListActivity;
import com.sollavik.mobile.topnews.ui.activity.SettingActivity;
import com.sollavik.mobile.topnews.ui.activity.TopicDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.VideoDetailActivity;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;
import com.umeng.fb.FeedbackActivity;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.NewsServer;

/** J35 settings, J36 my collections and J37 reply and system notices, through the real screens and the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndListsTest {

    /**
     * Stored account for phone user 1001 with token type 1; the notice test replaces the token's
     * tail so that the server no longer knows the sign-in.
     */
    static final String TEST_ACCOUNT = "{\"Id\":1001,\"Token\":\"5f1a09c2d7e34b8a9c0d1e2f3a4b1001\",\"TokenType\":\"1\","
            + "\"Nickname\":\"测试用户\",\"HeaderIcon\":\"\",\"Signature\":\"\"}";

    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    /** Waits for the guest account that the app start creates, so it does not overwrite a stored one later. */
    static PreferenceController guestStored() throws Exception {
        PreferenceController prefs = NewsApplication.getInstance().getPreferenceController();
        ServerSupport.waitFor(() -> UserStatusUtil.getUser().getId() > 0);
        return prefs;
    }

    /**
     * Consumes the next started intent, so two calls read two different starts; returns null when
     * nothing was started.
     */
    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Drags the list up from its end (or down, first scrolling it to its top) as a finger would, until it starts
     * refreshing.
     */
    static void pull(PullToRefreshListView refresh, boolean up) {
        if (up) {
            // An upward pull first selects the last row, so the drag begins at the list's end.
            refresh.getRefreshableView().setSelection(refresh.getRefreshableView().getCount() - 1);
        }
        // The drag runs from 10 px inside one edge to 10 px inside the other: for a 500 px view,
        // an upward pull starts at y 490 and moves -480 in ten steps of 48.
        float y = up ? refresh.getHeight() - 10 : 10;
        float dy = (up ? -1 : 1) * (refresh.getHeight() - 20);
        // At most 20 gestures, stopping as soon as the view reports refreshing, so a pull never
        // starts a second refresh; each try first runs the looper 50 ms.
        for (int i = 0; i < 20 && !refresh.isRefreshing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            long t = SystemClock.uptimeMillis();
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            for (int k = 1; k <= 10; k++) {
                // Ten moves 10 ms apart with the up event at 200 ms make a fast, long drag.
                refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 10, y + dy * k / 10, 0));
            }
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, y + dy, 0));
        }
    }

    /** Scrolls the list to its end with slow, short drags that neither fling nor pull, as a reading finger would. */
    static void scrollToEnd(PullToRefreshListView refresh) {
        ListView list = refresh.getRefreshableView();
        float y = refresh.getHeight() / 2f;
        // At most 100 drags, stopping once the last row is visible. Each drag goes up 50 px in 5
        // px steps spread over 2.2 s.
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            long t = SystemClock.uptimeMillis();
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            for (int k = 1; k <= 10; k++) {
                refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 200, MotionEvent.ACTION_MOVE, 10, y - 5 * k, 0));
            }
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, 10, y - 50, 0));
        }
    }

    @Test
    public void settingsRowsWork() throws Exception {
        PreferenceController prefs = guestStored();
        NewsDetailDao details = new NewsDetailDao(NewsApplication.getInstance());
        NewsDetailBean cached = new NewsDetailBean();
        cached.setNewsId(1002);
        // Seeds one entry in each cache the clear action must empty: a detail row for 1002,
        // channel 2's list under key news_channle_2 and one image in ImageLoader's disk cache.
        details.add(cached, 0, 1);
        NewsApplication.getInstance().getCacheController().getDiscCache().put("news_channle_2", "{}");
        ImageLoader.getInstance().getDiskCache().save("http://v1.api.newsapp.example/img/a1002_c.png",
                new ByteArrayInputStream(new byte[] {1}), null);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView version = settings.findViewById(R.id.current_version);
        // The version text is filled only after the update check replies, so the wait polls until
        // it has any text.
        ServerSupport.waitFor(() -> version.getText().length() > 0);
        assertEquals("当前版本:1.0(已最新)", version.getText().toString());

        settings.findViewById(R.id.myaccount).performClick();
        // As a guest, the account row leads to login; it leads to AccountSettingActivity only once
        // a complete account is stored.
        assertEquals(LoginMobileActivity.class.getName(), started(settings));
        prefs.saveAccountUserInfo(TEST_ACCOUNT.substring(0, 40)); // a stored account cut short is no login
        settings.findViewById(R.id.myaccount).performClick();
        assertEquals(LoginMobileActivity.class.getName(), started(settings));
        prefs.saveAccountUserInfo(TEST_ACCOUNT);
        settings.findViewById(R.id.myaccount).performClick();
        assertEquals(AccountSettingActivity.class.getName(), started(settings));
        settings.findViewById(R.id.mycollect).performClick();
        assertEquals(MyCollectListActivity.class.getName(), started(settings));

        settings.findViewById(R.id.setting_font_size).performClick();
        Dialog font = ShadowDialog.getLatestDialog();
        // Choosing small and pressing OK stores font size 3, shows 小 on the row and closes the
        // dialog.
        font.findViewById(R.id.smallRelativeLayout).performClick();
        font.findViewById(R.id.button_ok).performClick();
        assertEquals("小", ((TextView) settings.findViewById(R.id.font_size)).getText().toString());
        assertEquals(3, prefs.getContentFontSize());
        assertFalse(font.isShowing());

        // Both toggles are checked against their values before the click, so the test does not
        // depend on their defaults; night mode must start off, as one click is expected to turn it
        // on.
        boolean push = NewsApplication.getInstance().pushMode;
        settings.findViewById(R.id.checkbox_push_mode).performClick();
        assertEquals(!push, NewsApplication.getInstance().pushMode);
        assertEquals(!push, prefs.isEnablePullMode());
        boolean pic = NewsApplication.getInstance().picMode;
        settings.findViewById(R.id.checkbox_pic_mode).performClick();
        assertEquals(!pic, prefs.PicMode());
        settings.findViewById(R.id.slidingButton).performClick();
        assertTrue(NewsApplication.getInstance().isNightModel);
        assertTrue(prefs.isNightMode());

        // The clear dialog must be confirmed; afterwards all three seeded entries are gone and a
        // toast reports it.
        settings.findViewById(R.id.clear).performClick();
        Dialog clear = ShadowDialog.getLatestDialog();
        assertEquals("是否确认清除所有本地缓存内容",
                ((TextView) clear.findViewById(R.id.dlg_builder_content)).getText().toString());
        clear.findViewById(R.id.dlg_builder_confirm).performClick();
        assertEquals("已清空缓存", ShadowToast.getTextOfLatestToast());
        assertFalse(clear.isShowing());
        assertFalse(details.hasData(1002));
        assertNull(NewsApplication.getInstance().getCacheController().getColumnsDiscCache(2));
        assertFalse(ImageLoader.getInstance().getDiskCache().get("http://v1.api.newsapp.example/img/a1002_c.png").exists());

        settings.findViewById(R.id.feelback).performClick();
        // Feedback is built from the intent settings started; sent text appears as the first item
        // of its list.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((TextView) feedback.findViewById(android.R.id.edit)).setText("字太小");
        feedback.findViewById(android.R.id.button1).performClick();
        assertEquals("字太小", ((ListView) feedback.findViewById(android.R.id.list)).getItemAtPosition(0));
        settings.findViewById(R.id.update).performClick();
        // The update check shows a dialog that stays until the server replies, then closes with a
        // no-update toast.
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        ServerSupport.waitFor(() -> !checking.isShowing());
        assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
    }

    static void collect(CollectDao dao, int id, int contentType, int viewType) throws Exception {
        // The row is built through NewsBean.parse and stored as its toJson form, so the stored
        // JSON has the app's own shape; ContentType and ViewType decide which screen opens it.
        NewsBean news = NewsBean.parse(new JSONObject().put("Id", id).put("Title", "收藏" + id)
                .put("ContentType", contentType).put("ViewType", viewType).put("ShowTime", 1736192800L));
        dao.add(id, news.toJson().toString());
        Thread.sleep(5); // CollectDao orders by the real clock's time of adding
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void collectionsOpenByTypeAndDelete() throws Exception {
        guestStored();
        CollectDao dao = new CollectDao(NewsApplication.getInstance());
        // Added oldest first and shown newest first: rows 1 to 4 are 1002, 1601, 2201 and 1031,
        // matching the order of opens below.
        collect(dao, 1031, 11, 2);
        collect(dao, 2201, 22, 1);
        collect(dao, 1601, 13, 1);
        collect(dao, 1002, 11, 1);

        ActivityController<MyCollectListActivity> controller = Robolectric.buildActivity(MyCollectListActivity.class).setup();
        MyCollectListActivity screen = controller.get();
        PullToRefreshListView refresh = screen.findViewById(R.id.mListView);
        ListView list = refresh.getRefreshableView();
        // Four collections plus one adapter row that is not a collection; collections start at
        // position 1.
        ServerSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4 + 1);
        pull(refresh, false);
        assertFalse(refresh.isRefreshing());
        String[] opens = {NewsDetailActivity.class.getName(), VideoDetailActivity.class.getName(),
                TopicDetailActivity.class.getName(), DetailActivity.class.getName()};
        for (int i = 0; i < 4; i++) {
            list.performItemClick(null, i + 1, i + 1);
            assertEquals(opens[i], started(screen));
        }

        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1)); // the press is not also a click
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dao.isNewsCollected(1002));
        assertEquals(3, dao.getDataCount());

        // The top button switches to edit mode, changing its text and showing a delete button on
        // each row; row 1 is now 1601.
        screen.findViewById(R.id.top_more_title).performClick();
        assertEquals("完成", ((TextView) screen.findViewById(R.id.top_more_title)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(1);
        View delete = row.findViewById(R.id.imageView_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertFalse(dao.isNewsCollected(1601));
        int userId = UserStatusUtil.getUser().getId();
        // Deleting a row also tells the server, which records a RemoveCollection action with this
        // user's id and id_list 1601; the wait scans those actions.
        ServerSupport.waitFor(() -> {
            JSONArray removed = NewsServer.state().getJSONObject("actions").optJSONArray("RemoveCollection");
            for (int i = 0; removed != null && i < removed.length(); i++) {
                if (removed.getJSONObject(i).optInt("UserId") == userId && "1601".equals(removed.getJSONObject(i).getString("id_list"))) {
                    return true;
                }
            }
            return false;
        });

        // This time the negative button is pressed, and the test expects it to empty the whole
        // collection, leaving only the adapter's extra row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dao.getDataCount());
        assertEquals(0, list.getAdapter().getCount() - 1);
        controller.destroy();
    }

    @Test
    public void replyAndSystemNoticesPageAndOpen() throws Exception {
        guestStored().saveAccountUserInfo(TEST_ACCOUNT);

        // Opened without network, then reloaded: the list comes back with its rows.
        ServerSupport.network(false);
        NoticeListActivity replies = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        PullToRefreshListView refresh = replies.findViewById(R.id.mListView);
        ListView list = refresh.getRefreshableView();
        // Two adapter rows are not notices, so the notice count is the adapter count minus 2.
        Callable<Integer> rows = () -> list.getAdapter().getCount() - 2;
        // The list opens offline; the wait sees the failure toast before the network comes back
        // and reload is tapped.
        ServerSupport.waitFor(() -> "请求失败，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
        ServerSupport.network(true);
        replies.findViewById(R.id.tx_reLoading).performClick();
        ServerSupport.waitFor(() -> rows.call() == 10);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        pull(refresh, false);
        ServerSupport.waitFor(() -> !refresh.isRefreshing());
        // Scrolling to the end loads a second page of 3, making 13; an upward pull then finds no
        // more, shows the end toast and keeps 13.
        scrollToEnd(refresh);
        ServerSupport.waitFor(() -> rows.call() == 13);
        pull(refresh, true);
        ServerSupport.waitFor(() -> "到底了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, (int) rows.call());
        // A downward pull reloads just the first page of 10, and scrolling to the end brings the
        // count back to 13.
        pull(refresh, false);
        ServerSupport.waitFor(() -> rows.call() == 10);
        scrollToEnd(refresh);
        ServerSupport.waitFor(() -> rows.call() == 13);
        // A refresh that the server refuses (the stored sign-in is no longer known) keeps the rows.
        guestStored().saveAccountUserInfo(TEST_ACCOUNT.replace("4b1001", "4b9999"));
        pull(refresh, false);
        ServerSupport.waitFor(() -> "请求失败，用户不存在，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, (int) rows.call());
        // The valid account is restored before opening row 1, whose ApiMessageBean in the msg
        // extra is addressed to user 1001.
        guestStored().saveAccountUserInfo(TEST_ACCOUNT);
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(replies).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), open.getComponent().getClassName());
        ApiMessageBean msg = (ApiMessageBean) open.getSerializableExtra("msg");
        assertEquals(1001, msg.getToUserID());

        // System notices are checked the same way: opened offline, reloaded to 10 and loaded to
        // 12. The second upward pull switches the view to pull-down only.
        ServerSupport.network(false);
        NoticeSystemListActivity system = Robolectric.buildActivity(NoticeSystemListActivity.class).setup().get();
        PullToRefreshListView sysRefresh = system.findViewById(R.id.mListView);
        ListView sysList = sysRefresh.getRefreshableView();
        ServerSupport.waitFor(() -> "请求失败，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
        ServerSupport.network(true);
        system.findViewById(R.id.tx_reLoading).performClick();
        ServerSupport.waitFor(() -> sysList.getAdapter().getCount() - 2 == 10);
        assertEquals(View.VISIBLE, sysRefresh.getVisibility());
        pull(sysRefresh, true);
        ServerSupport.waitFor(() -> sysList.getAdapter().getCount() - 2 == 12);
        pull(sysRefresh, true);
        ServerSupport.waitFor(() -> sysRefresh.getMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        pull(sysRefresh, false);
        ServerSupport.waitFor(() -> sysList.getAdapter().getCount() - 2 == 10);
        scrollToEnd(sysRefresh);
        ServerSupport.waitFor(() -> sysList.getAdapter().getCount() - 2 == 12);
        guestStored().saveAccountUserInfo(TEST_ACCOUNT.replace("4b1001", "4b9999"));
        pull(sysRefresh, false);
        ServerSupport.waitFor(() -> "请求失败，用户不存在，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, sysList.getAdapter().getCount() - 2);
        guestStored().saveAccountUserInfo(TEST_ACCOUNT);
        // Row 1 starts nothing, while row 4 opens AdDetailActivity with a NewsBean whose
        // source_url ends in the notice page.
        sysList.performItemClick(null, 1, 1);
        assertNull(started(system));
        sysList.performItemClick(null, 4, 4);
        Intent page = shadowOf(system).getNextStartedActivity();
        assertEquals(AdDetailActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(((NewsBean) page.getSerializableExtra("news")).getSource_url().endsWith("/web/notice_spring.html"));
    }
}

/*
 * Drives three screens in Robolectric against ServerSupport's server and checks them against
 * NewsServer's seeded data: the comment thread opened from a reply notice, the ad and plain web
 * pages, and the list opened from the main screen's startup dialog. The thread test is one long
 * sequence that depends on its own order. It first logs in and fetches the notice through UserApi,
 * then uses ServerSupport's network switch to make each load fail and then succeed. flingToEnd and
 * nudge stand in for the reader's gestures that ask for more replies. Later steps count on earlier
 * ones, for example the reply total rising from 10 to 11 to 12.
 */
package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.ApiMessageBean;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.ReplyBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.db.dao.NewsCommentVoteDao;
import com.sollavik.mobile.topnews.ui.activity.AdDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.NewMainActivity;
import com.sollavik.mobile.topnews.ui.activity.NewsDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.NoticeDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.PushActivity;
import com.sollavik.mobile.topnews.ui.activity.WebViewActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.NewsServer;

/** J26 comment thread screen, J27 the two web pages, J28 the tip dialog's news list. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ThreadAndWebTest {

    /**
     * Runs once for the whole class, so all three tests share one server and whatever state
     * earlier tests leave on it.
     */
    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    /** Flings the list from its top to its end, as a reader does to see more. */
    private static void flingToEnd(ListView list) {
        // Starting at the top each time means every fling covers the whole list, whatever the
        // previous step left.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The 100000 px distance exceeds any list length here, so the scroll always reaches the
        // last row.
        list.smoothScrollBy(100000, 200);
        // A full second of looper time lets the 200 ms scroll run its frames and the list's scroll
        // callbacks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Moves the finger a few pixels down the list slowly and lifts it, as a reader at the end does. */
    private static void nudge(PullToRefreshListView refresh) {
        // Touches at mid-height and x = 10, then moves 5 px every 200 ms down to y + 20, lifting
        // at t + 1000.
        float y = refresh.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int k = 1; k <= 4; k++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 200, MotionEvent.ACTION_MOVE, 10, y + 5 * k, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y + 20, 0));
    }

    @Test
    public void commentThreadShowsCommentArticleRepliesPagesAndTakesReply() throws Exception {
        // Logged in as the seeded phone account, stored as the login screen stores it.
        ServerSupport.waitForAccount();
        // One-element arrays let the callbacks, which can only capture effectively final locals,
        // hand back their results.
        JSONObject[] account = new JSONObject[1];
        // The error callback does nothing, so a failed login shows only as the wait below never
        // being met.
        UserApi.UserLogin("13800138000", "123456", r -> account[0] = r, e -> { });
        ServerSupport.waitFor(() -> account[0] != null);
        NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo(account[0].getJSONObject("loginUserInfo").toString());
        // The reply notice of the thread of comment 5001, as the notice list hands it on.
        JSONObject[] notices = new JSONObject[1];
        UserApi.getUserReplyList(1, r -> notices[0] = r, e -> { });
        ServerSupport.waitFor(() -> notices[0] != null);
        JSONArray rows = notices[0].getJSONArray("msg_list");
        ApiMessageBean msg = null;
        // Stops at the first notice whose top comment is 5001. If there is none, msg stays null
        // and the screen gets a null extra.
        for (int i = 0; i < rows.length() && msg == null; i++) {
            if (rows.getJSONObject(i).getInt("TopCommentId") == 5001) {
                msg = ApiMessageBean.parse(rows.getJSONObject(i));
            }
        }
        // Opened without network, then reloaded: the comment and its replies show.
        ServerSupport.network(false);
        NoticeDetailActivity screen = Robolectric.buildActivity(NoticeDetailActivity.class,
                new Intent().putExtra("msg", msg)).setup().get();
        PullToRefreshListView refresh = screen.findViewById(R.id.mListView);
        ListView list = refresh.getRefreshableView();
        // The wrapped adapter counts replies only. The list's own adapter also counts header and
        // footer rows, which is why position 2 below is not a reply.
        ListAdapter replies = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        ServerSupport.waitFor(() -> "请求失败，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
        ServerSupport.network(true);
        // The network is back on, so this reload is expected to bring the 10 replies.
        screen.findViewById(R.id.tx_reLoading).performClick();
        ServerSupport.waitFor(() -> replies.getCount() == 10);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals("回复", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
        assertEquals("测试用户", ((TextView) screen.findViewById(R.id.item_username)).getText().toString());
        assertEquals("今年的雪来得真早，出门注意保暖。", ((TextView) screen.findViewById(R.id.item_title)).getText().toString());
        assertEquals("多地迎来今冬首场降雪", ((TextView) screen.findViewById(R.id.news_title)).getText().toString());
        // Tapping the quoted article must open the detail screen for the thread's news item, 1002.
        screen.findViewById(R.id.newscontent).performClick();
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1002, article.getIntExtra("newsID", 0));

        // A page that did not come is asked for again; scrolls while it is on its way ask for no further page.
        ServerSupport.network(false);
        // Clears the toast recorded at the first failure, so the wait below only passes on a new
        // failure toast.
        ShadowToast.reset();
        flingToEnd(list);
        ServerSupport.waitFor(() -> "请求失败，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
        ServerSupport.network(true);
        // After the failed page, the list is put on its last row and nudged twice. Reaching 11
        // replies, not 12, shows that the second nudge, made while the retry was loading, asked
        // for no other page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        nudge(refresh);
        nudge(refresh);
        ServerSupport.waitFor(() -> replies.getCount() == 11);
        // Waits 500 ms of wall-clock time, so a late mode change would be caught by the assertion.
        long settled = System.currentTimeMillis() + 500;
        ServerSupport.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH, refresh.getMode());
        flingToEnd(list);
        // One more fling with nothing left turns pulling up off (DISABLED), and the count stays at
        // 11.
        ServerSupport.waitFor(() -> refresh.getMode() == PullToRefreshBase.Mode.DISABLED);
        assertEquals(11, replies.getCount());

        // Without a network the reply is neither reported as published nor added to the list.
        ServerSupport.withoutNetwork(() -> {
            screen.findViewById(R.id.write_comment_layout).performClick();
            Dialog failing = ShadowDialog.getLatestDialog();
            ((EditText) failing.findViewById(R.id.ss_share_text)).setText("楼主说得好");
            failing.findViewById(R.id.publish_btn).performClick();
        });
        // Idles the looper so that a success toast, or an added reply, would have appeared by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(ShadowToast.showedToast("发表评论成功!"));
        assertEquals(11, replies.getCount());

        screen.findViewById(R.id.write_comment_layout).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.ss_share_text)).setText("楼主说得好");
        // With the network on, the same text is published. The server state, the toast and the
        // reply count of 12 all confirm it.
        reply.findViewById(R.id.publish_btn).performClick();
        ServerSupport.waitFor(() -> "发表评论成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(NewsServer.state().getJSONArray("comments").toString().contains("楼主说得好"));
        ServerSupport.waitFor(() -> replies.getCount() == 12);
        // Equal counts show the ListView has taken in the adapter's change, so the selection below
        // reaches the new row.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The newest reply is the attached row just above the last child.
        TextView last = list.getChildAt(list.getChildCount() - 2).findViewById(R.id.item_title);
        assertEquals("楼主说得好", last.getText().toString());

        // A reply row bound again: a voted reply keeps the vote it shows, one not voted shows none,
        // and without picture mode off Wi-Fi the earlier author's avatar does not stay.
        NewsApplication.getInstance().setPicMode(true);
        // A new row for reply 0 whose avatar is loaded while picture mode is on, so leaving the
        // placeholder proves the image was set.
        View row = replies.getView(0, null, list);
        ImageView avatar = row.findViewById(R.id.item_userface);
        ServerSupport.waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.user_subscribe);
        ReplyBean voted = (ReplyBean) replies.getItem(0);
        TextView ding = row.findViewById(R.id.dingCount);
        row.findViewById(R.id.ding_layout).performClick();
        ServerSupport.waitFor(() -> new NewsCommentVoteDao(screen).getCommentVote(voted.getId()) != 0);
        NewsApplication.getInstance().setPicMode(false);
        // Rebinding the same row with convertView is how the list reuses rows. Reply 0 must show
        // its stored vote, for example a count of 3 shown as "4".
        replies.getView(0, row, list);
        assertEquals(String.valueOf(voted.getDingCount() + 1), ding.getText().toString());
        // The same row bound to reply 1 must drop reply 0's voted colour and, with picture mode
        // off, show the placeholder avatar again.
        replies.getView(1, row, list);
        assertEquals(screen.getResources().getColor(R.color.content_item_btn_text_color_not_clicked), ding.getCurrentTextColor());
        assertEquals(R.drawable.user_subscribe, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void adPageShowsSourceUrlAndWebPageShowsUrl() throws Exception {
        NewsBean ad = DetailScreensTest.fromChannel(1, 1901);
        // A bare Activity is the host, so the intent the jump control starts can be read back and
        // given to AdDetailActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJumpControl.getInstance(host).gotoAdDetail(ad);
        AdDetailActivity adPage = Robolectric.buildActivity(AdDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("http://v1.api.newsapp.example/web/ad1901.html",
                shadowOf((WebView) adPage.findViewById(R.id.web_page)).getLastLoadedUrl());
        assertEquals("【推广】冬季旅行特惠专场", ((TextView) adPage.findViewById(R.id.title)).getText().toString());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(host, WebViewActivity.class).putExtra("Url", "m.newsportal.example")).setup().get();
        assertEquals("http://m.newsportal.example", shadowOf((WebView) web.findViewById(R.id.web_page)).getLastLoadedUrl());
        // The back control finishes the activity.
        web.findViewById(R.id.back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void tipListRowOpensItsDetail() throws Exception {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The main screen shows this dialog on its own after starting. Confirming it is what
        // starts PushActivity.
        ServerSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_builder_confirm).performClick();
        PushActivity push = Robolectric.buildActivity(PushActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = push.findViewById(R.id.push_list);
        // This list's items are the title strings, so row 2 is compared as text, while the row
        // click below carries the NewsBean for 1002.
        assertEquals("多地迎来今冬首场降雪", rows.getAdapter().getItem(2));

        shadowOf(rows).performItemClick(2);
        Intent detail = shadowOf(push).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, ((NewsBean) detail.getSerializableExtra("news")).getNewsId().intValue());
    }
}

/*
 * Tests the news tab of the main screen: channel pages and their tab strip, pull-down refresh and
 * load-more, the channel manager dialog, the dislike popup, and which screen each row opens. Every
 * test starts a fresh NewMainActivity through start, which keeps its controller in a static field
 * and waits until channel 0 shows rows. The helpers walk from the activity to the news fragment,
 * its pager, a page's pull-to-refresh list and that list's rows. Lists are read back as
 * space-separated news ids, with R for refresh markers, so one string compare checks order,
 * content and markers. The main looper is driven by hand in 20 ms steps, so delayed posts and
 * animations finish before the asserts.
 */
package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollavik.mobile.topnews.adapter.NewsAdapter;
import com.sollavik.mobile.topnews.adapter.NewsFragmentPagerAdapter;
import com.sollavik.mobile.topnews.api.bean.ListRefershItem;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.bean.ChannelItem;
import com.sollavik.mobile.topnews.db.dao.ChannelManage;
import com.sollavik.mobile.topnews.dialog.DialogChannel;
import com.sollavik.mobile.topnews.ui.activity.AdDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.DetailActivity;
import com.sollavik.mobile.topnews.ui.activity.NewMainActivity;
import com.sollavik.mobile.topnews.ui.activity.NewsDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.TopicDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.VideoDetailActivity;
import com.sollavik.mobile.topnews.ui.fragment.NewsMainFragment;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;
import com.sollavik.mobile.topnews.widget.ScrollViewPager;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.NewsServer;

/** J4 channel pages, J5 refresh and load more, J6 channel manager, J8 dislike, J9 opening rows, on NewMainActivity. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w480dp-h800dp")
public class NewsChannelsTest {

    /**
     * The ten news ids channel 0 shows first, in list order; several tests compare whole lists
     * against this string.
     */
    private static final String FIRST_PAGE = "1002 1013 1901 1005 1021 1009 1025 1018 1003 1029";

    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    /**
     * Controller of the activity that start built last, kept so a test can pause, stop and destroy
     * that same activity.
     */
    private static ActivityController<NewMainActivity> screen;

    /** Starts the main screen and waits for the first channel's list. */
    private static NewMainActivity start() throws Exception {
        screen = Robolectric.buildActivity(NewMainActivity.class).setup();
        NewMainActivity main = screen.get();
        // An empty id string means no rows yet, so this waits until channel 0 shows at least one
        // news or marker row.
        ServerSupport.waitFor(() -> ids(list(main, 0)).length() > 0);
        return main;
    }

    private static View news(NewMainActivity main) {
        // Returns the view of the first NewsMainFragment among the activity's fragments, and fails
        // the test if there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsMainFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no news tab");
    }

    private static ScrollViewPager pager(NewMainActivity main) {
        return news(main).findViewById(R.id.scrollViewPager1);
    }

    private static View page(NewMainActivity main, int index) {
        // Reaches a channel page's fragment view through the pager adapter's getItem.
        return ((NewsFragmentPagerAdapter) pager(main).getAdapter()).getItem(index).getView();
    }

    private static PullToRefreshListView refresh(NewMainActivity main, int index) {
        return page(main, index).findViewById(R.id.mListView);
    }

    private static ListView list(NewMainActivity main, int index) {
        // The inner ListView holds the rows together with any header and footer views.
        return refresh(main, index).getRefreshableView();
    }

    /** The news ids of a list, in order; "R" for a refresh-marker row. */
    private static String ids(ListView list) {
        StringBuilder sb = new StringBuilder();
        // A list without an adapter yields an empty string. Only NewsBean and ListRefershItem rows
        // are counted, so header and footer rows are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof NewsBean || o instanceof ListRefershItem) {
                // Example: two news rows followed by a marker give "1001 1017 R".
                sb.append(sb.length() > 0 ? " " : "").append(o instanceof NewsBean ? ((NewsBean) o).getNewsId() : "R");
            }
        }
        return sb.toString();
    }

    private static String banner(NewMainActivity main, int index) {
        View notify = page(main, index).findViewById(R.id.notify_view);
        // Returns the notify bar's text only while the bar is visible, otherwise an empty string,
        // so a wait on a banner text succeeds only while the banner is shown.
        return notify.getVisibility() == View.VISIBLE ? ((TextView) notify.findViewById(R.id.notify_view_text)).getText().toString() : "";
    }

    private static String tabs(NewMainActivity main) {
        ViewGroup strip = news(main).findViewById(R.id.mRadioGroup_content);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            // A selected tab gets a trailing star; with the first tab selected the string starts
            // "推荐* 热点".
            sb.append(i > 0 ? " " : "").append(tab.getText()).append(tab.isSelected() ? "*" : "");
        }
        return sb.toString();
    }

    private static String names(List<ChannelItem> channels) {
        StringBuilder sb = new StringBuilder();
        for (ChannelItem c : channels) {
            sb.append(sb.length() > 0 ? " " : "").append(c.getName());
        }
        return sb.toString();
    }

    /** Runs the main looper's clock on by ms, in frame-sized steps so that animations and delayed posts run. */
    private static void idle(long ms) {
        // idle(500) runs 25 steps of 20 ms; a value that is not a multiple of 20 is rounded up by
        // one more step.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A finger drag of 80 dp down the pull-to-refresh list. */
    private static void pullDown(PullToRefreshListView view) {
        // The drag starts at y=50 and ends 80 dp lower. At density 1.0 that is y=130, with the
        // middle move at y=90.
        float end = 50 + 80 * view.getResources().getDisplayMetrics().density;
        // All four events share one down time and are 10 ms apart, so the list sees a single
        // gesture: down, two moves, up.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (50 + end) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, end, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, end, 0));
    }

    /** Taps the row of the given news id (or the first refresh marker for 0) in the list and returns its list position. */
    private static int tapRow(ListView list, int newsId) {
        for (int pos = 0; pos < list.getCount(); pos++) {
            Object o = list.getItemAtPosition(pos);
            // A newsId of 0 selects the first ListRefershItem; any other value selects the
            // NewsBean row with that id.
            if (newsId == 0 ? o instanceof ListRefershItem : o instanceof NewsBean && ((NewsBean) o).getNewsId() == newsId) {
                // The child index is the list position minus the first visible position, so the
                // row is expected to be on screen when tapped.
                list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
                return pos;
            }
        }
        // The failure message lists the ids that were present instead.
        throw new AssertionError("no row " + newsId + " in " + ids(list));
    }

    private static ListView findList(View view, int newsId) {
        // A list matches only if it is shown and its ids hold newsId as a whole word; padding both
        // sides with spaces keeps 100 from matching inside 1002.
        if (view instanceof ListView && view.isShown() && (" " + ids((ListView) view) + " ").contains(" " + newsId + " ")) {
            return (ListView) view;
        }
        // Searches depth-first through the children and returns the first match in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i), newsId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a shown list with the row, taps it and returns the screen it opens and its bean's id. */
    private static String open(NewMainActivity main, int newsId) throws Exception {
        View root = main.getWindow().getDecorView();
        // Waiting first covers pages whose rows only arrive from the server after a tab switch.
        ServerSupport.waitFor(() -> findList(root, newsId) != null);
        tapRow(findList(root, newsId), newsId);
        // The tap starts an intent that carries the tapped row's bean under the news extra.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent().getClassName() + " " + ((NewsBean) next.getSerializableExtra("news")).getNewsId();
    }

    private static DialogChannel openChannelManager(NewMainActivity main) {
        // Clicking the more-columns button must show the channel manager as the latest dialog.
        news(main).findViewById(R.id.button_more_columns).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof DialogChannel && latest.isShowing());
        return (DialogChannel) latest;
    }

    @Test
    public void channelPagesLoadSwitchByTabAndSwipeAndComeBackFromCache() throws Exception {
        NewMainActivity main = start();
        // Seven default tabs, with the first one selected.
        assertEquals("推荐* 热点 军事 社会 娱乐 视频 科技", tabs(main));
        assertEquals(FIRST_PAGE, ids(list(main, 0)));

        ScrollViewPager pager = pager(main);
        // A fake drag leftwards by 80% of the pager's width moves the pager to the next page and
        // moves the tab selection with it.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("推荐 热点* 军事 社会 娱乐 视频 科技", tabs(main));
        // Channel 1 then loads its own rows, which share 1002 with channel 0.
        ServerSupport.waitFor(() -> ids(list(main, 1)).equals("1002 1003 1004"));

        // Tabs in the strip are found by an id equal to their index, so id 2 is the third tab.
        news(main).findViewById(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("推荐 热点 军事* 社会 娱乐 视频 科技", tabs(main));
        ServerSupport.waitFor(() -> ids(list(main, 2)).equals("1005 1006 1007 1008"));

        // 1002 was shown on two channel pages: an exposure is counted once per news id.
        Set<Integer> exposed = new HashSet<>();
        // NewsAdapter.exposureList is a static list shared by all adapters; adding each id to a
        // set fails on the first repeat.
        for (NewsBean n : NewsAdapter.exposureList) {
            assertTrue("exposed twice: " + n.getNewsId(), exposed.add(n.getNewsId()));
        }
        assertTrue(exposed.contains(1002));

        // A row that showed a video shows no play badge once bound to an article.
        news(main).findViewById(6).performClick();
        // Tab 6 was clicked just before; its rows arrive from the server.
        ListView tech = list(main, 6);
        ServerSupport.waitFor(() -> ids(tech).equals("1018 1019 1020 1606"));
        // Row 4 (news 1606) is built from scratch and shows the video badge. Binding row 3 (1020)
        // into that same view must hide the badge again.
        View row = tech.getAdapter().getView(4, null, tech);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ic_video).getVisibility());
        tech.getAdapter().getView(3, row, tech);
        assertEquals(View.GONE, row.findViewById(R.id.ic_video).getVisibility());

        // A closed main screen leaves neither a list's adapter nor its rows on the event bus.
        ListView first = list(main, 0);
        // The list wraps its adapter for headers and footers, so the object checked on the bus is
        // the inner adapter, not the wrapper.
        Object adapter = ((HeaderViewListAdapter) first.getAdapter()).getWrappedAdapter();
        // The last child's tag is its row holder, which is checked on the bus separately from the
        // adapter.
        Object holder = first.getChildAt(first.getChildCount() - 1).getTag();
        assertTrue(EventBus.getDefault().isRegistered(adapter) && EventBus.getDefault().isRegistered(holder));
        // Taking the activity through pause, stop and destroy must unregister both the adapter and
        // the holder.
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(adapter));
        assertFalse(EventBus.getDefault().isRegistered(holder));

        // A new main screen must show the first page at once, with no wait for the server.
        NewMainActivity again = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertEquals(FIRST_PAGE, ids(list(again, 0)));
    }

    @Test
    public void pullDownBringsNewItemsOnTopAndMarkerRowAndTitleButtonAskAgain() throws Exception {
        NewMainActivity main = start();
        // Lets delayed posts from setup run before the drag starts.
        idle(500);
        pullDown(refresh(main, 0));
        // Two new items come in above a marker row, and the earlier page stays below the marker.
        ServerSupport.waitFor(() -> ids(list(main, 0)).startsWith("1001 1017 R " + FIRST_PAGE));
        ServerSupport.waitFor(() -> banner(main, 0).equals("为您推荐了2条新内容"));
        assertFalse(refresh(main, 0).isRefreshing());

        idle(2500);
        // Tapping the marker row (id 0) asks the server again; with nothing new, the no-update
        // banner is shown.
        tapRow(list(main, 0), 0);
        ServerSupport.waitFor(() -> banner(main, 0).equals("暂无更新，休息一会儿吧"));

        idle(2500);
        View refreshButton = news(main).findViewById(R.id.top_refresh);
        // The title refresh button shows the progress view and puts the list into refreshing state
        // at once, before any reply arrives.
        refreshButton.performClick();
        assertEquals(View.VISIBLE, news(main).findViewById(R.id.top_progress).getVisibility());
        assertTrue(refresh(main, 0).isRefreshing());
        ServerSupport.waitFor(() -> banner(main, 0).equals("暂无更新，休息一会儿吧"));
        // Once the reply is in, the button is visible again and the list has left refreshing
        // state.
        assertEquals(View.VISIBLE, refreshButton.getVisibility());
        assertFalse(refresh(main, 0).isRefreshing());
    }

    @Test
    public void loadMoreAppendsUntilNothingIsLeftAndPullDownStillWorks() throws Exception {
        NewMainActivity main = start();
        ListView list = list(main, 0);
        idle(500);
        // Scrolling to the last row loads the next page.
        for (int total : new int[] {20, 30, 32}) {
            list.setSelection(list.getCount() - 1);
            ServerSupport.waitFor(() -> ids(list).replace(" R", "").split(" ").length == total);
        }
        assertTrue(ids(list).startsWith(FIRST_PAGE + " 1014 1006"));
        // A marker row sits just before the last page's two rows, 1028 and 1032.
        assertTrue(ids(list).endsWith(" R 1028 1032"));

        // Asking once more past the end shows the end-of-list banner and adds no rows.
        list.setSelection(list.getCount() - 1);
        ServerSupport.waitFor(() -> banner(main, 0).equals("已经没有内容了"));
        assertEquals(32, ids(list).replace(" R", "").split(" ").length);

        // The end of the list ends loading more, not refreshing.
        list.setSelection(0);
        // Waits one second of wall-clock time, not looper time, after scrolling back to the top.
        long settled = System.currentTimeMillis() + 1000;
        ServerSupport.waitFor(() -> System.currentTimeMillis() > settled);
        pullDown(refresh(main, 0));
        // Pull-down still puts the two new items and a marker above the old first row, 1002.
        ServerSupport.waitFor(() -> ids(list).startsWith("1001 1017 R 1002"));
    }

    @Test
    public void channelManagerTakesServerChannelsAndRebuildsTabsInSavedOrder() throws Exception {
        NewMainActivity main = start();
        NewsApplication app = NewsApplication.getInstance();
        ChannelManage channels = ChannelManage.getManage(app.getSQLHelper());
        // Waits until a last account update time has been stored.
        ServerSupport.waitFor(() -> app.getPreferenceController().getLastAccountUserUpdate() > 0);
        // Two days on, the manager asks the server for the channels again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(app.getString(R.string.sp_key_active_user_last_update),
                System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();

        DialogChannel dialog = openChannelManager(main);
        GridView other = dialog.findViewById(R.id.otherGridView);
        // The other-channel grid fills once the server's channel list is in, with four channels.
        ServerSupport.waitFor(() -> other.getAdapter() != null && other.getCount() == 4);
        assertEquals("体育 财经 汽车 历史", names(channels.getOtherChannel()));
        idle(100);
        // Position 2 is 汽车; tapping it moves that channel from the other grid to the end of the
        // user channels.
        other.performItemClick(other.getChildAt(2), 2, 2);
        idle(600);
        // Closing the dialog rebuilds the tabs and the pager. The idles before and after let the
        // move and close run to their end, and the added last tab ends up selected.
        dialog.dismiss();
        idle(600);
        assertEquals("推荐 热点 军事 社会 娱乐 视频 科技 汽车", names(channels.getUserChannel()));
        assertEquals("推荐 热点 军事 社会 娱乐 视频 科技 汽车*", tabs(main));
        // The pager is on index 7, the added channel, out of 8 pages.
        assertEquals(7, pager(main).getCurrentItem());
        assertEquals(8, pager(main).getAdapter().getCount());

        dialog = openChannelManager(main);
        GridView user = dialog.findViewById(R.id.userGridView);
        idle(100);
        assertEquals(8, user.getCount());
        // Position 5 is 视频. Removing it puts it at the end of the other channels and moves the
        // selection back to the first tab.
        user.performItemClick(user.getChildAt(5), 5, 5);
        idle(600);
        dialog.dismiss();
        idle(600);
        assertEquals("体育 财经 历史 视频", names(channels.getOtherChannel()));
        assertEquals("推荐* 热点 军事 社会 娱乐 科技 汽车", tabs(main));
        assertEquals(0, pager(main).getCurrentItem());

        // A channel moved out and back in keeps the count; its new place is saved and shown.
        dialog = openChannelManager(main);
        GridView mine = dialog.findViewById(R.id.userGridView);
        GridView others = dialog.findViewById(R.id.otherGridView);
        idle(100);
        // Position 5 is now 科技. Moving it out makes it other position 4, and tapping that brings
        // it back at the end, after 汽车, so the count stays at 7.
        mine.performItemClick(mine.getChildAt(5), 5, 5);
        idle(600);
        others.performItemClick(others.getChildAt(4), 4, 4);
        idle(600);
        dialog.dismiss();
        idle(600);
        assertEquals("推荐 热点 军事 社会 娱乐 汽车 科技", names(channels.getUserChannel()));
        assertEquals("推荐* 热点 军事 社会 娱乐 汽车 科技", tabs(main));

        // With the server out of reach, the manager moves and saves the stored channels.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(app.getString(R.string.sp_key_active_user_last_update),
                System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
        // network(false) makes the channel request fail and show the network toast; the finally
        // block turns the network back on even if the wait fails.
        ServerSupport.network(false);
        try {
            dialog = openChannelManager(main);
            ServerSupport.waitFor(() -> "请求失败，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ServerSupport.network(true);
        }
        user = dialog.findViewById(R.id.userGridView);
        idle(100);
        // Offline, position 5 (汽车) still moves to the end of the other channels, and the move is
        // saved.
        user.performItemClick(user.getChildAt(5), 5, 5);
        idle(600);
        dialog.dismiss();
        idle(600);
        assertEquals("推荐 热点 军事 社会 娱乐 科技", names(channels.getUserChannel()));
        assertEquals("体育 财经 历史 视频 汽车", names(channels.getOtherChannel()));
    }

    @Test
    public void dislikedRowIsRemovedAndReportedToTheServer() throws Exception {
        NewMainActivity main = start();
        idle(500);
        ListView list = list(main, 0);
        // 1013 is the second id in FIRST_PAGE but sits at list position 2, one below its index.
        View row = list.getChildAt(2 - list.getFirstVisiblePosition());
        assertEquals(1013, (int) ((NewsBean) list.getItemAtPosition(2)).getNewsId());
        row.findViewById(R.id.popicon).performClick();
        // The popup is found through the application's shadow as the latest popup window shown.
        PopupWindow popup = shadowOf(NewsApplication.getInstance()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Choosing dislike closes the popup and removes just that row from the list.
        popup.getContentView().findViewById(R.id.ll_pop_dislike).performClick();
        assertFalse(popup.isShowing());
        assertEquals(FIRST_PAGE.replace(" 1013", ""), ids(list));

        // The server state keeps the uninterested ids for each user id; the wait ends when this
        // user's list is exactly [1013].
        String user = String.valueOf(UserStatusUtil.getUser().getId());
        ServerSupport.waitFor(() -> {
            JSONArray ids = NewsServer.state().getJSONObject("uninterested").optJSONArray(user);
            return ids != null && ids.toString().equals("[1013]");
        });
    }

    @Test
    public void rowsOpenTheScreenOfTheirContentType() throws Exception {
        NewMainActivity main = start();
        // An article row opens NewsDetailActivity and an ad row opens AdDetailActivity, each with
        // the tapped bean.
        assertEquals(NewsDetailActivity.class.getName() + " 1002", open(main, 1002));
        assertEquals(AdDetailActivity.class.getName() + " 1901", open(main, 1901));

        // Rows of tab 3 open DetailActivity, and rows of tab 5 open VideoDetailActivity.
        news(main).findViewById(3).performClick();
        assertEquals(DetailActivity.class.getName() + " 1012", open(main, 1012));
        news(main).findViewById(5).performClick();
        assertEquals(VideoDetailActivity.class.getName() + " 1601", open(main, 1601));

        // Rows on the main screen's topic tab open TopicDetailActivity.
        main.findViewById(R.id.main_tab_topic).performClick();
        assertEquals(TopicDetailActivity.class.getName() + " 2201", open(main, 2201));
    }
}

/*
 * Tests the topics tab of the main screen in Robolectric against ServerSupport's server and
 * NewsServer's seeded topics. openTopicsTab finds the tab's fragment. list, rows and banner then
 * reach into the child fragment of one channel, found by its "id" argument. They return -1, null
 * or "" while that page is not ready, so the ServerSupport waits can poll them. The first test
 * checks paging and an upvote, which change both server and local vote state. The second test
 * switches channels and edits the channel list through the manager dialog, and checks the tabs
 * against what TopicChannelManage has saved.
 */
package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.db.dao.NewsVoteDao;
import com.sollavik.mobile.topnews.db.dao.TopicChannelManage;
import com.sollavik.mobile.topnews.ui.activity.NewMainActivity;
import com.sollavik.mobile.topnews.ui.fragment.TopicFragment;
import com.sollavik.mobile.topnews.ui.fragment.TopicMainFragment;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.NewsServer;

/** J7: the topics tab's channel pages, an upvote on a topic row, and the topic channel manager. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TopicsTest {

    /**
     * Started once for the class, so both tests see the same server state, including votes.
     */
    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    /**
     * Clicking the tab must put a TopicMainFragment in the activity's fragment manager. Failing to
     * find one ends the test with an AssertionError.
     */
    private static TopicMainFragment openTopicsTab(NewMainActivity main) {
        main.findViewById(R.id.main_tab_topic).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopicMainFragment) {
                return (TopicMainFragment) f;
            }
        }
        throw new AssertionError("no topics tab");
    }

    /**
     * Only pages whose view has been created count. A channel that has not been shown yet returns
     * null, just like an unknown id.
     */
    private static ListView list(TopicMainFragment topics, int channelId) {
        for (Fragment f : topics.getChildFragmentManager().getFragments()) {
            if (f instanceof TopicFragment && f.getArguments().getInt("id") == channelId && f.getView() != null) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.mListView)).getRefreshableView();
            }
        }
        return null;
    }

    /** The message banner of the channel's page, or "" while it is hidden. */
    private static String banner(TopicMainFragment topics, int channelId) {
        // The view two levels above the list holds the page's banner. Callers only ask once rows()
        // has shown the list exists.
        View notify = ((View) list(topics, channelId).getParent().getParent()).findViewById(R.id.notify_view);
        return notify.getVisibility() == View.VISIBLE ? ((TextView) notify.findViewById(R.id.notify_view_text)).getText().toString() : "";
    }

    /** The rows (with the pull-down header) that the channel's page shows, or -1 before it has a list. */
    private static int rows(TopicMainFragment topics, int channelId) {
        ListView list = list(topics, channelId);
        // With the header row included, 3 means two topics, so the first topic is at position 1.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void topicsTabListsFirstChannelAndUpvotesItem() throws Exception {
        // The vote key below is built from the user's id, so a user must be present before the
        // screen opens.
        ServerSupport.waitFor(() -> UserStatusUtil.getUser() != null);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        TopicMainFragment topics = openTopicsTab(main);
        ServerSupport.waitFor(() -> rows(topics, 101) == 3);
        ListView list = list(topics, 101);
        View row = list.getAdapter().getView(1, null, list);
        NewsBean first = (NewsBean) list.getAdapter().getItem(1);
        assertEquals(2201, first.getNewsId().intValue());
        TextView title = row.findViewById(R.id.item_title);
        assertEquals(first.getTitle(), title.getText().toString());

        TextView count = row.findViewById(R.id.dingCount);
        row.findViewById(R.id.ding_layout).performClick();
        // Checked without waiting: the row shows the new count as soon as it is tapped, before the
        // server answers.
        assertEquals(String.valueOf(first.getDingNum() + 1), count.getText().toString());
        String key = "a2201:" + UserStatusUtil.getUser().getId();
        // The server records the vote under "a" plus the news id and the user id, for example
        // "a2201:" followed by the id. The local store records it as 1.
        ServerSupport.waitFor(() -> NewsServer.state().getJSONObject("votes").optInt(key) == 1);
        assertEquals(1, new NewsVoteDao(main).getNewsVote(2201));

        // Scrolling to the end loads more until nothing is left; scrolling there again asks again.
        for (int i = 0; i < 2; i++) {
            list.setSelection(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list.smoothScrollBy(100000, 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // Each pass must show the nothing-left banner and then hide it. The second pass proves
            // that reaching the end again asks again instead of staying silent.
            ServerSupport.waitFor(() -> banner(topics, 101).equals("已经没有内容了"));
            ServerSupport.waitFor(() -> banner(topics, 101).isEmpty());
        }
    }

    @Test
    public void topicChannelsSwitchAndManagerAddsChannel() throws Exception {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        TopicMainFragment topics = openTopicsTab(main);
        ViewGroup tabs = topics.getView().findViewById(R.id.mRadioGroup_content);
        assertEquals(3, tabs.getChildCount());
        ServerSupport.waitFor(() -> rows(topics, 101) == 3);
        // Tab index 2 is channel 103, whose first topic is 2205.
        tabs.getChildAt(2).performClick();
        ServerSupport.waitFor(() -> rows(topics, 103) == 3);
        assertEquals(2205, ((NewsBean) list(topics, 103).getAdapter().getItem(1)).getNewsId().intValue());
        tabs.getChildAt(0).performClick();
        // Waits only for channel 101's list to exist, then expects all 3 rows at once.
        ServerSupport.waitFor(() -> rows(topics, 101) != -1);
        assertEquals(3, rows(topics, 101));

        topics.getView().findViewById(R.id.button_more_columns).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView other = dialog.findViewById(R.id.otherGridView);
        // Clicking position 0 of the other-channels grid moves that channel to the end of the
        // user's channels. The new tab appears once the dialog is closed.
        other.performItemClick(other.getAdapter().getView(0, null, other), 0, 0);
        dialog.dismiss();
        ServerSupport.waitFor(() -> tabs.getChildCount() == 4);
        assertEquals("美食", ((TextView) tabs.getChildAt(3)).getText().toString());
        // The saved order matches the tabs: the added channel 104 is fourth.
        assertEquals(104, TopicChannelManage.getManage(NewsApplication.getInstance().getSQLHelper())
                .getUserChannel().get(3).getId());
        ServerSupport.waitFor(() -> rows(topics, 104) == 3);

        // A channel moved out and back in keeps the count; its new place is saved and shown.
        topics.getView().findViewById(R.id.button_more_columns).performClick();
        dialog = ShadowDialog.getLatestDialog();
        GridView user = dialog.findViewById(R.id.userGridView);
        // Channel 102, at user-grid position 1, is moved out and then back in from the first place
        // of the other grid. It comes back last and the later tabs move up, so there are still
        // four tabs.
        user.performItemClick(user.getAdapter().getView(1, null, user), 1, 0);
        other = dialog.findViewById(R.id.otherGridView);
        other.performItemClick(other.getAdapter().getView(0, null, other), 0, 0);
        dialog.dismiss();
        ServerSupport.waitFor(() -> ((TextView) tabs.getChildAt(3)).getText().toString().equals("生活"));
        assertEquals("旅行", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(102, TopicChannelManage.getManage(NewsApplication.getInstance().getSQLHelper())
                .getUserChannel().get(3).getId());

        // A row recycled from a topic with two pictures to one without shows its abstract again.
        tabs.getChildAt(3).performClick();
        ServerSupport.waitFor(() -> rows(topics, 102) == 3);
        ListView life = list(topics, 102);
        // Row 1 is a topic with two pictures, so its abstract is hidden. Binding row 2 into that
        // same view must show the abstract again, so a recycled row keeps no visibility from the
        // topic it showed before.
        View row = life.getAdapter().getView(1, null, life);
        assertEquals(View.GONE, row.findViewById(R.id.abstract_layout_button).getVisibility());
        life.getAdapter().getView(2, row, life);
        assertEquals(View.VISIBLE, row.findViewById(R.id.abstract_layout_button).getVisibility());
    }
}

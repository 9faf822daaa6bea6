/*
 * Robolectric tests for the video channel of the main screen, run against the news server that
 * ServerSupport starts. openVideoChannel opens NewMainActivity, clicks the sixth tab and finds the
 * channel fragment whose "id" argument is 6. It then waits until that list's adapter holds its
 * rows. Each test drives a row's views and checks two things: the PlayerUtil singleton's playing
 * state, and what the server recorded, read through NewsServer.state(). The server starts once per
 * JVM, so votes and actions stored by one test are still there in later tests.
 */
package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollavik.mobile.topnews.adapter.VideoAdapter;
import com.sollavik.mobile.topnews.dialog.DialogShare;
import com.sollavik.mobile.topnews.ui.activity.NewMainActivity;
import com.sollavik.mobile.topnews.ui.activity.WebViewActivity;
import com.sollavik.mobile.topnews.ui.fragment.NewsFragment;
import com.sollavik.mobile.topnews.ui.fragment.NewsMainFragment;
import com.sollavik.mobile.topnews.utils.PlayerUtil;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.NewsServer;

/** J10: the video channel's list (VideoAdapter) with inline play, pause and seek, votes, share and the web page. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoChannelTest {

    /**
     * Runs once before the tests; the votes and shares checked below are read back from this
     * server.
     */
    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    /**
     * Kept so a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<NewMainActivity> screen;
    /**
     * Used with shadowOf to read the activities this screen starts.
     */
    private NewMainActivity main;

    /** Opens the main screen on the video channel's tab and waits for its five videos. */
    private ListView openVideoChannel() throws Exception {
        // Votes and shares are keyed by the current user's id, so the screen is opened only after
        // UserStatusUtil has a user.
        ServerSupport.waitFor(() -> UserStatusUtil.getUser() != null);
        screen = Robolectric.buildActivity(NewMainActivity.class).setup();
        main = screen.get();
        // If no NewsMainFragment is attached, news stays null and the findViewById call below
        // throws.
        NewsMainFragment news = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsMainFragment) {
                news = (NewsMainFragment) f;
            }
        }
        ViewGroup tabs = news.getView().findViewById(R.id.mRadioGroup_content);
        // Confirms that child index 5 of the tab group is the video tab before clicking it.
        assertEquals("视频", ((TextView) tabs.getChildAt(5)).getText().toString());
        tabs.getChildAt(5).performClick();
        ListView list = null;
        for (Fragment f : news.getChildFragmentManager().getFragments()) {
            if (f instanceof NewsFragment && f.getArguments().getInt("id") == 6) {
                list = ((PullToRefreshListView) f.getView().findViewById(R.id.mListView)).getRefreshableView();
            }
        }
        final ListView videos = list;
        // HeaderViewListAdapter's count includes the list's added views, so 6 means the five
        // videos plus one extra view. Videos are therefore addressed from position 1.
        ServerSupport.waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 6);
        assertTrue(((HeaderViewListAdapter) videos.getAdapter()).getWrappedAdapter() instanceof VideoAdapter);
        return videos;
    }

    /**
     * A null convertView makes the adapter inflate a fresh row that is not attached to the list;
     * its clicks still reach the adapter's listeners.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void videoPlaysInlinePausesSeeksVotesAndShares() throws Exception {
        // On a device in a half-hour time zone the times still count minutes and seconds of video.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        ListView list;
        try {
            list = openVideoChannel();
        } finally {
            // Restored in finally, so a failed open still leaves later tests with the machine's
            // own zone.
            TimeZone.setDefault(zone);
        }
        String url = "http://v1.api.newsapp.example/video/v1601.mp4";
        // A duration of 95000 ms is 95 s, which is 1 min 35 s, the "01:35" expected below. The 200
        // ms preparation delay is why playback is waited for rather than asserted at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(95000, 200));
        View row = row(list, 1);
        assertEquals("01:35", ((TextView) row.findViewById(R.id.textView_Time)).getText().toString());

        View player = row.findViewById(R.id.myRelativeLayout);
        player.performClick();
        // The first click shows a dialog, and play only goes ahead after its confirm button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_builder_confirm).performClick();
        ServerSupport.waitFor(() -> PlayerUtil.getInstance().isPlaying());
        assertEquals(View.VISIBLE, row.findViewById(R.id.video).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.diagram).getVisibility());

        // While playing, a click on the player pauses it and shows the play icon; the next click
        // resumes.
        player.performClick();
        assertFalse(PlayerUtil.getInstance().isPlaying());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_play).getVisibility());
        player.performClick();
        assertTrue(PlayerUtil.getInstance().isPlaying());

        SeekBar seek = row.findViewById(R.id.seekBar_short);
        // With SeekBar's default max of 100, progress 50 is half of 95000 ms, so the position must
        // reach at least 47500.
        seek.setProgress(50);
        // setProgress alone does not end a touch, so the listener's onStopTrackingTouch, which
        // performs the seek, is called directly.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        ServerSupport.waitFor(() -> PlayerUtil.getInstance().getCurrentPosition() >= 47500);

        // The server keys article votes as "a<article id>:<user id>", with 1 for up and 2 for
        // down.
        String user = ":" + UserStatusUtil.getUser().getId();
        TextView up = row.findViewById(R.id.digup);
        up.performClick();
        // The up count shown is raised on the click itself, before the server answers.
        assertEquals("21", up.getText().toString());
        TextView down = row(list, 2).findViewById(R.id.digdown);
        down.performClick();
        assertEquals("3", down.getText().toString());
        // Both requests reach the server asynchronously, so the test waits for the two stored
        // votes together.
        ServerSupport.waitFor(() -> NewsServer.state().getJSONObject("votes").optInt("a1601" + user) == 1
                && NewsServer.state().getJSONObject("votes").optInt("a1602" + user) == 2);

        row.findViewById(R.id.imageView_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogShare);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_share_weixin).performClick();
        ServerSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        int userId = UserStatusUtil.getUser().getId();
        // Each ShareArt request is kept with its parameters and the caller's UserId. The wait ends
        // once one entry matches this user and article 1601.
        ServerSupport.waitFor(() -> {
            JSONArray shares = NewsServer.state().getJSONObject("actions").optJSONArray("ShareArt");
            for (int i = 0; shares != null && i < shares.length(); i++) {
                if (shares.getJSONObject(i).optInt("UserId") == userId && shares.getJSONObject(i).optInt("id") == 1601) {
                    return true;
                }
            }
            return false;
        });

        // The playing, up-voted row's view bound to another video shows it unplayed; bound back,
        // it takes no second vote.
        list.getAdapter().getView(4, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.video).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.diagram).getVisibility());
        // After rebinding to position 1, the article already carries this user's vote, so the
        // row's down button gets no click listener.
        list.getAdapter().getView(1, row, list);
        assertFalse(row.findViewById(R.id.digdown).hasOnClickListeners());

        // A closed main screen leaves no video row on the event bus.
        Object holder = list.getChildAt(1).getTag();
        assertTrue(EventBus.getDefault().isRegistered(holder));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(holder));
    }

    @Test
    public void aVideoThatCannotBeOpenedLeavesThePlayerFreeForAnother() throws Exception {
        ListView list = openVideoChannel();
        // Opening v1602, the second video, now throws IOException, so its play attempt fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://v1.api.newsapp.example/video/v1602.mp4"),
                new IOException("unreachable"));
        View failed = row(list, 2);
        failed.findViewById(R.id.myRelativeLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_builder_confirm).performClick();
        assertEquals(PlayerUtil.VideoStatus.stop, PlayerUtil.getInstance().currentStatus);
        // After the failure the player is back to stop and the row's progress image is hidden.
        assertEquals(View.INVISIBLE, failed.findViewById(R.id.imageView_progress).getVisibility());

        String url = "http://v1.api.newsapp.example/video/v1601.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(95000, 200));
        // No confirm dialog is pressed here; the test expects this play to start without one once
        // the dialog was confirmed earlier in the run.
        row(list, 1).findViewById(R.id.myRelativeLayout).performClick();
        ServerSupport.waitFor(() -> PlayerUtil.getInstance().isPlaying());
    }

    @Test
    public void withListPlayOffVideoOpensItsWebPage() throws Exception {
        // Set before the screen opens, so the rows are built with inline play off.
        NewsApplication.getInstance().getPreferenceController().setIsListPlay(false);
        ListView list = openVideoChannel();
        View row = row(list, 1);
        // performClick returns false when the view has no click listener, so the player area
        // ignores clicks.
        assertFalse(row.findViewById(R.id.myRelativeLayout).performClick());
        View surface = row.findViewById(R.id.video);
        assertEquals(View.VISIBLE, surface.getVisibility());
        surface.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The started page is the article's OriginalUrl on the server's /web/ path.
        assertEquals("http://v1.api.newsapp.example/web/a1601.html", web.getStringExtra("Url"));
    }
}

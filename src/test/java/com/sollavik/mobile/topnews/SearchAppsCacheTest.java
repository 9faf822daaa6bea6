/*
 * Exercises search, the more-apps list and CacheDetailService under Robolectric, with NewsServer
 * answering the app's requests. texts and wordView walk a view tree depth-first, one collecting
 * every TextView's text in child order and the other returning the first TextView with an exact
 * text. row scrolls a ListView so that a given adapter position has a child view. The search tests
 * read hot words and results once waitFor has run the main looper. The cache test reads the detail
 * table through NewsDetailDao and the service's static loopTime.
 */
package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollavik.mobile.topnews.db.dao.NewsDetailDao;
import com.sollavik.mobile.topnews.service.CacheDetailService;
import com.sollavik.mobile.topnews.ui.activity.MoreAppListActivity;
import com.sollavik.mobile.topnews.ui.activity.NewsDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.SearchActivity;
import com.sollavik.mobile.topnews.ui.activity.SearchResultActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J38 search, J39 more apps and J40 the offline cache service, through the real screens, service and server. */
@RunWith(RobolectricTestRunner.class)
public class SearchAppsCacheTest {

    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    /** The texts of the TextViews under a view, in order. */
    static List<String> texts(View view) {
        // Depth-first over children, so texts come out in layout order; a view that is neither a
        // TextView nor a ViewGroup adds nothing.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns the first exact match in depth-first order, or null; the loop condition keeps a
     * non-ViewGroup from being cast.
     */
    static TextView wordView(View view, String word) {
        if (view instanceof TextView && word.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = wordView(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the list to a row and returns the view that shows it. */
    static View row(ListView list, int position) {
        // setSelection only takes effect once layout runs, so the looper runs 50 ms first.
        // Children are indexed from the first visible row: position 4 with first visible 2 is
        // child 2, and a row still off screen gives null.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void hotWordsComeFromServerAndTapSearches() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View words = search.findViewById(R.id.news_search_keywords);
        // Hot words arrive from the server after the screen starts, so the wait polls until the
        // keyword area holds any text; the list must then match the server's order exactly.
        ServerSupport.waitFor(() -> !texts(words).isEmpty());
        assertEquals(Arrays.asList("春运", "降雪", "马拉松", "芯片", "电影", "地铁", "新能源"), texts(words));

        wordView(words, "降雪").performClick();
        // The tapped word travels in the keyword extra, the same extra the results test builds its
        // intent with.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("降雪", next.getStringExtra("keyword"));
    }

    @Test
    public void searchResultsShowNewsChannelAndTagRows() throws Exception {
        Intent intent = new Intent(NewsApplication.getInstance(), SearchResultActivity.class).putExtra("keyword", "降雪");
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        PullToRefreshListView refresh = results.findViewById(R.id.mListView);
        ListView list = refresh.getRefreshableView();
        // Five adapter rows counted as 1 + 2 + 2. The first news title is at position 1, so
        // position 0 is not a result; each load-more adds two rows.
        ServerSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 2 + 2);
        View first = row(list, 1);
        assertEquals("多地迎来今冬首场降雪", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
        // The publish time is formatted as yyyy-MM-dd in the JVM's default time zone, so the
        // expected text is formatted the same way rather than written out.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1736192800000L)),
                ((TextView) first.findViewById(R.id.publish_time)).getText().toString());
        // Row 3 has no channel, so its channel block is hidden; row 4 lists its tags, and tapping
        // one starts a new search for that tag.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.channel).getVisibility());
        assertEquals(Arrays.asList("天气", "边防"), texts(row(list, 4).findViewById(R.id.tag)));
        wordView(row(list, 4).findViewById(R.id.tag), "边防").performClick();
        assertEquals("边防", shadowOf(results).getNextStartedActivity().getStringExtra("keyword"));

        // An upward pull at the list's end loads more, so the wait requires both that refreshing
        // has stopped and that two rows were added, leaving the tags row unchanged.
        SettingsAndListsTest.pull(refresh, true);
        ServerSupport.waitFor(() -> !refresh.isRefreshing() && list.getAdapter().getCount() == 1 + 2 + 2 + 2);
        assertEquals(Arrays.asList("天气", "边防"), texts(row(list, 4).findViewById(R.id.tag)));
        list.performItemClick(null, 1, 1);
        assertEquals(NewsDetailActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());

        // A load-more that fails for want of network ends the pull; the next search shows its list again.
        ServerSupport.withoutNetwork(() -> SettingsAndListsTest.pull(refresh, true));
        // withoutNetwork has already waited for the network-failure toast, so the failed load-more
        // must have left the view no longer refreshing.
        assertFalse(refresh.isRefreshing());
        TextView input = results.findViewById(R.id.search_input);
        input.setText("军事");
        results.findViewById(R.id.right_btn_search).performClick();
        // This keyword yields a channel row and no news: the count is 1 + 2, a nothing-found toast
        // appears, and the list is visible again after the failed pull.
        ServerSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 2);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals("没有查到内容", ShadowToast.getTextOfLatestToast());
        View channel = row(list, 1).findViewById(R.id.channel);
        assertEquals(View.VISIBLE, channel.getVisibility());
        assertEquals("军事", ((TextView) channel.findViewById(R.id.title)).getText().toString());

        // Cancel clears the input, and searching with empty input shows a prompt toast.
        results.findViewById(R.id.cancel_search).performClick();
        assertEquals("", input.getText().toString());
        results.findViewById(R.id.right_btn_search).performClick();
        assertEquals("请输入搜索文字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsRowsStartDownloads() {
        // Each of the three rows queues one DownloadManager request, which the shadow manager
        // records instead of downloading.
        MoreAppListActivity apps = Robolectric.buildActivity(MoreAppListActivity.class).setup().get();
        apps.findViewById(R.id.setting_recommend_app_tiexuetopnews_layout).performClick();
        apps.findViewById(R.id.setting_recommend_app_tiexuereader_layout).performClick();
        apps.findViewById(R.id.setting_recommend_app_pengfu_layout).performClick();

        DownloadManager downloads = (DownloadManager) apps.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(3, shadowOf(downloads).getRequestCount());
        Set<String> titles = new HashSet<>();
        // Request ids are given out by the shadow manager; rather than assume where they start,
        // the loop probes ids 0 to 9, skips gaps and stops once three titles are seen.
        for (long id = 0; titles.size() < 3 && id < 10; id++) {
            DownloadManager.Request request = shadowOf(downloads).getRequest(id);
            if (request == null) {
                continue;
            }
            assertTrue(shadowOf(request).getUri().toString().endsWith(".apk"));
            assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
            titles.add(shadowOf(request).getTitle().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("烽火军事", "烽火读书", "捧腹笑话")), titles);
    }

    @Test
    public void cacheServiceCachesDetailThenRotatesItsSlotOut() throws Exception {
        // The DAO reads the table the service writes, so cached details are checked without any
        // screen.
        NewsDetailDao details = new NewsDetailDao(NewsApplication.getInstance());
        // Message 0 makes the service fetch news 1005 of type 1 and store its detail; the rotate
        // intent below carries only message 1.
        Intent cache = new Intent(NewsApplication.getInstance(), CacheDetailService.class)
                .putExtra("message", 0).putExtra("newsId", 1005).putExtra("newsType", 1);
        Robolectric.buildService(CacheDetailService.class, cache).create().startCommand(0, 1);
        ServerSupport.waitFor(() -> details.hasData(1005));
        assertEquals("海上联合演习圆满结束", details.getData(1005).get("title"));
        // loopTime is the service's static slot counter; its value right after caching is the slot
        // that holds 1005.
        int slot = CacheDetailService.loopTime;

        Intent rotate = new Intent(NewsApplication.getInstance(), CacheDetailService.class).putExtra("message", 1);
        for (int i = 1; i <= 3; i++) {
            Robolectric.buildService(CacheDetailService.class, rotate).create().startCommand(0, 1);
            // Each rotation moves the slot by 2 modulo 3, so from slot 1 the slots go 0, 2, 1. The
            // detail stays through the first two and is gone when the counter returns to its own
            // slot.
            final int expected = (slot + 2 * i) % 3;
            ServerSupport.waitFor(() -> CacheDetailService.loopTime == expected);
            ServerSupport.waitFor(() -> details.hasData(1005) == (expected != slot));
        }
    }
}

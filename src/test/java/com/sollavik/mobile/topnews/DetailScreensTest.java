package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.dialog.DialogShare;
import com.sollavik.mobile.topnews.ui.DetailPageJavaScriptInterface;
import com.sollavik.mobile.topnews.ui.TopicDetailPageJavaScriptInterface;
import com.sollavik.mobile.topnews.ui.VideoDetailJavaScriptInterFace;
import com.sollavik.mobile.topnews.ui.activity.DetailActivity;
import com.sollavik.mobile.topnews.ui.activity.ImagePagerFlowActivity;
import com.sollavik.mobile.topnews.ui.activity.NewsDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.SearchResultActivity;
import com.sollavik.mobile.topnews.ui.activity.TopicDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.VideoDetailActivity;

import java.net.URLEncoder;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.NewsServer;

/** J15 topic, J16 video and J18 content detail screens, J25 image pager, related article and tag search. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    /** The item of the channel's first page as the list gives it to its row. */
    static NewsBean fromChannel(int channel, int id) throws Exception {
        ServerSupport.waitForAccount();
        JSONObject[] answer = new JSONObject[1];
        NewsApi.getNewsBeanList(channel, 1, "0", r -> answer[0] = r, e -> { });
        ServerSupport.waitFor(() -> answer[0] != null);
        for (NewsBean news : NewsApi.getNewsBeanList(answer[0]).getDataList()) {
            if (news.getNewsId() == id) {
                return news;
            }
        }
        throw new AssertionError("no item " + id + " in channel " + channel);
    }

    /** Opens the detail screen the way the row tap does and waits for its page and "news" bridge. */
    private static <T extends Activity> T open(Class<T> type, Consumer<ActivityJumpControl> jump) throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        jump.accept(ActivityJumpControl.getInstance(list));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ServerSupport.waitFor(() -> page(screen).getJavascriptInterface("news") != null);
        return screen;
    }

    private static ShadowWebView page(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.pageWebView));
    }

    private static String lastUrlAfterIdle(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return page(screen).getLastLoadedUrl();
    }

    private static void assertNightToggleColoursAddressBar(Activity screen) {
        screen.findViewById(R.id.report_layout).performClick();
        EditText address = screen.findViewById(R.id.address_edit);
        assertEquals(screen.getResources().getColor(R.color.default_text_night), address.getCurrentTextColor());
        screen.findViewById(R.id.report_layout).performClick();
        assertEquals(screen.getResources().getColor(R.color.default_text), address.getCurrentTextColor());
    }

    @Test
    public void topicDetailShowsThreadAndPagesItsReplies() throws Exception {
        NewsBean topic = fromChannel(104, 2208);
        // No topic in the data has more than a page of comments: eleven are posted first.
        int[] posted = new int[1];
        for (int i = 1; i <= 11; i++) {
            UserApi.UserPublicArtCmt(2208, 1, "话题回复" + i + "号", r -> posted[0]++, e -> { });
        }
        ServerSupport.waitFor(() -> posted[0] == 11);
        TopicDetailActivity screen = open(TopicDetailActivity.class, jump -> jump.gotoTopicDetail(topic));
        assertEquals("file:///android_asset/thread.html", page(screen).getLastLoadedUrl());
        assertEquals(topic.getTitle(), ((TextView) screen.findViewById(R.id.address_edit)).getText().toString());

        TopicDetailPageJavaScriptInterface news = (TopicDetailPageJavaScriptInterface) page(screen).getJavascriptInterface("news");
        assertEquals(topic.getTitle(), news.getTitle());
        String body = news.getBody();
        assertTrue(body.contains("id=\"largepic0\"") && body.contains("话题小编") && body.contains("很赞")
                && body.contains("<article class=\"article-panel\"><"));
        assertTrue(news.getHotReply().contains("话题回复"));
        assertEquals("javascript:hotisShow(true)", lastUrlAfterIdle(screen));

        ServerSupport.withoutNetwork(news::getData_Reply);
        news.getData_Reply();
        news.getData_Reply(); // a further scroll while the page loads must not end paging
        ServerSupport.waitFor(() -> news.getNewReply().split("话题回复").length == 11);
        news.getData_Reply();
        ServerSupport.waitFor(() -> news.getNewReply().split("话题回复").length == 12);
        news.getData_Reply();
        ServerSupport.waitFor(() -> news.hasNext() == 2);
        assertTrue(news.getNewReply().contains("话题回复1号") && news.getNewReply().contains("话题回复11号"));
        assertEquals("javascript:checkMoreButton()", lastUrlAfterIdle(screen));
        assertNightToggleColoursAddressBar(screen);

        ArticleTest.signIn();
        ArticleTest.fromPage(() -> news.initPopupWindow_Comment(1, "reader%3A%E5%A5%BD", "reader"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo("");
        assertTrue(news.getVotes().contains("javascript:dingthread(this,'')"));
    }

    @Test
    public void videoDetailShowsVideoElementVotesAndComments() throws Exception {
        NewsBean video = fromChannel(6, 1601);
        VideoDetailActivity screen = open(VideoDetailActivity.class, jump -> jump.gotoVideoDetail(video));
        assertEquals("file:///android_asset/vedio.html", page(screen).getLastLoadedUrl());
        assertEquals(video.getSource_url(), ((TextView) screen.findViewById(R.id.address_edit)).getText().toString());

        VideoDetailJavaScriptInterFace news = (VideoDetailJavaScriptInterFace) page(screen).getJavascriptInterface("news");
        String body = news.getBody();
        assertTrue(body, body.contains("<video ") && body.contains("poster='http://v1.api.newsapp.example/img/v1601.png'")
                && body.contains("<source src=\"http://v1.api.newsapp.example/video/v1601.mp4\"")
                && body.contains("航拍长江源头"));
        assertEquals("http://v1.api.newsapp.example/video/v1601.mp4", news.getVideoUrls());
        assertTrue(news.getVotes().contains("<span>20</span>"));
        ServerSupport.withoutNetwork(news::getData_Reply);
        news.getData_Reply();
        news.getData_Reply(); // a further scroll while the page loads must not end paging
        ServerSupport.waitFor(() -> news.getNewReply().contains("看完很受启发。") && news.getNewReply().contains("有没有更详细的信息？"));
        assertEquals(1, news.hasNext());
        assertNightToggleColoursAddressBar(screen);

        ArticleTest.signIn();
        ArticleTest.fromPage(() -> news.initPopupWindow_Comment(1, "%E9%98%BF%E6%9D%B0%3A%E5%A5%BD"));
        assertEquals("//@阿杰:好", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ss_share_text)).getHint());
    }

    @Test
    public void topicAndVideoPagesShowServerNamesAsText() throws Exception {
        ServerSupport.waitForAccount();
        TopicDetailActivity topic = open(TopicDetailActivity.class, jump -> jump.gotoTopicDetail(2207, ""));
        TopicDetailPageJavaScriptInterface thread = (TopicDetailPageJavaScriptInterface) page(topic).getJavascriptInterface("news");
        assertEquals("话题<b>小编</b>", Jsoup.parse(thread.getTitlePre()).text());
        assertEquals("转自 话题<b>小编</b>", Jsoup.parse(thread.getSource()).text());
        Element relation = Jsoup.parse(thread.getRelation()).body();
        assertEquals("家乡\"味\"", relation.select(".box-tags a").last().text());
        assertEquals("javascript:toSearch(\"家乡\\\"味\\\"\")", relation.select(".box-tags a").last().attr("href"));
        assertEquals(1, relation.select("#mainListContainer h2").size());

        VideoDetailActivity video = open(VideoDetailActivity.class, jump -> jump.gotoVideoDetail(1603, ""));
        VideoDetailJavaScriptInterFace news = (VideoDetailJavaScriptInterFace) page(video).getJavascriptInterface("news");
        assertEquals("视频<b>频道</b>", Jsoup.parse(news.getTitlePre()).text());
        relation = Jsoup.parse(news.getRelation()).body();
        assertEquals("\"手工\"面", relation.select(".box-tags a").last().text());
        assertEquals("javascript:toSearch(\"\\u0022手工\\u0022面\")", relation.select(".box-tags a").last().attr("href"));
        assertEquals(3, relation.select("#mainListContainer h2").size());
    }

    @Test
    public void contentDetailShowsPageAndAddressBar() throws Exception {
        NewsBean item = fromChannel(4, 1012);
        DetailActivity screen = open(DetailActivity.class, jump -> jump.gotoNewsDetailView(item));
        assertEquals("file:///android_asset/content.html", page(screen).getLastLoadedUrl());
        assertEquals("http://v1.api.newsapp.example/web/a1012.html",
                ((TextView) screen.findViewById(R.id.address_edit)).getText().toString());

        DetailPageJavaScriptInterface news = (DetailPageJavaScriptInterface) page(screen).getJavascriptInterface("news");
        assertEquals("志愿者十年坚守山村课堂", news.getTitle());
        assertEquals("<a class=\"content-from\" href=\"#\">转自 新闻客户端</a>", news.getSource());
        assertTrue(news.getBody().contains("id=\"largepic0\""));
        assertTrue(news.getVotes().contains("dingthread(this)\"><i >&nbsp;</i> <span>23</span>"));
        assertTrue(news.getRelation().contains("toSearch(\"志愿者\")"));
        assertEquals("", news.getHotReply());
        assertEquals("javascript:hotisShow(false)", lastUrlAfterIdle(screen));
        news.getData_Reply();
        assertEquals(2, news.hasNext());
        assertEquals("javascript:checkMoreButton()", lastUrlAfterIdle(screen));
        assertNightToggleColoursAddressBar(screen);

        // The first like shows the share guide, which a tap hides.
        news.dingthreadOp(1);
        shadowOf(Looper.getMainLooper()).idle();
        View guide = screen.findViewById(R.id.guideView);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void contentPageLoadsCommentsAgainAfterAFailureAndOpensCommentBoxAndShare() throws Exception {
        ServerSupport.waitForAccount();
        int[] posted = new int[1];
        UserApi.UserPublicArtCmt(1031, 1, "城墙砖上的字还很清楚", r -> posted[0]++, e -> { });
        ServerSupport.waitFor(() -> posted[0] == 1);
        NewsBean item = fromChannel(11, 1031);
        DetailActivity screen = open(DetailActivity.class, jump -> jump.gotoNewsDetailView(item));
        DetailPageJavaScriptInterface news = (DetailPageJavaScriptInterface) page(screen).getJavascriptInterface("news");

        NewsServer.refuseNext("MoreArtCmtList");
        news.getData_Reply();
        ServerSupport.waitFor(() -> "请求失败，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
        news.getData_Reply();
        ServerSupport.waitFor(() -> news.getNewReply().contains("城墙砖上的字还很清楚"));

        ArticleTest.signIn();
        String quoted = URLEncoder.encode("读者:城墙砖上的字还很清楚", "utf-8");
        ArticleTest.fromPage(() -> news.initPopupWindow_Comment(1, quoted));
        assertEquals("//@读者:城墙砖上的字还很清楚", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ss_share_text)).getHint());
        ArticleTest.fromPage(() -> news.getShare(4));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogShare && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bodyImageOpensPagerRelatedOpensDetailTagOpensSearch() throws Exception {
        NewsBean item = fromChannel(11, 1031);
        DetailActivity screen = open(DetailActivity.class, jump -> jump.gotoNewsDetailView(item));
        DetailPageJavaScriptInterface news = (DetailPageJavaScriptInterface) page(screen).getJavascriptInterface("news");
        assertTrue(news.getBody().contains("id=\"largepic1\""));

        news.toTopic(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent pagerIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://v1.api.newsapp.example/img/a1031_2.png", pagerIntent.getStringExtra("currentImageUrl"));
        ImagePagerFlowActivity pager = Robolectric.buildActivity(ImagePagerFlowActivity.class, pagerIntent).setup().get();
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.image_index)).getText().toString());

        assertEquals("文史<b>杂谈</b>", Jsoup.parseBodyFragment(news.getTitlePre()).text());
        String relation = news.getRelation();
        assertEquals(List.of("古城墙=古城墙", "\"砖铭\"=\"砖铭\""), ArticleTest.tagLinks(relation));
        assertTrue(relation, relation.endsWith("<section><a href='javascript:toRelative(0)'><h2>丝绸之路上的驿站往事</h2></a>"
                + "<div class=\"clear\"></div></section></div>"));
        news.toRelative(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent related = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), related.getComponent().getClassName());
        assertEquals(1032, related.getIntExtra("newsID", 0));

        assertTrue(news.getRelation().contains("toSearch(\"古城墙\")"));
        news.toSearchResult("古城墙");
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("古城墙", search.getStringExtra("keyword"));
    }
}

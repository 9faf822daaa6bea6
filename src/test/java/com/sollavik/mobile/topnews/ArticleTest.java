/*
 * Opens the news and push detail screens the way the app does, through ActivityJumpControl and the
 * intent it starts. It checks what the page's JavaScript bridge serves and what the screens send
 * to the stub server. A detail screen is usable only once its WebView registers the news bridge,
 * so bridge polls for that, and lastUrl first runs the main looper so that posted loads are seen.
 * fromPage imitates a script call from a thread without a looper. signIn stores a fresh platform
 * account so that commenting and collecting are allowed.
 */
package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.db.dao.CollectDao;
import com.sollavik.mobile.topnews.db.dao.NewsDetailDao;
import com.sollavik.mobile.topnews.dialog.DialogShare;
import com.sollavik.mobile.topnews.service.CacheDetailService;
import com.sollavik.mobile.topnews.ui.NewsDetailPageJavaScriptInterface;
import com.sollavik.mobile.topnews.ui.PushDetailPagejavaScriptInterface;
import com.sollavik.mobile.topnews.ui.activity.LoginMobileActivity;
import com.sollavik.mobile.topnews.ui.activity.NewsDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.PushDetailActivity;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;

import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.IntPredicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.NewsServer;

/** J14, J17, J19-J22: the news and push detail screens, their page bridge and the article actions. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * A plain activity built before each test, used only as the launcher whose next started intent
     * opens the screen under test.
     */
    private Activity from;

    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    @Before
    public void guest() throws Exception {
        // Waiting for the guest account first keeps its late arrival from replacing a sign-in that
        // a test makes later.
        ServerSupport.waitForAccount();
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the screen with the intent that ActivityJumpControl gave to the launcher. */
    static <T extends Activity> T started(Class<T> type, Activity from) {
        // The pending intent is removed when it is read, so a second call for the same launch
        // finds nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The page's "news" object, once the detail has come. */
    static Object bridge(Activity detail) throws Exception {
        WebView page = detail.findViewById(R.id.pageWebView);
        // The interface is registered only after the detail has arrived, so its presence marks the
        // detail as loaded.
        ServerSupport.waitFor(() -> shadowOf(page).getJavascriptInterface("news") != null);
        return shadowOf(page).getJavascriptInterface("news");
    }

    static String lastUrl(Activity detail) {
        // Loads that background answers post wait on the main looper; idling it first makes the
        // last loaded URL current.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) detail.findViewById(R.id.pageWebView)).getLastLoadedUrl();
    }

    static NewsDetailActivity open(Activity from, int id) {
        ActivityJumpControl.getInstance(from).gotoNewsDetail(id, "");
        return started(NewsDetailActivity.class, from);
    }

    static NewsDetailPageJavaScriptInterface js(Activity detail) throws Exception {
        return (NewsDetailPageJavaScriptInterface) bridge(detail);
    }

    static JSONObject article(int id) throws Exception {
        return NewsServer.state().getJSONObject("articles").getJSONObject(String.valueOf(id));
    }

    private static int count(String html, String part) {
        // Counts matches of part, which is treated as a regular expression. Split with limit -1
        // keeps trailing empty pieces, so a match at the very end still counts; for example "xAyA"
        // split on "A" gives x, y and an empty piece, so the count is 2.
        return html.split(part, -1).length - 1;
    }

    /** Calls the bridge as the page's script does: on the WebView's bridge thread, which has no looper; then runs what it posted. */
    static void fromPage(Runnable call) throws Exception {
        // A one-slot array lets the lambda hand back a failure, because a local variable it
        // captures must be effectively final.
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        }, "JavaBridge");
        bridge.start();
        // join makes the call finish before its failure is checked and before the main looper runs
        // what the call posted.
        bridge.join();
        if (thrown[0] != null) {
            throw new AssertionError("the bridge call failed on the bridge thread", thrown[0]);
        }
        // Runs on the test thread whatever the bridge call posted to the main looper, such as
        // showing a dialog or a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each tag link of a related block as "shown text=searched word", the word as the link's script string reads. */
    static List<String> tagLinks(String relation) throws Exception {
        List<String> links = new ArrayList<>();
        for (Element a : Jsoup.parseBodyFragment(relation).select("a[href^=javascript:toSearch(]")) {
            String script = a.attr("href");
            // substring(20, length - 1) drops the 20-character prefix javascript:toSearch( and the
            // closing parenthesis. Wrapping the argument in brackets lets JSONArray parse it as a
            // string literal, so escaped quotes come back as plain quotes.
            links.add(a.text() + "=" + new JSONArray("[" + script.substring(20, script.length() - 1) + "]").getString(0));
        }
        return links;
    }

    /** Asks for more comments as each scroll to the bottom does, until the page's comment count passes wanted. */
    private static void scrollUntil(Runnable getDataReply, Callable<String> newReply, IntPredicate wanted) throws Exception {
        // Each poll checks the count first and asks for another page only when the wanted count is
        // not yet reached, so one scroll is simulated per poll until the comments arrive.
        ServerSupport.waitFor(() -> {
            if (wanted.test(count(newReply.call(), "class=\"box-comment\""))) {
                return true;
            }
            getDataReply.run();
            return false;
        });
    }

    @Test
    public void newsDetailFromItsBeanShowsArticleVotesRelatedAndHotComments() throws Exception {
        NewsBean bean = new NewsBean();
        // The bean supplies the id, the title and the comment count; the comment count shown must
        // be the bean's 23 rather than a value from the server.
        bean.setNewsId(1002);
        bean.setTitle("多地迎来今冬首场降雪");
        bean.setCommentNum(23);
        ActivityJumpControl.getInstance(from).gotoNewsDetail(bean);
        NewsDetailActivity detail = started(NewsDetailActivity.class, from);
        NewsDetailPageJavaScriptInterface js = js(detail);

        assertEquals("file:///android_asset/newcontent.html", lastUrl(detail));
        assertEquals("23", ((TextView) detail.findViewById(R.id.action_comment_count)).getText().toString());
        assertEquals("http://v1.api.newsapp.example/web/a1002.html",
                ((EditText) detail.findViewById(R.id.address_edit)).getText().toString());
        assertEquals("多地迎来今冬首场降雪", js.getTitle());
        assertTrue(js.getSource().contains("转自 新闻客户端"));
        // The time part is matched by a pattern, so only its shape is fixed, not its exact value.
        assertTrue(js.getTime().matches("新闻客户端<time >2025-01-0\\d \\d\\d:\\d\\d:\\d\\d</time>"));
        assertTrue(js.getBody().contains("id=\"largepic0\""));
        // The expected vote count is read from the server state, so votes cast in other tests do
        // not break the check.
        assertTrue(js.getVotes().contains("class=\"up\">上头条 " + article(1002).getInt("DingCount") + "</a>"));
        String relation = js.getRelation();
        assertTrue(relation.contains("toRelative(0)\"><div class=\"single-img-box\">"));
        assertTrue(relation.contains("城市地铁新线今日开通运营") && relation.contains("toSearch(\"降雪\")"));
        assertEquals(5, count(js.getHotReply(), "class=\"box-comment\""));
        // With hot comments present, the page is told by script to show their block.
        assertEquals("javascript:hotisShow(true)", lastUrl(detail));

        // Asks for the first image. The page is then told, by a script call naming a local file,
        // that the image is ready.
        js.requestImgLoading(0, 0);
        ServerSupport.waitFor(() -> lastUrl(detail).startsWith("javascript:setAddImgShowAndImgContent('0','file:///"));
    }

    @Test
    public void newsDetailByIdAndOfflineFromTheCachedDetail() throws Exception {
        assertEquals("海上联合演习圆满结束", js(open(from, 1005)).getTitle());

        // These are the extras for caching one news detail. The stored detail is then awaited in
        // the database before the network is removed.
        Intent cache = new Intent().putExtra("message", 0).putExtra("newsId", 1005).putExtra("newsType", 1);
        Robolectric.buildIntentService(CacheDetailService.class, cache).create().handleIntent();
        ServerSupport.waitFor(() -> new NewsDetailDao(from).hasData(1005));
        // Clearing the active network makes the next open read the cached detail instead of asking
        // the server.
        shadowOf((ConnectivityManager) from.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        NewsDetailActivity offline = open(from, 1005);
        NewsDetailPageJavaScriptInterface js = js(offline);
        assertEquals("海上联合演习圆满结束", js.getTitle());
        assertTrue(js.getBody().contains("id=\"largepic0\""));
        assertTrue(js.getVotes().contains("上头条 " + article(1005).getInt("DingCount")));
        js.requestImgLoading(0, 0);
        // Even offline, the address bar shows the article's web address.
        assertEquals("http://v1.api.newsapp.example/web/a1005.html",
                ((EditText) offline.findViewById(R.id.address_edit)).getText().toString());
    }

    @Test
    public void aMissingArticleShowsTheServersReasonAndOffersAReload() throws Exception {
        NewsDetailActivity detail = open(from, 1999);
        // The server answers this id with an error, which appears as a toast, and the reload view
        // then becomes visible.
        View reload = detail.findViewById(R.id.textView_reload);
        ServerSupport.waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals("请求失败，文章不存在或已被删除", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes the second check prove that a new toast followed the reload,
        // not the first one.
        ShadowToast.reset();
        reload.performClick();
        // The reload view hides as soon as it is clicked and shows again only when the repeated
        // request fails.
        assertEquals(View.GONE, reload.getVisibility());
        ServerSupport.waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals("请求失败，文章不存在或已被删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushDetailShowsTheNoticedArticleAndItsCommentsShareAndCollect() throws Exception {
        ActivityJumpControl.getInstance(from).gotoPushDetail(1002, "");
        PushDetailActivity push = started(PushDetailActivity.class, from);
        PushDetailPagejavaScriptInterface js = (PushDetailPagejavaScriptInterface) bridge(push);
        assertEquals("file:///android_asset/newcontent.html", lastUrl(push));
        assertEquals("多地迎来今冬首场降雪", js.getTitle());
        assertTrue(js.getBody().contains("id=\"largepic0\""));
        // The push screen shows ten hot comments for the same article, where the news screen shows
        // five.
        assertEquals(10, count(js.getHotReply(), "class=\"box-comment\""));

        // refuseNext makes the server reject the next call of this endpoint once, so the test can
        // check that the failed page is requested again.
        NewsServer.refuseNext("MoreArtCmtList");
        js.getData_Reply(); // fails: a later scroll asks for the first page again
        scrollUntil(js::getData_Reply, js::getNewReply, shown -> shown == 10);

        signIn();
        String quoted = URLEncoder.encode("阿杰:看完很受启发。", "utf-8");
        // The quoted text is URL-encoded as the page passes it; the hint must show it decoded,
        // after a reply prefix.
        fromPage(() -> js.initPopupWindow_Comment(5001, quoted));
        assertEquals("//@阿杰:看完很受启发。", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ss_share_text)).getHint());
        fromPage(() -> js.getShare(4));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogShare && ShadowDialog.getLatestDialog().isShowing());
        String uid = String.valueOf(UserStatusUtil.getUser().getId());
        fromPage(js::NewsCollect);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // optJSONArray returns null until the user has a collection list, so the check allows for
        // the list not existing yet.
        ServerSupport.waitFor(() -> NewsServer.state().getJSONObject("collections").optJSONArray(uid) != null
                && NewsServer.state().getJSONObject("collections").getJSONArray(uid).toString().contains("1002"));
    }

    @Test
    public void newsAndPushPagesShowTheSourceAndTagsAsTheServerNamesThem() throws Exception {
        NewsDetailPageJavaScriptInterface news = js(open(from, 1031));
        ActivityJumpControl.getInstance(from).gotoPushDetail(1031, "");
        PushDetailPagejavaScriptInterface push = (PushDetailPagejavaScriptInterface) bridge(started(PushDetailActivity.class, from));
        // The title prefix arrives as escaped markup. Parsing it once yields the tags as literal
        // text, so the server's name is shown as typed rather than rendered.
        assertEquals("文史<b>杂谈</b>", Jsoup.parseBodyFragment(news.getTitlePre()).text());
        assertEquals("文史<b>杂谈</b>", Jsoup.parseBodyFragment(push.getTitlePre()).text());
        // Tags that contain quotes must reach the search call with the same quotes, which shows
        // the script string is escaped.
        assertEquals(List.of("古城墙=古城墙", "\"砖铭\"=\"砖铭\""), tagLinks(news.getRelation()));
        assertEquals(List.of("古城墙=古城墙", "\"砖铭\"=\"砖铭\""), tagLinks(push.getRelation()));
    }

    @Test
    public void likeAndDislikeArticlesAndLikeAComment() throws Exception {
        String uid = String.valueOf(UserStatusUtil.getUser().getId());
        // Vote keys join a for an article or c for a comment with the id and the user id; an up
        // vote records 1 and a down vote 2, as the waits below check.
        int ding = article(1021).getInt("DingCount");
        NewsDetailActivity detail = open(from, 1021);
        NewsDetailPageJavaScriptInterface js = js(detail);

        js.dingthreadOp(1);
        ServerSupport.waitFor(() -> NewsServer.state().getJSONObject("votes").optInt("a1021:" + uid) == 1);
        assertEquals(ding + 1, article(1021).getInt("DingCount"));
        assertTrue(js.getVotes().contains("class=\"up up-selected\""));
        // Idling the main looper runs any pending UI work before the guide view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View guide = detail.findViewById(R.id.guideView);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // Tapping the guide hides it and clears the first-vote flag in the preferences.
        assertFalse(NewsApplication.getInstance().getPreferenceController().isFirstDing());

        js.dingOp(5030);
        ServerSupport.waitFor(() -> NewsServer.state().getJSONObject("votes").optInt("c5030:" + uid) == 1);
        assertTrue(js.getHotReply().contains("<a class=\"ding-btn ding-btn-selected\" >"));

        NewsDetailPageJavaScriptInterface other = js(open(from, 1022));
        other.dingthreadOp(2);
        ServerSupport.waitFor(() -> NewsServer.state().getJSONObject("votes").optInt("a1022:" + uid) == 2);
        assertTrue(other.getVotes().contains("class=\"down down-selected\""));
    }

    @Test
    public void collectAndUncollectAnArticle() throws Exception {
        String uid = String.valueOf(UserStatusUtil.getUser().getId());
        NewsDetailActivity detail = open(from, 1017);
        NewsDetailPageJavaScriptInterface js = js(detail);

        // The bottom bar collects the article locally at once, so the toast, label and database
        // are checked before the server's list is awaited.
        detail.findViewById(R.id.favor_layout).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", ((TextView) detail.findViewById(R.id.action_favor)).getText().toString());
        assertTrue(new CollectDao(detail).isNewsCollected(1017));
        ServerSupport.waitFor(() -> NewsServer.state().getJSONObject("collections").optJSONArray(uid) != null
                && NewsServer.state().getJSONObject("collections").getJSONArray(uid).toString().contains("1017"));

        // The page's own collect call toggles the same article off again, both locally and on the
        // server.
        fromPage(js::NewsCollect);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(new CollectDao(detail).isNewsCollected(1017));
        ServerSupport.waitFor(() -> !NewsServer.state().getJSONObject("collections").getJSONArray(uid).toString().contains("1017"));
    }

    /** Signs in the way the platform sign-in leaves it: a new account stored in the preferences. */
    static void signIn() throws Exception {
        // Appending System.nanoTime makes the platform id unique, so each sign-in gets a new
        // account.
        String url = "http://api.newsfeed.example/ttapi/PlatformLogin?type=1&pnickname=reader&picon=&ptoken=t&pid=h14"
                + System.nanoTime();
        try (InputStream in = URI.create(url).toURL().openStream()) {
            JSONObject user = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("loginUserInfo");
            // Storing the returned user directly skips the login screen but leaves the same
            // account state in the preferences.
            NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo(user.toString());
        }
    }

    private static Dialog publish(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ss_share_text)).setText(text);
        dialog.findViewById(R.id.publish_btn).performClick();
        return dialog;
    }

    private static boolean posted(String text, int target) throws Exception {
        JSONArray comments = NewsServer.state().getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            // Only comments on article 1026 count, matched by their exact text and by the comment
            // they answer. A target of 0 is a comment on the article itself.
            if (c.getString("Content").equals(text) && c.getInt("ArticleId") == 1026 && c.getInt("TargetCommentId") == target) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void commentOnAnArticleAndReplyToAComment() throws Exception {
        NewsDetailActivity detail = open(from, 1026);
        NewsDetailPageJavaScriptInterface js = js(detail);
        detail.findViewById(R.id.write_comment_layout).performClick();
        // As a guest, writing a comment opens the phone login screen instead of the editor.
        assertEquals(LoginMobileActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        signIn();
        detail.findViewById(R.id.write_comment_layout).performClick();
        // Publishing empty text keeps the dialog open and only shows a toast.
        assertTrue(publish("").isShowing());
        assertEquals("请输入要发表的内容!", ShadowToast.getTextOfLatestToast());
        String text = "出口数据不错 " + System.nanoTime();
        // Without a network the comment is neither reported as published nor added to the page.
        String page = lastUrl(detail);
        // The network is restored in finally, so a failure here cannot leave later tests offline.
        ServerSupport.network(false);
        try {
            Dialog failing = publish(text);
            ServerSupport.waitFor(() -> !failing.isShowing());
        } finally {
            ServerSupport.network(true);
        }
        assertEquals("请求失败，请检查你的网络", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("发表评论成功!"));
        // The page URL must be unchanged, which shows that no script added the failed comment to
        // the page.
        assertEquals(page, lastUrl(detail));
        detail.findViewById(R.id.write_comment_layout).performClick();
        Dialog posting = publish(text);
        ServerSupport.waitFor(() -> !posting.isShowing());
        assertEquals("发表评论成功!", ShadowToast.getTextOfLatestToast());
        // A successful comment is added to the page by a script call that carries the signed-in
        // nickname and the exact text.
        assertEquals("javascript:addCommentToNew('reader','" + text + "','')", lastUrl(detail));
        assertTrue(posted(text, 0));

        String quoted = URLEncoder.encode("阿杰:看完很受启发。", "utf-8");
        fromPage(() -> js.initPopupWindow_Comment(5033, quoted));
        assertEquals("//@阿杰:看完很受启发。", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ss_share_text)).getHint());
        Dialog replying = publish("同感");
        ServerSupport.waitFor(() -> !replying.isShowing());
        assertEquals("javascript:addCommentToComment(5033,'reader','同感','','')", lastUrl(detail));
        assertTrue(posted("同感", 5033));

        // Fetching comments again must now include the comment just posted.
        js.getData_Reply();
        ServerSupport.waitFor(() -> js.getNewReply().contains(text));
    }

    @Test
    public void moreCommentsPageInOnScrollAndTheButtonEndsAtTheLastPage() throws Exception {
        NewsDetailActivity detail = open(from, 1002);
        NewsDetailPageJavaScriptInterface js = js(detail);

        // The page is scrolled before the first page of comments is requested, and the extra
        // getData_Reply call overlaps that request.
        detail.findViewById(R.id.pageWebView).scrollTo(0, 40);
        js.getData_Reply(); // a further scroll while the first page loads must not end paging
        ServerSupport.waitFor(() -> count(js.getNewReply(), "class=\"box-comment\"") == 10);
        assertEquals("javascript:checkMoreButton()", lastUrl(detail));
        // hasNext returns 1 while more pages remain. The value 2, awaited below, means a request
        // has come back with no more comments.
        assertEquals(1, js.hasNext());

        NewsServer.refuseNext("MoreArtCmtList");
        js.getData_Reply(); // fails: a later scroll asks for the second page again
        // shown > 10 is reached only when the retried second page has been added.
        scrollUntil(js::getData_Reply, js::getNewReply, shown -> shown > 10);
        assertEquals(1, js.hasNext());
        int shown = count(js.getNewReply(), "class=\"box-comment\"");
        js.getData_Reply();
        ServerSupport.waitFor(() -> js.hasNext() == 2);
        assertEquals("javascript:updateReply()", lastUrl(detail));
        // The request past the last page adds no comments. The page is told to update the replies
        // and then to recheck its more button.
        assertEquals(shown, count(js.getNewReply(), "class=\"box-comment\""));
        assertEquals("javascript:checkMoreButton()", lastUrl(detail));
    }
}

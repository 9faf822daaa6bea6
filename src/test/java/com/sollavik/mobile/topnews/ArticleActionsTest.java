/*
 * Drives the share and settings actions of a news detail screen. It reuses ArticleTest's helpers
 * to open an article and reach the page's bridge object. Changes are checked both on the screen
 * and in the stub server's state, where the calls to each endpoint are recorded in order under
 * actions.
 */
package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollavik.mobile.topnews.ui.NewsDetailPageJavaScriptInterface;
import com.sollavik.mobile.topnews.ui.activity.NewsDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.ReportActivity;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.NewsServer;

/** J23 share and J24 the detail settings (night mode, font size, report) of the news detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActionsTest {

    private NewsDetailActivity detail;
    private NewsDetailPageJavaScriptInterface js;

    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    @Before
    public void guest() throws Exception {
        ServerSupport.waitForAccount();
    }

    private void open(int id) throws Exception {
        // A plain activity serves only as the launcher whose next started intent opens the detail
        // screen; each call replaces detail and js.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        detail = ArticleTest.open(from, id);
        js = ArticleTest.js(detail);
    }

    /** The last call of an endpoint that the server recorded. */
    private static JSONObject lastAction(String name) throws Exception {
        // Throws if the endpoint has never been called. With a single call, length minus one is
        // index 0.
        JSONArray calls = NewsServer.state().getJSONObject("actions").getJSONArray(name);
        return calls.getJSONObject(calls.length() - 1);
    }

    private Dialog setting(int item) {
        // Opens the more menu, taps one item and returns the latest dialog afterwards. That is the
        // item's own dialog when it opens one, and otherwise still the menu.
        detail.findViewById(R.id.top_more_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void shareToWeixinRecordsTheShare() throws Exception {
        // The count is read before opening, so the later waits compare against what the server
        // held beforehand rather than a fixed number.
        int shares = ArticleTest.article(1013).getInt("ShareCount");
        open(1013);
        detail.findViewById(R.id.share_layout).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.dlg_share_weixin).performClick();
        assertFalse(share.isShowing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        ServerSupport.waitFor(() -> ArticleTest.article(1013).getInt("ShareCount") == shares + 1);
        assertEquals(UserStatusUtil.getUser().getId(), lastAction("ShareArt").getInt("UserId"));

        // fromPage runs the call on a thread without a looper, as the page's script would, and the
        // count must then rise to shares plus 2.
        ArticleTest.fromPage(() -> js.getShare(1)); // the page's own WeChat button
        ServerSupport.waitFor(() -> ArticleTest.article(1013).getInt("ShareCount") == shares + 2);
    }

    @Test
    public void detailSettingsSwitchNightModeSetFontSizeAndReport() throws Exception {
        open(1029);
        setting(R.id.dlg_setting_night);
        assertTrue(NewsApplication.getInstance().isNightModel);
        assertTrue(NewsApplication.getInstance().getPreferenceController().isDarkMode());
        // Night mode swaps the page's stylesheet through a script call and relabels the report
        // action to name the opposite mode.
        assertEquals("javascript:loadCssFile('res/style_dark.css')", ArticleTest.lastUrl(detail));
        assertEquals("日间", ((TextView) detail.findViewById(R.id.action_report)).getText().toString());

        Dialog word = setting(R.id.dlg_setting_font);
        word.findViewById(R.id.smallRelativeLayout).performClick();
        word.findViewById(R.id.button_ok).performClick();
        // The small size option must make the bridge report text size 3 and reload the page
        // exactly once.
        assertEquals(3, js.getTextSize());
        assertEquals(1, shadowOf((WebView) detail.findViewById(R.id.pageWebView)).getReloadInvocations());

        Dialog menu = setting(R.id.dlg_setting_report);
        ReportActivity report = ArticleTest.started(ReportActivity.class, detail);
        report.findViewById(R.id.radio4).performClick();
        // With no reason text, submitting is refused and no new dialog appears, so the latest
        // dialog is still the settings menu.
        report.findViewById(R.id.top_more_title).performClick();
        assertSame(menu, ShadowDialog.getLatestDialog());
        ((TextView) report.findViewById(R.id.content)).setText("标题与内容不符");
        report.findViewById(R.id.top_more_title).performClick();
        ServerSupport.waitFor(report::isFinishing);
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        JSONObject sent = lastAction("ReportAccusation");
        assertEquals("1029", sent.getString("target_id"));
        // The chosen option is sent as its cause id, the typed text as cause_content and the
        // article id as target_id.
        assertEquals("29", sent.getString("cause_id"));
        assertEquals("标题与内容不符", sent.getString("cause_content"));
    }
}

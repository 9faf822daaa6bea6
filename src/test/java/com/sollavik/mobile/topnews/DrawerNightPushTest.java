/*
 * Drives the main screen, the settings screen and the push entry points under Robolectric against
 * the server that ServerSupport starts, checking the side drawer, day and night restyling, and
 * push notifications. Helpers find the news tab, its channel pages and each page's list inside the
 * fragment managers, and read the next started activity from a shadow. All tests share one
 * application, its preferences and its EventBus, so the bus is reset before each test and an
 * earlier main screen is destroyed before the drawer is tested. Conscrypt is turned off for this
 * class.
 */
package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollavik.mobile.topnews.controller.PreferenceController;
import com.sollavik.mobile.topnews.db.dao.NewsDetailDao;
import com.sollavik.mobile.topnews.slidingmenu.SlidingMenu;
import com.sollavik.mobile.topnews.ui.activity.MoreAppListActivity;
import com.sollavik.mobile.topnews.ui.activity.MyCollectListActivity;
import com.sollavik.mobile.topnews.ui.activity.NewMainActivity;
import com.sollavik.mobile.topnews.ui.activity.NoticeListActivity;
import com.sollavik.mobile.topnews.ui.activity.NoticeSystemListActivity;
import com.sollavik.mobile.topnews.ui.activity.ProfileDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.PushDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.SearchActivity;
import com.sollavik.mobile.topnews.ui.activity.SettingActivity;
import com.sollavik.mobile.topnews.ui.activity.TopicDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.UmengPushNotificationActivity;
import com.sollavik.mobile.topnews.ui.activity.UserProfileActivity;
import com.sollavik.mobile.topnews.ui.fragment.NewsFragment;
import com.sollavik.mobile.topnews.ui.fragment.NewsMainFragment;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** J11 drawer, J12 night mode and J13 push, through the main screen and the server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DrawerNightPushTest {

    /** The seeded phone account as a login stores it. */
    private static final String ACCOUNT = "{\"Id\":1001,\"Token\":\"5f1a09c2d7e34b8a9c0d1e2f3a4b1001\",\"TokenType\":\"1\","
            + "\"Nickname\":\"测试用户\",\"HeaderIcon\":\"http://v1.api.newsapp.example/img/avatar_1001.png\"}";

    /**
     * The server starts once for the class; every wait on list contents depends on it answering.
     */
    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    /** Screens that earlier tests left open stay registered on the app's EventBus; they must not answer here. */
    @Before
    public void freshBus() throws Exception {
        ServerSupport.resetEventBus();
    }

    /** Starts the main screen and waits until the first channel shows its list from the server. */
    private static ActivityController<NewMainActivity> mainWithList() throws Exception {
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        // waitFor polls until the first channel's list reports more than two entries, which the
        // test takes as the server list having arrived.
        ServerSupport.waitFor(() -> list(channelPage(main.get(), 0)).getCount() > 2);
        return main;
    }

    /**
     * Scans the activity's fragments for the first NewsMainFragment and throws AssertionError
     * instead of returning null, so a missing tab fails with a clear message.
     */
    private static NewsMainFragment newsMain(NewMainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsMainFragment) {
                return (NewsMainFragment) f;
            }
        }
        throw new AssertionError("no news tab");
    }

    /**
     * Channel pages are the news tab's child fragments in index order, with index 0 as the first
     * channel. The cast fails if that page is not a NewsFragment.
     */
    private static NewsFragment channelPage(NewMainActivity main, int index) {
        List<Fragment> pages = newsMain(main).getChildFragmentManager().getFragments();
        return (NewsFragment) pages.get(index);
    }

    /**
     * The PullToRefreshListView wraps a ListView; getRefreshableView returns the inner list that
     * holds the rows.
     */
    private static ListView list(NewsFragment page) {
        return ((PullToRefreshListView) page.getView().findViewById(R.id.mListView)).getRefreshableView();
    }

    /**
     * Each call takes one intent from the shadow's queue, so it fails with a NullPointerException
     * when nothing was started since the last read.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerOpensFromTitleShowsStoredUserAndOpensItsScreens() throws Exception {
        PreferenceController prefs = NewsApplication.getInstance().getPreferenceController();
        // Waits for the app's own sign-in to store a token before any screen opens, while the
        // drawer still shows the guest name.
        ServerSupport.waitFor(() -> StringUtils.isNotEmpty(UserStatusUtil.getUser().getToken()));
        mainWithList().pause().stop().destroy(); // a main screen closed earlier must not answer the drawer
        ActivityController<NewMainActivity> controller = mainWithList();
        NewMainActivity main = controller.get();
        SlidingMenu drawer = main.side_drawer;
        TextView name = drawer.findViewById(R.id.drawer_name);
        assertEquals("游客", name.getText().toString());

        View title = main.findViewById(R.id.top_head_container);
        // Clicks on the title toggle the drawer: the first opens it and the second closes it.
        title.performClick();
        assertTrue(drawer.isMenuShowing() && drawer.isShown());
        title.performClick();
        assertFalse(drawer.isMenuShowing() || drawer.isShown());
        title.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pressed while the drawer is open must close the drawer, without finishing the
        // screen or showing any toast.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(drawer.isMenuShowing() || main.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());

        ImageView avatar = drawer.findViewById(R.id.drawer_avatar);
        Drawable guestAvatar = avatar.getDrawable();
        // The drawer reads the stored account again on resume, so saving it and cycling pause and
        // resume updates the name.
        prefs.saveAccountUserInfo(ACCOUNT);
        controller.pause().resume();
        assertEquals("测试用户", name.getText().toString());
        // The avatar loads asynchronously, so the wait compares drawable identity with the guest
        // image.
        ServerSupport.waitFor(() -> avatar.getDrawable() != guestAvatar);
        Bitmap icon = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // Checks a 320:200 aspect ratio by cross-multiplying, which avoids the rounding of integer
        // division. For example, a 320×200 bitmap gives 320*200 == 200*320.
        assertEquals(320 * icon.getHeight(), 200 * icon.getWidth());

        // Offline download: each open channel page with a list caches its articles' details.
        ShadowToast.reset();
        title.performClick();
        drawer.findViewById(R.id.drawer_offline).performClick();
        assertEquals("开始离线下载", ShadowToast.getTextOfLatestToast());
        NewsDetailDao details = new NewsDetailDao(main);
        // Waits for two known articles to be cached and at least two toasts. The sleep and idle
        // then let any late toast show, and exactly two must appear: the start toast and the
        // completion toast with the count of 10.
        ServerSupport.waitFor(() -> details.hasData(1002) && details.hasData(1029) && ShadowToast.shownToastCount() >= 2);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("您有10条推荐数据缓存完毕！", ShadowToast.getTextOfLatestToast());

        // Each row pairs a drawer item with the activity its click must start.
        Object[][] rows = { { R.id.drawer_profile_detail, ProfileDetailActivity.class },
                { R.id.drawer_user_profile, UserProfileActivity.class }, { R.id.drawer_collect, MyCollectListActivity.class },
                { R.id.drawer_notice, NoticeListActivity.class }, { R.id.drawer_notice_system, NoticeSystemListActivity.class },
                { R.id.drawer_search, SearchActivity.class }, { R.id.drawer_setting, SettingActivity.class },
                { R.id.drawer_more_apps, MoreAppListActivity.class } };
        for (Object[] row : rows) {
            // The drawer is reopened on every pass because each item click closes it. Each started
            // screen is then built from its intent so that its setup runs with the data the drawer
            // passed.
            title.performClick();
            drawer.findViewById((Integer) row[0]).performClick();
            assertFalse(drawer.isMenuShowing());
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            Robolectric.buildActivity(((Class<?>) row[1]).asSubclass(Activity.class), started).setup();
        }
    }

    /** The main screen's day or night colours: channel page, dimming layer, channel tab and list row. */
    private static void assertMainScreenColours(NewMainActivity main, NewsFragment page, boolean night) {
        // The expected colours come from resources for the chosen mode, so the check follows any
        // change to the colour values.
        Resources res = main.getResources();
        assertEquals(res.getColor(night ? R.color.activity_bg_color_night : R.color.activity_bg_color),
                ((ColorDrawable) page.getView().findViewById(R.id.layout_fragment_main).getBackground()).getColor());
        assertEquals(res.getColor(night ? R.color.darkView_night : R.color.darkView),
                ((ColorDrawable) main.findViewById(R.id.darkView).getBackground()).getColor());
        TextView tab = (TextView) ((ViewGroup) main.findViewById(R.id.mRadioGroup_content)).getChildAt(0);
        assertEquals(res.getColorStateList(night ? R.color.top_category_scroll_text_color_night
                : R.color.top_category_scroll_text_color_day).getDefaultColor(), tab.getTextColors().getDefaultColor());
        TextView rowTitle = null;
        // Skips list children that have no item_title, such as fixed rows, and assumes at least
        // one laid-out row has a title.
        for (int i = 0; rowTitle == null; i++) {
            rowTitle = list(page).getChildAt(i).findViewById(R.id.item_title);
        }
        assertEquals(res.getColor(night ? R.color.item_title_night : R.color.item_title), rowTitle.getCurrentTextColor());
    }

    @Test
    public void nightModeFromSettingsRestylesTheOpenMainScreenAndIsReadAtNextStart() throws Exception {
        NewsApplication app = NewsApplication.getInstance();
        NewMainActivity main = mainWithList().get();
        NewsFragment page = channelPage(main, 0);
        main.side_drawer.findViewById(R.id.drawer_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View nightSwitch = settings.findViewById(R.id.slidingButton);
        int dayRoot = main.getResources().getColor(R.color.activity_bg_color);
        assertEquals(dayRoot, ((ColorDrawable) settings.findViewById(R.id.root_view).getBackground()).getColor());

        // One click sets both the in-memory flag and the stored preference. Clearing the flag and
        // calling initDayNightModel reads it back as true, which shows the mode survives a
        // restart.
        nightSwitch.performClick();
        assertTrue(app.isNightModel && app.getPreferenceController().isDarkMode());
        assertMainScreenColours(main, page, true);
        app.isNightModel = false;
        app.initDayNightModel();
        assertTrue(app.isNightModel);
        // Settings opened again at night is painted dark from the start.
        main.side_drawer.findViewById(R.id.drawer_setting).performClick();
        SettingActivity atNight = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The settings root is compared with a literal ARGB value, not a resource colour.
        assertEquals(0xFF1E1E1E, ((ColorDrawable) atNight.findViewById(R.id.root_view).getBackground()).getColor());
        assertEquals(main.getResources().getColor(R.color.setting_item_text_night),
                ((TextView) atNight.findViewById(R.id.night_mode_text)).getCurrentTextColor());

        // The second click returns to day, and the first settings screen, still open, is repainted
        // as well.
        nightSwitch.performClick();
        assertFalse(app.isNightModel || app.getPreferenceController().isDarkMode());
        assertMainScreenColours(main, page, false);
        assertEquals(dayRoot, ((ColorDrawable) settings.findViewById(R.id.root_view).getBackground()).getColor());
    }

    @Test
    public void pushUsesCustomLayoutForBuilderOneAndItsClickOpensMainScreenAndDetail() throws Exception {
        Context app = NewsApplication.getInstance();
        // Uses the handler from the application's push agent, so the app's own notification
        // building is exercised.
        UmengMessageHandler handler = NewsApplication.getInstance().mPushAgent.getMessageHandler();
        String custom = "{\"msg_id\":\"m1\",\"body\":{\"builder_id\":1,\"title\":\"春运首日\",\"text\":\"铁路客流创新高\"},"
                + "\"extra\":{\"Title\":\"春运首日\",\"Id\":\"1002\",\"ContentType\":\"11\",\"url\":\"http://ad.example/1\"}}";
        // The standard message is made by string replacement: message id m2, builder 0, id 2201
        // and content type 22, with the same title and url.
        String standard = custom.replace("m1", "m2").replace("\"builder_id\":1", "\"builder_id\":0")
                .replace("\"1002\",\"ContentType\":\"11\"", "\"2201\",\"ContentType\":\"22\"");
        handler.handleMessage(app, new UMessage(new JSONObject(custom)));
        handler.handleMessage(app, new UMessage(new JSONObject(standard)));
        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notifications are looked up by the hashCode of msg_id, which is the id the handler posts
        // them under.
        RemoteViews layout = notices.getNotification("m1".hashCode()).contentView;
        assertEquals(R.layout.notification_view, layout.getLayoutId());
        // Inflating the RemoteViews into a throwaway parent lets the test read the title and text
        // views.
        View shown = layout.apply(app, new FrameLayout(app));
        assertEquals("春运首日", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("铁路客流创新高", ((TextView) shown.findViewById(R.id.notification_text)).getText().toString());
        Notification plain = notices.getNotification("m2".hashCode());
        // For builder 0 the app must not use notification_view; the title is read from the
        // standard notification extras.
        assertTrue(plain.contentView == null || plain.contentView.getLayoutId() != R.layout.notification_view);
        assertEquals("春运首日", plain.extras.getString(Notification.EXTRA_TITLE));

        // A click fires the posted notification's content intent.
        String[][] clicks = { { "m1", "1002", "11", PushDetailActivity.class.getName() },
                { "m2", "2201", "22", TopicDetailActivity.class.getName() } };
        for (String[] click : clicks) {
            // Sending the content intent must remove the notification and start
            // UmengPushNotificationActivity with the url extra. That screen then starts the detail
            // for the content type (11 gives PushDetailActivity, 22 gives TopicDetailActivity),
            // then the main screen, and then finishes.
            notices.getNotification(click[0].hashCode()).contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(null, notices.getNotification(click[0].hashCode()));
            Intent open = shadowOf(NewsApplication.getInstance()).getNextStartedActivity();
            assertEquals("http://ad.example/1", open.getStringExtra("url"));
            UmengPushNotificationActivity push = Robolectric.buildActivity(UmengPushNotificationActivity.class, open).setup().get();
            Intent detail = shadowOf(push).getNextStartedActivity();
            assertEquals(click[3], detail.getComponent().getClassName());
            assertEquals(Integer.parseInt(click[1]), detail.getIntExtra("newsID", 0));
            assertEquals(NewMainActivity.class.getName(), next(push));
            assertTrue(push.isFinishing());
        }
        // After both clicks no notification is left posted.
        assertEquals(0, notices.size());

        // A view link opens the article of its id above the main screen; without a usable id, or a
        // notification without a usable ContentType, only the main screen opens. Each finishes.
        String[] links = {"topnews://news?id=1002", "topnews://news", "topnews://news?id=abc"};
        // One slot beyond the links holds an intent that has an Id but no ContentType.
        Intent[] opens = new Intent[links.length + 1];
        for (int i = 0; i < links.length; i++) {
            opens[i] = new Intent(Intent.ACTION_VIEW, Uri.parse(links[i]));
        }
        opens[links.length] = new Intent(app, UmengPushNotificationActivity.class).putExtra("Id", "1002").putExtra("Title", "春运首日");
        for (int i = 0; i < opens.length; i++) {
            UmengPushNotificationActivity push = Robolectric.buildActivity(UmengPushNotificationActivity.class, opens[i]).setup().get();
            // Only the first link carries a numeric id, so only it starts an article before the
            // main screen.
            if (i == 0) {
                assertEquals(1002, shadowOf(push).getNextStartedActivity().getIntExtra("newsID", 0));
            }
            assertEquals(NewMainActivity.class.getName(), next(push));
            // Nothing else is started after the main screen.
            assertEquals(null, shadowOf(push).getNextStartedActivity());
            assertTrue(push.isFinishing());
        }
    }
}

/*
 * Drives the splash and main screens as real Robolectric activities against the test server, which
 * each class starts once before its tests. runSplash advances the main looper's clock until the
 * splash starts its next activity. The tests then check the started intents, the tab pager, the
 * tips dialog that leads to the push list, and the two-step back key. Preferences and the image
 * loader's disk cache are application-wide state. So the ad test first waits for stored ad
 * content, then seeds the cached image the splash will look for.
 */
package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollavik.mobile.topnews.controller.PreferenceController;
import com.sollavik.mobile.topnews.ui.activity.AdDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.NewMainActivity;
import com.sollavik.mobile.topnews.ui.activity.PushActivity;
import com.sollavik.mobile.topnews.ui.activity.StartLogoActivity;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.sollavik.mobile.topnews.widget.MainViewPager;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 splash screen and J3 main screen, through the real activities and the server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainScreenTest {

    /**
     * Runs once for the class, so every test here shares the same started server.
     */
    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    /**
     * Advances the main looper in 200 ms steps, at most 50 times (10 s of clock), and returns the
     * first activity the splash starts, or null if none was started within that span.
     */
    private static Intent runSplash(StartLogoActivity splash) {
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void splashShowsVersionThenOpensMainScreen() throws Exception {
        PreferenceController prefs = NewsApplication.getInstance().getPreferenceController();
        // Clearing the flag first means only the splash run can set it again, which the last line
        // of the test waits for.
        prefs.setIsListPlay(false);
        StartLogoActivity splash = Robolectric.buildActivity(StartLogoActivity.class).setup().get();
        TextView version = splash.findViewById(R.id.start_version_info);
        // The version label must end in the version name, " 1.0".
        assertTrue(version.getText().toString().endsWith(" 1.0"));

        Intent next = runSplash(splash);
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        // Handing over to the main screen must also finish the splash.
        assertTrue(splash.isFinishing());
        // Waits until the flag reads true again; since it was cleared at the top of the test, this
        // proves the splash run set it.
        ServerSupport.waitFor(() -> prefs.getIsListPlay());
    }

    @Test
    public void tappedCachedSplashAdOpensAdPageOverMainScreen() throws Exception {
        PreferenceController prefs = NewsApplication.getInstance().getPreferenceController();
        // The splash ad content must already be stored before the splash is built, or the ad view
        // has nothing to show.
        ServerSupport.waitFor(() -> StringUtils.isNotEmpty(prefs.getTiexueSplashAdContent()));
        // Three bytes are saved in the image loader's disk cache under the ad image's URL, so the
        // splash finds the ad image as already cached.
        ImageLoader.getInstance().getDiskCache().save("http://v1.api.newsapp.example/img/ad901.png",
                new ByteArrayInputStream(new byte[] {1, 2, 3}), null);

        StartLogoActivity splash = Robolectric.buildActivity(StartLogoActivity.class).setup().get();
        // Tapping the ad makes the splash start the ad page as well as the main screen.
        splash.findViewById(R.id.tiexuead).performClick();
        // The two started class names go into a set because the test does not fix which one the
        // splash starts first; runSplash returns one and the other is read straight after.
        Set<String> started = new HashSet<>();
        started.add(runSplash(splash).getComponent().getClassName());
        started.add(shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new HashSet<>(Arrays.asList(NewMainActivity.class.getName(), AdDetailActivity.class.getName())), started);
    }

    @Test
    public void mainScreenSwitchesTabsShowsTipsAndExitsOnSecondBack() throws Exception {
        // setup() takes the activity through create, start and resume so its views exist.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        MainViewPager pager = main.findViewById(R.id.my_app_main_viewpager);
        // Three pages; the tab clicks below map topic to 1, user to 2 and news back to 0.
        assertEquals(3, pager.getAdapter().getCount());

        main.findViewById(R.id.main_tab_topic).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.main_tab_user).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.main_tab_news).performClick();
        assertEquals(0, pager.getCurrentItem());

        // The tips dialog appears by itself once the main screen has loaded, so the test waits for
        // it instead of clicking anything.
        ServerSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog tips = ShadowDialog.getLatestDialog();
        // Confirming the dialog starts PushActivity and hands it its items in the mList extra.
        tips.findViewById(R.id.dlg_builder_confirm).performClick();
        Intent push = shadowOf(main).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), push.getComponent().getClassName());
        assertEquals(3, ((List<?>) push.getSerializableExtra("mList")).size());
        // Building PushActivity from that same intent checks that its list shows all three items
        // from the extra.
        PushActivity pushScreen = Robolectric.buildActivity(PushActivity.class, push).setup().get();
        assertEquals(3, ((ListView) pushScreen.findViewById(R.id.push_list)).getAdapter().getCount());

        // The first back press only shows the exit-prompt toast and keeps the activity alive.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press, with no clock advance in between, finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}

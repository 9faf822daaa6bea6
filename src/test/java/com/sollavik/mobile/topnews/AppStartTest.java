/*
 * Checks what the application does on its own at start, with no screen opened. After starting the
 * stub server, the test polls until both the guest account and the splash ad content are stored.
 * It then checks those values, the market and version names the application set, and that its data
 * controller has a request queue.
 */
package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.controller.PreferenceController;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the application's start sets itself up and stores a guest account from UserCreate. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    @Test
    public void startCreatesGuestAccountAndFetchesSplashAds() throws Exception {
        final NewsApplication app = NewsApplication.getInstance();
        final PreferenceController prefs = app.getPreferenceController();
        // Both values are fetched in the background, so they are awaited together rather than
        // asserted at once.
        ServerSupport.waitFor(() -> UserStatusUtil.getUser().getId() > 0
                && StringUtils.isNotEmpty(prefs.getTiexueSplashAdContent()));

        UserBean guest = UserStatusUtil.getUser();
        assertTrue(guest.getId() > 0);
        assertTrue(StringUtils.isNotEmpty(guest.getToken()));
        assertEquals("true", new JSONObject(prefs.getTiexueSplashAdContent()).getString("ok"));
        // Once the splash content is stored, the preferences must no longer ask for an update.
        assertTrue(!prefs.isTiexueSplashADDataNeedUpdate());
        assertEquals("dev", NewsApplication.sMarketName);
        assertEquals("1.0", NewsApplication.sVersionName);
        assertTrue(app.getDataController().getRequestQueue() != null);
    }
}

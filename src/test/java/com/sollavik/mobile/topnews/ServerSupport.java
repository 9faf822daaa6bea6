/*
 * Shared helpers the Robolectric tests use to reach NewsServer and to wait for the app's
 * asynchronous replies. waitFor is the one wait loop every other helper and test builds on.
 * network flips JVM-wide proxy properties, so it affects every HTTP request until switched back.
 * withoutNetwork wraps a call between the two switches.
 */
package com.sollavik.mobile.topnews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollavik.mobile.topnews.utils.UserStatusUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

import stubserver.NewsServer;

/** Starts the news server replacement once per JVM and waits for the app's Volley replies. */
public final class ServerSupport {

    private ServerSupport() {
    }

    public static void start() {
        NewsServer.start();
    }

    /** Drops the app's default EventBus, so that screens left open by earlier tests get no more events. */
    public static void resetEventBus() throws Exception {
        // The static field is cleared through reflection, so the next EventBus.getDefault call
        // builds a new bus with no subscribers.
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Takes the network away (false) or gives it back (true): while away, the app's HTTP requests go
     * to a proxy on a closed local port and fail as they would without a connection.
     */
    public static void network(boolean up) {
        if (up) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        } else {
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", "1");
        }
    }

    /** Runs the call without network and waits for the app's toast that says so; the network comes back either way. */
    public static void withoutNetwork(Runnable call) throws Exception {
        network(false);
        try {
            call.run();
            // The network comes back only after the failure toast is seen or the wait times out.
            waitFor(() -> "请求失败，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            network(true);
        }
    }

    /** Waits until the app's start has stored its guest account from UserCreate. */
    public static void waitForAccount() throws Exception {
        waitFor(() -> UserStatusUtil.getUser().getId() > 0);
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second deadline is on the real clock. Each pass moves the looper 20 ms and then
        // sleeps 20 ms so background replies can post their results. The condition is checked
        // before the deadline, so one that holds on the last pass still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }
}

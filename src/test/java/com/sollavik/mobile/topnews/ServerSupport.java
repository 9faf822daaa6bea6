package com.sollavik.mobile.topnews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollavik.mobile.topnews.utils.UserStatusUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.NewsServer;

/** Starts the news server replacement once per JVM and waits for the app's Volley replies. */
public final class ServerSupport {

    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    private ServerSupport() {
    }

    public static void start() {
        NewsServer.start();
    }

    /** Drops the app's default EventBus, so that screens left open by earlier tests get no more events. */
    public static void resetEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Cuts the app off the network (its connections go through a proxy that nothing answers) or puts it back. */
    public static void offline(boolean off) throws IOException {
        if (!off) {
            ProxySelector.setDefault(DIRECT);
            return;
        }
        InetSocketAddress closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = new InetSocketAddress(InetAddress.getLoopbackAddress(), socket.getLocalPort());
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, closed));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** Waits until the app's start has stored its guest account from UserCreate. */
    public static void waitForAccount() throws Exception {
        waitFor(() -> UserStatusUtil.getUser().getId() > 0);
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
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

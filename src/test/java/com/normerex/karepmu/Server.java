package com.normerex.karepmu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.normerex.karepmu.model.Wallpaper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import wallpaperserver.WallpaperServer;

/**
 * Test helpers: a fresh wallpaper server stand-in for each test (so the counts start from the
 * data file) at the address AppConfig points to, a bounded wait on the main looper, and reads of
 * what the app's lists hold.
 */
final class Server {

    private static WallpaperServer server;
    private static HttpServer fake;

    static void restart() throws Exception {
        stop();
        server = WallpaperServer.start(port(), Paths.get("stubs/data"));
    }

    static void stop() {
        if (server != null) server.stop();
        if (fake != null) fake.stop(0);
        server = null;
        fake = null;
    }

    /** In the server's place, one that answers every call with this status and body. */
    static void answerAll(int status, String body) throws Exception {
        stop();
        fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
        fake.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fake.start();
    }

    private static int port() {
        return URI.create(AppConfig.SERVER_URL).getPort();
    }

    /** The server's own answer to a call, read directly. */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The ids of a server answer's wallpapers, in order. */
    static List<Integer> ids(String url) throws Exception {
        JSONArray array = new JSONObject(get(url)).getJSONArray("HD_WALLPAPER");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getJSONObject(i).getInt("id"));
        }
        return ids;
    }

    /** The ids of the wallpapers a list holds, in order. */
    static List<Integer> ids(List<Wallpaper> wallpapers) {
        List<Integer> ids = new ArrayList<>();
        for (Wallpaper w : wallpapers) {
            ids.add(w == null ? null : w.getId());
        }
        return ids;
    }

    /** The list behind a fragment's or activity's adapter (its field "wallpapers" or "items"). */
    static List<Wallpaper> held(Object owner, String field) {
        return ReflectionHelpers.getField(owner, field);
    }

    /** Pulls to refresh: runs the listener the app set on the layout. */
    static void refresh(SwipeRefreshLayout layout) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** Scrolls the grid to its end, so its last rows are bound. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /** The first view under root that shows this text. */
    static View withText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 10 s. */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}

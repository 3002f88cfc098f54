package com.normerex.karepmu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import wallpaperserver.WallpaperServer;

/**
 * Test helper: a fresh wallpaper server stand-in for each test (so the counts start from the
 * data file), at the address AppConfig points to, and a bounded wait on the main looper.
 */
final class Server {

    private static WallpaperServer server;

    static void restart() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = WallpaperServer.start(URI.create(AppConfig.SERVER_URL).getPort(), Paths.get("stubs/data"));
    }

    /** The server's own answer to a call, read directly. */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 10 s. */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}

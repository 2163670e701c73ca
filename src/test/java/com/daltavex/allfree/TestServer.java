package com.daltavex.allfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubs.server.Server;

/** The server stand-in, started once for all tests, and a wait that keeps the main looper running. */
public final class TestServer {
    private static Server server;

    private TestServer() {
    }

    public static synchronized Server get() throws Exception {
        if (server == null) {
            server = Server.start(0);
            System.setProperty(Server.CONFIG_URL_PROPERTY, server.configUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}

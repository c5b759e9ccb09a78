package com.hs.jiaobei;

import com.hs.jiaobei.stub.StubServer;
import com.lorbera.framework.config.BaseRequestConst;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** The stand-in backend, started once on a free port, and waiting for its answers on the main looper. */
public final class TestSupport {

    private static StubServer server;

    /** Starts the backend on first use and points the app's host address at it. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        BaseRequestConst.setBaseServerAddress(server.url(), server.url());
        return server;
    }

    /** Runs the main looper until the condition holds (the backend's answers arrive through it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }
}

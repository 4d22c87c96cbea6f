/*
 * Gives each test a freshly started library. It first clears the library's singletons, then fills
 * PSConfigInfo for the loopback interface with a temporary cache folder. It then calls init with
 * its Player's listener and itself as the state callback, and picks up the plugin the library
 * loaded. Each state callback is kept in events as text. The static helpers match by prefix on any
 * recorded list: events, player calls or plugin commands.
 */
package com.landerel.iqiyi;

import static org.junit.Assert.fail;

import com.landerel.iqiyi.airplay.AirplayHandler;
import com.landerel.iqiyi.qimo.QimoHandler;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import push_screen.PushScreenProtocol;

/**
 * A TV app joined to the library as the program does it: PSServiceManager.init with a {@link Player}
 * and a ServiceStateCallback that records its calls, loading the stand-in plugin that plays the phones.
 */
public class TvRig implements PSServiceManager.ServiceStateCallback {
    public final Player player = new Player();
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final PSConfigInfo config = new PSConfigInfo();
    public final PushScreenProtocol plugin;

    /** A new app process: the library's singletons start anew. */
    public static void newProcess() throws Exception {
        // For each listed class, every static field whose type is that class is set to null, so
        // the next getInstance builds a new object. Static fields of other types keep their
        // values.
        for (Class<?> c : new Class<?>[]{PSServiceManager.class, PSResourceManager.class,
                PSCallbackInfoManager.class, AirplayHandler.class, QimoHandler.class}) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == c && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public TvRig() throws Exception {
        newProcess();
        // "lo" is the loopback interface, so no real network interface is needed.
        config.targetInterface = "lo";
        // The path names a "cache" entry inside a new temporary directory; only the parent
        // directory is created here.
        config.cachePath = new File(Files.createTempDirectory("airplay").toFile(), "cache").getPath();
        config.deviceName = "Living room";
        config.deviceId = "device-1";
        config.hardVersion = "3";
        config.appVersion = "2.1";
        config.featureBitmap = "7";
        // init runs only after newProcess and after every config field is set, so it starts from
        // fresh singletons with the full configuration.
        PSServiceManager.getInstance().init(RuntimeEnvironment.getApplication(), config, this, player.listener);
        // Read after init so that plugin is the instance constructed during init, or null if none
        // was built.
        plugin = PushScreenProtocol.getInstance();
    }

    /**
     * Matching is by prefix, so "onPause" also matches a recorded "onPause[]".
     */
    private static boolean has(List<String> seen, String expected) {
        for (String s : seen) {
            if (s.startsWith(expected)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until an event, a player call or a device command starting with that text has come. */
    public static void await(List<String> seen, String expected) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, and returns early on a match. If nothing
        // matches, assertHas then fails with the whole list.
        for (int i = 0; i < 500 && !has(seen, expected); i++) {
            Thread.sleep(10);
        }
        assertHas(seen, expected);
    }

    public static void assertHas(List<String> seen, String expected) {
        if (!has(seen, expected)) {
            fail(expected + " not in " + seen);
        }
    }

    @Override
    public void onQimoResult(boolean result) {
        // Stored as the callback name, a space and the result, for example "onQimoResult true".
        events.add("onQimoResult " + result);
    }

    @Override
    public void onAirplayResult(boolean result) {
        events.add("onAirplayResult " + result);
    }

    @Override
    public void onPushServiceResult(boolean result) {
        events.add("onPushServiceResult " + result);
    }

    @Override
    public void onQimoServicePublished(String itface) {
        events.add("onQimoServicePublished " + itface);
    }

    @Override
    public void onAirplayServicePublished(String itfname) {
        events.add("onAirplayServicePublished " + itfname);
    }

    @Override
    public void onServiceStopped() {
        events.add("onServiceStopped");
    }
}

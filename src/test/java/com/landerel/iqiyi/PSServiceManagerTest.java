/*
 * Starts and stops the device services through PSServiceManager and checks what the plugin and app
 * hear. awaitStarted is the shared readiness check: each result event and the BLE start are waited
 * for, and then publication on the loopback interface is asserted. The tests cover a plain start
 * and stop, a network loss and return sent as connectivity broadcasts, and an app that restarts
 * the services on every stop. They also cover starts refused when the plugin is missing or the
 * interface is unknown.
 */
package com.landerel.iqiyi;

import static com.landerel.iqiyi.TvRig.assertHas;
import static com.landerel.iqiyi.TvRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.landerel.iqiyi.qimo.QimoHandler;
import com.landerel.iqiyi.util.NetProfileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PSServiceManagerTest {

    private void awaitStarted(TvRig tv) throws InterruptedException {
        // Each service result and the BLE start is waited for; the two publications on "lo" are
        // then only checked, with no wait of their own.
        await(tv.events, "onQimoResult true");
        await(tv.events, "onAirplayResult true");
        await(tv.events, "onPushServiceResult true");
        await(tv.plugin.commands, "startBleModule");
        assertHas(tv.events, "onQimoServicePublished lo");
        assertHas(tv.events, "onAirplayServicePublished lo");
    }

    @Test
    public void startsAndStopsTheDeviceServices() throws Exception {
        TvRig tv = new TvRig();
        assertEquals("device-1", tv.plugin.deviceId);
        assertTrue(PSServiceManager.getInstance().startService());
        awaitStarted(tv);
        assertTrue(tv.plugin.qimoStarted && tv.plugin.airplayStarted && tv.plugin.pushStarted && tv.plugin.bleStarted);
        assertEquals("127.0.0.1", tv.plugin.ip);
        assertEquals("Living room", tv.plugin.hostName);

        PSServiceManager.getInstance().stopService();
        await(tv.events, "onServiceStopped");
        assertFalse(tv.plugin.qimoStarted || tv.plugin.airplayStarted || tv.plugin.pushStarted || tv.plugin.bleStarted);
        // A stop sends one command per service: Qimo, the AirPlay service's stopService, push and
        // BLE.
        for (String stop : new String[]{"stopQimoService", "stopService", "stopPushService", "stopBleModule"}) {
            assertHas(tv.plugin.commands, stop);
        }
    }

    @Test
    public void lostNetworkStopsTheServicesAndItsReturnStartsThem() throws Exception {
        TvRig tv = new TvRig();
        PSServiceManager.getInstance().startService();
        awaitStarted(tv);
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network counts as a lost connection, and the broadcast is only delivered
        // when the main looper idles, so the receiver runs before the stop is awaited.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        await(tv.events, "onServiceStopped");
        assertFalse(tv.plugin.qimoStarted);

        tv.events.clear();
        // A connected Wi-Fi network brings the services back, passing the same readiness checks as
        // the first start.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        awaitStarted(tv);
        PSServiceManager.getInstance().stopService();
        await(tv.events, "onServiceStopped");
    }

    @Test
    public void aStartAsTheServicesStopRestartsThemAndClearStopsThem() throws Exception {
        // this app starts the services again as soon as it hears that they stopped
        TvRig tv = new TvRig() {
            @Override
            public void onServiceStopped() {
                super.onServiceStopped();
                // A start from inside the stop callback has to work: the stop below ends in a full
                // second start.
                PSServiceManager.getInstance().startService();
            }
        };
        PSServiceManager.getInstance().startService();
        awaitStarted(tv);
        tv.events.clear();
        tv.plugin.commands.clear();
        PSServiceManager.getInstance().stopService();
        await(tv.events, "onServiceStopped");
        awaitStarted(tv);

        tv.plugin.commands.clear();
        // Even with the restarting app, clear leaves all four services stopped once the BLE stop
        // arrives.
        PSServiceManager.getInstance().clear();
        await(tv.plugin.commands, "stopBleModule");
        assertFalse(tv.plugin.qimoStarted || tv.plugin.airplayStarted || tv.plugin.pushStarted || tv.plugin.bleStarted);
    }

    @Test
    public void servicesNeedThePluginAndAnAddress() throws Exception {
        // a library whose plugin did not load starts nothing
        TvRig.newProcess();
        assertFalse(PSServiceManager.getInstance().startService());

        TvRig tv = new TvRig();
        // An interface name that no network interface has leaves Qimo unstarted, gives the plugin
        // no IP and sends the app no event.
        tv.config.targetInterface = "nosuchif0";
        assertFalse(QimoHandler.getInstance().startQimoService(RuntimeEnvironment.getApplication(), tv.config));
        assertNull(tv.plugin.ip);
        assertTrue(tv.events.isEmpty());

        // with no interface named, the first one that is up and not loopback serves
        String[] ip = NetProfileUtil.getIp(RuntimeEnvironment.getApplication());
        // getIp gives null when no interface qualifies; otherwise it gives an address and the
        // interface name, the address a dotted IPv4 of four parts.
        if (ip != null) {
            assertFalse("lo".equals(ip[1]));
            assertEquals(4, ip[0].split("\\.").length);
        }
    }
}

/*
 * Checks how player callbacks for a session turn into state messages for the phones, device
 * commands and sync answers. A DLNA, AirPlay or QPlay launch starts a session on the recorded
 * player. The test passes that session to PSCallbackInfoManager, each call of which sends an iQiyi
 * and a LandeRel message, and PSResourceManager answers phone sync requests from the same kept
 * state. One test also changes the resource map from two threads at once, and another checks that
 * handler settings pass to the plugin.
 */
package com.landerel.iqiyi;

import static com.landerel.iqiyi.TvRig.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landerel.dlna.DLNAMedia;
import com.landerel.iqiyi.airplay.AirplayHandler;
import com.landerel.iqiyi.qimo.QimoHandler;
import com.landerel.qplay.QPlayTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PSCallbackInfoManagerTest {

    /**
     * Returns the "value" object nested in a JSON message, and throws if the text is not a JSON
     * object.
     */
    private static JsonObject value(String json) {
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("value");
    }

    /** The iQiyi and the LandeRel message that the device was asked to send last. */
    private static JsonObject[] sent(TvRig tv) {
        // Relies on each state change sending two messages, iQiyi first and LandeRel second, and
        // on the last device command ending with true; with fewer than two messages the index
        // falls below zero.
        int n = tv.plugin.sentToPhones.size();
        assertTrue(tv.plugin.commands.get(tv.plugin.commands.size() - 1).endsWith(", true]"));
        return new JsonObject[]{value(tv.plugin.sentToPhones.get(n - 2)), value(tv.plugin.sentToPhones.get(n - 1))};
    }

    @Test
    public void playerStateReachesThePhones() throws Exception {
        TvRig tv = new TvRig();
        tv.plugin.dlnaController.controlCommand("launchVideoPlayer", new DLNAMedia("http://localhost/v.mp4", "Film", null, null, null));
        String session = tv.player.last().session;
        PSCallbackInfoManager callback = PSCallbackInfoManager.getInstance();

        // Play at 1000 ms gives play_state 1, and pause and stop below give 2 and 3, so the state
        // is asserted by number.
        callback.setMeidaPlay(session, 1000);
        JsonObject[] play = sent(tv);
        assertEquals(1, play[0].get("play_state").getAsInt());
        assertEquals(1000, play[0].get("play_position").getAsInt());
        assertEquals("Film", play[0].get("title").getAsString());
        assertEquals("2.1", play[0].get("dongle_ver").getAsString());
        // both phones are told the feature bitmap, and the LandeRel app the hardware version besides
        assertEquals("7", play[0].get("feature_bitmap").getAsString());
        assertEquals("7", play[1].get("feature_bitmap").getAsString());
        assertEquals("3", play[1].get("hardware_ver").getAsString());
        assertHas(tv.plugin.commands, "onPlaying");

        callback.setMediaPause(session, 2000);
        assertEquals(2, sent(tv)[1].get("play_state").getAsInt());
        assertHas(tv.plugin.commands, "onPaused");
        // For a DLNA session, a volume change reaches the iQiyi message and also the device as
        // notifyDLNAVolumeState, with the mute flag.
        callback.changeVolume(session, 2000, 30, true);
        assertEquals(30, sent(tv)[0].get("volume").getAsInt());
        assertHas(tv.plugin.commands, "notifyDLNAVolumeState[30, true]");
        callback.changeDolby(session, 2000, true);
        // Dolby on is sent as 1 in the LandeRel message.
        assertEquals(1, sent(tv)[1].get("dolby_state").getAsInt());
        callback.changeDuration(session, 2000, 90000);
        assertEquals(90000, sent(tv)[0].get("play_duration").getAsInt());
        callback.changeRate(session, 2000, 1.5f);
        assertEquals(1.5f, sent(tv)[0].get("player_rate").getAsFloat(), 0);
        callback.changePlayMode(session, 2000, 2);
        assertEquals(2, sent(tv)[1].get("play_mode").getAsInt());
        callback.chnangeWatchTa(session, 2000, "ta-1", Arrays.asList("ta-1", "ta-2"));
        assertEquals("ta-1", sent(tv)[1].get("ta").getAsString());
        assertEquals(2, sent(tv)[1].getAsJsonArray("ta_list").size());
        callback.changeRemainEpisode(session, 2000, 3);
        // An int count of 3 is sent as the string "3".
        assertEquals("3", sent(tv)[1].get("remain_episode").getAsString());

        // on request the phones get the same state
        JsonObject sync = value(PSResourceManager.getInstance().onPhoneSync(2500));
        assertEquals(2500, sync.get("play_position").getAsInt());
        assertEquals(90000, sync.get("play_duration").getAsInt());
        assertEquals("ta-1", value(PSResourceManager.getInstance().onLandeRelSync(2500)).get("ta").getAsString());

        callback.setMediaStop(session);
        assertEquals(3, sent(tv)[0].get("play_state").getAsInt());
        assertHas(tv.plugin.commands, "onStopDLNA");
        // After a stop, the sync answer carries the session "-1".
        assertEquals("-1", value(PSResourceManager.getInstance().onPhoneSync(0)).get("session").getAsString());
    }

    @Test
    public void sessionsEndWhileAnotherThreadLooksForAirplay() throws Exception {
        new TvRig();
        final PSResourceManager resources = PSResourceManager.getInstance();
        final long end = System.currentTimeMillis() + 300;
        Thread ending = new Thread(() -> {
            for (int i = 0; System.currentTimeMillis() < end; i++) {
                resources.setResource("airplay-" + i, 1);
                resources.removeResource("airplay-" + (i - 50));
            }
        });
        ending.start();
        while (ending.isAlive()) {
            resources.hasOtherAirplay();
        }
    }

    @Test
    public void eachSourceTellsTheDeviceWhatItNeeds() throws Exception {
        TvRig tv = new TvRig();
        PSCallbackInfoManager callback = PSCallbackInfoManager.getInstance();

        tv.plugin.airplayController.launchAudioPlayer();
        // For an AirPlay audio session, the mute flag of a volume change becomes onMuteAudio.
        callback.changeVolume(tv.player.last().session, 0, 10, true);
        assertHas(tv.plugin.commands, "onMuteAudio[true]");
        callback.setMediaStop(tv.player.last().session);
        assertHas(tv.plugin.commands, "onExitAudioPlayer");

        tv.plugin.airplayController.launchImagePlayer("http://localhost/p.jpg", false);
        callback.setMediaStop(tv.player.last().session);
        assertHas(tv.plugin.commands, "onExitPicturePlayer[stopped]");

        tv.plugin.airplayController.launchVideoPlayer("http://localhost/v.m3u8", "0", "sid-1", true);
        tv.plugin.airplayController.videoPlayerSetRate("1");
        callback.setMeidaPlay(tv.player.last().session, 0);
        // Clearing after play leaves only the finish's commands, checked in order: finished, two
        // stopped events, then the audio and video channels closed.
        tv.plugin.commands.clear();
        callback.setMediaFinish(tv.player.last().session);
        assertEquals("[onVideoPlayFinished[true], onSendVideoEvent[stopped], onSendVideoEvent[stopped], "
                + "onCloseAudioChannel[], onCloseVideoChannel[]]", tv.plugin.commands.subList(0, 5).toString());

        QPlayTrack track = new QPlayTrack();
        track.trackURIs = Collections.singletonList("http://localhost/a.mp3");
        tv.plugin.qplayController.controlCommand("startPlayer", track);
        callback.setMediaStop(tv.player.last().session);
        assertHas(tv.plugin.commands, "onStopQplay");
    }

    @Test
    public void appSettingsReachTheDevice() throws Exception {
        TvRig tv = new TvRig();
        AirplayHandler airplay = AirplayHandler.getInstance();
        QimoHandler qimo = QimoHandler.getInstance();
        // A phone is connected before the start, so the client list holds "phone-1" and the bind
        // count is 1.
        tv.plugin.connect("phone-1", false);
        PSServiceManager.getInstance().startService();
        // Start reports its results later, so the test waits for each result before changing
        // settings.
        TvRig.await(tv.events, "onAirplayResult true");
        TvRig.await(tv.events, "onQimoResult true");
        TvRig.await(tv.plugin.commands, "startBleModule");

        airplay.changeHostName("Bedroom");
        airplay.onSetMirrorQuality(2);
        qimo.setDeviceName("Bedroom TV");
        assertEquals("Bedroom", tv.plugin.hostName);
        assertEquals("Bedroom TV", tv.plugin.deviceName);
        assertEquals(2, airplay.onGetMirrorQuality());
        assertEquals(7100, airplay.getMirrorPort());
        assertEquals(Collections.singletonList("phone-1"), qimo.getClientList());
        assertEquals(1, qimo.getBindClientNumber());
        assertEquals("127.0.0.1", qimo.getLanderelIP());

        tv.plugin.commands.clear();
        airplay.setMirrorDebugEnable(true);
        airplay.onSetPcmBlock(true);
        airplay.setAudioEnable(false);
        airplay.onMuteAudio(true);
        airplay.onStopVideoPlayer();
        airplay.onNotifyVideoPlayStopped();
        qimo.onSendVideoEvent(QimoHandler.QIMO_EVENT_PAUSE);
        qimo.onSendVideoEvent(QimoHandler.QIMO_EVENT_PLAYING);
        qimo.onContinued();
        // Each handler call reaches the plugin as exactly one command, in call order, and the Qimo
        // video events show as onPaused and onPlaying.
        assertEquals("[setMirrorDebugEnable[true], onSetPcmBlock[true], setAudioEnable[false], onMuteAudio[true], "
                + "onStopVideoPlayer[], onNotifyVideoPlayStopped[], onPaused[], onPlaying[], onContinued[]]",
                tv.plugin.commands.toString());
        // Stops the services and waits for the stop event before the test ends.
        PSServiceManager.getInstance().stopService();
        TvRig.await(tv.events, "onServiceStopped");
    }
}

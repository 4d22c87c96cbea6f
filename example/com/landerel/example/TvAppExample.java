/*
 * Runs the library end to end in a Robolectric test, with the TV player and service callbacks
 * printing what they receive. The run method configures the library on loopback and starts the
 * services. It then waits for the three start results and has a phone-side DLNA controller launch
 * a video. Finally it prints the messages the device queued for phones, stops the service and
 * prints the commands the device was given. TvPlayer.onStart feeds the pushed media and its play
 * state back through PSCallbackInfoManager, which is how state reaches the device's messages to
 * phones.
 */
package com.landerel.example;

import android.content.Context;
import android.view.Surface;

import com.landerel.dlna.DLNAMedia;
import com.landerel.iqiyi.PSCallbackInfoManager;
import com.landerel.iqiyi.PSConfigInfo;
import com.landerel.iqiyi.PSMessageListener;
import com.landerel.iqiyi.PSServiceManager;
import com.landerel.iqiyi.qimo.QimoExecutionResult;
import com.landerel.iqiyi.util.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import push_screen.PushScreenProtocol;

/**
 * The library as a TV app uses it, run under Robolectric: mvn -B test -Dtest=TvAppExample
 * A phone pushes a DLNA video through the stand-in plugin; the player plays it and reports its state,
 * which the device is asked to send to the phones.
 */
@RunWith(RobolectricTestRunner.class)
public class TvAppExample {

    /** The TV app's player: it prints what it is asked. */
    static class TvPlayer implements PSMessageListener {
        /**
         * Prefixes each line with "player:" so the player's output can be told apart from the
         * service, phone and device lines that run prints.
         */
        private static void say(String what) {
            System.out.println("player: " + what);
        }

        @Override
        public QimoExecutionResult onStart(MediaInfo info) {
            say("onStart " + info);
            // the player tells the library what it plays, then that it plays
            PSCallbackInfoManager.getInstance().updateMediaInfo(info);
            PSCallbackInfoManager.getInstance().setMeidaPlay(info.session, 0);
            // When onStart is reached through QimoMessageListener.start, this object is the
            // command's result; msg stays unset, so the reply to the phone carries result "true".
            QimoExecutionResult result = new QimoExecutionResult();
            result.result = true;
            return result;
        }

        @Override public void onStop() { say("onStop"); }
        @Override public void onPause() { say("onPause"); }
        @Override public void onSeekTo(int pos) { say("onSeekTo " + pos); }
        @Override public void onResume() { say("onResume"); }
        /**
         * Both report 0, so phoneSync and landeRelSync in QimoMessageListener hand position 0 to
         * PSResourceManager.
         */
        @Override public int onGetDuration() { say("onGetDuration"); return 0; }
        @Override public int onGetPosition() { say("onGetPosition"); return 0; }
        @Override public boolean onSetPlayList(List<MediaInfo> playlist, int startIndex) { say("onSetPlayList " + playlist); return true; }
        @Override public boolean onSetVolume(int volume) { say("onSetVolume " + volume); return true; }
        @Override public boolean onPlayNext() { say("onPlayNext"); return true; }
        @Override public boolean onPlayLast() { say("onPlayLast"); return true; }
        @Override public void onSetEpisodeExit(String key, String episode) { say("onSetEpisodeExit " + key + " " + episode); }
        @Override public void onSetDelayExit(long delay, String title) { say("onSetDelayExit " + delay); }
        /**
         * Answered through answerMsg, so a phone asking for the stop delay gets msg "0".
         */
        @Override public int onGetStopDelay() { say("onGetStopDelay"); return 0; }
        @Override public void onSetVideoSpeed(String speed) { say("onSetVideoSpeed " + speed); }
        @Override public boolean onChangeWatchTa(String channelId, String album) { say("onChangeWatchTa " + channelId); return true; }
        @Override public void onUpdateLyric(String url) { say("onUpdateLyric " + url); }
        /**
         * Answered through answerMsg, so a phone asking for the mute state gets msg "false".
         */
        @Override public boolean onGetMuteState() { say("onGetMuteState"); return false; }
        @Override public void onSeekLeft() { say("onSeekLeft"); }
        @Override public void onSeekRight() { say("onSeekRight"); }
        @Override public void onStoreImage(String fileName, ByteArrayOutputStream fileData) { say("onStoreImage " + fileName); }
        @Override public float onGetRate() { say("onGetRate"); return 1; }
        @Override public void onSetRate(float rate) { say("onSetRate " + rate); }
        @Override public void onChangePictureSize(double rotate, double scale, double slide) { say("onChangePictureSize"); }
        @Override public int onGetVolume() { say("onGetVolume"); return 50; }
        @Override public Surface onGetMirrorSurface() { say("onGetMirrorSurface"); return null; }
        @Override public void onChangeMirrorSurfaceSize(int width, int height) { say("onChangeMirrorSurfaceSize " + width + "x" + height); }
        @Override public void onVolumeUp() { say("onVolumeUp"); }
        @Override public void onVolumeDown() { say("onVolumeDown"); }
        @Override public void onUpdateAudioInfo(MediaInfo.AudioInfo audioinfo) { say("onUpdateAudioInfo " + audioinfo.name); }
        @Override public String onSaveAudioAlbum(String filename, ByteArrayOutputStream fileData) { say("onSaveAudioAlbum " + filename); return null; }
        @Override public void onSeekLeftContinuousStart() { say("onSeekLeftContinuousStart"); }
        @Override public void onSeekRightContinuousStart() { say("onSeekRightContinuousStart"); }
        @Override public void onSeekContinuousEnd() { say("onSeekContinuousEnd"); }
        @Override public boolean onSetDolby(boolean enable) { say("onSetDolby " + enable); return true; }
        @Override public void onClickPlayback() { say("onClickPlayback"); }
        @Override public boolean onSetPlayMode(int playModeIndex) { say("onSetPlayMode " + playModeIndex); return true; }
        /**
         * Catch-all for named commands; prints the command followed by its parameters, for example
         * "name [1, 2]", and returns null.
         */
        @Override public Object controlCommand(String command, Object... params) { say(command + " " + Arrays.toString(params)); return null; }
    }

    /** The app's view of the device's services. */
    static class ServiceState implements PSServiceManager.ServiceStateCallback {
        /**
         * Counts one down for each of the three start callbacks below, whether the reported result
         * is true or false.
         */
        final CountDownLatch started = new CountDownLatch(3);
        /**
         * Released only by onServiceStopped.
         */
        final CountDownLatch stopped = new CountDownLatch(1);

        @Override public void onQimoResult(boolean result) { System.out.println("service: qimo started " + result); started.countDown(); }
        @Override public void onAirplayResult(boolean result) { System.out.println("service: airplay started " + result); started.countDown(); }
        @Override public void onPushServiceResult(boolean result) { System.out.println("service: push service started " + result); started.countDown(); }
        /**
         * The publish callbacks only print, so the start wait in run never depends on them.
         */
        @Override public void onQimoServicePublished(String itface) { System.out.println("service: qimo published on " + itface); }
        @Override public void onAirplayServicePublished(String itfname) { System.out.println("service: airplay published on " + itfname); }
        @Override public void onServiceStopped() { System.out.println("service: stopped"); stopped.countDown(); }
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PSConfigInfo config = new PSConfigInfo();
        // Names the Linux loopback interface, so the services are set up on the local machine
        // only.
        config.targetInterface = "lo";
        // A fresh temporary directory per run, so cache files from earlier runs are not picked up.
        config.cachePath = Files.createTempDirectory("airplay").toString();
        config.deviceName = "Living room TV";
        config.deviceId = "example-device";
        config.hardVersion = "1";
        config.appVersion = "1.0.0.6";
        config.featureBitmap = "1";

        ServiceState state = new ServiceState();
        PSServiceManager.getInstance().init(context, config, state, new TvPlayer());
        PSServiceManager.getInstance().startService();
        // await returns false after 10 seconds and the result is ignored, so the test goes on even
        // if fewer than three start results arrived.
        state.started.await(10, TimeUnit.SECONDS);

        // a phone pushes a video over DLNA
        PushScreenProtocol device = PushScreenProtocol.getInstance();
        System.out.println("phone: DLNA push http://localhost/movie.mp4?a=1&amp;b=2");
        // The DLNA media carries only a URI and the title "Movie"; artist, album and icon URI are
        // null.
        device.dlnaController.controlCommand("launchVideoPlayer",
                new DLNAMedia("http://localhost/movie.mp4?a=1&amp;b=2", "Movie", null, null, null));

        // Runs as soon as controlCommand returns, with no wait, so only messages recorded by then
        // are printed.
        for (String message : device.sentToPhones) {
            System.out.println("device to phones: " + message);
        }

        PSServiceManager.getInstance().stopService();
        // Same timeout rule as the start wait: after 10 seconds the test prints the commands
        // regardless.
        state.stopped.await(10, TimeUnit.SECONDS);
        System.out.println("device was asked: " + device.commands);
    }
}

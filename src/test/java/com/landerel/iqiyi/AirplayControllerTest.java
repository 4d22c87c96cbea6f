/*
 * Drives the AirPlay controller through audio, photo, video and screen-mirroring sessions on a
 * fresh test rig, and checks what reaches the TV app's recorded player and the commands and events
 * sent to the device and app. Each test takes the controller from the rig's plugin and seeds any
 * player answers its calls will read. It then reads back the player's call log in order, with the
 * session kept on the started MediaInfo linking controller calls to PSCallbackInfoManager
 * callbacks.
 */
package com.landerel.iqiyi;

import static com.landerel.iqiyi.TvRig.assertHas;
import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.landerel.airplay.IAirplayController;
import com.landerel.iqiyi.util.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AirplayControllerTest {

    @Test
    public void phonePlaysAudio() throws Exception {
        TvRig tv = new TvRig();
        IAirplayController airplay = tv.plugin.airplayController;
        tv.player.answers.put("onSaveAudioAlbum", "/cache/Song.jpg");

        airplay.launchAudioPlayer();
        // This same MediaInfo is asserted again after the updates below, so the test expects the
        // controller to change the started object in place rather than start a new one.
        MediaInfo audio = tv.player.last();
        assertEquals(MediaInfo.AUDIO_TYPE_AIRPLAY, audio.audioInfo.type);
        airplay.updateAudioInfo("Ann", "Song", "Best");
        airplay.updateAlbumPicture(new ByteArrayOutputStream());
        assertEquals("Song", audio.audioInfo.name);
        assertEquals("Ann", audio.audioInfo.artist);
        assertEquals("/cache/Song.jpg", audio.audioInfo.albumUri);

        // AirPlay's volume runs from -30 dB to 0 dB; iOS 10's mute (-144) and max (0) are not passed on
        for (String volume : new String[]{"-15", "-30", "0", "-144", "loud"}) {
            airplay.setVolume(volume);
        }
        airplay.exitAudioPlayer();
        assertHas(tv.player.calls, "onSaveAudioAlbum[Song, ");
        assertEquals("onStart onUpdateAudioInfo onSaveAudioAlbum onUpdateAudioInfo onSetVolume onSetVolume onStop",
                tv.player.names());
        // These are the only two volume calls: -15 dB, halfway through the range, maps to 50 and
        // -30 dB maps to 0, while the non-numeric "loud" yields no call at all.
        assertEquals("onSetVolume[50]", tv.player.calls.get(4));
        assertEquals("onSetVolume[0]", tv.player.calls.get(5));
    }

    @Test
    public void phoneShowsPhotos() throws Exception {
        TvRig tv = new TvRig();
        IAirplayController airplay = tv.plugin.airplayController;

        airplay.launchImagePlayer("http://localhost/p1.jpg", false);
        MediaInfo photo = tv.player.last();
        assertEquals("http://localhost/p1.jpg", photo.pictureInfo.picture.url);
        assertEquals(MediaInfo.PICTURE_TYPE_AIRPLAY, photo.pictureInfo.picture.type);
        airplay.imageLoading();
        airplay.startSlideShow(3, "Dissolve");
        assertEquals(MediaInfo.MEDIA_TYPE_PICTURE, tv.player.last().mediaType);
        airplay.storeImage("p2", new ByteArrayOutputStream());
        airplay.exitImagePlayer();
        // Launch, loading and slide show each start the player again, so three onStart calls come
        // before the stored image.
        assertEquals("onStart onStart onStart onStoreImage onStop", tv.player.names());
        assertHas(tv.player.calls, "onStoreImage[p2, ");
    }

    @Test
    public void phonePlaysVideo() throws Exception {
        TvRig tv = new TvRig();
        IAirplayController airplay = tv.plugin.airplayController;
        tv.player.answers.put("onGetDuration", 90000);
        tv.player.answers.put("onGetPosition", 30000);

        // a paused launch waits for rate 1, which starts it at its start position
        airplay.launchVideoPlayer("http://localhost/v.m3u8", "12", "sid-1", true);
        // Nothing starts until the rate call, and the start position "12", in seconds, becomes a
        // history of 12000 ms.
        assertEquals(0, tv.player.started.size());
        airplay.videoPlayerSetRate("1");
        MediaInfo video = tv.player.last();
        assertEquals("http://localhost/v.m3u8", video.videoInfo.uri);
        assertEquals(12000, video.videoInfo.history);
        PSCallbackInfoManager.getInstance().setMeidaPlay(video.session, 0);
        assertHas(tv.plugin.commands, "onSendVideoEvent[playing]");

        airplay.videoPlayerSetRate("0");
        airplay.videoPlayerSetRate("1");
        airplay.videoPlayerSeek("12.5");
        airplay.setVideoVolumn("0.5");
        // A duration of 90000 ms is reported in whole seconds as "90"; getCurrPos reads both
        // position and duration, and at 89000 ms of 90000 it reports the full 90.
        assertEquals("90", airplay.getDuration());
        assertEquals("30", airplay.getCurrPos());
        tv.player.answers.put("onGetPosition", 89000);
        assertEquals("90", airplay.getCurrPos());
        // An exit for a session id other than the launched one ("sid-2") reaches the player not at
        // all; only "sid-1" stops it, followed by a rate of 0.
        airplay.exitVideoPlayer("sid-2");
        airplay.exitVideoPlayer("sid-1");
        // From the second call on, rate 0 pauses, rate 1 resumes, a seek of "12.5" s becomes 12500
        // ms and a volume of "0.5" becomes 50.
        assertEquals("[onSetRate[1.0], onPause[], onSetRate[0.0], onResume[], onSetRate[1.0], onSeekTo[12500], "
                + "onSetVolume[50], onGetDuration[], onGetPosition[], onGetDuration[], onGetPosition[], onGetDuration[], "
                + "onStop[], onSetRate[0.0]]", tv.player.calls.subList(1, tv.player.calls.size()).toString());
    }

    @Test
    public void phoneMirrorsItsScreen() throws Exception {
        TvRig tv = new TvRig();
        IAirplayController airplay = tv.plugin.airplayController;

        airplay.startMirrorMode(1);
        // With no mirror surface answered, the player returns null and mirroring does not start;
        // once a Surface is answered, the same call starts it.
        assertEquals(0, tv.player.started.size());
        tv.player.answers.put("onGetMirrorSurface", new Surface(new SurfaceTexture(0)));
        airplay.startMirrorMode(1);
        assertEquals(MediaInfo.MEDIA_TYPE_MIRROR, tv.player.last().mediaType);
        assertHas(tv.plugin.commands, "onSetMirrorQuality[0]");
        assertHas(tv.plugin.commands, "setMirrorSurface");
        airplay.notifyMirrorResolution(1280, 720);
        airplay.stopMirrorMode();
        assertHas(tv.player.calls, "onChangeMirrorSurfaceSize[1280, 720]");
        assertHas(tv.player.calls, "onStop");

        // An interface name passed through controlCommand comes back to the app as a published
        // event.
        airplay.controlCommand("publishedOnInterface", "lo");
        assertEquals("[onAirplayServicePublished lo]", tv.events.toString());
    }
}

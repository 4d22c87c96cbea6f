/*
 * Tests the DLNA controller the library gave the plugin, acting as a phone. Launch commands must
 * turn a DLNAMedia into the player's MediaInfo, with HTML entities in URLs and titles decoded.
 * Playback commands must be forwarded only while that DLNA media is the one in front. Once an
 * AirPlay picture replaces it, the same commands leave the player untouched and queries answer 0.
 */
package com.landerel.iqiyi;

import static com.landerel.iqiyi.TvRig.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.landerel.dlna.DLNAMedia;
import com.landerel.dlna.IDLNAController;
import com.landerel.iqiyi.util.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandardDLNAControllerTest {

    @Test
    public void phonePushesVideoAudioAndPicture() throws Exception {
        TvRig tv = new TvRig();
        IDLNAController dlna = tv.plugin.dlnaController;

        // The URL carries "&amp;", and the player must receive a plain "&". The controller
        // therefore unescapes entities before passing the URI on.
        dlna.controlCommand("launchVideoPlayer", new DLNAMedia("http://localhost/v.mp4?a=1&amp;b=2", "Film", null, null, null));
        MediaInfo video = tv.player.last();
        assertEquals(MediaInfo.MEDIA_TYPE_VIDEO, video.mediaType);
        assertEquals("http://localhost/v.mp4?a=1&b=2", video.videoInfo.uri);
        assertEquals("Film", video.videoInfo.name);

        // Numeric entities &#72;&#105; decode to "Hi" and &lt; &gt; to angle brackets, giving the
        // expected name "Hi <live>".
        dlna.controlCommand("launchAudioPlayer", new DLNAMedia("http://localhost/a.mp3", "&#72;&#105; &lt;live&gt;",
                "Ann", "Best", "http://localhost/cover.jpg"));
        MediaInfo audio = tv.player.last();
        assertEquals(MediaInfo.MEDIA_TYPE_AUDIO, audio.mediaType);
        assertEquals("Hi <live>", audio.audioInfo.name);
        assertEquals("Ann", audio.audioInfo.artist);
        assertEquals("Best", audio.audioInfo.album);
        assertEquals("http://localhost/cover.jpg", audio.audioInfo.albumUri);
        // The song id is the decimal text of the URL's String.hashCode. The same URL therefore
        // always yields the same id.
        assertEquals(String.valueOf("http://localhost/a.mp3".hashCode()), audio.audioInfo.songId);
        dlna.controlCommand("pause");
        assertHas(tv.player.calls, "onPause");

        dlna.controlCommand("launchImagePlayer", new DLNAMedia("http://localhost/p.jpg", "Photo", null, null, null));
        assertEquals("http://localhost/p.jpg", tv.player.last().pictureInfo.picture.url);
        dlna.controlCommand("exitPlayer");
        assertHas(tv.player.calls, "onStop");
        // A picture URL pushed through DLNA is reported as source "other".
        assertEquals("other", dlna.controlCommand("getMediaSource", "http://localhost/p.jpg"));
    }

    @Test
    public void controlsReachThePlayerOnlyForTheMediaInFront() throws Exception {
        TvRig tv = new TvRig();
        IDLNAController dlna = tv.plugin.dlnaController;
        // These answers fix what the player returns, so getDuration and getCurrPos can be checked
        // as 60000 and 1500 passed straight through.
        tv.player.answers.put("onGetDuration", 60000);
        tv.player.answers.put("onGetPosition", 1500);

        dlna.controlCommand("launchVideoPlayer", new DLNAMedia("http://localhost/v.mp4", "Film", null, null, null));
        dlna.controlCommand("pause");
        dlna.controlCommand("resume");
        // The seek offset 3000 must reach the player unchanged, as onSeekTo[3000].
        dlna.controlCommand("onVideoPlayerSeek", 3000);
        assertEquals(60000, dlna.controlCommand("getDuration"));
        assertEquals(1500, dlna.controlCommand("getCurrPos"));
        assertHas(tv.player.calls, "onPause");
        assertHas(tv.player.calls, "onResume");
        assertHas(tv.player.calls, "onSeekTo[3000]");

        // an AirPlay picture comes in front: the DLNA video's controls no longer reach the player
        tv.plugin.airplayController.launchImagePlayer("http://localhost/p.jpg", false);
        // Cleared so that only the calls made after the AirPlay launch are checked below.
        tv.player.calls.clear();
        dlna.controlCommand("pause");
        dlna.controlCommand("resume");
        dlna.controlCommand("onVideoPlayerSeek", 3000);
        dlna.controlCommand("exitPlayer");
        // With other media in front, the queries answer 0 instead of the player's 60000 and 1500.
        assertEquals(0, dlna.controlCommand("getDuration"));
        assertEquals(0, dlna.controlCommand("getCurrPos"));
        // Only calls starting with onStart are allowed here; any onPause, onResume, onSeekTo or
        // onStop fails, with the recorded list as the message.
        assertFalse(tv.player.calls.toString(), tv.player.calls.stream().anyMatch(c -> !c.startsWith("onStart")));
    }
}

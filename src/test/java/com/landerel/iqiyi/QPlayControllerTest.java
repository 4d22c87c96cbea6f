/*
 * Drives the QPlay controller with commands and tracks and checks the player calls they produce.
 * One test plays a single track from start to exit. The other fills the plugin's QPlay queue with
 * three tracks and reads back the play list that each play mode and start index hands the player.
 */
package com.landerel.iqiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landerel.IPluginEntry.PlayMode;
import com.landerel.iqiyi.util.MediaInfo;
import com.landerel.qplay.IQPlayController;
import com.landerel.qplay.QPlayTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QPlayControllerTest {

    /**
     * Each track gets an id, art and a single mp3 URI built from its name, so assertions can tell
     * tracks apart by name.
     */
    private static QPlayTrack track(String name) {
        QPlayTrack track = new QPlayTrack();
        track.songID = name + "-id";
        track.title = name;
        track.creator = "Singer";
        track.album = "Album";
        track.albumArtURI = "http://localhost/" + name + ".jpg";
        track.trackURIs = Collections.singletonList("http://localhost/" + name + ".mp3");
        return track;
    }

    @Test
    public void phonePlaysATrack() throws Exception {
        TvRig tv = new TvRig();
        IQPlayController qplay = tv.plugin.qplayController;

        assertEquals(true, qplay.controlCommand("startPlayer", track("one")));
        MediaInfo audio = tv.player.last();
        assertEquals("one", audio.audioInfo.name);
        assertEquals("Singer", audio.audioInfo.artist);
        assertEquals("one-id", audio.audioInfo.songId);
        assertEquals("tencent", audio.audioInfo.source);
        assertEquals("http://localhost/one.mp3", audio.audioInfo.uri);

        qplay.controlCommand("Pause");
        // Play with true is logged as a seek to 0 before the resume, so the track restarts from
        // the beginning.
        qplay.controlCommand("Play", true);
        qplay.controlCommand("Seek", 4000);
        qplay.controlCommand("updateQplayLyric", "http://localhost/one.lrc");
        qplay.controlCommand("exit");
        assertEquals("[onStart[" + audio + "], onPause[], onSeekTo[0], onResume[], onSeekTo[4000], "
                + "onUpdateLyric[http://localhost/one.lrc], onStop[]]", tv.player.calls.toString());
    }

    /** The play list that a command hands the player, by track name. */
    private String playList(TvRig tv, String command, int count, int start, PlayMode mode) {
        tv.player.calls.clear();
        tv.plugin.qplayController.controlCommand(command, count, start, mode);
        // The regex rewrites each MediaInfo's text (media type 2 and its mp3 URI) to the track's
        // one-letter name, so a list reads as "[b, c]".
        return tv.player.calls.toString().replaceAll("\\[MediaInfo, mediaType:2, uri: http://localhost/(\\w)\\.mp3]", "$1");
    }

    @Test
    public void playModesOrderThePlayList() throws Exception {
        TvRig tv = new TvRig();
        for (String name : new String[]{"a", "b", "c"}) {
            tv.plugin.qplayQueue.add(track(name));
        }
        // NORMAL plays from start 1 to the end, giving b and c; LIST_LOOP adds the tracks before
        // the start, giving b, c, a.
        assertTrue(playList(tv, "setPlayMode", 3, 1, PlayMode.NORMAL).startsWith("[onSetPlayList[[b, c], "));
        assertTrue(playList(tv, "setPlayMode", 3, 1, PlayMode.LIST_LOOP).startsWith("[onSetPlayList[[b, c, a], "));
        // a start past the end wraps round
        assertTrue(playList(tv, "setNextMedia", 3, 4, PlayMode.SHUFFLE).startsWith("[onSetPlayList[[b, c, a], "));
        // A count of 0 hands the player nothing, not even an empty list.
        assertEquals("[]", playList(tv, "setNextMedia", 0, 0, PlayMode.LIST_LOOP));
    }
}

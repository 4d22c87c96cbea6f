/*
 * Sends Qimo control messages as a phone would, through the plugin's IQimoListener, and checks the
 * JSON answer, the player calls and the state messages that follow. Each message is JSON with type
 * "control", a control name and a value object. send builds each message and parses the reply, and
 * result reads the true/false flag from its value. The tests cover pushing single videos and
 * lists, playback commands, refused messages, sync answers, and the mirror and AirPlay settings
 * kept between calls.
 */
package com.landerel.iqiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landerel.iqiyi.util.MediaInfo;
import com.landerel.qimo.IQimoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QimoMessageListenerTest {

    private static JsonObject send(TvRig tv, String control, String value) {
        IQimoListener phone = tv.plugin.qimoListener;
        // The value argument is spliced in as raw JSON, so callers pass an object literal such as
        // "{}".
        String answer = phone.onMessageReceived("{\"type\":\"control\",\"control\":\"" + control + "\",\"value\":" + value + "}");
        return JsonParser.parseString(answer).getAsJsonObject();
    }

    private static String result(JsonObject answer) {
        // The result comes back as the string "true" or "false".
        return answer.getAsJsonObject("value").get("result").getAsString();
    }

    @Test
    public void phonePushesAnIqiyiVideo() throws Exception {
        TvRig tv = new TvRig();
        JsonObject answer = send(tv, "pushVideo", "{\"aid\":\"a1\",\"tvid\":\"t1\",\"title\":\"Show\","
                + "\"session\":\"s-9\",\"key\":\"k-9\",\"history\":\"5000\",\"channel_id\":\"2\"}");
        assertEquals("pushVideo", answer.get("control").getAsString());
        assertEquals("true", result(answer));
        MediaInfo video = tv.player.last();
        assertEquals("t1", video.videoInfo.tvId);
        // The history "5000" is taken as milliseconds as given, unlike the AirPlay start position,
        // which is in seconds.
        assertEquals(5000, video.videoInfo.history);

        // Playing the session sends the phones a state message; the first one sent carries the
        // pushed session, key and tvid as video_id.
        PSCallbackInfoManager.getInstance().setMeidaPlay(video.session, 0);
        JsonObject sent = JsonParser.parseString(tv.plugin.sentToPhones.get(0)).getAsJsonObject().getAsJsonObject("value");
        assertEquals("s-9", sent.get("session").getAsString());
        assertEquals("k-9", sent.get("key").getAsString());
        assertEquals("t1", sent.get("video_id").getAsString());

        // getSession answers afterwards with that same session and key.
        JsonObject session = send(tv, "getSession", "{}").getAsJsonObject("value");
        assertEquals("s-9", session.get("session").getAsString());
        assertEquals("k-9", session.get("key").getAsString());
    }

    @SuppressWarnings("unchecked")
    private static String kinds(TvRig tv) {
        Object[] args = tv.player.lastArgs.get("onSetPlayList");
        StringBuilder kinds = new StringBuilder();
        for (MediaInfo info : (List<MediaInfo>) args[0]) {
            // Digits are stripped from each session id, leaving its kind, and the play index is
            // appended, as in "iqiyi iqiyi 1".
            kinds.append(info.session.replaceAll("\\d", "")).append(' ');
        }
        return kinds.append(args[1]).toString();
    }

    @Test
    public void phonePushesAPlayListOfEitherKind() throws Exception {
        TvRig tv = new TvRig();
        assertEquals("true", result(send(tv, "pushPlayList", "{\"index\":1,\"playlist\":["
                + "{\"aid\":\"a1\",\"tvid\":\"t1\"},{\"aid\":\"a2\",\"tvid\":\"t2\"}]}")));
        assertEquals("iqiyi iqiyi 1", kinds(tv));
        // an item without a tvid makes it a list of web videos
        send(tv, "pushPlayList", "{\"index\":0,\"playlist\":[{\"aid\":\"a1\",\"tvid\":\"t1\"},{\"url\":\"http://localhost/v\"}]}");
        // A single such item turns every entry into net, including the one that has a tvid.
        assertEquals("net net 0", kinds(tv));
    }

    @Test
    public void wrongMessagesAreAnsweredFalse() throws Exception {
        TvRig tv = new TvRig();
        // An unknown control, a non-numeric seek position, a picture push with no data and text
        // that is not JSON are each answered with result "false", and none of them starts
        // anything.
        assertEquals("false", result(send(tv, "noSuchControl", "{}")));
        assertEquals("false", result(send(tv, "seek", "{\"desValue\":\"soon\"}")));
        assertEquals("false", result(send(tv, "pushPicture", "{}")));
        String answer = tv.plugin.qimoListener.onMessageReceived("not a qimo message");
        assertEquals("false", result(JsonParser.parseString(answer).getAsJsonObject()));
        assertEquals(0, tv.player.started.size());
    }

    @Test
    public void playbackCommandsReachThePlayer() throws Exception {
        TvRig tv = new TvRig();
        tv.player.answers.put("onGetStopDelay", 600);
        tv.player.answers.put("onGetMuteState", true);
        // Each row holds the control name, its value JSON and the single player call expected;
        // strings such as "35" and "1.5" arrive at the player as numbers.
        String[][] commands = {
                {"stop", "{}", "onStop[]"}, {"pause", "{}", "onPause[]"}, {"resume", "{}", "onResume[]"},
                {"seek", "{\"desValue\":\"4000\"}", "onSeekTo[4000]"},
                {"setVolume", "{\"volume\":\"35\"}", "onSetVolume[35]"},
                {"playNext", "{}", "onPlayNext[]"}, {"playLast", "{}", "onPlayLast[]"},
                {"setEpisode", "{\"key\":\"album\",\"episode\":\"3\"}", "onSetEpisodeExit[album, 3]"},
                {"setDelayExit", "{\"delay\":\"600\",\"title\":\"Show\"}", "onSetDelayExit[600, Show]"},
                {"setSpeed", "{\"speed\":\"1.5\"}", "onSetVideoSpeed[1.5]"},
                {"changeWatchTa", "{\"ta\":\"ta-1\",\"aid\":\"a1\"}", "onChangeWatchTa[ta-1, a1]"},
                {"setDolby", "{\"enable\":\"true\"}", "onSetDolby[true]"},
                {"setPlayMode", "{\"play_mode\":\"2\"}", "onSetPlayMode[2]"}};
        for (String[] command : commands) {
            // Clearing before each command makes every row check exactly one call.
            tv.player.calls.clear();
            assertEquals(command[0], "true", result(send(tv, command[0], command[1])));
            assertEquals(command[0], "[" + command[2] + "]", tv.player.calls.toString());
        }
        // Queries answer in a "msg" field, with the answers seeded above turned into strings.
        assertEquals("600", send(tv, "getStopDelay", "{}").getAsJsonObject("value").get("msg").getAsString());
        assertEquals("true", send(tv, "getMuteState", "{}").getAsJsonObject("value").get("msg").getAsString());
    }

    @Test
    public void syncAnswersTheStateWithThePlayersPosition() throws Exception {
        TvRig tv = new TvRig();
        send(tv, "pushNetVideo", "{\"url\":\"http://localhost/v.mp4\",\"title\":\"Clip\",\"tvid\":\"t5\"}");
        // The position is seeded after the push and sync answers 7000, so sync asks the player at
        // that moment rather than using kept state.
        tv.player.answers.put("onGetPosition", 7000);
        JsonObject sync = send(tv, "phoneSync", "{}");
        assertEquals("sync", sync.get("type").getAsString());
        assertEquals(7000, sync.getAsJsonObject("value").get("play_position").getAsInt());
        assertEquals("t5", sync.getAsJsonObject("value").get("video_id").getAsString());
        JsonObject landeRel = send(tv, "landeRelSync", "{}").getAsJsonObject("value");
        assertEquals("Clip", landeRel.get("title").getAsString());
        assertEquals(7000, landeRel.get("play_position").getAsInt());
    }

    @Test
    public void mirrorQualityAndAirplayStopAreKept() throws Exception {
        TvRig tv = new TvRig();
        assertEquals("true", result(send(tv, "setMirrorQuality", "{\"quality\":\"2\"}")));
        assertEquals(2, tv.plugin.mirrorQuality);
        // The stored quality comes back as a string.
        assertEquals("2", send(tv, "getMirrorQuality", "{}").getAsJsonObject("value").get("quality").getAsString());

        // with the AirPlay stop flag set, AirPlay's own stop leaves the video playing
        send(tv, "setAirplayStop", "{\"airplay_stop\":\"true\"}");
        tv.plugin.airplayController.launchVideoPlayer("http://localhost/v.m3u8", "0", "sid-1", true);
        tv.plugin.airplayController.videoPlayerSetRate("1");
        tv.player.calls.clear();
        tv.plugin.airplayController.exitVideoPlayer("sid-1");
        // Once the flag is set, no player call at all follows the AirPlay exit, not even onStop or
        // a rate change.
        assertEquals("[]", tv.player.calls.toString());
    }
}

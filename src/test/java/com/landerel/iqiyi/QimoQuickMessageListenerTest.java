/*
 * Tests that Qimo quick-remote key bytes reach the player and that a phone connection reaches the
 * app. Each test builds a fresh TvRig and plays the phone by calling the listeners the library
 * handed to the plugin. It then compares the player's recorded calls, as strings, with the
 * expected list.
 */
package com.landerel.iqiyi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QimoQuickMessageListenerTest {

    @Test
    public void remoteKeysReachThePlayer() throws Exception {
        TvRig tv = new TvRig();
        // Each row pairs a key byte, written as text, with the one call expected after the channel
        // check; an empty string means no further call is expected, as for 52 and 100.
        String[][] keys = {
                {"0", "onVolumeUp[]"}, {"1", "onVolumeDown[]"}, {"2", "onSeekLeft[]"}, {"3", "onSeekRight[]"},
                {"49", "onStop[]"}, {"50", "onClickPlayback[]"}, {"51", "onStop[]"}, {"52", ""},
                {"53", "onSeekLeftContinuousStart[]"}, {"54", "onSeekRightContinuousStart[]"},
                {"55", "onVolumeUp[]"}, {"56", "onVolumeDown[]"}, {"57", "onSeekLeft[]"}, {"58", "onSeekRight[]"},
                {"59", "onSeekLeftContinuousStart[]"}, {"60", "onSeekRightContinuousStart[]"},
                {"61", "onSeekContinuousEnd[]"}, {"96", "controlCommand[onSwitchToSniff, []]"},
                {"97", "controlCommand[onReboot, []]"}, {"113", "controlCommand[onScreenAdjustMinus, []]"},
                {"114", "controlCommand[onScreenAdjustPlus, []]"}, {"100", ""}};
        for (String[] key : keys) {
            tv.player.calls.clear();
            // Byte.parseByte works because every code in the table is at most 127; a code such as
            // "200" would throw NumberFormatException instead of reaching the listener.
            tv.plugin.quickListener.onQuicklySendMessageRecieved(Byte.parseByte(key[0]));
            // each key first asks the app whether the quick channel is active
            List<String> expected = new ArrayList<>();
            expected.add("controlCommand[onCheckQuicklyChannelActive, [" + key[0] + "]]");
            if (!key[1].isEmpty()) {
                expected.add(key[1]);
            }
            // The message names the failing key, so one wrong row can be told from the others.
            assertEquals("key " + key[0], expected, tv.player.calls);
        }

        tv.player.calls.clear();
        // With the check answered false, key 49, which otherwise gives onStop, must leave only the
        // channel check as a recorded controlCommand.
        tv.player.answers.put("onCheckQuicklyChannelActive", false);
        tv.plugin.quickListener.onQuicklySendMessageRecieved((byte) 49);
        assertEquals("controlCommand", tv.player.names());
    }

    @Test
    public void phoneConnectionReachesTheApp() throws Exception {
        TvRig tv = new TvRig();
        // connect adds the phone to the plugin's list and calls the connection listener with true,
        // which must arrive as exactly one onReceiveDeviceConnect command.
        tv.plugin.connect("phone-1", true);
        assertEquals("[controlCommand[onReceiveDeviceConnect, [true]]]", tv.player.calls.toString());
    }
}

package com.landerel.iqiyi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QimoQuickMessageListenerTest {

    @Test
    public void remoteKeysReachThePlayer() throws Exception {
        TvRig tv = new TvRig();
        Object[][] keys = {
                {0, "onVolumeUp"}, {1, "onVolumeDown"}, {2, "onSeekLeft"}, {3, "onSeekRight"},
                {49, "onStop"}, {50, "onClickPlayback"}, {51, "onStop"}, {52, ""},
                {53, "onSeekLeftContinuousStart"}, {54, "onSeekRightContinuousStart"},
                {55, "onVolumeUp"}, {56, "onVolumeDown"}, {57, "onSeekLeft"}, {58, "onSeekRight"},
                {59, "onSeekLeftContinuousStart"}, {60, "onSeekRightContinuousStart"}, {61, "onSeekContinuousEnd"},
                {0x60, "onSwitchToSniff"}, {0x61, "onReboot"}, {0x71, "onScreenAdjustMinus"},
                {0x72, "onScreenAdjustPlus"}, {100, ""}};
        for (Object[] key : keys) {
            tv.player.calls.clear();
            tv.plugin.quickListener.onQuicklySendMessageRecieved((byte) (int) (Integer) key[0]);
            String calls = tv.player.calls.toString();
            // each key first asks the app whether the quick channel is active
            String asked = calls.replaceFirst("^\\[controlCommand\\[onCheckQuicklyChannelActive, \\[-?\\d+\\]\\](, )?", "[");
            String call = asked.replaceAll("^\\[controlCommand\\[(\\w+), \\[\\]\\]\\]$", "$1").replaceAll("[\\[\\]]", "");
            assertEquals("key " + key[0] + ": " + calls, key[1], call);
        }

        tv.player.calls.clear();
        tv.player.answers.put("onCheckQuicklyChannelActive", false);
        tv.plugin.quickListener.onQuicklySendMessageRecieved((byte) 49);
        assertEquals("controlCommand", tv.player.names());
    }

    @Test
    public void phoneConnectionReachesTheApp() throws Exception {
        TvRig tv = new TvRig();
        tv.plugin.connect("phone-1", true);
        assertEquals("[controlCommand[onReceiveDeviceConnect, [true]]]", tv.player.calls.toString());
    }
}

/*
 * Process-wide singleton that forwards AirPlay service, mirroring and playback-state commands by
 * name to an IAirplayReceiver through controlCommand. setAirplayReceiver must be called first,
 * because every forwarding method uses the receiver without a null check. Two flags decide whether
 * leaving video playback is reported to the sender as stopped: isVideoPlaying is set by a
 * "playing" event and cleared by AirplayController on each launch, while mStopVideoFromAirplay
 * marks a stop that came from the sender. startAirplayService makes sure the cache directory
 * exists before asking the receiver to start.
 */
package com.landerel.iqiyi.airplay;

import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.landerel.airplay.IAirplayReceiver;
import com.landerel.iqiyi.PSConfigInfo;

import java.io.File;

public class AirplayHandler {

    private static final String TAG = AirplayHandler.class.getSimpleName();

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static AirplayHandler instance;

    // 用于标志airplay改变播放暂停状态
    public static final String AIRPLAY_LOADING = "loading";
    public static final String AIRPLAY_PLAYING = "playing";
    public static final String AIRPLAY_STOPPED = "stopped";
    public static final String AIRPLAY_PAUSED = "paused";

    private IAirplayReceiver mAirplayReceiver;

    /**
     * 视频是否经过AirplayServer停掉
     */
    private boolean mStopVideoFromAirplay = false;

    private boolean isVideoPlaying = false;

    private AirplayHandler() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized AirplayHandler getInstance() {
        if (null == instance) {
            instance = new AirplayHandler();
        }
        return instance;
    }

    public void setAirplayReceiver(IAirplayReceiver airplayReceiver) {
        mAirplayReceiver = airplayReceiver;
    }

    public void exitMirrorMode() {
        mAirplayReceiver.controlCommand("exitMirrorMode");
    }

    public void setMirrorSurface(Surface surface) {

        // A null surface is ignored and nothing is sent.
        if (surface != null) {
            mAirplayReceiver.controlCommand("setMirrorSurface", surface);
        }
    }


    /**
     * 退出视频后上报播放状态给airplayserver
     */
    public void onExitVideoPlayer() {
        // Reports stopped only if playing was reported and the stop did not come from the sender,
        // then clears the sender-stop flag after every call so it affects one exit only.
        Log.v(TAG, "onExitVideoPlayer:mStopVideoFromAirplay=" + mStopVideoFromAirplay + ",isVideoPlaying=" + isVideoPlaying);

        // airplay命令停掉时不需要再发stopped事件
        if (!mStopVideoFromAirplay && isVideoPlaying) {
            onSendVideoEvent(AIRPLAY_STOPPED);
        }

        // 重置airplay停止标志
        mStopVideoFromAirplay = false;
    }

    /**
     * 关闭AirplayVideoChannel
     */
    public void onCloseVideoChannel() {
        Log.d(TAG, "onCloseVideoChannel");
        mAirplayReceiver.controlCommand("onCloseVideoChannel");
    }


    /**
     * 退出背景音乐
     */
    public void onExitAudioPlayer() {
        Log.d(TAG, "onExitAudioPlayer");
        mAirplayReceiver.controlCommand("onExitAudioPlayer");
    }

    /**
     * 关闭AirplayAudioChannel
     */
    public void onCloseAudioChannel() {
        Log.d(TAG, "onCloseAudioChannel");
        mAirplayReceiver.controlCommand("onCloseAudioChannel");
    }

    /**
     * 退出相册后上报播放状态给airplayserver
     */
    public void onExitPicturePlayer() {
        Log.d(TAG, "onExitPicturePlayer");
        // The stopped state string travels with the exit command.
        mAirplayReceiver.controlCommand("onExitPicturePlayer", AIRPLAY_STOPPED);
    }

    public void setStopVideoFromAirplay(boolean flag) {
        mStopVideoFromAirplay = flag;
    }

    public void setVideoPlaying(boolean flag) {
        isVideoPlaying = flag;
    }

    public void setMirrorDebugEnable(boolean show){
        mAirplayReceiver.controlCommand("setMirrorDebugEnable", show);
    }

    /**
     * 设置airplay声明hostname
     * 
     * @param tvname：hostname
     */
    public void changeHostName(String tvname) {
        mAirplayReceiver.controlCommand("changeHostName", tvname);

    }

    /**
     * 启动AirPlay服务器开始服务
     */
    public boolean startAirplayService(PSConfigInfo configInfo) {
        Log.i(TAG, "Register callbcak...");

        // Network interface the service is published on.
        String ifname = configInfo.targetInterface;

        // 创建airplay文件夹
        File airplayDir = new File(configInfo.cachePath);
        // mkdir creates only the last directory level, so a missing parent makes this fail and the
        // service is not started.
        if (!airplayDir.exists()) {
            boolean mkdir = airplayDir.mkdir();
            if (!mkdir) {
                Log.e(TAG, "airplayDir create fail!");
                return false;
            }
        }

        // Arguments are positional for the receiver's startService; the result is unboxed to
        // boolean, so the receiver must return a Boolean.
        boolean ret = (boolean) mAirplayReceiver.controlCommand("startService",
                ifname, "Reflections", "Reflections", configInfo.deviceName, true, true, 0,
                configInfo.cachePath);
        Log.i(TAG, "Start Airplay Service...[" + (ret ? "Success" : "Fail") + "]");
        return ret;
    }

    public void stopAirplayService() {
        boolean ret = (boolean) mAirplayReceiver.controlCommand("stopService");
        Log.i(TAG, "Stop Airplay Service...[" + (ret ? "Success" : "Fail") + "]");
    }

    public void onSetPcmBlock(boolean pcmBlockState) {
        mAirplayReceiver.controlCommand("onSetPcmBlock", pcmBlockState);

    }

    public void onVideoPlayFinished(boolean statebyactive) {
        mAirplayReceiver.controlCommand("onVideoPlayFinished", statebyactive);

    }

    public void onSendVideoEvent(String stateEventName) {
        if (TextUtils.equals(stateEventName, AIRPLAY_PLAYING)) {
            // Only a "playing" event changes the flag here; other events are forwarded and leave
            // it as it was.
            isVideoPlaying = true;
        }
        mAirplayReceiver.controlCommand("onSendVideoEvent", stateEventName);
    }


    public void onSetMirrorQuality(int type){
        mAirplayReceiver.controlCommand("onSetMirrorQuality", type);
    }

    public void onNotifyVideoPlayStopped(){
        mAirplayReceiver.controlCommand("onNotifyVideoPlayStopped");
    }

    public int onGetMirrorQuality(){
        // Unboxed to int, so the receiver must return an Integer for this command.
        int ret = (int) mAirplayReceiver.controlCommand("onGetMirrorQuality");
        return ret;
    }

    public void onMuteAudio(boolean isMuted){
        mAirplayReceiver.controlCommand("onMuteAudio", isMuted);
    }

    public void onStopVideoPlayer(){
        mAirplayReceiver.controlCommand("onStopVideoPlayer");
    }

    public int getMirrorPort(){
        int ret =  (int) mAirplayReceiver.controlCommand("getMirrorPort");
        return ret;
    }

    public void clearListener(){
        mAirplayReceiver.controlCommand("clearListener");
    }

    public void setAudioEnable(boolean isEnable) {
        mAirplayReceiver.controlCommand("setAudioEnable", isEnable);
    }

}

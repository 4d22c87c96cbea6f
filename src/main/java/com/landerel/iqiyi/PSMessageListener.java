package com.landerel.iqiyi;

import android.view.Surface;

import com.landerel.iqiyi.qimo.QimoExecutionResult;
import com.landerel.iqiyi.util.MediaInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Callbacks the host implements to carry out playback commands from the phone or app UI. Positions
 * and durations are in milliseconds, and volume runs from 0 to 100, as the individual methods
 * state.
 */
public interface PSMessageListener {

    /**
     * 停止播放，对应appui上点击停止按钮
     */
    void onStop();
    
    /**
     * 暂停播放
     */
    void onPause();
    
    /**
     * 跳至某个位置
     *
     * @param pos  单位毫秒
     */
    void onSeekTo(int pos);
    
    /**
     * 恢复播放
     */
    void onResume();
    
    /**
     * 获取当前播放视频的时长,单位毫秒
     */
    int onGetDuration();

    /**
     * 获取当前播放的位置,单位毫秒
     */
    int onGetPosition();
    
    /**
     * 播放列表下发
     */
    boolean onSetPlayList(List<MediaInfo> playlist, int startIndex);
    
    /**
     * 设置播放器音量
     * @param volume 当前音量大小，0～100
     */
    boolean onSetVolume(int volume);
    
    /**
     * 播放下一个, App UI收到切换到下一个消息，会触发该函数
     */
    boolean onPlayNext();
    
    /**
     * 播放上一个节目
     */
    boolean onPlayLast();
    
    /**
     * 根据专辑关键字和集数播放, 手机上输入关键字触发
     * @param key  专辑关键字
     * @param episode  集index
     */
    void onSetEpisodeExit(String key, String episode);
    
    /**
     * 设置延迟关闭视频播放实例, 手机上点击延时退出
     */
    void onSetDelayExit(long delay, String title);

    /**
     * 获取延迟关闭播放器时长
     */
    int onGetStopDelay();
    
    /**
     * 设置倍速
     */
    void onSetVideoSpeed(String speed);
    
    /**
     * 切换艺人,手机App展开专辑列表时点重新选择艺人
     * @param channelId 艺人id
     * @param album 艺人对应的专辑列表string
     */
    boolean onChangeWatchTa(String channelId, String album);
    
    /**
     * 更新LRC歌词
     * @param url lrc歌词下载地址
     */
    void onUpdateLyric(String url);
    
    /**
     * 播放MediaInfo中指定的视频，该接口为请求启动一个视频
     * @param info 播放的媒体信息
     * @return  启动视频的执行结果
     */
    QimoExecutionResult onStart(final MediaInfo info);

    /**
     * TV是否处于静音状态;true:TV静音;
     */
    boolean onGetMuteState();

    /**
     * 在TVGuo App中增加快退按钮事件
     */
    void onSeekLeft();

    /**
     * 在TVGuo App中增加快进按钮事件
     */
    void onSeekRight();

    /**
     * 图片预览时，详情或预览状态下点击下载按钮
     * @param fileName，fileData，存储文件名与存储文件数据
     */
    void onStoreImage(String fileName, ByteArrayOutputStream fileData);

    /**
     * TVGuo获取当前播放速度
     */
    float onGetRate();

    /**
     * TVGuo通知手机端播放速度
     * @param rate: 需要改变的速度
     */
    void onSetRate(float rate);

    /**
     * 暂无使用，保留接口
     */
    void onChangePictureSize(double rotate, double scale, double slide);

    /**
     * 获取当前音量，详见onSetVolume声明
     */
    int onGetVolume();

    /**
     * 返回当前镜像播放Surface
     */
    Surface onGetMirrorSurface();

    /**
     * 镜像分辨率变化时通知TVGuo端调整
     */
    void onChangeMirrorSurfaceSize(int width, int height);

    /**
     * 音量加
     */
    void onVolumeUp();

    /**
     * 音量减
     */
    void onVolumeDown();

    /**
     * 音频播放状态变化，更新信息
     */
    void onUpdateAudioInfo(MediaInfo.AudioInfo audioinfo);

    /**
     * 存储音频专辑封面
     * @param filename，fileData，存储文件名与存储文件数据
     */
    String onSaveAudioAlbum(String filename, ByteArrayOutputStream fileData);

    /**
     * 视频全屏时长按快退事件开始
     *
     */
    void onSeekLeftContinuousStart();

    /**
     * 视频全屏时长按快进事件
     *
     */
    void onSeekRightContinuousStart();

    /**
     * 视频全屏时长按快进或快退事件结束
     *
     */
    void onSeekContinuousEnd();

    /**
     * 视频全屏时点击杜比按钮事件
     * @param enable 是否启动杜比功能--true为打开false为关闭
     */
    boolean onSetDolby(boolean enable);

    /**
     * 视频全屏时点击回看按钮事件
     *
     */
    void onClickPlayback();

    /**
     * 设置播放模式
     * @param playModeIndex 播放模式
     */
    boolean onSetPlayMode(int playModeIndex);

    /**
     * Catch-all for commands without a dedicated method. Unlike the other callbacks it may throw,
     * so callers must handle Exception.
     */
    Object controlCommand(String command, Object... params) throws Exception;
}

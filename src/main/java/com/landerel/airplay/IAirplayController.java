package com.landerel.airplay;

import java.io.ByteArrayOutputStream;

/**
 * Callbacks the receiver makes on the host to drive AirPlay audio, video, photos, mirroring and
 * volume. Positions, rates and volumes arrive as strings.
 */
public interface IAirplayController {

    /**
     * 启动音频播放器
     */
    void launchAudioPlayer();

    /**
     * 启动图片播放器
     */
    void launchImagePlayer(String index, boolean fade);

    /**
     * 启动视频播放器
     */
    void launchVideoPlayer(String url, String startPosition, String sessionID, boolean paused);

    /**
     * 启动镜像模式
     */
    void startMirrorMode(int type);

    /**
     * 关闭镜像模式
     */
    void stopMirrorMode();

    /**
     * 镜像分辨率调整与通知
     */
    void notifyMirrorResolution(int width, int height);

    /**
     * 开启轮播模式
     * mTime 轮播间隔(单位为S)
     */
    void startSlideShow(int mTime, String mTransition);

    /**
     * 关闭图片（相册）模式
     */
    void exitImagePlayer();

    /**
     * 关闭音频模式
     */
    void exitAudioPlayer();

    /**
     * Unlike exitImagePlayer and exitAudioPlayer, this exit call takes the session it applies to.
     */
    void exitVideoPlayer(String session);

    /**
     * 更新音频标题与艺人信息
     *
     * @param trackName  标题信息
     * @param artistName 艺人信息
     */
    void updateAudioInfo(String trackName, String artistName, String Album);

    /**
     * 更新音频专辑图
     *
     * @param artWork 图片二进制流
     */
    void updateAlbumPicture(ByteArrayOutputStream artWork);

    /**
     * 更新播放进度
     *
     * @param currentPosition 音频当前位置
     * @param duration        音频总时长
     */
    void updateAudioProgress(float currentPosition, float duration);

    /**
     * 更新图片Loading标识
     */
    void imageLoading();

    /**
     * 保存图片
     *
     * @param photoId    图片索引
     * @param photoBytes 图片二进制流
     */
    void storeImage(String photoId, ByteArrayOutputStream photoBytes);

    /**
     * 播放器跳转
     *
     * @param position seek 目标位置
     */
    void videoPlayerSeek(String position);

    /**
     * 设置播放速率
     */
    void videoPlayerSetRate(String rate);

    /**
     * 设置音量
     *
     * @param volume 音量大小
     */
    void setVolume(String volume);

    /**
     * 设置音量
     *
     * @param volume 音量大小
     */
    void setVideoVolumn(String volume);

    /**
     * 获取视频总时长
     *
     * @return 总时长，单位为s
     */
    String getDuration();

    /**
     * 获取视频当前位置
     *
     * @return 视频当前位置
     */
    String getCurrPos();

    /**
     * 获取播放速率
     *
     * @return 播放速率
     */
    float getRate();

    /**
     * 查询是否已准备好播放
     */
    boolean getReadyToPlay();

    /**
     * 更新镜像视频信息
     */
    void notifyMirrorInfo(int duration, int count);

    /**
     * 通知镜像流状态
     */
    void notifyMirrorStreamInfo(int fps);

    /**
     * 镜像异常
     */
    void mirrorException(Throwable ex);


    /**
     * 硬解不支持
     */
    void notifyMirrorMediaCodecUnsupported();

    /**
     * 获取当前音量
     */
    int getCurVolume();

    /**
     * 音量加
     */
    void volumeUp();

    /**
     * 音量减
     */
    void volumeDown();

    /**
     * reserved
     */
    Object controlCommand(String command, Object... args);
}

/*
 * Turns AirPlay receiver callbacks into calls on a PSMessageListener. Each new audio, picture,
 * video or mirror playback gets a generated session string, is registered with PSResourceManager,
 * becomes currentSession and is passed to onStart. Later stop, volume, seek, rate and position
 * calls are forwarded only while isSessionEffect finds that session active; otherwise they do
 * nothing or return zero defaults. A video launched as paused is held in mVideoUrl and
 * mStartPosition until videoPlayerSetRate receives rate 1. Video stop and playing flags live in
 * the shared AirplayHandler singleton, and controlCommand dispatches named commands such as
 * publishedOnInterface through a CommandExecutor bound to this object.
 */
package com.landerel.iqiyi.airplay;

import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.landerel.IPluginEntry;
import com.landerel.airplay.IAirplayController;
import com.landerel.iqiyi.PSMessageListener;
import com.landerel.iqiyi.PSResourceManager;
import com.landerel.iqiyi.PSServiceManager;
import com.landerel.iqiyi.util.CommandExecutor;
import com.landerel.iqiyi.util.MediaInfo;

import java.io.ByteArrayOutputStream;

public class AirplayController implements IAirplayController {

    private static final String TAG = AirplayController.class.getSimpleName();

    /**
     * Width of the sender's volume scale: setVolume maps a value v to round((30 + v) / 30 * 100),
     * so -30 gives 0 and -15 gives 50.
     */
    private static final int AIRPLAY_VOLUME_INTERVAL = 30;

    /**
     * Sender-supplied session ID from the last launchVideoPlayer that passed the format filter;
     * exitVideoPlayer compares against it. It is separate from currentSession, which holds the
     * locally generated session string.
     */
    private String curSession = "";

    // 当前资源的会话ID
    private String currentSession;

    private PSMessageListener mBaseListener;
    /**
     * Shared by updateAudioInfo and updateAlbumPicture so metadata and album art accumulate on one
     * object; exitAudioPlayer replaces it so nothing carries over to the next track.
     */
    private MediaInfo mAudioMediaInfo;
    /**
     * Non-null means a paused launch is waiting to start; videoPlayerSetRate uses this to choose
     * between resuming and launching.
     */
    private String mVideoUrl;
    private String mStartPosition;

    /**
     * Bound to this controller so controlCommand can reach its annotated methods by name.
     */
    private CommandExecutor commandExecutor;

    public AirplayController(PSMessageListener baseinterface) {
        mBaseListener = baseinterface;
        mAudioMediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_AUDIO);
        // The audio session string is made once here and reused by every launchAudioPlayer until
        // exitAudioPlayer creates a new one.
        mAudioMediaInfo.session = "airplay" + System.currentTimeMillis();
        mAudioMediaInfo.audioInfo.type = MediaInfo.AUDIO_TYPE_AIRPLAY;
        commandExecutor = new CommandExecutor(this);
    }

    @Override
    public void launchAudioPlayer() {
        Log.i(TAG, "==>launchAudioPlayer");
        // Registering before setting currentSession and calling onStart lets isSessionEffect
        // report the session as active as soon as the listener reacts.
        PSResourceManager.getInstance().setResource(mAudioMediaInfo.session, MediaInfo.MEDIA_TYPE_AUDIO);
        currentSession = mAudioMediaInfo.session;
        mBaseListener.onStart(mAudioMediaInfo);
    }

    @Override
    public void launchImagePlayer(String index, boolean fade) {
        Log.i(TAG, "==>launchImagePlayer index:" + index);
        // A null or empty index starts nothing and leaves currentSession pointing at the previous
        // playback.
        if (index != null && !index.isEmpty()) {
            MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_PICTURE);
            mediaInfo.session = "airplay" + System.currentTimeMillis();
            mediaInfo.pictureInfo.picture.type = MediaInfo.PICTURE_TYPE_AIRPLAY;
            mediaInfo.pictureInfo.picture.url = index;
            PSResourceManager.getInstance().setResource(mediaInfo.session, MediaInfo.MEDIA_TYPE_PICTURE);
            currentSession = mediaInfo.session;
            mBaseListener.onStart(mediaInfo);
        }
    }

    @Override
    public void launchVideoPlayer(String url, String startPostion, String sessionID, boolean paused) {

        // 过滤一些不能播放的格式
        if (TextUtils.isEmpty(url) || url.endsWith(".wav") || url.toLowerCase().startsWith("wcvideo") ||
                url.endsWith(".m4v")) {
            // Rejected URLs return before curSession or the playing flag change. The .wav and .m4v
            // checks are case-sensitive, while the wcvideo prefix is checked on the lowercased
            // URL.
            return;
        }

        curSession = sessionID;

        // A paused launch only stores its URL and position; videoPlayerSetRate with rate 1 calls
        // back here with paused false to start it.
        if (paused) {
            // 暂存地址和时间点，待恢复播放时再启动
            mVideoUrl = url;
            mStartPosition = startPostion;
        } else {
            Log.i(TAG, "==>launchVideoPlayer url: " + mVideoUrl + "  startPostion: " + startPostion);
            MediaInfo mediaItem = new MediaInfo(MediaInfo.MEDIA_TYPE_VIDEO);
            mediaItem.session = "airplay" + System.currentTimeMillis();
            mediaItem.videoInfo.uri = url;
            if (startPostion != null) {
                // A non-numeric startPostion throws NumberFormatException out of this method.
                double position = Double.parseDouble(startPostion);
                // Values of 1 or more are taken as seconds and stored in milliseconds, e.g. "12.5"
                // becomes 12500. Values between 0 and 1 are cast to long, which truncates to 0,
                // and zero or negative values leave history unset.
                if (position >= 1) {
                    mediaItem.videoInfo.history = Math.round(position * 1000);
                } else if (position > 0) {
                    mediaItem.videoInfo.history = (long) position;
                }
            }
            // Playback starts only when a pending URL was stored by an earlier paused launch; an
            // unpaused launch with nothing pending builds the item but does not call onStart.
            if (mVideoUrl != null) {
                PSResourceManager.getInstance().setResource(mediaItem.session, MediaInfo.MEDIA_TYPE_VIDEO);
                currentSession = mediaItem.session;
                mBaseListener.onStart(mediaItem);
                // Clearing the pending URL makes the next rate 1 in videoPlayerSetRate resume
                // instead of launching again.
                mVideoUrl = null;
                mStartPosition = null;

                // Clearing this flag means a later exit not driven by the sender will report
                // stopped through AirplayHandler.onExitVideoPlayer.
                AirplayHandler.getInstance().setStopVideoFromAirplay(false);
            }
        }

        // Each accepted launch resets the playing flag; only AirplayHandler.onSendVideoEvent with
        // "playing" sets it true again.
        AirplayHandler.getInstance().setVideoPlaying(false);
    }

    @Override
    public void startMirrorMode(int type) {
        Log.i(TAG, "==>startMirrorMode " + type);
        MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_MIRROR);
        // The session prefix follows the mirror source; any other type leaves session at whatever
        // MediaInfo starts with.
        switch (type) {
            case IPluginEntry.MIRROR_SOURCE_IOS:
                mediaInfo.session = "airplay" + System.currentTimeMillis();
                break;
            case IPluginEntry.MIRROR_SOURCE_ANDROID:
                mediaInfo.session = "iqiyi" + System.currentTimeMillis();
                break;
            default:
                break;
        }

        // 初始投屏模式
        AirplayHandler.getInstance().onSetMirrorQuality(IPluginEntry.MIRROR_QUALITY_DEFAULT);

        Surface surface = mBaseListener.onGetMirrorSurface();
        // Without a surface the quality has already been reset, but no resource is registered and
        // currentSession still names the previous playback.
        if(surface == null) {
            Log.d(TAG, "surface == null");
            return;
        }

        Log.d(TAG, "on start mirror");
        // The surface is handed to the receiver before the listener is started.
        AirplayHandler.getInstance().setMirrorSurface(surface);
        PSResourceManager.getInstance().setResource(mediaInfo.session, MediaInfo.MEDIA_TYPE_MIRROR);
        currentSession = mediaInfo.session;
        mBaseListener.onStart(mediaInfo);
    }

    @Override
    public void stopMirrorMode() {
        Log.d(TAG, "stopMirrorMode");
        if (isSessionEffect()) {
            mBaseListener.onStop();
        }
    }

    @Override
    public void notifyMirrorResolution(int width, int height) {
        Log.d(TAG, "notifyMirrorResolution width=" + width + ", height=" + height);
        if (isSessionEffect()) {
            mBaseListener.onChangeMirrorSurfaceSize(width, height);
        }
    }

    /**
     * This and the next three callbacks only log and forward nothing.
     */
    @Override
    public void notifyMirrorInfo(int duration, int count) {
        Log.i(TAG, "Callback ==> notifyMirrorInfo(" + duration + ", " + count + ")");
    }

    @Override
    public void notifyMirrorStreamInfo(int fps) {
        Log.i(TAG, "Callback ==> notifyMirrorStreamInfo(" + fps + ")");
    }

    @Override
    public void mirrorException(Throwable e) {
        Log.i(TAG, "Callback ==> mirrorException: " + (e == null ? "" : e.getClass().getName()));
    }

    @Override
    public void notifyMirrorMediaCodecUnsupported() {
        Log.i(TAG, "Callback ==> notifyMirrorMediaCodecUnsupported");
    }

    @Override
    public int getCurVolume() {
        // Returns 0 when no session is active.
        if (isSessionEffect()) {
            return mBaseListener.onGetVolume();
        }
        return 0;
    }

    /**
     * 音量上
     */
    @Override
    public void volumeUp() {
        if (isSessionEffect()) {
            mBaseListener.onVolumeUp();
        }
    }

    /**
     * 音量下
     */
    @Override
    public void volumeDown() {
        if (isSessionEffect()) {
            mBaseListener.onVolumeDown();
        }
    }

    /**
     * 幻灯片播放
     */
    @Override
    public void startSlideShow(int duration, String theme) {
        Log.i(TAG, "==>launchImagePlayer for slideshow");
        MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_PICTURE);
        mediaInfo.session = "airplay" + System.currentTimeMillis();
        mediaInfo.pictureInfo.picture.type = MediaInfo.PICTURE_TYPE_AIRPLAY;
        PSResourceManager.getInstance().setResource(mediaInfo.session, MediaInfo.MEDIA_TYPE_PICTURE);
        currentSession = mediaInfo.session;
        mBaseListener.onStart(mediaInfo);
    }

    /**
     * 退出Image Player
     */
    @Override
    public void exitImagePlayer() {
        if (isSessionEffect()) {
            mBaseListener.onStop();
        }
    }

    /**
     * 退出音频播放器
     */
    @Override
    public void exitAudioPlayer() {
        Log.d(TAG, "exitAudioPlayer");
        // The fresh audio item is built before the session check, so the next launchAudioPlayer
        // registers a new session even when the stop is not forwarded.
        mAudioMediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_AUDIO);
        mAudioMediaInfo.session = "airplay" + System.currentTimeMillis();
        mAudioMediaInfo.audioInfo.type = MediaInfo.AUDIO_TYPE_AIRPLAY;
        if (isSessionEffect()) {
            mBaseListener.onStop();
        }
    }
    
    /**
     * Reports whether the most recently started playback is still active: an empty or null
     * currentSession gives false without asking PSResourceManager.
     */
    private boolean isSessionEffect() {
        boolean value = !TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(
                currentSession);
        Log.d(TAG, "currentSession=" + currentSession + ", isSessionEffect=" + value);
        return value;
    }

    /**
     * 退出视频播放器
     */
    @Override
    public void exitVideoPlayer(String sessionID) {
        Log.v(TAG, "onStart sessionid=" + curSession + "\n" + "onStop  sessionid=" + sessionID + "\n");
        // When the resource manager asks to ignore AirPlay stops, nothing is changed or forwarded.
        if (PSResourceManager.getInstance().getAirplayStopInfo()) {
            Log.d(TAG, "ignore airplay onStop");
            return;
        }

        // A stop applies when either session ID is null or they match, and only to an active
        // session. The flag is set before onStop so that AirplayHandler.onExitVideoPlayer, when it
        // runs afterwards, skips sending a stopped event.
        if ((curSession == null || curSession.equals(sessionID) || sessionID == null) && isSessionEffect()) {

            // 标志airplay命令停止视频副屏
            AirplayHandler.getInstance().setStopVideoFromAirplay(true);

            mBaseListener.onStop();

            mBaseListener.onSetRate(0);

        }
    }

    /**
     * 更新当前音频信息
     */
    @Override
    public void updateAudioInfo(String artist, String title, String album) {
        Log.v(TAG, "updateAudioInfoUINow");
        // Metadata is stored even with no active session, so a later updateAlbumPicture still
        // sends the full set.
        mAudioMediaInfo.audioInfo.album = album;
        mAudioMediaInfo.audioInfo.artist = artist;
        mAudioMediaInfo.audioInfo.name = title;
        if (isSessionEffect()) {
            mBaseListener.onUpdateAudioInfo(mAudioMediaInfo.audioInfo);
        }
    }

    // 更新音频专辑图片
    @Override
    public void updateAlbumPicture(ByteArrayOutputStream imageCacheBuffer) {
        Log.v(TAG, "updateAlbumPicture");
        if (isSessionEffect()) {
            // The album image is saved under the current track name, and the updated info
            // including its URI is then pushed to the listener.
            mAudioMediaInfo.audioInfo.albumUri = mBaseListener.onSaveAudioAlbum(mAudioMediaInfo.audioInfo.name,
                    imageCacheBuffer);
            mBaseListener.onUpdateAudioInfo(mAudioMediaInfo.audioInfo);
        }
    }

    // 更新音频进度信息
    @Override
    public void updateAudioProgress(float duration, float position) {
        Log.i(TAG, "Callback ==> updateAudioProgress(duration=" + duration + ", position=" + position + ")");
    }

    @Override
    public void imageLoading() {
        // Starts the same empty picture session as startSlideShow.
        MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_PICTURE);
        mediaInfo.session = "airplay" + System.currentTimeMillis();
        mediaInfo.pictureInfo.picture.type = MediaInfo.PICTURE_TYPE_AIRPLAY;
        PSResourceManager.getInstance().setResource(mediaInfo.session, MediaInfo.MEDIA_TYPE_PICTURE);
        currentSession = mediaInfo.session;
        mBaseListener.onStart(mediaInfo);
    }

    @Override
    public void storeImage(String url, ByteArrayOutputStream imagebuffer) {
        if (isSessionEffect()) {
            mBaseListener.onStoreImage(url, imagebuffer);
        }
    }

    /**
     * 跳转到视频时间点
     * 
     * @param destinaton 视频时间点（秒）
     */
    @Override
    public void videoPlayerSeek(String destinaton) {
        try {
            // Seconds become milliseconds, e.g. "12.345" gives 12345. Parse errors are caught and
            // printed, and nothing is forwarded.
            int position = (int) (Float.parseFloat(destinaton) * 1000);
            Log.i(TAG, "seek to:" + position);
            if (isSessionEffect()) {
                mBaseListener.onSeekTo(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void videoPlayerSetRate(String destinaton) {
        Log.d(TAG, "videoPlayerSetRate, rate=" + destinaton);
        // This parse is outside any try, so a non-numeric rate throws NumberFormatException and a
        // null one throws NullPointerException.
        float rate = Float.valueOf(destinaton);
        boolean isVideoPlaying = PSResourceManager.getInstance().isVideoPlaying();
        Log.d(TAG, "isVideoPlaying=" + isVideoPlaying + ", mVideoUrl=" + (mVideoUrl == null));
        // Rate 1 resumes when a video is playing and nothing is pending; otherwise it starts the
        // pending launch. With no pending URL, launchVideoPlayer returns at its empty-URL check.
        if (rate == 1) {
            if (isVideoPlaying && mVideoUrl == null) {
                if (isSessionEffect()) {
                    mBaseListener.onResume();
                }
            } else {
                launchVideoPlayer(mVideoUrl, mStartPosition, curSession, false);
            }
        } else if (rate == 0) {
            // Rate 0 pauses only a playing video with no pending launch.
            if (isVideoPlaying && mVideoUrl == null) {
                if (isSessionEffect()) {
                    mBaseListener.onPause();
                }
            }
        }
        // The rate, whatever its value, is forwarded afterwards to an active session as well as
        // any resume or pause above.
        if (isSessionEffect()) {
            mBaseListener.onSetRate(rate);
       }
    }

    /**
     * 设置音量
     * 
     * @param volume 音量
     */
    @Override
    public void setVolume(String volume) {
        try {
            double streamvolme = Double.parseDouble(volume);
            // Results below 0 or above 99 are dropped: 0 gives 100 and is ignored, -30 gives 0 and
            // passes, and anything from about -0.15 upward is ignored.
            int percentvolume = (int) Math.round((AIRPLAY_VOLUME_INTERVAL + streamvolme)
                    / AIRPLAY_VOLUME_INTERVAL * 100);

            // workaround for iOS10, forbid airplay audio mute/max action
            if(percentvolume < 0 || percentvolume > 99) {
                Log.d(TAG, "workaround for iOS10, forbid airplay audio mute/max action");
                return;
            }
            if (isSessionEffect()) {
                mBaseListener.onSetVolume(percentvolume);
            }
        } catch (NumberFormatException ne) {
            Log.w(TAG, "airplay volume format exception", ne);
        }

    }

    @Override
    public void setVideoVolumn(String volume) {
        Log.i(TAG, "Callback ==> videoSetVolume(" + volume + ")");
        try {
            int percentvolume;
            double v = Double.parseDouble(volume);
            // Values above 1 are taken as a percentage and truncated, e.g. 55.7 gives 55. Values
            // up to 1 are a fraction, e.g. 0.42 gives 42 and 1 gives 100.
            if (v > 1) {
                percentvolume = (int) v;
            } else {
                percentvolume = (int) Math.round(Double.parseDouble(volume) * 100);
            }
            if (isSessionEffect()) {
                mBaseListener.onSetVolume(percentvolume);
            }
        } catch (NumberFormatException ne) {
            Log.w(TAG, "airplay volume format exception", ne);
        }
    }

    @Override
    public String getDuration() {
        if (isSessionEffect()) {
            // Integer division turns listener milliseconds into whole seconds, e.g. 61999 gives
            // "61".
            return String.valueOf(mBaseListener.onGetDuration() / 1000);
        }
        return "0";
    }

    @Override
    public String getCurrPos() {
        if (isSessionEffect()) {
            int curPostion = mBaseListener.onGetPosition();
            int duration = mBaseListener.onGetDuration();
            // Within 2000 ms of the end the duration is reported as the position, e.g. 58500 of
            // 60000 gives "60".
            if (duration - curPostion < 2000) { // workaround for airplay finish
                return String.valueOf(duration / 1000);
            } else {
                return String.valueOf(curPostion / 1000);
            }
        }
        return "0";
    }

    @Override
    public float getRate() {
        if (isSessionEffect()) {
            return mBaseListener.onGetRate();
        }
        return 0;
    }

    @Override
    public boolean getReadyToPlay() {
        // Ready means exactly that the current session is active.
        return isSessionEffect();
    }

    @Override
    public Object controlCommand(String command, Object... args) {
        try {
            // Any exception from the executor is printed and null is returned.
            return commandExecutor.invoke(command, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Annotated for CommandExecutor so it can be dispatched by name through controlCommand; passes
     * the interface name on to PSServiceManager.
     */
    @CommandExecutor.Command
    public void publishedOnInterface(String ifname) {
        PSServiceManager.getInstance().onAirplayServicePublished(ifname);
    }

}

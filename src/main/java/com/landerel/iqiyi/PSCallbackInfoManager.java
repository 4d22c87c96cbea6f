/*
 * Keeps one playback-status record per session string and turns player callbacks into status
 * messages for connected phones. updateMediaInfo has to run first for a session: it builds that
 * session's record from a MediaInfo and stores it. Every other callback looks the record up, and
 * if none is found it logs an error and returns. Play, pause and stop first record the new state
 * in PSResourceManager. They then notify the Airplay or Qimo handler chosen by media type and
 * session prefix, and finally update the record and send it. Stop also discards the session's
 * resource and record.
 */
package com.landerel.iqiyi;

import android.util.Log;

import com.google.gson.Gson;
import com.landerel.iqiyi.airplay.AirplayHandler;
import com.landerel.iqiyi.qimo.QimoHandler;
import com.landerel.iqiyi.qimo.QimoVideoCallbakInfo;
import com.landerel.iqiyi.util.MediaInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton whose whole state lives in the instance, so clear() drops the records together with
 * the instance.
 */
public class PSCallbackInfoManager {
    private static final String TAG = PSCallbackInfoManager.class.getSimpleName();
    private static PSCallbackInfoManager mInstance;
    /**
     * One serializer is reused for both JSON forms of every record sent.
     */
    private Gson gson = new Gson();
    /**
     * Keyed by the full session string, whose prefix (airplay, iqiyi, net, dlna, qplay) selects
     * the handler. Entries are added by updateMediaInfo and removed by setStop and clear.
     */
    private Map<String, QimoVideoCallbakInfo> mVideoInfos = new HashMap<>();
    
    private PSCallbackInfoManager() {
        
    }
    
    /**
     * Creates the instance lazily with a check, a lock and a second check, so a caller that waited
     * on the lock does not build a second instance. The lock object is PSResourceManager's class.
     * After clear() this returns a new, empty manager.
     */
    public static PSCallbackInfoManager getInstance() {
        if (mInstance == null) {
            synchronized (PSResourceManager.class) {
                if (mInstance == null) {
                    mInstance = new PSCallbackInfoManager();
                }
            }
        }
        return mInstance;
    }
    
    /**
     * Marks the session playing. Example: a session starting with "dlna" whose registered type is
     * audio reaches QimoHandler.onPlaying(). Its record then gets the given position and
     * STATE_PLAYING and is sent to the phones.
     */
    public synchronized void setMeidaPlay(String session, int position) {
        Log.d(TAG, "setMediaPlay session=" + session);
        QimoVideoCallbakInfo mVideoInfo = mVideoInfos.get(session);
        if (mVideoInfo == null) {
            Log.d(TAG, "error video callback info is null");
            return;
        }
        // 媒体状态 1: 播放
        PSResourceManager.getInstance().setMediaState(session, PSResourceManager.STATE_PLAYING);
        
        // STEP 1: 将收到播放消息转义到相应的解析器调用，看具体播放的是哪种类型
        int playType = PSResourceManager.getInstance().getMediaType(session);
        // The playing state is stored before the type is read. Types other than video and audio
        // call no handler but still reach step 2.
        switch (playType) {
            case MediaInfo.MEDIA_TYPE_VIDEO:
                if (session.startsWith("airplay")) {
                    Log.d(TAG, "play airplay video");
                    AirplayHandler.getInstance().onSendVideoEvent("playing");
                } else if (session.startsWith("iqiyi") || session.startsWith("net")) {
                    // iqiyi and net video get no handler call here; only the phone message below
                    // reports the change.
                    Log.d(TAG, "play qiyi | net video");
                } else if (session.startsWith("dlna") || session.startsWith("qplay")) {
                    Log.d(TAG, "play dlna | QPlay video");
                    QimoHandler.getInstance().onPlaying();
                }
                break;
            case MediaInfo.MEDIA_TYPE_AUDIO:
                if (session.startsWith("dlna") || session.startsWith("qplay")) {
                    Log.d(TAG, "play DLNA | QPlay audio");
                    QimoHandler.getInstance().onPlaying();
                }
                break;
            default:
                break;
        }
        
        // STEP 2: 通知手机状态
        mVideoInfo = mVideoInfo.setPosition(position).setPlayState(PSResourceManager.STATE_PLAYING);
        sendCallbackInfo(mVideoInfo);
    }
    
    /**
     * Same flow as setMeidaPlay, but with STATE_PAUSED, the handlers' onPaused callbacks, and the
     * "paused" event string for Airplay video.
     */
    public synchronized void setMediaPause(String session, int position) {
        Log.d(TAG, "setMediaPause session=" + session);
        QimoVideoCallbakInfo mVideoInfo = mVideoInfos.get(session);
        if (mVideoInfo == null) {
            Log.d(TAG, "error video callback info is null");
            return;
        }
        // 媒体状态 2: 暂停
        PSResourceManager.getInstance().setMediaState(session, PSResourceManager.STATE_PAUSED);

        // STEP 1: 将收到播放消息转义到相应的解析器调用，看具体播放的是哪种类型
        int pauseType = PSResourceManager.getInstance().getMediaType(session);
        switch (pauseType) {
            case MediaInfo.MEDIA_TYPE_VIDEO:
                if (session.startsWith("airplay")) {
                    Log.d(TAG, "pause airplay video");
                    AirplayHandler.getInstance().onSendVideoEvent("paused");
                } else if (session.startsWith("iqiyi") || session.startsWith("net")) {
                    Log.d(TAG, "pause qiyi video");
                } else if (session.startsWith("dlna") || session.startsWith("qplay")) {
                    Log.d(TAG, "pause dlna | qplay video");
                    QimoHandler.getInstance().onPaused();
                }
                break;
            case MediaInfo.MEDIA_TYPE_AUDIO:
                if (session.startsWith("dlna") || session.startsWith("qplay")) {
                    Log.d(TAG, "pause DLNA | QPlay audio");
                    QimoHandler.getInstance().onPaused();
                }
                break;
            default:
                break;
        }
        
        // STEP 2: 通知手机状态
        mVideoInfo = mVideoInfo.setPosition(position).setPlayState(PSResourceManager.STATE_PAUSED);
        sendCallbackInfo(mVideoInfo);
    }
    
    /**
     * setMediaStop and setMediaFinish differ only in the autoFinish flag. That flag reaches
     * nothing but AirplayHandler.onVideoPlayFinished for Airplay video sessions.
     */
    public synchronized void setMediaStop(String session) {
        Log.d(TAG, "setMediaStop session=" + session);
        setStop(session, false);
    }
    
    public synchronized void setMediaFinish(String session) {
        Log.d(TAG, "onFinished session=" + session);
        setStop(session, true);
    }
    
    /**
     * Tears a session down: reads its type, marks it stopped, has the matching handler leave its
     * player, sends the stopped record, then drops the session's resource and record. Example: an
     * Airplay video stop sends finished, "stopped" and exit to AirplayHandler. It closes the audio
     * and video channels only when hasOtherAirplay() is false.
     */
    private synchronized void setStop(String session, boolean autoFinish) {
        QimoVideoCallbakInfo mVideoInfo = mVideoInfos.get(session);
        if (mVideoInfo == null) {
            Log.d(TAG, "error video callback info is null");
            return;
        }
        // The type is read before the state change and before removeResource runs below.
        int stopType = PSResourceManager.getInstance().getMediaType(session);
        // 媒体状态 3: 停止
        PSResourceManager.getInstance().setMediaState(session, PSResourceManager.STATE_STOPPED);
        // STEP 1: 将收到播放消息转义到相应的解析器调用，看具体播放的是哪种类型
        switch (stopType) {
            case MediaInfo.MEDIA_TYPE_VIDEO:
                if (session.startsWith("airplay")) {
                    Log.d(TAG, "stop airplay video");
                    AirplayHandler.getInstance().onVideoPlayFinished(autoFinish);
                    AirplayHandler.getInstance().onSendVideoEvent("stopped");
                    AirplayHandler.getInstance().onExitVideoPlayer();
                    // Checked while this session's resource is still registered. When another
                    // Airplay resource is reported, both channels stay open.
                    if (!PSResourceManager.getInstance().hasOtherAirplay()) {
                        Log.d(TAG, "close airplay video channel&audio channel");
                        AirplayHandler.getInstance().onCloseAudioChannel();
                        AirplayHandler.getInstance().onCloseVideoChannel();
                    }
                } else if (session.startsWith("iqiyi") || session.startsWith("net")) {
                    Log.d(TAG, "stop qiyi&net video");
                    QimoHandler.getInstance().onStoped();
                } else if (session.startsWith("dlna")) {
                    // dlna sessions end through onStopDLNA whatever their media type.
                    Log.d(TAG, "stop dlna video");
                    QimoHandler.getInstance().onStopDLNA();
                }
                break;
            case MediaInfo.MEDIA_TYPE_AUDIO:
                if (session.startsWith("airplay")) {
                    Log.d(TAG, "stop airplay audio");
                    AirplayHandler.getInstance().onExitAudioPlayer();
                } else if (session.startsWith("qplay")) {
                    Log.d(TAG, "stop qplay audio");
                    QimoHandler.getInstance().onStopQplay();
                } else if (session.startsWith("dlna")) {
                    Log.d(TAG, "stop dlna audio");
                    QimoHandler.getInstance().onStopDLNA();
                }
                break;
            case MediaInfo.MEDIA_TYPE_PICTURE:
                if (session.startsWith("airplay")) {
                    Log.d(TAG, "stop airplay picture");
                    AirplayHandler.getInstance().onExitPicturePlayer();
                } else if (session.startsWith("dlna")) {
                    Log.d(TAG, "stop dlna picture");
                    QimoHandler.getInstance().onStopDLNA();
                } else if (session.startsWith("iqiyi")) {
                    Log.d(TAG, "stop qiyi picture");
                    QimoHandler.getInstance().onStoped();
                }
                break;
            // Mirror stop ignores the session prefix. The mirror player is left only when this
            // session is the active one; otherwise no handler is called.
            case MediaInfo.MEDIA_TYPE_MIRROR:
                Log.d(TAG, "stop mirror");
                if (PSResourceManager.getInstance().isActive(session)) {
                    // 切回TvGuo页面
                    AirplayHandler.getInstance().exitMirrorMode();
                    AirplayHandler.getInstance().onExitVideoPlayer();
                }
                break;
            default:
                break;
        }
        
        // STEP 2: 通知手机状态
        mVideoInfo = mVideoInfo.setPlayState(PSResourceManager.STATE_STOPPED);
        sendCallbackInfo(mVideoInfo);
        
        // 删除Session 收尾操作
        PSResourceManager.getInstance().removeResource(session);
        // After removal, play, pause and the change calls for this session log an error and return
        // until updateMediaInfo runs for it again.
        mVideoInfos.remove(session);
    }
    
    /**
     * Starts or restarts tracking a session: marks it in transition and active in
     * PSResourceManager, then builds a new record from the MediaInfo. It stores the record,
     * replacing any earlier one for the same session. The type comes from PSResourceManager, not
     * from mediaInfo. An unrecognized type still stores an empty record, so later callbacks find
     * it.
     */
    public synchronized void updateMediaInfo(MediaInfo mediaInfo) {
        Log.d(TAG, "updateMediaInfo session=" + mediaInfo.session);
        QimoVideoCallbakInfo mVideoInfo = new QimoVideoCallbakInfo();
        // STEP 1 : 更新媒体数据资料
        int updateType = PSResourceManager.getInstance().getMediaType(mediaInfo.session);
        PSResourceManager.getInstance().setMediaState(mediaInfo.session, PSResourceManager.STATE_TRANSITION);
        PSResourceManager.getInstance().setActiveSession(mediaInfo.session);
        switch (updateType) {
            case MediaInfo.MEDIA_TYPE_VIDEO:
                // 视频来源，默认 9
                int sourceType = PSResourceManager.RESOURCE_TYPE_NONE;
                // RESOURCE_TYPE_NONE is kept only for a video session whose prefix matches none of
                // the five checks below.
                if (mediaInfo.session.startsWith("airplay")) {
                    sourceType = PSResourceManager.RESOURCE_TYPE_AIRPLAY;
                } else if (mediaInfo.session.startsWith("iqiyi")) {
                    // iqiyi sessions also take their push session and key from PSResourceManager,
                    // so the returned array has to hold at least two entries.
                    String[] pushInfo = PSResourceManager.getInstance().getPushInfo(mediaInfo.session);
                    mVideoInfo = mVideoInfo.setSession(pushInfo[0]).setKey(pushInfo[1]);
                    sourceType = PSResourceManager.RESOURCE_TYPE_QIYI;
                } else if (mediaInfo.session.startsWith("dlna")) {
                    sourceType = PSResourceManager.RESOURCE_TYPE_DLNA;
                } else if (mediaInfo.session.startsWith("net")) {
                    sourceType = PSResourceManager.RESOURCE_TYPE_NET;
                } else if (mediaInfo.session.startsWith("qplay")) {
                    sourceType = PSResourceManager.RESOURCE_TYPE_QPLAY;
                }
                mVideoInfo = mVideoInfo.setVideoInfo(sourceType, mediaInfo);
                break;
            case MediaInfo.MEDIA_TYPE_AUDIO:
                mVideoInfo = mVideoInfo.setMusicInfo(mediaInfo);
                break;
            case MediaInfo.MEDIA_TYPE_PICTURE:
                mVideoInfo = mVideoInfo.setPictureInfo(mediaInfo);
                break;
            case MediaInfo.MEDIA_TYPE_MIRROR:
                // Mirror records carry only a transition state and no media details.
                mVideoInfo = mVideoInfo.setMirrorState(PSResourceManager.STATE_TRANSITION);
                break;
            default:
                break;
        }
        // STEP 2 : 更新信息到vidoe状态Map中
        mVideoInfos.put(mediaInfo.session, mVideoInfo);
    }
    
    // 音量、静音状态变化回调
    public void changeVolume(String session, int position, int volume, boolean mute) {
        // Airplay receives only the mute flag, while dlna and qplay receive both volume and mute.
        // The record sent to the phone carries the volume and position.
        Log.d(TAG, "onVolumeChanged session=" + session);
        QimoVideoCallbakInfo mVideoInfo = mVideoInfos.get(session);
        if (mVideoInfo == null) {
            Log.d(TAG, "error video callback info is null");
            return;
        }
        
        // STEP 1: 将收到播放消息转义到相应的解析器调用，看具体播放的是哪种类型
        if (session.startsWith("airplay")) {
            AirplayHandler.getInstance().onMuteAudio(mute);
        } else if (session.startsWith("dlna") || session.startsWith("qplay")) {
            QimoHandler.getInstance().notifyDLNAVolumeState(volume, mute);
        }
        
        // STEP 2: 通知手机状态
        mVideoInfo = mVideoInfo.setVolume(volume).setPosition(position);
        sendCallbackInfo(mVideoInfo);
    }
    
    // 杜比状态变化回调
    public void changeDolby(String session, int position, boolean enable) {
        // Dolby is encoded as 1 for enabled and 2 for disabled. No handler is called; only the
        // phone is told.
        Log.d(TAG, "onDolbyChanged session=" + session);
        QimoVideoCallbakInfo mVideoInfo = mVideoInfos.get(session);
        if (mVideoInfo == null) {
            Log.d(TAG, "error video callback info is null");
            return;
        }
        // STEP 2: 通知手机状态
        mVideoInfo = mVideoInfo.setPosition(position).setDolbyState(enable ? 1 : 2);
        sendCallbackInfo(mVideoInfo);
    }
    
    /**
     * changeDuration, changeRate, changePlayMode, chnangeWatchTa and changeRemainEpisode share one
     * shape. Each looks up the record, returns if it is absent, sets the position plus one field,
     * and sends the result.
     */
    public void changeDuration(String session, int position, int duration) {
        Log.d(TAG, "onDurationChanged session=" + session);
        QimoVideoCallbakInfo mVideoInfo = mVideoInfos.get(session);
        if (mVideoInfo == null) {
            Log.d(TAG, "error video callback info is null");
            return;
        }
        
        // STEP 2: 通知手机状态
        mVideoInfo = mVideoInfo.setPosition(position).setDuration(duration);
        sendCallbackInfo(mVideoInfo);
    }
    
    public void changeRate(String session, int position, float rate) {
        Log.d(TAG, "onRateChanged session=" + session);
        QimoVideoCallbakInfo mVideoInfo = mVideoInfos.get(session);
        if (mVideoInfo == null) {
            Log.d(TAG, "error video callback info is null");
            return;
        }
        
        // STEP 2: 通知手机状态
        mVideoInfo = mVideoInfo.setPosition(position).setPlayerRate(rate);
        sendCallbackInfo(mVideoInfo);
    }
    
    public void changePlayMode(String session, int position, int mode) {
        Log.d(TAG, "onPlayModeChanged session=" + session);
        QimoVideoCallbakInfo mVideoInfo = mVideoInfos.get(session);
        if (mVideoInfo == null) {
            Log.d(TAG, "error video callback info is null");
            return;
        }
        
        // STEP 2: 通知手机状态
        mVideoInfo = mVideoInfo.setPosition(position).setPlayMode(mode);
        sendCallbackInfo(mVideoInfo);
    }
    
    public void chnangeWatchTa(String session, int position, String taId, List<String> taList) {
        Log.d(TAG, "onTaChanged session=" + session);
        QimoVideoCallbakInfo mVideoInfo = mVideoInfos.get(session);
        if (mVideoInfo == null) {
            Log.d(TAG, "error video callback info is null");
            return;
        }
        
        // STEP 2: 通知手机状态
        mVideoInfo = mVideoInfo.setPosition(position).setTaInfo(taId, taList);
        sendCallbackInfo(mVideoInfo);
    }
    
    public void changeRemainEpisode(String session, int position, int episode) {
        Log.d(TAG, "onRemainEpisodeChanged session=" + session);
        QimoVideoCallbakInfo mVideoInfo = mVideoInfos.get(session);
        if (mVideoInfo == null) {
            Log.d(TAG, "error video callback info is null");
            return;
        }
        
        // STEP 2: 通知手机状态
        mVideoInfo = mVideoInfo.setPosition(position).setRemainEpisode(episode);
        sendCallbackInfo(mVideoInfo);
    }
    
    /**
     * Every update goes out twice through QimoHandler.NotifyMessage. The mobile-form JSON goes
     * first with flag false, then the LandeRel-form JSON with flag true.
     */
    private synchronized void sendCallbackInfo(QimoVideoCallbakInfo mVideoInfo) {
        Log.d(TAG, "sendCallbackInfo:");
        String iqiyiMsg = gson.toJson(mVideoInfo.getMobileCallbakInfo());
        Log.d(TAG, "iqiyiMsg:" + iqiyiMsg);
        String landerelMsg = gson.toJson(mVideoInfo.getLandeRelCallbackInfo());
        Log.d(TAG, "landerelMsg:" + landerelMsg);
        QimoHandler.getInstance().NotifyMessage(iqiyiMsg, false);
        QimoHandler.getInstance().NotifyMessage(landerelMsg, true);
    }
    
    /**
     * Builds the mobile-form JSON for a sync request. With no record for the session, a default
     * record is used and is not stored. When a record exists, setPosition is applied to that
     * stored record itself.
     */
    String getPhoneInfo(int position, String mActiveSession) {
        QimoVideoCallbakInfo mVideoInfo = mVideoInfos.get(mActiveSession);
        if (mVideoInfo == null) {
            mVideoInfo = new QimoVideoCallbakInfo();
        }
        mVideoInfo.setPosition(position);
        String msg = gson.toJson(mVideoInfo.getMobileCallbakInfo());
        Log.d(TAG, "notify video info on phone sync:" + msg);
        return msg;
    }
    
    /**
     * Same as getPhoneInfo, but serializes the LandeRel form of the record.
     */
    String getLandeRelInfo(int position, String mActiveSession) {
        QimoVideoCallbakInfo mVideoInfo = mVideoInfos.get(mActiveSession);
        if (mVideoInfo == null) {
            mVideoInfo = new QimoVideoCallbakInfo();
        }
        mVideoInfo.setPosition(position);
        String msg = gson.toJson(mVideoInfo.getLandeRelCallbackInfo());
        Log.d(TAG, "notify video info on LandeRelApp sync:" + msg);
        return msg;
    }
    
    /**
     * Empties and drops the map and the singleton; the next getInstance() builds a manager with an
     * empty map.
     */
    public void clear() {
        mVideoInfos.clear();
        mVideoInfos = null;
        mInstance = null;
    }
}

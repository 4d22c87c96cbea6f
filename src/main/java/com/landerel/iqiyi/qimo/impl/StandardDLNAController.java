/*
 * Serves standard DLNA renderer commands, received by name through controlCommand and a
 * CommandExecutor bound to this object. The three launch commands convert a DLNAMedia into
 * MediaInfo through CommonUtil and register its session with PSResourceManager under the matching
 * media type. They then store that session in currentSession and start playback on the
 * PSMessageListener. Transport and query commands reach the listener only while currentSession is
 * non-empty and reported active; otherwise the getters fall back to 0 or false. getMediaSource
 * answers straight from the resource manager.
 */
package com.landerel.iqiyi.qimo.impl;

import android.text.TextUtils;
import android.util.Log;

import com.landerel.dlna.DLNAMedia;
import com.landerel.dlna.IDLNAController;
import com.landerel.iqiyi.PSMessageListener;
import com.landerel.iqiyi.PSResourceManager;
import com.landerel.iqiyi.util.CommandExecutor;
import com.landerel.iqiyi.util.CommonUtil;
import com.landerel.iqiyi.util.MediaInfo;

import java.lang.reflect.InvocationTargetException;

/**
 * dlan 标准实现
 *
 */
public class StandardDLNAController implements IDLNAController {
    private static final String TAG = "DLNAController";

    private CommandExecutor mCommandExecutor = new CommandExecutor(this);
    private PSMessageListener mBaseListener;
    /**
     * Session of the last launched media. It is null before any launch, which turns the guarded
     * commands into no-ops and makes the getters return 0 or false.
     */
    private String currentSession;

    public StandardDLNAController(PSMessageListener qimoBaseListener) {
        mBaseListener = qimoBaseListener;
    }

    @CommandExecutor.Command
    public void launchAudioPlayer(DLNAMedia dlnaMedia) {
        Log.i(TAG, "==>launchAudioPlayer");
        MediaInfo mediaItem = CommonUtil.transformDLNAAudio(dlnaMedia);
        // Registration precedes onStart so the resource manager already knows the session that
        // every later guard asks about.
        PSResourceManager.getInstance().setResource(mediaItem.session, MediaInfo.MEDIA_TYPE_AUDIO);
        currentSession = mediaItem.session;
        mBaseListener.onStart(mediaItem);
    }

    @CommandExecutor.Command
    public void launchImagePlayer(DLNAMedia dlnaMedia) {
        Log.i(TAG, "==>launchImagePlayer");
        MediaInfo mediaItem = CommonUtil.transformDLNAPicture(dlnaMedia);
        PSResourceManager.getInstance().setResource(mediaItem.session, MediaInfo.MEDIA_TYPE_PICTURE);
        currentSession = mediaItem.session;
        mBaseListener.onStart(mediaItem);
    }

    @CommandExecutor.Command
    public void launchVideoPlayer(DLNAMedia dlnaMedia) {
        Log.i(TAG, "==>launchVideoPlayer url: " + dlnaMedia.getUri());
        MediaInfo mediaItem = CommonUtil.transformDLNAVideo(dlnaMedia);
        // Video also registers the session and uuid held in its videoInfo, while audio and
        // pictures register only the top-level session.
        PSResourceManager.getInstance().setResource(mediaItem.session,
                mediaItem.videoInfo.session, mediaItem.videoInfo.uuid, MediaInfo.MEDIA_TYPE_VIDEO);
        currentSession = mediaItem.session;
        mBaseListener.onStart(mediaItem);
    }


    @CommandExecutor.Command
    public void exitPlayer() {
        if(!TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession)) {
            mBaseListener.onStop();
        }
    }

    @CommandExecutor.Command
    public void resume() {
        if(!TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession)) {
            mBaseListener.onResume();
        }
    }

    @CommandExecutor.Command
    public void pause() {
        if(!TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession)) {
            mBaseListener.onPause();
        }
    }

    @CommandExecutor.Command
    public void onVideoPlayerSeek(int pos) {
        Log.i(TAG, "seek to:" + pos);
        if(!TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession)) {
            mBaseListener.onSeekTo(pos);
        }
    }

    @CommandExecutor.Command
    public int getDuration() {
        if(!TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession)) {
            // Returns 0 when no session is active, so a caller cannot tell an inactive player from
            // a zero duration.
            return mBaseListener.onGetDuration();
        }
        return 0;
    }

    @CommandExecutor.Command
    public int getCurrPos() {
        if(!TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession)) {
            return mBaseListener.onGetPosition();
        }
        return 0;
    }

    @Override
    public Object controlCommand(String commandType, Object... params) {
        try {
            // Executor failures are logged and turned into a null result instead of being thrown
            // to the DLNA caller.
            return mCommandExecutor.invoke(commandType, params);
        } catch (CommandExecutor.InvocationException e) {
            Log.e(TAG, "controlCommandError:");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG, "controlCommandError:");
            e.printStackTrace();
        }
        return null;
    }

    @CommandExecutor.Command
    public boolean GetMute() {
        if(!TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession)) {
            // Reports false when no session is active, the same value an unmuted active player
            // would return.
            return mBaseListener.onGetMuteState();
        }
        return false;
    }

    @CommandExecutor.Command
    public int GetVolume() {
        if(!TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession)) {
            return mBaseListener.onGetVolume();
        }
        return 0;
    }

    @CommandExecutor.Command
    public void SetVolume(int vol) {
        if(!TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession)) {
            mBaseListener.onSetVolume(vol);
        }
    }

    @CommandExecutor.Command
    public String getMediaSource(String url) {
        // Unlike the playback commands, this skips the session check and asks PSResourceManager
        // directly for the given url.
        return PSResourceManager.getInstance().getMediaSource(url);
    }
}

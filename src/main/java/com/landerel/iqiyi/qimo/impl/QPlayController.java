/*
 * Carries QPlay remote commands to the player. controlCommand hands a command name and its
 * arguments to a CommandExecutor bound to this object, and the methods tagged
 * CommandExecutor.Command are the commands it exposes. startPlayer converts a track to MediaInfo,
 * registers its session with PSResourceManager and remembers it in currentSession. The transport
 * commands (exit, Pause, Play, Seek, lyric updates) reach the PSMessageListener only while that
 * session is non-empty and still active. setNextMedia and setPlayMode build a playlist of tracks
 * fetched by index from QimoHandler and pass it on with the play mode's ordinal.
 */
package com.landerel.iqiyi.qimo.impl;

import android.text.TextUtils;
import android.util.Log;

import com.landerel.IPluginEntry;
import com.landerel.iqiyi.PSMessageListener;
import com.landerel.iqiyi.PSResourceManager;
import com.landerel.iqiyi.qimo.QimoHandler;
import com.landerel.iqiyi.util.CommandExecutor;
import com.landerel.iqiyi.util.CommonUtil;
import com.landerel.iqiyi.util.MediaInfo;
import com.landerel.qplay.IQPlayController;
import com.landerel.qplay.QPlayTrack;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * qplay controller 功能实现
 *
 */
public class QPlayController implements IQPlayController{
    private static final String TAG = "QPlayController";

    private CommandExecutor mCommandExecutor = new CommandExecutor(this);
    private PSMessageListener mBaseListener;
    /**
     * Session of the last track started here. It stays null until startPlayer succeeds, so every
     * guarded command is ignored before then, and again once PSResourceManager stops reporting it
     * active.
     */
    private String currentSession;

    public QPlayController(PSMessageListener qimoBaseListener) {
        mBaseListener = qimoBaseListener;
    }

    /**
     * Executor failures are logged and swallowed instead of thrown, so a null result can mean an
     * error as well as a command with nothing to return.
     */
    @Override
    public Object controlCommand(String commandType, Object... params) {
        try {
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
    public void exit() {
        if(!TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession)) {
            mBaseListener.onStop();
        }
    }

    @CommandExecutor.Command
    public void setNextMedia(int channelIndex, int startIndex, IPluginEntry.PlayMode playMode) {
        // Unlike the transport commands, this runs without the session check. A zero channel count
        // makes setMedia return null, and then no playlist is sent.
        List<MediaInfo> list = setMedia(channelIndex, startIndex, playMode);
        if(list != null) {
            mBaseListener.onSetPlayList(list, playMode.ordinal());
        }
    }

    @CommandExecutor.Command
    public void Pause() {
        if(!TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession)) {
            mBaseListener.onPause();
        }
    }

    @CommandExecutor.Command
    public void Play(boolean rePlay) {
        if(!TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession)) {
            // Replay rewinds to position 0 before resuming, so playback restarts from the
            // beginning rather than from the paused point.
            if(rePlay) {
                mBaseListener.onSeekTo(0);
            }
            mBaseListener.onResume();
        }
    }

    @CommandExecutor.Command
    public void Seek(int seek) {
        if(!TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession)) {
            mBaseListener.onSeekTo(seek);
        }
    }

    @CommandExecutor.Command
    public void updateQplayLyric(String lyric) {
        if(!TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession)) {
            mBaseListener.onUpdateLyric(lyric);
        }
    }

    @CommandExecutor.Command
    public boolean startPlayer(QPlayTrack track) {
        MediaInfo mediaItem = converQPlayTrack(track);
        // When conversion yields null the method returns false, and currentSession keeps whatever
        // session it held before.
        if(mediaItem != null) {
            // The session is registered with the resource manager before it is stored and started,
            // because every guard in the other commands asks that manager whether the session is
            // active.
            PSResourceManager.getInstance().setResource(mediaItem.session, MediaInfo.MEDIA_TYPE_AUDIO);
            currentSession = mediaItem.session;
            mBaseListener.onStart(mediaItem);
            return true;
        }
        return false;
    }


    @CommandExecutor.Command
    public void setPlayMode(int channelIndex, int startIndex, IPluginEntry.PlayMode playMode) {
        List<MediaInfo> mediaList = setMedia(channelIndex, startIndex, playMode);
        if (mediaList != null) {
            mBaseListener.onSetPlayList(mediaList, playMode.ordinal());
        }
    }

    /**
     * Builds the playlist for a channel count and start index. A count of zero returns null, which
     * both callers treat as nothing to send. NORMAL takes only start through count-1: for example,
     * count 5 and start 2 give tracks 2, 3, 4.
     */
    public List<MediaInfo> setMedia(int channelCount, int startIndex, IPluginEntry.PlayMode playMode) {
        List<MediaInfo> mediaList = new ArrayList<MediaInfo>();
        if (channelCount == 0) {
            return null;
        }
        switch (playMode) {
            case NORMAL:
                for (int i = startIndex; i < channelCount; i++) {
                    mediaList.add(getMediaInfo(i));
                }
                break;
            case SHUFFLE:
            case LIST_LOOP:
                    // Both loop modes wrap an out-of-range start and then rotate the whole list.
                    // For example, count 5 and start 7 become start 2, giving 2, 3, 4, 0, 1. A
                    // mode with no case here returns an empty list.
                    if(startIndex > channelCount - 1) {
                        startIndex = startIndex % channelCount;
                    }
                for (int i = startIndex; i < channelCount; i++) {
                    mediaList.add(getMediaInfo(i));
                }
                for (int i = 0; i < startIndex; i++) {
                    mediaList.add(getMediaInfo(i));
                }
                break;
        }
        return mediaList;
    }

    private MediaInfo getMediaInfo(int index) {
        QPlayTrack track = QimoHandler.getInstance().getQPlayTrack(index);
        return converQPlayTrack(track);
    }

    public MediaInfo converQPlayTrack(QPlayTrack track) {
        return CommonUtil.transformQPlayAudio(track);
    }

}

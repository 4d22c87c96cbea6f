/*
 * Answers JSON control messages from phones. onMessageReceived parses each message into a QimoInfo
 * and hands its control name and value to QimoCommandExecutor. The @QimoCommand methods below each
 * take that value and mostly forward it to the PSMessageListener or PSResourceManager. Each
 * returns a QimoExecutionResult, either a bare boolean that becomes the default reply or a ready
 * reply string in msg. mControl holds the control of the message in progress, so answer can stamp
 * it into replies built inside commands.
 */
package com.landerel.iqiyi.qimo.impl;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.landerel.iqiyi.PSMessageListener;
import com.landerel.iqiyi.PSResourceManager;
import com.landerel.iqiyi.airplay.AirplayHandler;
import com.landerel.iqiyi.qimo.QimoExecutionResult;
import com.landerel.iqiyi.qimo.QimoInfo;
import com.landerel.iqiyi.qimo.QimoResult;
import com.landerel.iqiyi.util.CommonUtil;
import com.landerel.iqiyi.util.MediaInfo;
import com.landerel.iqiyi.util.QimoCommandExecutor;
import com.landerel.iqiyi.util.QimoCommandExecutor.QimoCommand;
import com.landerel.qimo.IQimoListener;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 爱奇艺手机端消息: 按control执行同名的QimoCommand
 */
public class QimoMessageListener implements IQimoListener {
	private static final String TAG = QimoMessageListener.class.getSimpleName();

	private PSMessageListener mPSListener;
	/**
	 * Built with this object so the executor can call the command methods here.
	 */
	private QimoCommandExecutor mCommandExecutor = new QimoCommandExecutor(this);
	private Gson gson = new Gson();
	/**
	 * Valid only during a synchronized onMessageReceived call; answer reads it to fill the reply's
	 * control.
	 */
	private String mControl;

	public QimoMessageListener(PSMessageListener psListener) {
		mPSListener = psListener;
	}

	@Override
	public synchronized String onMessageReceived(String message) {
		Log.d(TAG, "onMessageReceived:" + message);
		QimoResult qimoResult = new QimoResult();
		try {
			QimoInfo info = gson.fromJson(message, QimoInfo.class);
			mControl = info.control;
			qimoResult.control = info.control;
			QimoExecutionResult result = mCommandExecutor.invoke(info.control, info.value);
			// A command that built its own reply with message or answer returns that string
			// unchanged. Otherwise its boolean is written as text, for example true becomes
			// "true".
			if (!TextUtils.isEmpty(result.msg)) {
				return result.msg;
			}
			qimoResult.value.result = String.valueOf(result.result);
		} catch (Exception e) {
			Log.d(TAG, "qimo message fail:" + e);
		}
		return gson.toJson(qimoResult);
	}

	/**
	 * Bare outcome with no msg, so onMessageReceived writes the boolean into its own reply.
	 */
	private QimoExecutionResult result(boolean ret) {
		QimoExecutionResult result = new QimoExecutionResult();
		result.result = ret;
		return result;
	}

	/**
	 * Always true; because msg is non-empty, onMessageReceived returns msg verbatim as the reply.
	 */
	private QimoExecutionResult message(String msg) {
		QimoExecutionResult result = result(true);
		result.msg = msg;
		return result;
	}

	/**
	 * Overwrites control with mControl and result with "true" but keeps the value fields the
	 * caller set, such as msg, session, key or quality.
	 */
	private QimoExecutionResult answer(QimoResult qimoResult) {
		qimoResult.control = mControl;
		qimoResult.value.result = "true";
		return message(gson.toJson(qimoResult));
	}

	/**
	 * String.valueOf turns any type into text: 0 becomes "0", false becomes "false", and null
	 * becomes "null".
	 */
	private QimoExecutionResult answerMsg(Object msg) {
		QimoResult qimoResult = new QimoResult();
		qimoResult.value.msg = String.valueOf(msg);
		return answer(qimoResult);
	}

	/**
	 * Registers both sessions, the key and the media type before the listener runs, so they are in
	 * place while onStart executes; the listener's result is returned as is.
	 */
	private QimoExecutionResult start(MediaInfo mediaInfo, QimoInfo.Value value) {
		PSResourceManager.getInstance().setResource(mediaInfo.session, value.session, value.key, mediaInfo.mediaType);
		return mPSListener.onStart(mediaInfo);
	}

	/**
	 * The three push commands differ only in the CommonUtil transform that builds the MediaInfo.
	 */
	@QimoCommand
	public QimoExecutionResult pushVideo(QimoInfo.Value value) {
		return start(CommonUtil.transformQiyiVideo(value), value);
	}

	@QimoCommand
	public QimoExecutionResult pushNetVideo(QimoInfo.Value value) {
		return start(CommonUtil.transformNetVideo(value), value);
	}

	@QimoCommand
	public QimoExecutionResult pushPicture(QimoInfo.Value value) {
		return start(CommonUtil.transformQiyiPicture(value), value);
	}

	@QimoCommand
	public QimoExecutionResult pushPlayList(QimoInfo.Value value) throws IllegalAccessException {
		// value.index is passed on unchanged as the start index into the built list.
		List<MediaInfo> playlist = isQimoList(value.playlist) ? CommonUtil.transformQiyiVideoList(value.playlist)
				: CommonUtil.transformNetVideoList(value.playlist);
		return result(mPSListener.onSetPlayList(playlist, value.index));
	}

	// 每一项都带有QimoRequire字段时为爱奇艺视频列表
	private boolean isQimoList(List<QimoInfo.QimoListItem> playlist) throws IllegalAccessException {
		for (QimoInfo.QimoListItem item : playlist) {
			for (Field field : QimoInfo.QimoListItem.class.getFields()) {
				// Scans the public fields of QimoListItem and casts each @QimoRequire field to
				// String. A null or empty value in any item gives false. An empty playlist skips
				// the loop and counts as the first kind.
				if (field.isAnnotationPresent(QimoInfo.QimoRequire.class) && TextUtils.isEmpty((String) field.get(item))) {
					return false;
				}
			}
		}
		return true;
	}

	@QimoCommand
	public QimoExecutionResult stop(QimoInfo.Value value) {
		mPSListener.onStop();
		return result(true);
	}

	@QimoCommand
	public QimoExecutionResult pause(QimoInfo.Value value) {
		mPSListener.onPause();
		return result(true);
	}

	@QimoCommand
	public QimoExecutionResult resume(QimoInfo.Value value) {
		mPSListener.onResume();
		return result(true);
	}

	@QimoCommand
	public QimoExecutionResult seek(QimoInfo.Value value) {
		// desValue must be decimal text; otherwise parseInt throws before onSeekTo is called.
		mPSListener.onSeekTo(Integer.parseInt(value.desValue));
		return result(true);
	}

	@QimoCommand
	public QimoExecutionResult setVolume(QimoInfo.Value value) {
		return result(mPSListener.onSetVolume(Integer.parseInt(value.volume)));
	}

	@QimoCommand
	public QimoExecutionResult playNext(QimoInfo.Value value) {
		return result(mPSListener.onPlayNext());
	}

	@QimoCommand
	public QimoExecutionResult playLast(QimoInfo.Value value) {
		return result(mPSListener.onPlayLast());
	}

	@QimoCommand
	public QimoExecutionResult setEpisode(QimoInfo.Value value) {
		mPSListener.onSetEpisodeExit(value.key, value.episode);
		return result(true);
	}

	@QimoCommand
	public QimoExecutionResult setDelayExit(QimoInfo.Value value) {
		// The delay must parse as a long; the title is passed through unchanged.
		mPSListener.onSetDelayExit(Long.parseLong(value.delay), value.title);
		return result(true);
	}

	@QimoCommand
	public QimoExecutionResult getStopDelay(QimoInfo.Value value) {
		return answerMsg(mPSListener.onGetStopDelay());
	}

	@QimoCommand
	public QimoExecutionResult setSpeed(QimoInfo.Value value) {
		mPSListener.onSetVideoSpeed(value.speed);
		return result(true);
	}

	@QimoCommand
	public QimoExecutionResult changeWatchTa(QimoInfo.Value value) {
		return result(mPSListener.onChangeWatchTa(value.ta, value.aid));
	}

	@QimoCommand
	public QimoExecutionResult setDolby(QimoInfo.Value value) {
		// parseBoolean gives true only for "true" in any case; anything else, null included, gives
		// false.
		return result(mPSListener.onSetDolby(Boolean.parseBoolean(value.enable)));
	}

	@QimoCommand
	public QimoExecutionResult setPlayMode(QimoInfo.Value value) {
		return result(mPSListener.onSetPlayMode(Integer.parseInt(value.play_mode)));
	}

	@QimoCommand
	public QimoExecutionResult getMuteState(QimoInfo.Value value) {
		return answerMsg(mPSListener.onGetMuteState());
	}

	@QimoCommand
	public QimoExecutionResult phoneSync(QimoInfo.Value value) {
		// Passes the listener's current position to PSResourceManager and returns its string as
		// the whole reply.
		return message(PSResourceManager.getInstance().onPhoneSync(mPSListener.onGetPosition()));
	}

	@QimoCommand
	public QimoExecutionResult landeRelSync(QimoInfo.Value value) {
		return message(PSResourceManager.getInstance().onLandeRelSync(mPSListener.onGetPosition()));
	}

	@QimoCommand
	public QimoExecutionResult getSession(QimoInfo.Value value) {
		QimoResult qimoResult = new QimoResult();
		// Reads the session and push key back from PSResourceManager, the manager that start
		// registers them with.
		qimoResult.value.session = PSResourceManager.getInstance().onGetSession();
		qimoResult.value.key = PSResourceManager.getInstance().onGetPushKey();
		return answer(qimoResult);
	}

	@QimoCommand
	public QimoExecutionResult setMirrorQuality(QimoInfo.Value value) {
		// The quality is parsed first, so non-numeric text throws before anything is stored;
		// PSResourceManager keeps the original string.
		AirplayHandler.getInstance().onSetMirrorQuality(Integer.parseInt(value.quality));
		PSResourceManager.getInstance().setMirrorQuality(value.quality);
		return result(true);
	}

	@QimoCommand
	public QimoExecutionResult getMirrorQuality(QimoInfo.Value value) {
		QimoResult qimoResult = new QimoResult();
		qimoResult.value.quality = PSResourceManager.getInstance().getMirrorQuality();
		return answer(qimoResult);
	}

	@QimoCommand
	public QimoExecutionResult setAirplayStop(QimoInfo.Value value) {
		// Stored unchanged; nothing is checked here.
		PSResourceManager.getInstance().setAirplayStopInfo(value.airplay_stop);
		return result(true);
	}
}

/*
 * Lazily created singleton that forwards each device operation to an IQimoReceiver through
 * controlCommand, as a string command name plus positional arguments, and casts the returned
 * Object to the expected type. setQimoReceiver must run before the forwarding methods, which
 * dereference the receiver without a null check. The start methods pack interface addresses,
 * version and feature constants, and PSConfigInfo values into the argument order each command
 * expects. startQimoService also tells PSServiceManager when the service comes up. The Boolean
 * casts unbox, so a null reply from a boolean-returning method throws NullPointerException.
 */
package com.landerel.iqiyi.qimo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.landerel.iqiyi.PSConfigInfo;
import com.landerel.iqiyi.PSServiceManager;
import com.landerel.iqiyi.util.CommonUtil;
import com.landerel.iqiyi.util.NetProfileUtil;
import com.landerel.qimo.IQimoReceiver;
import com.landerel.qplay.QPlayTrack;

import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListSet;

public class QimoHandler {
	private static final String TAG = QimoHandler.class.getSimpleName();
	/**
	 * Created on the first getInstance call; the synchronized method keeps two threads from
	 * building separate instances.
	 */
	private static QimoHandler instance = null;
	public static final int QIMO_EVENT_PAUSE = 1;
	public static final int QIMO_EVENT_PLAYING = 2;
	/**
	 * Shared by every caller of the singleton; each setQimoReceiver call replaces it.
	 */
	private IQimoReceiver mQimoReceiver = null;

	public static synchronized QimoHandler getInstance() {
		if (instance == null) {
			instance = new QimoHandler();
		}

		return instance;
	}
	
	public void setQimoReceiver(IQimoReceiver qimoReceiver) {
		mQimoReceiver = qimoReceiver;
	}
	
	public void onInit(String url) {
		mQimoReceiver.controlCommand("init", url, "");
	}
	
	/**
	 * Returns false without contacting the receiver when context or config is null or no address
	 * is found; otherwise the receiver's reply decides. A non-empty targetInterface selects that
	 * interface's address; otherwise the default lookup is used.
	 */
	public boolean startQimoService(Context context, PSConfigInfo mConfigInfo) {
		boolean ret = false;
		if(context != null && mConfigInfo != null) {
			String serverIp[] = null;
			if(TextUtils.isEmpty(mConfigInfo.targetInterface)) {
				serverIp = NetProfileUtil.getIp(context);
			}else {
				serverIp = NetProfileUtil.getIp(context, mConfigInfo.targetInterface);
			}

			// The lookup must yield exactly two elements with a non-empty first one; for example,
			// a one-element array, or a pair whose first element is empty, returns false here.
			if(serverIp == null || serverIp.length != 2 || TextUtils.isEmpty(serverIp[0])) {
				Log.d(TAG, "onStart qimo fail! no serverIp");
				return false;
			}
			
			// Arguments are positional and must keep this order, with the two empty strings
			// filling slots. FEATURE_BITMAP must parse as a decimal int, or NumberFormatException
			// is thrown before the command is sent.
			ret = (Boolean) mQimoReceiver.controlCommand("startQimoService", serverIp[0],
					CommonUtil.DEVICE_VERSION,
					mConfigInfo.iconPath, mConfigInfo.uuid,
					mConfigInfo.hardOper, mConfigInfo.deviceName,
					mConfigInfo.deviceId, "", "",
					Integer.parseInt(CommonUtil.FEATURE_BITMAP));
			
			if(ret) {
				// Publishing happens only after a successful start and passes the second element
				// of the address pair, while the first element went to the receiver.
				PSServiceManager.getInstance().onQimoServicePublished(serverIp[1]);
			}
		}
		
		return ret;
	}
	
	/**
	 * The reply is unboxed to boolean, so a null reply throws NullPointerException; the other
	 * start and stop methods behave the same way.
	 */
	public boolean stopQimoService() {
		return (Boolean)mQimoReceiver.controlCommand("stopQimoService");
	}
	
	/**
	 * Unlike startQimoService, this method has no null checks, so a null mConfigInfo throws
	 * NullPointerException. Here FEATURE_BITMAP is passed as a string, and hardOper is converted
	 * with String.valueOf.
	 */
	public boolean startPushService(Context context, PSConfigInfo mConfigInfo) {
		String deviceType = "1";
		String uidType = "IM";
		// Sent before startPushService, so the host command always reaches the receiver first.
		mQimoReceiver.controlCommand("setImHost", "http://push-host.example");
		
		boolean ret = (Boolean)mQimoReceiver.controlCommand("startPushService", context,
				deviceType, mConfigInfo.deviceId,
				uidType,  CommonUtil.DEVICE_VERSION,
				mConfigInfo.deviceName, CommonUtil.FEATURE_BITMAP,
				"", String.valueOf(mConfigInfo.hardOper));
		
		return ret;
	}
	
	public boolean stopPushService() {
		return (Boolean)mQimoReceiver.controlCommand("stopPushService");
	}
	
	public boolean startBLEModule(Context context, PSConfigInfo mConfigInfo) {
		// DEVICE_VERSION and FEATURE_BITMAP are both parsed as ints, so a non-numeric value in
		// either throws NumberFormatException before the receiver is called. The literal 1 fills
		// the second slot.
		boolean ret = (Boolean)mQimoReceiver.controlCommand("startBleModule", context,
				1, Integer.parseInt(CommonUtil.DEVICE_VERSION),
				Integer.parseInt(CommonUtil.FEATURE_BITMAP), mConfigInfo.deviceName);
		
		return ret;
	}
	
	public boolean stopBLEModule() {
		return (Boolean)mQimoReceiver.controlCommand("stopBleModule");
	}
	
	public void clear() {
		mQimoReceiver.controlCommand("clear");
	}
	
	public void setDeviceName(String deviceName) {
		mQimoReceiver.controlCommand("setDeviceName", deviceName);
	}
	
	public Vector<String> getClientList() {
		// A null reply passes through as null, while a reply that is not a Vector throws
		// ClassCastException here.
		return (Vector<String>)mQimoReceiver.controlCommand("getClientList");
	}
	
	public void onStopDLNA() {
		mQimoReceiver.controlCommand("onStopDLNA");
	}
	
	public void onStoped() {
		mQimoReceiver.controlCommand("onStoped");
	}
	
	public void onPaused() {
		mQimoReceiver.controlCommand("onPaused");
	}
	
	public void onPlaying() {
		mQimoReceiver.controlCommand("onPlaying");
	}
	
	public void onContinued() {
		mQimoReceiver.controlCommand("onContinued");
	}
	
	public void onStopQplay() {
		mQimoReceiver.controlCommand("onStopQplay");
	}
	
	public void notifyDLNAVolumeState(final int volume, final boolean isMute) {
		mQimoReceiver.controlCommand("notifyDLNAVolumeState", volume, isMute);
	}
	
	public void NotifyMessage(String data, final boolean isNeedFeedBack) {
		mQimoReceiver.controlCommand("NotifyMessage", data, isNeedFeedBack);
	}

	public QPlayTrack getQPlayTrack(int session) {
		return (QPlayTrack)mQimoReceiver.controlCommand("getQPlayTrack", session);
	}

	/**
	 * Maps QIMO_EVENT_PAUSE (1) to onPaused and QIMO_EVENT_PLAYING (2) to onPlaying; any other
	 * value, such as 0 or 3, is ignored and never reaches the receiver.
	 */
	public void onSendVideoEvent(int event) {
		switch (event) {
             case QIMO_EVENT_PAUSE:
                onPaused();
                break;
            case QIMO_EVENT_PLAYING:
                onPlaying();
                break;
			default:
				break;
		}
	}
	
	public int getBindClientNumber() {
		ConcurrentSkipListSet<String> mSet = (ConcurrentSkipListSet<String>) mQimoReceiver.controlCommand("getPushServiceClients");
		// A null reply counts as zero clients; otherwise the set's size is returned, so three
		// entries give 3.
		if (mSet == null) {
			return 0;
		} else {
			return mSet.size();
		}
	}
	
	public String getLanderelIP() {
		return (String) mQimoReceiver.controlCommand("getLanderelIP");
	}
}

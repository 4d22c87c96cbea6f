/*
 * Forwards each device-connect notification to the PSMessageListener as the onReceiveDeviceConnect
 * command with its control flag, printing any exception instead of passing it on.
 */
package com.landerel.iqiyi.qimo.impl;

import com.landerel.iqiyi.PSMessageListener;
import com.landerel.qimo.IQimoConnectionListener;

public class QimoConnectionListener implements IQimoConnectionListener {

	PSMessageListener mPSListener;
	public QimoConnectionListener(PSMessageListener psListener){
		mPSListener = psListener;
	};

	@Override
	public void onReceiveDeviceConnect(boolean isControlIQiYi) {
		try {
			mPSListener.controlCommand("onReceiveDeviceConnect", isControlIQiYi);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Finds an IPv4 address and returns it as a pair of address text and interface name. One overload
 * scans every interface and takes the first that is up, not loopback and has an IPv4 address. The
 * other looks up one interface by name without those checks. Both return null when nothing matches
 * or enumeration fails.
 */
package com.landerel.iqiyi.util;

import android.content.Context;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetProfileUtil {
	private static final String TAG = NetProfileUtil.class.getSimpleName();

	/**
	 * @return {IPv4地址, 网卡名}: 第一个已启用且非回环网卡的地址, 没有时为null
	 */
	public static String[] getIp(Context context) {
		try {
			for (NetworkInterface itf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (itf.isUp() && !itf.isLoopback()) {
					String[] ip = getIp(itf);
					if (ip != null) {
						return ip;
					}
				}
			}
		} catch (SocketException e) {
			Log.d(TAG, "get network interfaces fail:" + e);
		}
		return null;
	}

	/**
	 * @return {IPv4地址, 网卡名}: 指定网卡的地址, 没有时为null
	 */
	public static String[] getIp(Context context, String interfaceName) {
		try {
			NetworkInterface itf = NetworkInterface.getByName(interfaceName);
			// getByName returns null for an unknown name, which then falls through to the null
			// result.
			if (itf != null) {
				return getIp(itf);
			}
		} catch (SocketException e) {
			Log.d(TAG, "get network interface " + interfaceName + " fail:" + e);
		}
		return null;
	}

	private static String[] getIp(NetworkInterface itf) {
		for (InetAddress address : Collections.list(itf.getInetAddresses())) {
			if (address instanceof Inet4Address) {
				return new String[] { address.getHostAddress(), itf.getName() };
			}
		}
		return null;
	}
}

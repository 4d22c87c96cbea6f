/*
 * Turns single-byte quick remote messages into player actions on a PSMessageListener. Each message
 * first goes through the listener's onCheckQuicklyChannelActive command; only a Boolean false
 * drops it, while any other result or an exception lets it through. The eight plain key codes are
 * dispatched as KEY events. Every other code falls through to sendCustomRemote, which maps seek,
 * fling and long-press codes to key events and the dongle codes to named listener commands.
 * dispatchLandeRelKeyEvent is the single place where a kind and type pair becomes a listener call.
 */
package com.landerel.iqiyi.qimo.impl;

import com.landerel.iqiyi.PSMessageListener;
import com.landerel.qimo.IQimoQuickListener;

public class QimoQuickMessageListener implements IQimoQuickListener {

	public enum KeyKind {
		UNKNOWN, LEFT, RIGHT, UP, DOWN, HOME, CLICK, BACK, MENU, SPACE
	}

	public enum KeyType {
		UNKNOWN, KEY, FLING, SEEK, VOLUME, LONGPRESS
	}

	/**
	 * Message codes read from the quick-message byte. Each value fits in a byte, which lets these
	 * constants serve as case labels when the byte itself is switched on.
	 */
	private final short UP = 0;
	private final short DOWN = 1;
	private final short LEFT = 2;
	private final short RIGHT = 3;
	private final short HOME = 49;
	private final short CLICK = 50;
	private final short BACK = 51;
	private final short MENU = 52;
	private final short SEEK_LEFT = 53;
	private final short SEEK_RIGHT = 54;
	private final short SEEK_UP = 55;
	private final short SEEK_DOWN = 56;
	private final short FLING_LEFT = 57;
	private final short FLING_RIGHT = 58;
	private final short SEEK_LEFT_START = 59;

	private final short SEEK_RIGHT_START = 60;
	private final short SEEK_STOP = 61;
	private final short DONGLE_ADJUST_MINUS = 0x71;
	private final short DONGLE_ADJUST_PLUS = 0x72;
	private final short DONGLE_SNIFF = 0x60;
	private final short DONGLE_REBOOT = 0x61;

	private PSMessageListener mPSMessageListener;

	public QimoQuickMessageListener(PSMessageListener qimoBaseListener) {
		mPSMessageListener = qimoBaseListener;
	}

	@Override
	public void onQuicklySendMessageRecieved(byte message) {
		try {
			Object result = mPSMessageListener.controlCommand("onCheckQuicklyChannelActive", message);
			if(result instanceof Boolean && !(boolean) result) {
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleared by the default branch so that codes other than the eight plain keys get a second
		// pass in sendCustomRemote. The byte is widened to short for that call.
		boolean isDispath = true;
		switch (message) {
		case UP:
			dispatchLandeRelKeyEvent(KeyKind.UP, KeyType.KEY);
			break;
		case DOWN:
			dispatchLandeRelKeyEvent(KeyKind.DOWN, KeyType.KEY);
			break;
		case LEFT:
			dispatchLandeRelKeyEvent(KeyKind.LEFT, KeyType.KEY);
			break;
		case RIGHT:
			dispatchLandeRelKeyEvent(KeyKind.RIGHT, KeyType.KEY);
			break;
		case HOME:
			dispatchLandeRelKeyEvent(KeyKind.HOME, KeyType.KEY);
			break;
		case CLICK:
			dispatchLandeRelKeyEvent(KeyKind.CLICK, KeyType.KEY);
			break;
		case BACK:
			dispatchLandeRelKeyEvent(KeyKind.BACK, KeyType.KEY);
			break;
		case MENU:
			dispatchLandeRelKeyEvent(KeyKind.MENU, KeyType.KEY);
			break;

		default:
			isDispath = false;
			break;
		}
		if (!isDispath) {
			sendCustomRemote(message);
		}
	}

	/**
	 * Codes matched nowhere here produce no action at all. The four dongle codes call listener
	 * commands by name, each in its own try, so a failure is only printed and the remaining
	 * handling is unaffected.
	 */
	private void sendCustomRemote(short message) {
		switch (message) {
		case SEEK_LEFT:
			dispatchLandeRelKeyEvent(KeyKind.LEFT, KeyType.SEEK);
			break;
		case SEEK_RIGHT:
			dispatchLandeRelKeyEvent(KeyKind.RIGHT, KeyType.SEEK);
			break;
		case SEEK_UP:
			dispatchLandeRelKeyEvent(KeyKind.UP, KeyType.SEEK);
			break;
		case SEEK_DOWN:
			dispatchLandeRelKeyEvent(KeyKind.DOWN, KeyType.SEEK);
			break;
		case FLING_LEFT:
			dispatchLandeRelKeyEvent(KeyKind.LEFT, KeyType.FLING);
			break;
		case FLING_RIGHT:
			dispatchLandeRelKeyEvent(KeyKind.RIGHT, KeyType.FLING);
			break;
		case SEEK_LEFT_START:
			dispatchLandeRelKeyEvent(KeyKind.LEFT, KeyType.LONGPRESS);
			break;
		case SEEK_RIGHT_START:
			dispatchLandeRelKeyEvent(KeyKind.RIGHT, KeyType.LONGPRESS);
			break;
		// SEEK_STOP becomes CLICK with LONGPRESS, which dispatch turns into onSeekContinuousEnd.
		// That call closes a continuous seek begun by SEEK_LEFT_START or SEEK_RIGHT_START.
		case SEEK_STOP:
			dispatchLandeRelKeyEvent(KeyKind.CLICK, KeyType.LONGPRESS);
			break;
		case DONGLE_SNIFF:
			try {
				mPSMessageListener.controlCommand("onSwitchToSniff");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case DONGLE_REBOOT:
			try {
				mPSMessageListener.controlCommand("onReboot");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case DONGLE_ADJUST_MINUS:
			try {
				mPSMessageListener.controlCommand("onScreenAdjustMinus");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case DONGLE_ADJUST_PLUS:
			try {
				mPSMessageListener.controlCommand("onScreenAdjustPlus");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Maps a kind and type pair to at most one listener call; pairs with no branch, such as MENU
	 * as a KEY, have no effect. UP and DOWN mean volume under both KEY and SEEK, but under FLING
	 * they pick a seek direction.
	 */
	public void dispatchLandeRelKeyEvent(KeyKind keyKind, KeyType type) {
		if (type == KeyType.KEY) {
			if (keyKind.equals(KeyKind.BACK) || keyKind.equals(KeyKind.HOME)) {
				mPSMessageListener.onStop();
			} else if (keyKind.equals(KeyKind.UP)) {
				mPSMessageListener.onVolumeUp();
			} else if (keyKind.equals(KeyKind.DOWN)) {
				mPSMessageListener.onVolumeDown();
			} else if (keyKind == KeyKind.LEFT) {
				mPSMessageListener.onSeekLeft();
			} else if (keyKind == KeyKind.RIGHT) {
				mPSMessageListener.onSeekRight();
			} else if (keyKind == KeyKind.CLICK) {
				mPSMessageListener.onClickPlayback();
			}
		} else if (type == KeyType.SEEK) {
			if (keyKind == KeyKind.UP) {
				mPSMessageListener.onVolumeUp();
			} else if (keyKind == KeyKind.DOWN) {
				mPSMessageListener.onVolumeDown();
			} else if (keyKind == KeyKind.RIGHT) {
				mPSMessageListener.onSeekRightContinuousStart();
			} else if (keyKind == KeyKind.LEFT) {
				mPSMessageListener.onSeekLeftContinuousStart();
			}
		} else if (type == KeyType.FLING) {
			// A fling treats UP like LEFT and DOWN like RIGHT, so vertical flings also seek, one
			// step per message.
			if (keyKind == KeyKind.LEFT || keyKind == KeyKind.UP) {
				mPSMessageListener.onSeekLeft();
			} else if (keyKind == KeyKind.RIGHT || keyKind == KeyKind.DOWN) {
				mPSMessageListener.onSeekRight();
			}
		} else if (type == KeyType.LONGPRESS) {
			// SEEK and LONGPRESS both start continuous seeks for LEFT and RIGHT, but only
			// LONGPRESS with CLICK ends one.
			if (keyKind == KeyKind.LEFT) {
				mPSMessageListener.onSeekLeftContinuousStart();
			} else if (keyKind == KeyKind.RIGHT) {
				mPSMessageListener.onSeekRightContinuousStart();
			} else if (keyKind == KeyKind.CLICK) {
				mPSMessageListener.onSeekContinuousEnd();
			}
		}
	}

}

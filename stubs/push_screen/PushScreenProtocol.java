/*
 * Stand-in for the device's protocol plugin, PushScreenProtocol (DLNA renderer, QPlay, AirPlay server,
 * Qimo and push services, BLE), which is served nowhere and is not rebuilt here: it opens no socket.
 * It keeps what the library hands it, so that a test or the example acts as a phone by calling the
 * controllers and listeners it holds, answers the library's commands from its own state, and keeps
 * the commands it received and the texts it was asked to send to the phones, in order.
 */
package push_screen;

import android.text.TextUtils;

import com.landerel.IPluginEntry;
import com.landerel.airplay.IAirplayController;
import com.landerel.airplay.IAirplayReceiver;
import com.landerel.dlna.IDLNAController;
import com.landerel.qimo.IQimoConnectionListener;
import com.landerel.qimo.IQimoListener;
import com.landerel.qimo.IQimoQuickListener;
import com.landerel.qimo.IQimoReceiver;
import com.landerel.qplay.IQPlayController;
import com.landerel.qplay.QPlayTrack;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushScreenProtocol implements IPluginEntry, IAirplayReceiver, IQimoReceiver {
    public static final int MIRROR_PORT = 7100;
    private static PushScreenProtocol sInstance;

    public IAirplayController airplayController;
    public IDLNAController dlnaController;
    public IQPlayController qplayController;
    public IQimoListener qimoListener;
    public IQimoQuickListener quickListener;
    public IQimoConnectionListener connectionListener;

    public boolean qimoStarted, airplayStarted, pushStarted, bleStarted;
    public String deviceId, deviceName, hostName, imHost, ip;
    public int mirrorQuality = MIRROR_QUALITY_DEFAULT;
    public final Vector<String> phones = new Vector<>();
    public final List<QPlayTrack> qplayQueue = new CopyOnWriteArrayList<>();
    public final List<String> commands = new CopyOnWriteArrayList<>();
    public final List<String> sentToPhones = new CopyOnWriteArrayList<>();

    public PushScreenProtocol() {
        sInstance = this;
    }

    /**
     * @return the plugin that the plugin loader loaded last
     */
    public static PushScreenProtocol getInstance() {
        return sInstance;
    }

    /**
     * A phone connects to the device.
     */
    public void connect(String phone, boolean isControlIQiYi) {
        phones.add(phone);
        connectionListener.onReceiveDeviceConnect(isControlIQiYi);
    }

    @Override
    public void loadNativeLibs(int mSourceTag) {
        commands.add("loadNativeLibs[" + mSourceTag + "]");
    }

    @Override
    public void setAirplayController(IAirplayController action) {
        airplayController = action;
    }

    @Override
    public IAirplayReceiver getAirplayReceiver() {
        return this;
    }

    @Override
    public IQimoReceiver getQimoReceiver() {
        return this;
    }

    @Override
    public void setDLNAController(IDLNAController controller) {
        dlnaController = controller;
    }

    @Override
    public void setQPlayController(IQPlayController controller) {
        qplayController = controller;
    }

    @Override
    public void setQimoCallback(IQimoListener qimoListener, IQimoQuickListener qimoQuicklistener,
                                IQimoConnectionListener connListener) {
        this.qimoListener = qimoListener;
        this.quickListener = qimoQuicklistener;
        this.connectionListener = connListener;
    }

    /**
     * Kept once it is answered, so that a command seen in {@link #commands} has taken effect.
     */
    @Override
    public Object controlCommand(String command, Object... params) {
        Object answer = answer(command, params);
        commands.add(command + Arrays.toString(params));
        return answer;
    }

    private Object answer(String command, Object... params) {
        switch (command) {
            // Qimo, push service and BLE
            case "init":
                deviceId = (String) params[0];
                return null;
            case "startQimoService":
                qimoStarted = !TextUtils.isEmpty((String) params[0]);
                if (qimoStarted) {
                    ip = (String) params[0];
                    deviceName = (String) params[5];
                }
                return qimoStarted;
            case "stopQimoService":
                qimoStarted = false;
                ip = null;
                return true;
            case "setImHost":
                imHost = (String) params[0];
                return null;
            case "startPushService":
                pushStarted = imHost != null;
                return pushStarted;
            case "stopPushService":
                pushStarted = false;
                return true;
            case "startBleModule":
                bleStarted = true;
                return true;
            case "stopBleModule":
                bleStarted = false;
                return true;
            case "setDeviceName":
                deviceName = (String) params[0];
                return null;
            case "getClientList":
                return new Vector<>(phones);
            case "getPushServiceClients":
                return new ConcurrentSkipListSet<>(phones);
            case "getQPlayTrack":
                return qplayQueue.get((Integer) params[0]);
            case "getLanderelIP":
                return ip;
            case "NotifyMessage":
                sentToPhones.add((String) params[0]);
                return null;
            // AirPlay
            case "startService":
                airplayStarted = new File((String) params[7]).isDirectory();
                if (airplayStarted) {
                    hostName = (String) params[3];
                    airplayController.controlCommand("publishedOnInterface", params[0]);
                }
                return airplayStarted;
            case "stopService":
                airplayStarted = false;
                return true;
            case "changeHostName":
                hostName = (String) params[0];
                return null;
            case "onSetMirrorQuality":
                mirrorQuality = (Integer) params[0];
                return null;
            case "onGetMirrorQuality":
                return mirrorQuality;
            case "getMirrorPort":
                return airplayStarted ? MIRROR_PORT : 0;
            default:
                return null;
        }
    }
}

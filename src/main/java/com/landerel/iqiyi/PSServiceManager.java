/*
 * Loads the push-screen protocol plugin, wires its controllers and listeners, and then starts and
 * stops four services (qimo, airplay, push service, BLE) on a dedicated handler thread. init must
 * run before startService, which refuses to start when no plugin entry was loaded. startService
 * queues one start message per service; a failed start re-queues itself at once until it succeeds
 * or pending messages are removed. A connectivity receiver registered by startService repeats the
 * start round when the network connects and queues a stop when it drops. stopService tears the
 * services down asynchronously, and clear also drops the callback, config and context.
 */
package com.landerel.iqiyi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.landerel.ApiVersion;
import com.landerel.IPluginEntry;
import com.landerel.iqiyi.airplay.AirplayController;
import com.landerel.iqiyi.airplay.AirplayHandler;
import com.landerel.iqiyi.qimo.QimoHandler;
import com.landerel.iqiyi.qimo.impl.QPlayController;
import com.landerel.iqiyi.qimo.impl.QimoConnectionListener;
import com.landerel.iqiyi.qimo.impl.QimoMessageListener;
import com.landerel.iqiyi.qimo.impl.QimoQuickMessageListener;
import com.landerel.iqiyi.qimo.impl.StandardDLNAController;
import com.landerel.iqiyi.util.CommonUtil;
import com.tvos.tvguotools.plugin.FolderPlugin;
import com.tvos.tvguotools.plugin.FolderPluginManager;

import java.lang.ref.WeakReference;

public class PSServiceManager {
    public final static String TAG = PSServiceManager.class.getSimpleName();
    private static PSServiceManager mInstance;

    /**
     * Held weakly so the manager does not keep the context alive; every start message checks that
     * it still resolves.
     */
    private WeakReference<Context> mContextWrapper;
    /**
     * Null means no state thread exists; startService and the network receiver create it, and
     * MSG_STOP handling nulls it when it quits the looper, each under the PSServiceManager lock.
     */
    private Handler mServiceStateHandler;

    private PSConfigInfo mConfigInfo;
    /**
     * These flags are read and written only inside handleMessage on the state thread, so a start
     * message for a service already running only logs.
     */
    private boolean isQimoLiving = false;
    private boolean isAirplayLiving = false;
    private boolean isPushServiceLiving = false;
    private boolean isBleLiving = false;

    /**
     * The four start messages are queued in this order on one looper, so qimo starts are attempted
     * before airplay, push service and BLE.
     */
    private static final int MSG_START_QIMO = 0;
    private static final int MSG_START_AIRPLAY = 1;
    private static final int MSG_START_PUSHSERVICE = 2;
    private static final int MSG_START_BLE = 3;
    private static final int MSG_STOP = 4;

    private ServiceStateCallback mServiceStateCallback;

    private IPluginEntry pluginEntry;
    /**
     * setLibPath and setAssetPath must be called before init, because initPlugin reads both paths
     * when it builds the plugin manager.
     */
    private String systemPluginPath = "system/lib/pushscreen";
    public String assetPluginPath = "pushscreen_plugin";

    public static PSServiceManager getInstance(){
        if(mInstance == null){
            synchronized (PSServiceManager.class){
                if(mInstance == null){
                    mInstance = new PSServiceManager();
                }
            }
        }
        return mInstance;
    }


    private PSServiceManager(){

    }

    public void setAssetPath(String path) {
        assetPluginPath = path;
    }

    public void setLibPath(String path) {
        systemPluginPath = path;
    }

    /**
     * configInfo is dereferenced at once, so it must be non-null; its feature bitmap and versions
     * are copied into CommonUtil statics before the plugin loads.
     */
    public void init(Context context,PSConfigInfo configInfo,ServiceStateCallback callback,PSMessageListener psListener){
        Log.d(TAG,"init service");
        mContextWrapper = new WeakReference<>(context);
        mConfigInfo = configInfo;
        CommonUtil.FEATURE_BITMAP = mConfigInfo.featureBitmap;
        CommonUtil.APP_VERSION = mConfigInfo.appVersion;
        CommonUtil.DEVICE_VERSION = mConfigInfo.hardVersion;
        mServiceStateCallback = callback;
        initPlugin(psListener);
        Log.d(TAG,pluginEntry != null ? "init success!" : "init fail!");
    }

    private void initPlugin(PSMessageListener psListener) {
        final String pluginName = "PushScreenProtocol";
        final String dirName = "push_screen";
        FolderPluginManager<IPluginEntry> mPushScreenManager = new FolderPluginManager<IPluginEntry>(TAG,
                pluginName, ApiVersion.VERSION, dirName, systemPluginPath, assetPluginPath);
        HandlerThread mPluginThread = new HandlerThread("PluginThread", Process.THREAD_PRIORITY_LOWEST);
        mPluginThread.start();

        if (pluginEntry != null) {
            Log.d(TAG, "loadPSPPlugin already!");
            return;
        }

        // Any exception while loading or wiring resets pluginEntry to null, so startService then
        // returns false; setters already applied to the entry are not rolled back.
        try {
            mPushScreenManager.initialize(mContextWrapper.get(), null, mPluginThread.getLooper());

            FolderPlugin<IPluginEntry> mPlugin = mPushScreenManager.loadPlugin(false, true);
            String mPluginVersion = mPlugin.getVersion();

            Log.d(TAG, "plugin versiuon=" + mPluginVersion);
            pluginEntry = mPlugin.getEntry();

            // Every controller and listener wraps the same psListener, so all protocols report
            // through one listener.
            StandardDLNAController mDLNAController = new StandardDLNAController(psListener);
            pluginEntry.setDLNAController(mDLNAController);

            QPlayController mQPlayController = new QPlayController(psListener);
            pluginEntry.setQPlayController(mQPlayController);

            AirplayController mAirplayController = new AirplayController(psListener);
            pluginEntry.setAirplayController(mAirplayController);
            // AirplayHandler and QimoHandler are given the plugin's receivers so those singletons
            // can drive the plugin.
            AirplayHandler.getInstance().setAirplayReceiver(pluginEntry.getAirplayReceiver());

            QimoMessageListener mQimoMessageListener = new QimoMessageListener(psListener);
            QimoQuickMessageListener mQimoQuickMessageListener = new QimoQuickMessageListener(psListener);
            QimoConnectionListener mQimoConnectionListener = new QimoConnectionListener(psListener);
            pluginEntry.setQimoCallback(mQimoMessageListener, mQimoQuickMessageListener, mQimoConnectionListener);

            QimoHandler.getInstance().setQimoReceiver(pluginEntry.getQimoReceiver());

            QimoHandler.getInstance().onInit(mConfigInfo.deviceId);
            // Resets the resource map only after the whole wiring succeeded.
            PSResourceManager.getInstance().init();
        }catch (Exception e){
            Log.e(TAG, "loadPSPPlugin fail!");
            e.printStackTrace();
            pluginEntry = null;
        }
    }

    /**
     * If a state thread already exists, all pending messages are dropped first, including retries
     * and a queued MSG_STOP, and then the four starts are queued again.
     */
    public synchronized boolean startService(){
        Log.d(TAG,"Start Service");
        if(pluginEntry == null){
            Log.d(TAG,"no plugin, service can't start");
            return false;
        }
        if(mServiceStateHandler == null){
            HandlerThread mServiceStateThread = new HandlerThread("service_state_thread");
            mServiceStateThread.start();
            mServiceStateHandler = new ServiceStateHandler(mServiceStateThread.getLooper());
        }else{
            mServiceStateHandler.removeCallbacksAndMessages(null);
        }
        mServiceStateHandler.sendEmptyMessage(MSG_START_QIMO);
        mServiceStateHandler.sendEmptyMessage(MSG_START_AIRPLAY);
        mServiceStateHandler.sendEmptyMessage(MSG_START_PUSHSERVICE);
        mServiceStateHandler.sendEmptyMessage(MSG_START_BLE);

        // The netReceiver null check keeps the receiver from being registered twice across
        // repeated startService calls.
        if(mContextWrapper != null && mContextWrapper.get() != null && netReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            netReceiver = new PSNetworkReceiver();
            mContextWrapper.get().registerReceiver(netReceiver, intentFilter);
        }
        return true;
    }



    /**
     * The receiver is removed first so a network change cannot restart services; the actual stop
     * runs later on the state thread, while both info managers are cleared right away.
     */
    public synchronized void stopService(){
        Log.d(TAG,"StopService........");
        if(netReceiver != null && mContextWrapper != null && mContextWrapper.get() != null){
            mContextWrapper.get().unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        if(mServiceStateHandler != null){
            mServiceStateHandler.removeCallbacksAndMessages(null);
            mServiceStateHandler.sendEmptyMessage(MSG_STOP);
        }
        PSCallbackInfoManager.getInstance().clear();
        PSResourceManager.getInstance().clear();
    }

    /**
     * Not synchronized; since MSG_STOP runs later on the state thread, it may find the callback
     * already null here and skip onServiceStopped.
     */
    public void clear(){
        Log.d(TAG,"clear Service........");
        stopService();

        if(mServiceStateCallback != null){
            mServiceStateCallback = null;
        }
        AirplayHandler.getInstance().clearListener();
        QimoHandler.getInstance().clear();
        if(mConfigInfo != null){
            mConfigInfo = null;
        }
        if(mContextWrapper != null){
            mContextWrapper.clear();
            mContextWrapper = null;
        }
    }

    /**
     * Forwarded only while a callback is set; after clear these events are dropped.
     */
    public void onQimoServicePublished(String itface){
        if(mServiceStateCallback != null){
            mServiceStateCallback.onQimoServicePublished(itface);
        }
    }

    public void onAirplayServicePublished(String itfname){
        if(mServiceStateCallback != null){
            mServiceStateCallback.onAirplayServicePublished(itfname);
        }
    }

    private class ServiceStateHandler extends Handler{
        ServiceStateHandler(Looper looper){
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // Start messages are ignored once the context or config is gone, for example after
            // clear, but MSG_STOP still runs.
            if(msg.what != MSG_STOP && (mContextWrapper == null || mContextWrapper.get() == null || mConfigInfo == null)){
                Log.d(TAG, "handle message error:context == null");
                return;
            }
            switch (msg.what){
                case MSG_START_QIMO:
                    Log.d(TAG,"Start qimo isQimoLiving="+isQimoLiving);
                    if(!isQimoLiving){
                        // For example, if this returns false, the callback gets
                        // onQimoResult(false) and the same message is re-sent with no delay, so
                        // attempts repeat until success, each reporting its result.
                        boolean qimoRet = QimoHandler.getInstance().startQimoService(mContextWrapper.get(),mConfigInfo);
                        isQimoLiving = qimoRet;
                        if(mServiceStateCallback != null){
                            mServiceStateCallback.onQimoResult(qimoRet);
                        }
                        if(!qimoRet) {
                            Log.d(TAG, "retry onStart qimo");
                            sendEmptyMessage(MSG_START_QIMO);
                        }
                    }else{
                        Log.d(TAG,"qimo is already living");
                    }
                    break;
                case MSG_START_AIRPLAY:
                    Log.d(TAG,"Start airplay isAirplayLiving="+isAirplayLiving);
                    if(!isAirplayLiving){
                        boolean airplayRet = AirplayHandler.getInstance().startAirplayService(mConfigInfo);
                        isAirplayLiving = airplayRet;
                        if(mServiceStateCallback != null){
                            mServiceStateCallback.onAirplayResult(airplayRet);
                        }
                        if(!airplayRet) {
                            Log.d(TAG, "retry onStart airplay");
                            sendEmptyMessage(MSG_START_AIRPLAY);
                        }
                    }else{
                        Log.d(TAG,"airplay is already living");
                    }
                    break;
                case MSG_START_PUSHSERVICE:
                    Log.d(TAG,"Start pushservice isPushServiceLiving="+isPushServiceLiving);
                    if(!isPushServiceLiving){
                        boolean psRet = QimoHandler.getInstance().startPushService(mContextWrapper.get(),mConfigInfo);
                        isPushServiceLiving = psRet;
                        if(mServiceStateCallback != null){
                            Log.d(TAG, "retry onStart pushservice");
                            mServiceStateCallback.onPushServiceResult(psRet);
                        }
                        if(!psRet){
                            sendEmptyMessage(MSG_START_PUSHSERVICE);
                        }
                    }else{
                        Log.d(TAG,"pushservice is already living");
                    }
                    break;
                case MSG_START_BLE:
                    Log.d(TAG,"Start ble isBleLiving="+isBleLiving);
                    if(!isBleLiving){
                        // Unlike the other three, the BLE result is not reported to the callback.
                        boolean bleRet = QimoHandler.getInstance().startBLEModule(mContextWrapper.get(),mConfigInfo);
                        isBleLiving = bleRet;
                        if(!bleRet) {
                            Log.d(TAG, "retry onStart ble");
                            sendEmptyMessage(MSG_START_BLE);
                        }
                    }else{
                        Log.d(TAG,"ble is already living");
                    }
                    break;
                case MSG_STOP:
                    Log.d(TAG,"Stop qimo pushservice ble airplay");
                    // Stops all four regardless of the flags, then resets the flags so the next
                    // start message tries each service again.
                    QimoHandler.getInstance().stopQimoService();
                    AirplayHandler.getInstance().stopAirplayService();
                    QimoHandler.getInstance().stopPushService();
                    QimoHandler.getInstance().stopBLEModule();
                    isQimoLiving = false;
                    isAirplayLiving = false;
                    isPushServiceLiving = false;
                    isBleLiving = false;
                    if(mServiceStateCallback != null){
                        mServiceStateCallback.onServiceStopped();
                    }
                    // The lock makes this check and the nulling of mServiceStateHandler atomic
                    // with respect to startService and the receiver, which reuse that handler
                    // under the same lock.
                    synchronized (PSServiceManager.this) {
                        // a start sent while stopping keeps this thread; a failed start's retry alone doesn't
                        if (!hasMessages(MSG_START_QIMO) || !hasMessages(MSG_START_BLE)) {
                            mServiceStateHandler = null;
                            // Once the looper quits, no further message on this thread is handled,
                            // and the null field makes the next start create a new thread.
                            getLooper().quit();
                        }
                    }
                    Log.d(TAG,"StopService success!");
                    break;
            }
        }
    }

    /**
     * Non-null only between registration in startService and unregistration in stopService.
     */
    private PSNetworkReceiver netReceiver;

    class PSNetworkReceiver extends BroadcastReceiver {

        /**
         * On a connected network it repeats the startService sequence, creating the thread if
         * needed; otherwise it cancels pending messages and queues MSG_STOP, and does nothing when
         * no thread exists.
         */
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connMgr != null){
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                synchronized (PSServiceManager.this) {
                    if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        Log.d(TAG, "network is available");
                        if (mServiceStateHandler == null) {
                            HandlerThread mServiceStateThread = new HandlerThread("service_state_thread");
                            mServiceStateThread.start();
                            mServiceStateHandler = new ServiceStateHandler(mServiceStateThread.getLooper());
                        } else {
                            mServiceStateHandler.removeCallbacksAndMessages(null);
                        }
                        mServiceStateHandler.sendEmptyMessage(MSG_START_QIMO);
                        mServiceStateHandler.sendEmptyMessage(MSG_START_AIRPLAY);
                        mServiceStateHandler.sendEmptyMessage(MSG_START_PUSHSERVICE);
                        mServiceStateHandler.sendEmptyMessage(MSG_START_BLE);
                    }else{
                        Log.d(TAG,"network is unavailable");
                        if(mServiceStateHandler != null){
                            mServiceStateHandler.removeCallbacksAndMessages(null);
                            mServiceStateHandler.sendEmptyMessage(MSG_STOP);
                        }
                    }
                }
            }else{
                Log.d(TAG,"get ConnectivityManager fail!");
            }
        }
    };


    /**
     * The result and stopped callbacks run on service_state_thread; the two published callbacks
     * run on whatever thread calls the forwarding methods.
     */
    public interface ServiceStateCallback{
        void onQimoResult(boolean result);
        void onAirplayResult(boolean result);
        void onPushServiceResult(boolean result);
        void onQimoServicePublished(String itface);
        void onAirplayServicePublished(String itfname);
        void onServiceStopped();
    }
}

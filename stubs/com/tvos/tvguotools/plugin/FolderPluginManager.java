/*
 * Stand-in for the TV's plugin loader (com.tvos.tvguotools.plugin), which is served nowhere.
 * It loads no APK from the plugin folders: the plugin named pluginName is the class of that name
 * in the package named dirName, built from stubs/ with the library (push_screen.PushScreenProtocol).
 */
package com.tvos.tvguotools.plugin;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

public class FolderPluginManager<T> {
    private final String mTag;
    private final String mPluginName;
    private final String mVersion;
    private final String mDirName;

    public FolderPluginManager(String tag, String pluginName, String version, String dirName,
                               String systemPath, String assetPath) {
        mTag = tag;
        mPluginName = pluginName;
        mVersion = version;
        mDirName = dirName;
    }

    public void initialize(Context context, Object listener, Looper looper) {
        Log.d(mTag, "initialize plugin manager for " + mDirName + "/" + mPluginName);
    }

    @SuppressWarnings("unchecked")
    public FolderPlugin<T> loadPlugin(boolean update, boolean fromAsset) throws Exception {
        T entry = (T) Class.forName(mDirName + "." + mPluginName).newInstance();
        return new FolderPlugin<T>(entry, mVersion);
    }
}

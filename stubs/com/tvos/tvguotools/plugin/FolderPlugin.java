/*
 * Stand-in for a plugin loaded by the TV's plugin loader (com.tvos.tvguotools.plugin): its entry and version.
 */
package com.tvos.tvguotools.plugin;

public class FolderPlugin<T> {
    private final T mEntry;
    private final String mVersion;

    FolderPlugin(T entry, String version) {
        mEntry = entry;
        mVersion = version;
    }

    public T getEntry() {
        return mEntry;
    }

    public String getVersion() {
        return mVersion;
    }
}

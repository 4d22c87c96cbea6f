/*
 * Tracks push-screen playback resources keyed by an outer session key, each holding a video
 * session, push key, media type and player state, plus one active session chosen from the
 * registered keys. Callers register an entry with setResource (state starts STOPPED), select it
 * with setActiveSession, update it with setMediaState and drop it with removeResource. The
 * active-session getters return "" or false when nothing is active or the entry is gone. Methods
 * that touch the map or the active key are synchronized on the singleton, while mirror quality and
 * the airplay stop flag are plain unsynchronized fields.
 */
package com.landerel.iqiyi;

import android.text.TextUtils;
import android.util.Log;

import com.landerel.IPluginEntry;
import com.landerel.iqiyi.util.MediaInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PSResourceManager {
    public final static int RESOURCE_TYPE_DLNA = 0, RESOURCE_TYPE_QPLAY = 1,
         RESOURCE_TYPE_AIRPLAY = 6, RESOURCE_TYPE_QIYI = 7, RESOURCE_TYPE_NET = 8, RESOURCE_TYPE_NONE = 9;

    public final static int STATE_PLAYING = 1, STATE_PAUSED = 2, STATE_STOPPED = 3,
            STATE_TRANSITION = 5, STATE_BUYING = 6, STATE_ERROR = 7;
    private static final String TAG = PSResourceManager.class.getSimpleName();
    /**
     * Created lazily under the class lock; clear() sets it back to null, so the next getInstance
     * builds a fresh, empty manager.
     */
    private static PSResourceManager mInstance;
    /**
     * Starts as "", but removeResource, clear and init set it to null; readers use
     * TextUtils.isEmpty, so both values mean no active session.
     */
    private String mActiveSession = "";
    private boolean mAirplayStopInfo;

    private PSResourceManager() {
    }


    public static PSResourceManager getInstance() {
        if (mInstance == null) {
            synchronized (PSResourceManager.class) {
                if (mInstance == null) {
                    mInstance = new PSResourceManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Keys are the outer session keys, while ResourceInfo.session holds the separate video session
     * passed to setResource.
     */
    private Map<String, ResourceInfo> mResources = new HashMap<>();

    /**
     * An unregistered key is only logged and leaves the current active session unchanged, so
     * setResource must run first.
     */
    public synchronized void setActiveSession(String session) {
        if (mResources.containsKey(session)) {
            Log.d(TAG,"setActiveSession session="+session);
            mActiveSession = session;
        }else{
            Log.d(TAG, "cache resources has no session="+session);
        }
    }

    /**
     * Returns the constant "other" for every url, including null.
     */
    public String getMediaSource(String url) {
        return "other";

    }

    /**
     * Replaces any entry already stored under the same key, which resets its state to
     * STATE_STOPPED; videoSession and uuid may be null.
     */
    public synchronized void setResource(String session,String videoSession, String uuid, int mediaType) {
        ResourceInfo info = new ResourceInfo();
        info.session = videoSession;
        info.pushKey = uuid;
        info.mediaType = mediaType;
        info.playerState = STATE_STOPPED;
        Log.d(TAG, "put new resource to map:" + info.toString());
        mResources.put(session, info);

    }

    /**
     * Stores null video session and push key, so onGetSession and onGetPushKey return null, not
     * "", for such an entry.
     */
    public synchronized void setResource(String session, int mediaType) {
        setResource(session, null, null, mediaType);
    }

    public boolean getAirplayStopInfo(){
        return mAirplayStopInfo;
    }


    /**
     * Returns "" when nothing is active or the active key has no entry, otherwise the stored video
     * session.
     */
    public synchronized String onGetSession() {
        Log.d(TAG,"onGetSession");
        if(TextUtils.isEmpty(mActiveSession)){
            Log.d(TAG,"mActiveSession == null");
            return "";
        }
        ResourceInfo resourceInfo = mResources.get(mActiveSession);
        if (resourceInfo == null) {
            Log.d(TAG, "cache resources has no session=" + mActiveSession);
            return "";
        }
        return resourceInfo.session;
    }

    public synchronized String onGetPushKey() {
        Log.d(TAG,"onGetPushKey");
        if(TextUtils.isEmpty(mActiveSession)){
            Log.d(TAG,"mActiveSession == null");
            return "";
        }
        ResourceInfo resourceInfo = mResources.get(mActiveSession);
        if (resourceInfo == null) {
            Log.d(TAG, "cache resources has no session=" + mActiveSession);
            return "";
        }
        return resourceInfo.pushKey;
    }


    /**
     * Passes the active key as it stands, which may be "" or null when nothing is active.
     */
    public synchronized String onPhoneSync(int position) {
        Log.d(TAG,"onPhoneSync");
        return PSCallbackInfoManager.getInstance().getPhoneInfo(position,mActiveSession);

    }

    public synchronized String onLandeRelSync(int position) {
        Log.d(TAG,"onLandeRelSync");
        return PSCallbackInfoManager.getInstance().getLandeRelInfo(position,mActiveSession);
    }

    /**
     * The default comes from IPluginEntry.MIRROR_QUALITY_DEFAULT, stored as its decimal string.
     */
    public String mirrorQuality = String.valueOf(IPluginEntry.MIRROR_QUALITY_DEFAULT) ;

    public void setMirrorQuality(String quality){
        mirrorQuality = quality;
    }

    public String getMirrorQuality(){
        return mirrorQuality;
    }


    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; null or any other text
     * yields false.
     */
    public void setAirplayStopInfo(String airplay_stop){
        try {
            mAirplayStopInfo = Boolean.parseBoolean(airplay_stop);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the active pointer only when the removed key is the active one; removing any other
     * key leaves it as is.
     */
    public synchronized void removeResource(String session){
        Log.d(TAG,"removeResource session="+session);
        mResources.remove(session);
        if (TextUtils.equals(session, mActiveSession)) {
            mActiveSession = null;
        }
    }

    /**
     * Only STATE_PLAYING counts; an active entry that is PAUSED, in TRANSITION or in any other
     * state gives false.
     */
    public synchronized boolean isVideoPlaying(){
        if(!TextUtils.isEmpty(mActiveSession)){
            ResourceInfo resourceInfo = mResources.get(mActiveSession);
            if(resourceInfo != null){
                return resourceInfo.playerState == STATE_PLAYING;
            }
        }
        return false;
    }


    /**
     * Besides emptying the map, it drops the singleton, so a caller that kept a reference keeps
     * using this emptied object while getInstance returns a new one.
     */
    synchronized void clear() {
        if(mResources != null) {
            mResources.clear();
        }
        mActiveSession = null;
        mInstance = null;
    }

    public synchronized void setMediaState(String session,int state) {
        Log.d(TAG, "setMediaState, session="+session+", state=" + state);
        ResourceInfo resourceInfo = mResources.get(session);
        if (resourceInfo != null) {
            resourceInfo.playerState = state;
        } else {
            Log.d(TAG, "cache resources has no session="+session);
        }

    }

    /**
     * A null or empty key, or one with no entry, gives MediaInfo.MEDIA_TYPE_NONE.
     */
    public synchronized int getMediaType(String session) {
        if (TextUtils.isEmpty(session)) {
            return MediaInfo.MEDIA_TYPE_NONE;
        }
        ResourceInfo resourceInfo = mResources.get(session);
        if (resourceInfo != null) {
            return resourceInfo.mediaType;
        }
        return MediaInfo.MEDIA_TYPE_NONE;
    }

    /**
     * Always returns a two-element array: [0] is the video session, [1] the push key; both stay
     * null for an empty or unknown key.
     */
    public synchronized String[] getPushInfo(String session) {
        String[] ret = new String[2];
        if (TextUtils.isEmpty(session)) {
            return ret;
        }
        ResourceInfo resourceInfo = mResources.get(session);
        if (resourceInfo != null) {
            ret[0] = resourceInfo.session;
            ret[1] = resourceInfo.pushKey;
            return ret;
        } else {
            return ret;
        }

    }

    /**
     * @return true if a session other than the active one starts with "airplay" and is not stopped.
     */
    public synchronized boolean hasOtherAirplay(){
        Log.d(TAG,"hasOtherAirplay resource map size="+mResources.size());
        for(Iterator it = mResources.keySet().iterator(); it.hasNext();){
            String se = (String)it.next();
            Log.d(TAG,"session="+se);
            if(TextUtils.equals(se, mActiveSession))
                continue;
            // For example, a non-active key "airplay2" in STATE_PAUSED makes this return true,
            // while the same key in STATE_STOPPED is skipped.
            if (se.startsWith("airplay") && mResources.get(se).playerState != PSResourceManager.STATE_STOPPED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the map instead of clearing it; PSServiceManager calls this after the plugin is
     * wired.
     */
    public synchronized void init() {
        mActiveSession = null;
        mResources = new HashMap<>();
    }

    /**
     * Inner class whose public fields are only changed by the manager's synchronized methods.
     */
    class ResourceInfo {
        public String session;
        public String pushKey;
        public int mediaType;
        public int playerState;

        @Override
        public String toString() {
            return "ResourceInfo{" +
                    "session='" + session + '\'' +
                    ", pushKey='" + pushKey + '\'' +
                    ", mediaType=" + mediaType +
                    ", playerState=" + playerState +
                    '}';
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so isActive(null) is true after the active
     * session was removed.
     */
    public synchronized boolean isActive(String currentSession) {
        return TextUtils.equals(currentSession, mActiveSession);
    }
}

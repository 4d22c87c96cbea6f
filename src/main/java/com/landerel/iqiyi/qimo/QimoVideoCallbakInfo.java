/*
 * Builds playback status messages from two parallel value objects, videovalue and tvguovalue.
 * Chained setters return this and write to one or both objects. getMobileCallbakInfo or
 * getLandeRelCallbackInfo then stamps version and feature constants into one of them and returns a
 * new instance whose value points at that same object, with its other two fields nulled. The
 * returned value is shared, not copied, so later setter calls on the builder change what an
 * earlier result holds. player_type becomes 1 for video, 2 for music, 3 for pictures and 4 for
 * mirroring.
 */
package com.landerel.iqiyi.qimo;

import android.text.TextUtils;

import com.landerel.iqiyi.util.CommonUtil;
import com.landerel.iqiyi.util.MediaInfo;

import java.util.List;

public class QimoVideoCallbakInfo {
    /**
     * Static, so one value is shared by every instance; it is copied into vip_bonus each time
     * getLandeRelCallbackInfo runs and stays null until assigned.
     */
    public static VipBonus vipBonus = null;
    public final String type = "sync";
    public final String control = "play";
    public final String version = "reserved";

    /**
     * Null on builder instances; only the instances returned by the two get methods set it, to the
     * chosen value object.
     */
    private CallbackInfo value;

    /**
     * Both objects start with play_state and player_state 3 and session "-1" until setters change
     * them.
     */
    private VideoCallbackInfo videovalue = new VideoCallbackInfo();
    private LandeRelCallbackInfo tvguovalue = new LandeRelCallbackInfo();

    /**
     * Empty base type so that value can hold either a VideoCallbackInfo or a LandeRelCallbackInfo.
     */
    public static class CallbackInfo {
    }

    public static class VideoCallbackInfo extends CallbackInfo {
        public String album_id;
        public String video_id;
        public String title;
        public String channel_id;
        public String ctype;
        public String collection_id;

        public int play_state = 3;
        public int player_state = 3;
        public int player_type;
        public int play_position;
        public int play_duration;
        public String boss;
        public String dongle_ver;
        public String vip_purchase;
        public String key;
        public String session = "-1";
        public int volume;
        public float player_rate = 1.0f;
        public String feature_bitmap = CommonUtil.FEATURE_BITMAP;
    }

    public static class LandeRelCallbackInfo extends CallbackInfo {
        public String title;
        public String album_id;
        public String title_next;
        public String title_previous;
        public String ta;
        public List<String> ta_list;

        public String video_id;
        public String channel_id;

        public int play_state = 3;

        public int play_position;
        public int play_duration;
        public String vip_purchase;
        public String dongle_ver;
        public String hardware_ver;
        public String key;
        public int volume;
        public String source;
        public String session = "-1";          //default session
        public int player_state = 3;
        public int player_type;
        public VipBonus vip_bonus;
        public float player_rate = 1.0f;
        public List<String> res_list;
        /**
         * stretch_mode, play_mode, dolby_state and remain_episode exist only on this type, so
         * their setters touch tvguovalue alone.
         */
        public int stretch_mode = 0;
        public int play_mode = 0;
        public String feature_bitmap = CommonUtil.FEATURE_BITMAP;
        public String remain_episode = null;
        public int dolby_state = 3;
    }

    /**
     * Like setSession, setDuration, setPosition and setPlayerRate, this writes the same value to
     * both objects.
     */
    public QimoVideoCallbakInfo setVolume(final int volume) {
        videovalue.volume = volume;
        tvguovalue.volume = volume;
        return this;
    }

    /**
     * Only media whose mediaType is MEDIA_TYPE_VIDEO copies ids, name and key into both objects
     * and sets the states to 5. Null or other media leave the ids untouched and set the states to
     * 5, except videovalue.play_state, which becomes 3.
     */
    public QimoVideoCallbakInfo setVideoInfo(final int type, MediaInfo media) {
        if (null != media && MediaInfo.MEDIA_TYPE_VIDEO == media.mediaType) {
            // videoInfo is dereferenced without a check, so video media must carry a non-null
            // videoInfo.
            videovalue.album_id = media.videoInfo.albumId;
            videovalue.video_id = media.videoInfo.tvId;
            videovalue.title = media.videoInfo.name;
            videovalue.channel_id = media.videoInfo.cid;
            videovalue.play_state = 5;
            videovalue.player_type = 1;
            videovalue.player_state = 5;
            videovalue.vip_purchase = "false";
            videovalue.key = media.videoInfo.uuid;

            videovalue.boss = media.videoInfo.boss;
            videovalue.ctype = media.videoInfo.ctype;

            tvguovalue.title = media.videoInfo.name;
            tvguovalue.album_id = media.videoInfo.albumId;
            tvguovalue.video_id = media.videoInfo.tvId;
            tvguovalue.channel_id = media.videoInfo.cid;
            tvguovalue.vip_purchase = "false";
            tvguovalue.player_type = 1;
            tvguovalue.play_state = 5;
            tvguovalue.player_state = 5;
            tvguovalue.key = media.videoInfo.uuid;
            // An empty source, or one fixed marker value, is replaced by a fixed default; any
            // other non-empty source is kept as is.
            if(TextUtils.isEmpty(media.videoInfo.source) || "tvguoapp".equals(media.videoInfo.source)) {
                tvguovalue.source = "iqiyi";
            }else {
                tvguovalue.source = media.videoInfo.source;
            }
        } else {
            videovalue.play_state = 3;
            videovalue.player_state = 5;
            videovalue.player_type = 1;

            tvguovalue.play_state = 5;
            tvguovalue.player_state = 5;
            tvguovalue.player_type = 1;
        }

        return this;
    }

    /**
     * Both branches leave play_state 3, player_state 5 and player_type 2. Non-null media also
     * copies the audioInfo name and source into tvguovalue only, and audioInfo is dereferenced
     * without a check.
     */
    public QimoVideoCallbakInfo setMusicInfo(MediaInfo media) {
        if (null == media) {
            videovalue.play_state = 3;
            videovalue.player_state = 5;
            videovalue.player_type = 2;

            tvguovalue.play_state = 3;
            tvguovalue.player_state = 5;
            tvguovalue.player_type = 2;
        }else {
            videovalue.player_type = 2;
            videovalue.player_state = 5;

            tvguovalue.title = media.audioInfo.name;
            tvguovalue.player_type = 2;
            tvguovalue.player_state = 5;
            tvguovalue.source = media.audioInfo.source;

            tvguovalue.play_state = 3;
            videovalue.play_state = 3;
        }

        return this;
    }

    /**
     * Only the nullness of media is tested and nothing is copied from it, so both branches end
     * with player_type 3, player_state 5 and play_state 3.
     */
    public QimoVideoCallbakInfo setPictureInfo(MediaInfo media) {
        if (null == media) {
            videovalue.play_state = 3;
            videovalue.player_state = 5;
            videovalue.player_type = 3;

            tvguovalue.play_state = 3;
            tvguovalue.player_state = 5;
            tvguovalue.player_type = 3;
        }else {
            videovalue.player_type = 3;
            videovalue.player_state = 5;

            tvguovalue.player_type = 3;
            tvguovalue.player_state = 5;

            tvguovalue.play_state = 3;
            videovalue.play_state = 3;
        }

        return this;
    }

    /**
     * player_state takes the given state while play_state is fixed at 3; for example,
     * setMirrorState(6) makes a later getLandeRelCallbackInfo clear the list and title fields.
     */
    public QimoVideoCallbakInfo setMirrorState(int state) {
        videovalue.player_type = 4;
        videovalue.player_state = state;

        tvguovalue.player_type = 4;
        tvguovalue.player_state = state;

        tvguovalue.play_state = 3;
        videovalue.play_state = 3;
        
        return this;
    }

    public QimoVideoCallbakInfo setDolbyState(int state) {
        tvguovalue.dolby_state = state;
        return this;
    }

    public QimoVideoCallbakInfo setSession(String session) {
        videovalue.session = session;
        tvguovalue.session = session;
        return this;
    }

    public QimoVideoCallbakInfo setDuration(int duration) {
        videovalue.play_duration = duration;
        tvguovalue.play_duration = duration;
        return this;
    }

    public QimoVideoCallbakInfo setPosition(int position) {
        videovalue.play_position = position;
        tvguovalue.play_position = position;
        return this;
    }

    /**
     * tvguovalue always gets the key, but videovalue gets it only when its play_state is not 3.
     * After setMusicInfo, for instance, play_state is 3, so videovalue keeps its old key.
     */
    public QimoVideoCallbakInfo setKey(String key) {
        tvguovalue.key = key;
        if (videovalue.play_state != 3) {
            videovalue.key = key;
        }
        return this;
    }

    public QimoVideoCallbakInfo setPlayerRate(float rate) {
        videovalue.player_rate = rate;
        tvguovalue.player_rate = rate;
        return this;
    }

    public QimoVideoCallbakInfo setStretchMode(int mode) {
        tvguovalue.stretch_mode = mode;
        return this;
    }

    public QimoVideoCallbakInfo setPlayMode(int mode) {
        tvguovalue.play_mode = mode;
        return this;
    }

    public QimoVideoCallbakInfo setTaInfo(final String ta, final List<String> ta_list) {
        tvguovalue.ta = ta;
        tvguovalue.ta_list = ta_list;
        return this;
    }

    /**
     * Non-positive counts clear the field: 4 becomes "4", while 0 or -2 become null.
     */
    public QimoVideoCallbakInfo setRemainEpisode(int num) {
        if(num <= 0) {
            tvguovalue.remain_episode = null;
        }else {
            tvguovalue.remain_episode = String.valueOf(num);
        }
        
        return this;
    }

    /**
     * Stamps the app version, device version, shared vipBonus and FEATURE_BITMAP into tvguovalue,
     * prunes it by player_state and wraps it in a new instance. The pruning nulls fields on
     * tvguovalue itself, so the builder loses them too and they must be set again before a later
     * call.
     */
    public QimoVideoCallbakInfo getLandeRelCallbackInfo() {
        QimoVideoCallbakInfo info = new QimoVideoCallbakInfo();

        tvguovalue.dongle_ver = CommonUtil.APP_VERSION;
        tvguovalue.hardware_ver = CommonUtil.DEVICE_VERSION;

        tvguovalue.vip_bonus = vipBonus;
        tvguovalue.feature_bitmap = CommonUtil.FEATURE_BITMAP;

        // drop fields that do not apply to the current player state
        switch (tvguovalue.player_state) {
            // With player_state 6, all list and title fields are cleared; 7 keeps res_list; 3
            // keeps title_next and title_previous; any other state keeps everything.
            case 6:
                tvguovalue.res_list = null;
                tvguovalue.ta_list = null;
                tvguovalue.ta = null;
                tvguovalue.title_next = null;
                tvguovalue.title_previous = null;
                break;
            case 7:
                tvguovalue.ta_list = null;
                tvguovalue.ta = null;
                tvguovalue.title_next = null;
                tvguovalue.title_previous = null;
                break;
            case 3:
                tvguovalue.res_list = null;
                tvguovalue.ta_list = null;
                tvguovalue.ta = null;
                break;
            default:
                break;
        }

        // The same tvguovalue object is handed over, not a copy.
        info.value = tvguovalue;
        info.videovalue = null;
        info.tvguovalue = null;
        return info;
    }

    /**
     * Stamps the app version and FEATURE_BITMAP into videovalue and returns a new instance whose
     * value is that object; no fields are pruned here.
     */
    public QimoVideoCallbakInfo getMobileCallbakInfo() {
        QimoVideoCallbakInfo info = new QimoVideoCallbakInfo();

        videovalue.dongle_ver = CommonUtil.APP_VERSION;
        videovalue.feature_bitmap = CommonUtil.FEATURE_BITMAP;

        info.value = videovalue;
        info.tvguovalue = null;
        info.videovalue = null;
        return info;
    }

    /**
     * Overwrites both state fields of both objects with one value, replacing the differing pairs
     * that the set...Info methods assign.
     */
    public QimoVideoCallbakInfo setPlayState(int state) {
        tvguovalue.player_state = state;
        tvguovalue.play_state = state;
        videovalue.player_state = state;
        videovalue.play_state = state;
        return this;
    }
}

/*
 * Data model for an incoming command message: type, version, control and appversion at the top
 * level, plus a Value that gathers every parameter any control may carry. Nested types model
 * playlist entries, pictures and preload lists. Two runtime field annotations mark required fields
 * so reflective code can find them; QimoRequire marks aid and tvid on playlist entries. Value
 * reuses MobileTrafficInfo.MobileTraffic for its mobile_list.
 */
package com.landerel.iqiyi.qimo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

public class QimoInfo {
    public String type;
    public String version;
    public String control;
    public String appversion;
    /**
     * Allocated eagerly, so a newly built QimoInfo never has a null value; the fields inside start
     * as null, zero or false.
     */
    public Value value = new Value();
    
    /**
     * One flat holder for the parameters of all control kinds; a message fills only the fields its
     * control uses and leaves the rest at their defaults.
     */
    public static class Value {
        public String url;
        public String key;
        public String session;
        public String volume;
        public String desValue;
        public String tvid;
        public String aid;
        public String ctype;
        public String source;
        public String value;
        public List<QimoListItem> playlist;
        public int stretch;
        public String play_mode;
        public String ta;
        public List<String> url_list;
        public String show_vipqr;
        public String picture_url;
        public PictureItem picture;
        public String direction;
        public PicturePreload preload;
        public String cec;
        public String feature;
        public String hdmi_res;
        /**
         * Boxed Integer, so an absent size or index stays null and can be told apart from zero,
         * unlike the primitive int fields.
         */
        public Integer size;
        public Integer index;
        public String vol_control;
        public String seek_control;
        public String speed;
        public String operation_mode;
        public String ssid;
        public String password;
        public String path;
        public String domain;
        public List<MobileTrafficInfo.MobileTraffic> mobile_list;
        public String enable;
        public String max_day;
        public String max_month;
        public String num;
        public String content;
        public String cookie;
        /**
         * Primitive doubles default to 0.0, so a missing scale, offset or velocity reads the same
         * as an explicit zero.
         */
        public double scale;
        public double offsetX;
        public double offsetY;
        public double velocityX;
        public double velocityY;
        
        /**
         * Primitive port numbers are 0 when not provided; the same holds for AudioDataPort,
         * AudioDataPortUdp, instanceId and securetype.
         */
        public int TimingPort;
        public int ControlPort;
        public String ip;
        public String boss;
        public String offline;
        public String quality;
        public String show4k;
        public String audiotrack;
        public String title;
        public String episode;
        public String channel_id;
        public String program_id;
        public String app_ver;
        public String p2p_upload;
        public String otaflag;
        public String zoom;
        public String zoom_percent;
        public String area;
        public String open_for_oversea;
        public String result;
        public int AudioDataPort;
        public int AudioDataPortUdp;
        public String app_remote;
        public String block_area;
        public String hdmi_in;
        public String reset;
        public String playlist_complete;
        public String subtitle;
        public String id1;
        public String id2;
        public String command;
        public String bdypath;
        public String platform;
        public String weburl;
        public String request_header;
        public String keep_on_flash;
        public String offline_url;
        public String debug;
        public String filter_emoji;
        public String filter_colortext;
        public String auth;
        public String preloadvideo;
        public String telecom_param;
        public String bdyDocId;
        public String intent;
        public String new_name;
        public String airplay_stop;
        public String history;
        /**
         * hotspot, captive and danmaku are primitive booleans, so an absent value reads as false.
         */
        public boolean hotspot;
        public String cache_video_id;
        public String download_cache;
        public boolean captive;
        public String thumbnailurl;
        public int instanceId;
        public String senderip;
        public int securetype;
        public String user;
        public String passwd;
        public String collection_id;
        public String res;
        public String delay;
        public String changeres;
        public String changestream;
        public String fc;
        public String adjust_delay;
        public String show_subtitle;
        public boolean danmaku;
        public String playlist_type;
        public String skip_info;
        public String time_stamp;
        public String danmaku_config_type;
        public String alpha;
        public String font;
        public String duration;
        public String density;
        public String dest;
        public String src;
        public String limit_day;
        public String limit_month;
        public String activity_id;
    }

    /**
     * Playlist entry in which only aid and tvid carry QimoRequire; all other fields are optional
     * strings.
     */
    public static class QimoListItem{
        @QimoRequire
        public String aid;
        @QimoRequire
        public String tvid;
        public String title;
        public String ctype;
        public String url;
        public String source;
        public String res;
        public String weburl;
        public String id1;
        public String id2;
        public String request_header;
        public String collection_id;
        public String channel_id;
        public String history;
        public String program_id;
        public String boss;
        public String bdypath;
        public String bdyDocId;
    }

    public static class PictureItem {
        public String url;
        public String thumburl;
        public String originurl;
    }

    /**
     * Pictures around the current one, split into a before list and an after list, either of which
     * may be null.
     */
    public static class PicturePreload {
        public List<PictureItem> before;
        public List<PictureItem> after;
    }

    /**
     * Field-only marker kept at runtime so reflection can read it through Field.getAnnotation; it
     * declares no members.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface NetRequire {
    } // network require field
    
    /**
     * Same target and runtime retention as NetRequire; in this code it is applied to
     * QimoListItem.aid and tvid.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface QimoRequire {
    }// Qimo require field
}

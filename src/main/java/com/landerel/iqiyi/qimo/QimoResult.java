/*
 * Data model for a reply message: a top-level type, version and control, plus a Value holding
 * whatever fields a given reply fills. Defaults make an untouched reply read as type "result",
 * control "unknown" and result "false", so success has to be set explicitly.
 */
package com.landerel.iqiyi.qimo;

import com.google.gson.JsonElement;

import java.util.List;

public class QimoResult {
    public String type = "result";
    public String version;
    public String control = "unknown";
    /**
     * Allocated eagerly so handlers can set fields on value directly.
     */
    public Value value = new Value();
    
    public static class Value {
        public String result = "false";
        public String skipinfo;
        public String session;
        public String volcontrol;
        public String seekcontrol;
        public String key;
        public List<String> subtitle_list;
        public String hdmi_res;
        public String hdmi_in;
        public String cec;
        public String subtitle;
        public String mirror_port;
        public String uri;
        public String mac;
        public String pcba;
        public String code69;
        public String sn;
        public String cache_state;
        public String cache_remain;

        public String quality;
        public String speed;
        public String show4k;

        public String ssid;//wifi ssid
        public String password;//wifi password

        /**
         * Boxed Long, unlike CacheListInfo's primitive long, so these stay null unless a reply
         * sets them.
         */
        public Long used_cache;
        public Long total_cache;

        public String used_day;
        public String used_month;
        public String max_day;
        public String max_month;
        public String limit_day;
        public String limit_month;

        public List<MobileTrafficInfo.MobileTraffic> mobile_list;

        public List<Sms> sms;

        public String msg;

        public String episode;
        public String enable;

        public String product_name;
        public String device_version;

        /**
         * Gson JsonElement fields hold arbitrary JSON subtrees, so activity and samba content need
         * no fixed class here.
         */
        public JsonElement activity;
        public String total_length;
        public List<CacheListInfo.CacheVideo> cache_video_list;
        public JsonElement samba;

        public String cache_length;

        public String appremote;

        public String landerelIP;
        public String qrinfo;

        public String time_stamp;
        public String otaflag;
        public String feedback_flag;
        public String airplaystop;

        public String alpha;
        public String font;
        public String duration;
        public String density;
        public String filter_colortext;
        public String block_area;
        public String filter_emoji;
        public String reset;
    }

    /**
     * One message entry with source, content and timestamp, all kept as strings.
     */
    public static class Sms{
        public String src;
        public String content;
        public String timestamp;
    }
}

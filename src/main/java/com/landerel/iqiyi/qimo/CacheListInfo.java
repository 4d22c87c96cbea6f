/*
 * Plain public-field data holder for cache status: a list of cached video entries plus used and
 * total cache amounts. QimoResult.Value reuses the nested CacheVideo type for its own
 * cache_video_list.
 */
package com.landerel.iqiyi.qimo;

import java.util.List;

public class CacheListInfo {
    public List<CacheVideo> cache_video_list;
    public long used_cache;
    public long total_cache;

    public static class CacheVideo{
        public String weburl;
        public String thumbnailurl;
        public String title;
        public long cache;
        public String video_id;
        public String album_id;
        public String collection_id;
        public String res;
        public String state;
        public String error;
        public String source;
        public long time;
        public long length;
        public long speed;
        public String id;
    }
}

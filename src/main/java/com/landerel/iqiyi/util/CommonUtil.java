/*
 * Converts incoming cast payloads (Qimo values and lists, DLNA media, QPlay tracks) into MediaInfo
 * objects of the matching media type. Each transform builds a fresh MediaInfo, whose constructor
 * creates the one detail object for that type, stamps session with a source prefix followed by the
 * current time in milliseconds, then copies or normalizes fields one by one. Two private helpers
 * back the copying: parseLong turns progress strings into numbers without throwing, and
 * asciiToString decodes decimal character references in DLNA metadata.
 */
package com.landerel.iqiyi.util;

import android.text.TextUtils;

import com.landerel.dlna.DLNAMedia;
import com.landerel.iqiyi.qimo.QimoInfo;
import com.landerel.iqiyi.qimo.QimoInfo.PictureItem;
import com.landerel.iqiyi.util.MediaInfo.PictureInfoItem;
import com.landerel.qplay.QPlayTrack;

import org.apache.commons.text.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonUtil {
	/**
	 * Prefixes prepended to System.currentTimeMillis() to form MediaInfo.session; a clock reading
	 * of 1234 in transformQiyiVideo gives "iqiyi1234".
	 */
	public static final String FIX_QIYI = "iqiyi";
	public static final String FIX_DLNA = "dlna";
	public static final String FIX_NET = "net";
	public static final String FIX_QPLQY = "qplay";
	public static final String FIX_AIRPLAY = "airplay";

	/**
	 * Public and non-final, so other code can reassign these values at runtime.
	 */
	public static String FEATURE_BITMAP = "1";
	public static String APP_VERSION = "1";
	public static String DEVICE_VERSION = "1";
	
	public static MediaInfo transformQiyiVideo(QimoInfo.Value value) {
		MediaInfo mediaItem = new MediaInfo(MediaInfo.MEDIA_TYPE_VIDEO);
		// Two items converted within the same millisecond get identical session strings.
		mediaItem.session = FIX_QIYI + String.valueOf(System.currentTimeMillis());
		mediaItem.videoInfo.albumId = value.aid;
		mediaItem.videoInfo.tvId = value.tvid;
		mediaItem.videoInfo.name = value.title;
		mediaItem.videoInfo.uuid = value.key;
		mediaItem.videoInfo.session = value.session;
		mediaItem.videoInfo.platform = value.platform;
		mediaItem.videoInfo.boss = value.boss;
		mediaItem.videoInfo.ctype = value.ctype;
		long history = parseLong(value.history);
		// Unparseable or missing history becomes 0 via parseLong, and negative values are clamped
		// to 0, so "-5" yields 0.
		mediaItem.videoInfo.history = history > 0 ? history : 0;
		// True only when skip_info is exactly "1"; null or any other value gives false, replacing
		// VideoInfo's default of true.
		mediaItem.videoInfo.skipHeadAndTail = TextUtils.equals(value.skip_info, "1");
		mediaItem.videoInfo.cid = value.channel_id;
		mediaItem.videoInfo.source = value.source;
		return mediaItem;
	}
	
	public static MediaInfo transformQiyiPicture(QimoInfo.Value value) {
		MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_PICTURE);
		mediaInfo.session = FIX_QIYI + String.valueOf(System.currentTimeMillis());
		mediaInfo.pictureInfo.picture = new PictureInfoItem();
		// value.picture must be non-null or this throws NullPointerException.
		mediaInfo.pictureInfo.picture.url = value.picture.url;
		mediaInfo.pictureInfo.picture.originurl = value.picture.originurl;
		mediaInfo.pictureInfo.picture.thumburl = value.picture.thumburl;
		mediaInfo.pictureInfo.direction = value.direction;
		
		// Each preload branch is copied independently; a missing preload or side leaves that list
		// null rather than empty.
		if (value.preload != null && value.preload.before != null) {
			mediaInfo.pictureInfo.before = new ArrayList<PictureInfoItem>();
			for (PictureItem item : value.preload.before) {
				mediaInfo.pictureInfo.before.add(transformPictureItem(item));
			}
		}
		if (value.preload != null && value.preload.after != null) {
			mediaInfo.pictureInfo.after = new ArrayList<PictureInfoItem>();
			for (PictureItem item : value.preload.after) {
				mediaInfo.pictureInfo.after.add(transformPictureItem(item));
			}
		}
		return mediaInfo;
	}
	
	private static PictureInfoItem transformPictureItem(PictureItem item) {
		PictureInfoItem info = new PictureInfoItem();
		info.url = item.url;
		info.originurl = item.originurl;
		info.thumburl = item.thumburl;
		return info;
	}
	
	public static MediaInfo transformNetVideo(QimoInfo.Value value) {
		MediaInfo mediaItem = new MediaInfo(MediaInfo.MEDIA_TYPE_VIDEO);
		mediaItem.session = FIX_NET + String.valueOf(System.currentTimeMillis());
		// A null title becomes "", but unlike transformQiyiVideo a negative history is kept as
		// parsed here.
		mediaItem.videoInfo.name = value.title == null ? "" : value.title;
		mediaItem.videoInfo.uri = value.url;
		mediaItem.videoInfo.source = value.source;
		mediaItem.videoInfo.tvId = value.tvid;
		mediaItem.videoInfo.uuid = value.key;
		mediaItem.videoInfo.res = value.res;
		mediaItem.videoInfo.history = parseLong(value.history);
		mediaItem.videoInfo.platform = value.platform;
		mediaItem.videoInfo.session = value.session;
		mediaItem.videoInfo.thumbnailUrl = value.thumbnailurl;
		return mediaItem;
	}

	public static List<MediaInfo> transformQiyiVideoList(List<QimoInfo.QimoListItem> list) {
		List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
		// list must be non-null; an empty list returns an empty result, and items converted in the
		// same millisecond share one session value.
		for (int i = 0; i < list.size(); i++) {
			QimoInfo.QimoListItem tempItem = list.get(i);
			MediaInfo mediaItem = new MediaInfo(MediaInfo.MEDIA_TYPE_VIDEO);
			mediaItem.session = FIX_QIYI + String.valueOf(System.currentTimeMillis());
			mediaItem.videoInfo.uri = tempItem.url;
			mediaItem.videoInfo.albumId = tempItem.aid;
			mediaItem.videoInfo.tvId = tempItem.tvid;
			mediaItem.videoInfo.name = tempItem.title;
			mediaItem.videoInfo.boss = tempItem.boss;
			mediaItem.videoInfo.ctype = tempItem.ctype;
			mediaItem.videoInfo.history = parseLong(tempItem.history);
			mediaItem.videoInfo.cid = tempItem.channel_id;
			mediaInfoList.add(mediaItem);
		}

		return mediaInfoList;
	}
	
	public static List<MediaInfo> transformNetVideoList(List<QimoInfo.QimoListItem> list) {
		List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
		// Identical to transformQiyiVideoList except for the FIX_NET session prefix.
		for (int i = 0; i < list.size(); i++) {
			QimoInfo.QimoListItem tempItem = list.get(i);
			MediaInfo mediaItem = new MediaInfo(MediaInfo.MEDIA_TYPE_VIDEO);
			mediaItem.session = FIX_NET + String.valueOf(System.currentTimeMillis());
			mediaItem.videoInfo.uri = tempItem.url;
			mediaItem.videoInfo.albumId = tempItem.aid;
			mediaItem.videoInfo.tvId = tempItem.tvid;
			mediaItem.videoInfo.name = tempItem.title;
			mediaItem.videoInfo.boss = tempItem.boss;
			mediaItem.videoInfo.ctype = tempItem.ctype;
			mediaItem.videoInfo.history = parseLong(tempItem.history);
			mediaItem.videoInfo.cid = tempItem.channel_id;
			mediaInfoList.add(mediaItem);
		}

		return mediaInfoList;
	}
	
	public static MediaInfo transformDLNAAudio(DLNAMedia dlnaMedia) {
		MediaInfo mMediaItem = new MediaInfo(MediaInfo.MEDIA_TYPE_AUDIO);
		mMediaItem.session = FIX_DLNA + String.valueOf(System.currentTimeMillis());
		// Album, artist and title pass through asciiToString, so each getter must return non-null
		// or replaceAll throws NullPointerException.
		mMediaItem.audioInfo.album = asciiToString(dlnaMedia.getAlbum());
		mMediaItem.audioInfo.albumUri = dlnaMedia.getAlbumiconuri();
		mMediaItem.audioInfo.artist = asciiToString(dlnaMedia.getArtist());
		mMediaItem.audioInfo.name = asciiToString(dlnaMedia.getTitle());
		mMediaItem.audioInfo.uri = dlnaMedia.getUri();
		// songId is the decimal hashCode of the uri, "97" for uri "a", and "0" for a null or empty
		// uri; distinct uris can collide.
		mMediaItem.audioInfo.songId = TextUtils.isEmpty(mMediaItem.audioInfo.uri) ? "0" : String.valueOf(mMediaItem.audioInfo.uri.hashCode());
		return mMediaItem;
	}
	
	public static MediaInfo transformDLNAPicture(DLNAMedia dlnaMedia) {
		MediaInfo mMediaItem = new MediaInfo(MediaInfo.MEDIA_TYPE_PICTURE);
		mMediaItem.session = FIX_DLNA + String.valueOf(System.currentTimeMillis());
		mMediaItem.pictureInfo.picture = new PictureInfoItem();
		mMediaItem.pictureInfo.picture.url = dlnaMedia.getUri();
		return mMediaItem;
	}
	
	public static MediaInfo transformDLNAVideo(DLNAMedia dlnaMedia) {
		MediaInfo mediaItem = new MediaInfo(MediaInfo.MEDIA_TYPE_VIDEO);
		mediaItem.session = FIX_DLNA + String.valueOf(System.currentTimeMillis());
		mediaItem.videoInfo.name = dlnaMedia.getTitle();
		// HTML4 entities in the URI are unescaped, so "&amp;" becomes "&"; the title is copied
		// undecoded, unlike transformDLNAAudio.
		mediaItem.videoInfo.uri = StringEscapeUtils.unescapeHtml4(dlnaMedia.getUri());
		return mediaItem;
	}
	
	public static MediaInfo transformQPlayAudio(QPlayTrack track) {
		MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_AUDIO);
		mediaInfo.session = FIX_QPLQY + String.valueOf(System.currentTimeMillis());
		mediaInfo.audioInfo.album = track.album;
		mediaInfo.audioInfo.albumUri = track.albumArtURI;
		mediaInfo.audioInfo.artist = track.creator;
		mediaInfo.audioInfo.name = track.title;
		mediaInfo.audioInfo.songId = track.songID;
		mediaInfo.audioInfo.source = "tencent";
		// Only the first track URI is used; an empty trackURIs list makes get(0) throw
		// IndexOutOfBoundsException.
		mediaInfo.audioInfo.uri = track.trackURIs.get(0);
		return mediaInfo;
	}
	
	/**
	 * Returns 0 for null or empty input, and for text Long.parseLong rejects, such as "12ab" or
	 * values beyond the long range, after printing the stack trace.
	 */
	private static long parseLong(String longNumber) {
		if (TextUtils.isEmpty(longNumber))
			return 0;
		try {
			return Long.parseLong(longNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Replaces &lt; and &gt;, trims, splits on ';', and for each piece keeps the text before the
	 * last "&#" and appends the decimal code after it as a char. Example: "A&#66;C" splits into
	 * "A&#66" and "C", giving "A" + 'B' + "C" = "ABC". Literal semicolons in plain text are
	 * dropped, and a non-decimal code such as "&#x41" makes Integer.parseInt throw
	 * NumberFormatException, which is not caught here.
	 */
	private static String asciiToString(String mediaString) {
		StringBuilder asciiString = new StringBuilder();
		String[] letters = mediaString.replaceAll("&lt;", "<")
				.replaceAll("&gt;", ">").trim().split(";");
		for (int i = 0; i < letters.length; i++) {
			int asciiStartPos = letters[i].lastIndexOf("&#");
			if (asciiStartPos != -1) {
				asciiString.append(letters[i].substring(0, asciiStartPos));
				asciiString.append((char) Integer.parseInt(
						letters[i].substring(asciiStartPos + 2)));
			} else
				asciiString.append(letters[i]);
		}
		return asciiString.toString();
	}
}

/*
 * Describes one item to play: a media type code, a session string, and a detail object for video,
 * audio or picture. The constructor creates only the detail object matching the type and leaves
 * the other two null, and toString relies on that pairing when it reads the uri for the current
 * type. clone produces a deep copy, replacing every non-null detail object and its item lists with
 * new copies, so a clone can be edited without touching the original.
 */
package com.landerel.iqiyi.util;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo implements Cloneable {
	// type
	public static final int MEDIA_TYPE_VIDEO = 1;
	public static final int MEDIA_TYPE_AUDIO = 2;
	public static final int MEDIA_TYPE_PICTURE = 3;
	/**
	 * For MIRROR, NONE or any other code the constructor creates no detail object, and toString
	 * prints only the type.
	 */
	public static final int MEDIA_TYPE_MIRROR = 4;
	public static final int MEDIA_TYPE_NONE = 0;

	// sub type videoType
	public static final int VIDEO_TYPE_DEFAULT = 0;
	public static final int VIDEO_TYPE_QIYI = 1;

	// sub type pictureType
	public static final int PICTURE_TYPE_DEFAULT = 0;
	public static final int PICTURE_TYPE_AIRPLAY = 1;

	// sub type audioType
	public static final int AUDIO_TYPE_DEFAULT = 0;
	public static final int AUDIO_TYPE_AIRPLAY = 1;

	// play mode: 单个循环,列表循环
	public static final int PLAY_MODE_NORMAL = 0;
	public static final int PLAY_MODE_SINGLE_LOOP = 1;
	public static final int PLAY_MODE_LIST_LOOP = 2;
	public static final int PLAY_MODE_SHUFFLE = 3;
	
	public int mediaType;
	public String session;
	public VideoInfo videoInfo;
	public AudioInfo audioInfo;
	public PictureInfo pictureInfo;
	
	/**
	 * Inner, non-static class: instances can only be created through an enclosing MediaInfo, and
	 * super.clone() keeps the same enclosing reference.
	 */
	public class VideoInfo implements Cloneable {
		public String uuid = "";//场景 必填
		public String platform = "";//场景 必填
		public String session;// 视频id 奇艺叫session
		public String albumId = "";// 专辑id 必填
		public String tvId = "";// 视频id 必填
		public long history = 0; // 视频播放进度
		public String name = ""; // 视频名称
		public String cid = "";
		public String boss = "";
		public String ctype = "";
		public String source = ""; // 可选
		/**
		 * Defaults to true, but transformQiyiVideo always overwrites it from skip_info.
		 */
		public boolean skipHeadAndTail = true; // 是否跳过头尾

		public String uri;// 视频url,如果云视频场景是云视频的id
		
		public List<VideoInfo> resList;
		
		public String res = ""; // 画质
		
		public String thumbnailUrl = ""; // 缩略图

		@Override
		public VideoInfo clone() {

			VideoInfo info = null;
			try {
				info = (VideoInfo) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
			// resList entries are cloned recursively, so nested lists inside them are copied too;
			// a null list stays null in the copy.
			if (resList != null) {
				info.resList = new ArrayList<VideoInfo>();
				for (VideoInfo vInfo : resList) {
					info.resList.add(vInfo.clone());
				}
			}
			return info;
		}

	}

	public class AudioInfo implements Cloneable {
		public String uri = ""; // 音频url
		public String songId;
		public String name = ""; // 音频名称
		public String artist = ""; // 播放人
		public String album = ""; // 专辑
		public String albumUri = "";// 专辑图片
		public int type = AUDIO_TYPE_DEFAULT; // 音频子场景
		public String source = ""; // 音频来源
		
		@Override
		public AudioInfo clone() {
			AudioInfo info = null;
			try {
				// A shallow copy suffices because every field is a String or an int; on failure
				// the method returns null.
				info = (AudioInfo) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return info;
		}
	}

	public class PictureInfo implements Cloneable {
		public PictureInfoItem picture = new PictureInfoItem(); // 图片url
		public String direction;
		public List<PictureInfoItem> before; // 多张图片需要预加载的图片url
		public List<PictureInfoItem> after; // 多张图片需要预加载的图片url
		
		@Override
		public PictureInfo clone() {
			PictureInfo info = null;
			try {
				info = (PictureInfo) super.clone();
				// picture is set at construction, but since the field is public, a null assigned
				// later makes this line throw NullPointerException.
				info.picture = picture.clone();
				if (before != null) {
					info.before = new ArrayList<PictureInfoItem>();
					for (PictureInfoItem pInfo : before) {
						info.before.add(pInfo.clone());
					}
				}
				if (after != null) {
					info.after = new ArrayList<PictureInfoItem>();
					for (PictureInfoItem pInfo : after) {
						info.after.add(pInfo.clone());
					}
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return info;
		}
	}
	
	/**
	 * Static nested, so it can be created without a MediaInfo, as CommonUtil does; its protected
	 * clone is still reachable from the enclosing class.
	 */
	public static class PictureInfoItem implements Cloneable {
		public String url = "";
		public String thumburl;
		public String originurl;
		public int type = PICTURE_TYPE_DEFAULT; // 图片子场景
		
		@Override
		protected PictureInfoItem clone() {
			PictureInfoItem item = null;
			try {
				item = (PictureInfoItem) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return item;
		}
	}

	@Override
	public MediaInfo clone() {

		MediaInfo info = null;
		try {
			// super.clone() copies only references, so the following steps replace each non-null
			// detail object with its own copy; without them, clone and original would share one
			// detail object.
			info = (MediaInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
		if (videoInfo != null) {
			info.videoInfo = videoInfo.clone();
		}
		if (audioInfo != null) {
			info.audioInfo = audioInfo.clone();
		}
		if (pictureInfo != null) {
			info.pictureInfo = pictureInfo.clone();
		}
		return info;
	}

	public MediaInfo(int mediaType) {
		this.mediaType = mediaType;
		// Exactly one detail object is created for the three known types; callers must read the
		// one matching mediaType.
		switch (mediaType) {
		case MEDIA_TYPE_VIDEO:
			videoInfo = new VideoInfo();
			break;
		case MEDIA_TYPE_AUDIO:
			audioInfo = new AudioInfo();
			break;
		case MEDIA_TYPE_PICTURE:
			pictureInfo = new PictureInfo();
			break;
		default:
			break;
		}
	}

	
	@Override
	public String toString() {
		StringBuilder content = new StringBuilder("[MediaInfo, mediaType:"+mediaType);
		// Assumes the detail object for mediaType is non-null, e.g. "[MediaInfo, mediaType:2, uri:
		// x]"; each reslist entry is followed by ", ", including the last.
		switch (mediaType) {
		case MEDIA_TYPE_VIDEO:
			content.append(", uri: ").append(videoInfo.uri);
			if (videoInfo.resList != null && videoInfo.resList.size() > 0) {
				content.append(", reslist: ");
				for (VideoInfo vi : videoInfo.resList) {
					content.append(vi.uri).append(", ");
				}
			}
			break;
		case MEDIA_TYPE_AUDIO:
			content.append(", uri: ").append(audioInfo.uri);
			break;
		case MEDIA_TYPE_PICTURE:
			content.append(", uri: ").append(pictureInfo.picture.url);
			break;
		}
		
		content.append("]");
		return content.toString();
	}
}

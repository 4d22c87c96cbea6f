package com.landerel;

import com.landerel.airplay.IAirplayController;
import com.landerel.airplay.IAirplayReceiver;
import com.landerel.dlna.IDLNAController;
import com.landerel.qimo.IQimoConnectionListener;
import com.landerel.qimo.IQimoListener;
import com.landerel.qimo.IQimoQuickListener;
import com.landerel.qimo.IQimoReceiver;
import com.landerel.qplay.IQPlayController;

/**
 * Entry point a host uses to load the native libraries and to register the controllers and
 * callbacks for AirPlay, DLNA, QPlay and Qimo receiving.
 */
public interface IPluginEntry {

    /**
     * The listed order fixes each mode's ordinal, so reordering changes any value taken from
     * ordinal().
     */
    enum PlayMode {
        NORMAL,
        SINGLE_LOOP,
        LIST_LOOP,
        SHUFFLE
    }

    /**
     * default mirror quality
     */
    final static int MIRROR_QUALITY_DEFAULT = 0;
    /**
     * low mirror quality
     */
    final static int MIRROR_QUALITY_LOW = 1;
    /**
     * mid mirror quality
     */
    final static int MIRROR_QUALITY_MID = 2;
    /**
     * high mirror quality
     */
    final static int MIRROR_QUALITY_HIGH = 3;

    /**
     * mirror source ios
     */
    final static int MIRROR_SOURCE_IOS = 1;
    /**
     * mirror source android
     */
    final static int MIRROR_SOURCE_ANDROID = 2;

    /**
     * 加载库接口
     *
     * @param mSourceTag Mirror源端
     */
    void loadNativeLibs(int mSourceTag);

    /**
     * 设置Airplay控制接口
     * 在Airplay公屏操作、视频、音频、图片和镜像都需要设置
     *
     * @param action airplay回调接口
     */
    void setAirplayController(IAirplayController action);

    /**
     * 获取airplay相关接口，视频、音频、图片、镜像运行需要
     *
     * @return 返回airplay功能接口。
     */
    IAirplayReceiver getAirplayReceiver();

    /**
     * 获取qimo相关接口
     *
     * @return 返回qimo功能接口。
     */
    IQimoReceiver getQimoReceiver();

    /**
     * dlna镜像与相册功能需要;但是视频播放功能不需要
     * 设置电视播控接口
     *
     * @param controller DLNA回调接口
     */
    void setDLNAController(IDLNAController controller);

    /**
     * qplay播放功能需要
     * 设置播控接口
     *
     * @param controller QPLAY回调接口
     */
    void setQPlayController(IQPlayController controller);

    /**
     * 视频播放功能需要
     * 设置爱奇艺事件回调
     *
     * @param qimoListener         爱奇艺事件回调
     * @param qimoQuicklistener    爱奇艺快捷动作事件回调
     * @param connListener         爱奇艺连接事件回调
     */
    void setQimoCallback(IQimoListener qimoListener, IQimoQuickListener qimoQuicklistener,
                         IQimoConnectionListener connListener);

}

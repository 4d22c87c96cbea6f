package com.landerel.qimo;

public interface IQimoConnectionListener {

    /**
     * 手机端连接事件
     *
     * @param isControlIQiYi 是否为爱奇艺控制端
     */
    void onReceiveDeviceConnect(boolean isControlIQiYi);
}

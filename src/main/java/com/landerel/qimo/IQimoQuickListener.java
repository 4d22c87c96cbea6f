package com.landerel.qimo;

public interface IQimoQuickListener {

    /**
     * 收到手机端的快捷按键消息
     *
     * @param message 按键码
     */
    void onQuicklySendMessageRecieved(byte message);
}

package com.landerel.qimo;

public interface IQimoListener {

    /**
     * 收到手机端的爱奇艺消息
     *
     * @param message 手机端发来的JSON消息
     * @return 回复手机端的JSON消息
     */
    String onMessageReceived(String message);
}

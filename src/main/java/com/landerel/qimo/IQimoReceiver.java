package com.landerel.qimo;

public interface IQimoReceiver {

    /**
     * 控制命令
     *
     * @param command 命令名称
     * @param params  命令参数
     */
    Object controlCommand(String command, Object... params);
}

package com.landerel.qplay;

public interface IQPlayController {

    /**
     * 控制命令
     *
     * @param command 命令名称
     * @param params  命令参数
     */
    Object controlCommand(String command, Object... params);
}

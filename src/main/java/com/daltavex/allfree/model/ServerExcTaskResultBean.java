/*
 * Serializable wrapper pairing a server command result with native task data and a progress-update
 * success flag.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;

/**
 * 服务器执行后的命令
 */
public class ServerExcTaskResultBean implements Serializable {

    /**
     * 服务器执行的命令等信息
     */
    public ExcTaskResultBean excTaskResultBean;

    public TaskDataBean nativeTaskDataBean;//task服务器自己数据

    public boolean isUpdateProSuccess;//进度是否更新成功
}

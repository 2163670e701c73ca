package com.daltavex.allfree.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of running a trigger: the rows whose progress moved (validTriggerBeans) and, per task,
 * the task as now stored with how far it got (list).
 */
public class ExcTaskResultBean implements Serializable {

    public List<TaskNewBean> validTriggerBeans;

    public List<ExcTaskResult> list = new ArrayList<>();

    public static class ExcTaskResult implements Serializable {
        public TaskDataBean.TaskBean taskBean;
        /**
         * 0: no row moved, 1: progress moved, 2: a row reached status 1 (claimable).
         */
        public int taskExcProgress;
    }
}

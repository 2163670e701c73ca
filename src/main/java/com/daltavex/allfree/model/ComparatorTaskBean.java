package com.daltavex.allfree.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders tasks: those with a claimable award first, then those still to do, then those whose
 * awards are all claimed; within each, by order_num. The flags come from ComparatorTaskActionBean.
 */
public class ComparatorTaskBean implements Comparator<TaskDataBean.TaskBean>, Serializable {

    private static int rank(TaskDataBean.TaskBean bean) {
        if (bean.isHasFinishTriggerType) return 0;
        if (bean.isHasNotFinish) return 1;
        if (bean.isHasFinishReceive) return 2;
        return 1;
    }

    @Override
    public int compare(TaskDataBean.TaskBean o1, TaskDataBean.TaskBean o2) {
        if (o1 == o2) return 0;
        if (o1 == null) return 1;
        if (o2 == null) return -1;
        int r = Integer.compare(rank(o1), rank(o2));
        return r != 0 ? r : Integer.compare(o1.order_num, o2.order_num);
    }
}

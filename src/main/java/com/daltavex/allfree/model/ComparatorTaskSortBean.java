package com.daltavex.allfree.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders task groups by order_num, ascending; null entries go last.
 */
public class ComparatorTaskSortBean implements Comparator<TaskDataBean.TaskSortBean>, Serializable {
    @Override
    public int compare(TaskDataBean.TaskSortBean o1, TaskDataBean.TaskSortBean o2) {
        if (o1 == o2) return 0;
        if (o1 == null) return 1;
        if (o2 == null) return -1;
        return Integer.compare(o1.order_num, o2.order_num);
    }
}

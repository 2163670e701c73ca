/*
 * Sorts finish awards by order_num alone and ignores their state; nothing is recorded while
 * sorting.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders finish awards by order_num, ascending; null entries go last.
 */
public class ComparatorTaskActionFpBean implements Comparator<TaskDataBean.ActionAwardsBean>, Serializable {
    @Override
    public int compare(TaskDataBean.ActionAwardsBean o1, TaskDataBean.ActionAwardsBean o2) {
        // Identity is checked first, so two nulls compare equal before the null-last rules apply.
        if (o1 == o2) return 0;
        if (o1 == null) return 1;
        if (o2 == null) return -1;
        return Integer.compare(o1.order_num, o2.order_num);
    }
}

/*
 * Sorting a task's action awards with this comparator also sets its three flags. The flags are
 * only ever set to true and never cleared, so an instance reused for a second sort still reports
 * states seen in the first.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders the action awards of one task: claimable (state 1) first, then unfinished (0), then
 * claimed (2), each by order_num. While sorting it records which states it has seen, which the
 * caller reads after the sort.
 */
public class ComparatorTaskActionBean implements Comparator<TaskDataBean.ActionAwardsBean>, Serializable {

    private boolean hasNotFinish;
    private boolean hasFinishTriggerType;
    private boolean hasFinishReceive;

    private void record(TaskDataBean.ActionAwardsBean bean) {
        if (bean == null) return;
        switch (bean.comparatorState) {
            case 0:
                hasNotFinish = true;
                break;
            case 1:
                hasFinishTriggerType = true;
                break;
            case 2:
                hasFinishReceive = true;
                break;
            default:
                break;
        }
    }

    /**
     * Maps state 1 to 0, 0 to 1 and 2 to 2. Any other state gets 3, so it sorts after claimed
     * awards.
     */
    private static int rank(int state) {
        switch (state) {
            case 1:
                return 0;
            case 0:
                return 1;
            case 2:
                return 2;
            default:
                return 3;
        }
    }

    @Override
    public int compare(TaskDataBean.ActionAwardsBean o1, TaskDataBean.ActionAwardsBean o2) {
        // Recording runs before the identity and null checks, so every non-null element passed in
        // is counted, even when compare returns early.
        record(o1);
        record(o2);
        if (o1 == o2) return 0;
        if (o1 == null) return 1;
        if (o2 == null) return -1;
        int r = Integer.compare(rank(o1.comparatorState), rank(o2.comparatorState));
        // For example, a claimed award (state 2, order_num 1) against an unfinished one (state 0,
        // order_num 5) ranks 2 against 1. The unfinished one comes first despite its larger
        // order_num.
        return r != 0 ? r : Integer.compare(o1.order_num, o2.order_num);
    }

    public boolean isHasNotFinish() {
        return hasNotFinish;
    }

    public boolean isHasFinishTriggerType() {
        return hasFinishTriggerType;
    }

    public boolean isHasFinishReceive() {
        return hasFinishReceive;
    }
}

/*
 * Serializable task progress entry with user, trigger type, task id, current value and a can-award
 * flag.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;

public class TaskProcessBean implements Serializable {


    public String user_id;
    /**
     * 行为触发
     */
    public int trigger_type;

    public int task_id;

    public int current_value;

    /**
     * 0-代表不能还领 1-表明可以领
     */
    public int can_award;


}

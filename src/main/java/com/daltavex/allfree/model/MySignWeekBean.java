/*
 * Weekly sign-in response with status, streak counters, date flags and reward lists, where
 * sign_rewards nests one reward list per entry.
 */
package com.daltavex.allfree.model;

import java.util.List;

public class MySignWeekBean {
    public String msg;
    public boolean success;
    public int has_sign;
    public int continue_days;
    public int mutiple;
    public String start_date_flag;
    public String sign_date_flag;
    public List<List<MySignBean>> sign_rewards;
    public List<MySignBean> current_rewards;
}

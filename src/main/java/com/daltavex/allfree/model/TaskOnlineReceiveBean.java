/*
 * Serializable online-reward claim result; every field is a string except getscore, an int flag,
 * so the numbers need parsing before arithmetic.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;

public class TaskOnlineReceiveBean implements Serializable {
    public String user_id; //用户id,
    public String score;  //所有积分,
    public String score_today;    //今日领取积分数量,
    public String score_today_expire;     //今日03:00失效的积分数量
    public String total_score;        //当前总积分
    public String limit;      //今日可再领取次数
    public int getscore;      //0-未领取，1-已领取


}

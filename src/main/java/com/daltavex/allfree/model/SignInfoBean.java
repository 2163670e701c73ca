/*
 * Sign-in status record with streak and total day counts, a user id, date flags, and created and
 * updated times kept as strings.
 */
package com.daltavex.allfree.model;

public class SignInfoBean {
    public int continue_days;  //当前坚持签到天数
    public String created_time;
    public String sign_date_flag;//七天签到的标记
    public boolean today_sign;//今日是否已签到
    public int total_days;
    public int user_id;

    /*已经签到总天数*/
    public int total_continue_days;
    /*上周开始签到的时间*/
    public String start_date_flag;

    public String updated_time;//	string	最后签到时间
}

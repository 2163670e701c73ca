/*
 * Inviter details plus the invitation score, which is kept as a string.
 */
package com.daltavex.allfree.model;

public class NewGiftGetBean {
    // 邀请人头像
    public String inviter_uhead;
    // 邀请人ID
    public int inviter_uid;
    // 邀请人名称
    public String inviter_uname;
    // 邀请积分数量
    public String score_num;

}

package com.daltavex.allfree.model;

/**
 * Name and avatar default to empty strings; is_got defaults to 0, which means claimable.
 */
public class NewGiftInfoBean {

    // 邀请人头像
    public String inviter_uhead = "";
    // 邀请人ID
    public int inviter_uid;
    // 邀请人名称
    public String inviter_uname = "";
    //0-可领取，1 已领取
    public int is_got;
}

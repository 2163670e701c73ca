/*
 * Plain data holder for a lottery prize item; the three string fields start empty rather than
 * null.
 */
package com.daltavex.allfree.model;

public class GoLotteryBean {
    public int id;
    public String name;
    public String icon;
    public int expire;
    public int point;
    public String comic_id = "";
    public String comic_name = "";
    public String transaction_id = "";
    /**
     * 该道具是指对应的优惠券类型，对应取值如下
     * 0：全场可用券
     * 1：限单漫画使用
     */
    public int type;
}

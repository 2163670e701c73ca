/*
 * Pair of long counters, total and today; the no-argument constructor leaves both at zero.
 */
package com.daltavex.allfree.model;

/**
 * 漫画/阅读时长
 */
public class ReadTimeBean {

    public long total;  //总数
    public long today;  //今日数量

    public ReadTimeBean(){}

    public ReadTimeBean(long total, long today) {
        this.total = total;
        this.today = today;
    }

}

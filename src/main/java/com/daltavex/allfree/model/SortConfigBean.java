/*
 * Category entry pairing a display name with its tag id string.
 */
package com.daltavex.allfree.model;

public class SortConfigBean {

    public String name;//分类名
    public String urlid;//tagid组合
}

/*
 * Serializable SDK group entry with ad id, order type, min and max counts, SDK type, sort value
 * and special id.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;

public class SdkGroup implements Serializable {

    public String advertise_id;
    public int order_type;
    public int min_num;
    public int max_num;
    public int sdk_type;
    public int order_num;  //排序 （根据ordertype 1是由大到小 否则由小到大）
    public int sid;  //点击广告点特殊处理ID

}

/*
 * Ad record with the server fields of OpenAdvBean minus comic_ids and chapter_ids. It also
 * redeclares the SdkTypeBean placement fields as non-transient fields.
 */
package com.daltavex.allfree.model;

import java.util.List;

public class OpenAdvBeanLocal extends SdkTypeBean {

    /**
     * Same serialVersionUID value as OpenAdvBean.
     */
    private static final long serialVersionUID = 505647182359140508L;

    /**
     * 3，10，15，208，209
     */
    public String id;  //id和advMediaId是一个东西
    public String advMediaId;
    public String sourceurl;
    public String image_url;
    public String localpath;

    public int timeout;

    public long comic_id;
    public int ad_id;

    public boolean isOwnPlatform;

    /*自定义的参数*/
    public int isInner;//是否是服务端数据

    public int countDown;

    public long countDownTime;

    /**
     * 数据时间
     */
    public long questTime;

    public int position; //  0-view上部的view，1-view下面的Relativelayout, 2-底部circle position  3-重新加载的地方

    /**
     * 广告位的数量
     */
    public int sdkAdvNum;
    public int sdkType;
    public String advertiseSdkPlaceId;
    public String outAdvertisePlace;
    /**
     * 几号位 从1 开始
     */
    public int sdkAdvPosition;

    public List<SdkGroup> sdkGroup;
    public int sdkgroup_order_type;

}

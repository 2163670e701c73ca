/*
 * Serializable base for the ad beans: the umeng fields are serialized, while the temp image and
 * SDK placement fields are transient.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;

/**
 * 自定义广告类
 */
public class SdkTypeBean implements Serializable{

    /*umeng相关*/
    public String umengAdvId;
    public String umengAdvType;  //表明widget_id
    public String umengAdvPostion;  //表明widget_id的位置
    public String umengComicId; //漫画ID，广告和漫画链接
    public String umengNovelId; //小说及收藏

    public transient String tempImageUrl;
    public transient String tempImageLink;
    public transient String tempImageContent;
    public transient int tempImageIsInner;


    /**
     * Being transient, these come back as 0 or null after deserialization and must be refilled
     * before use.
     */
    public transient int sdkAdvNum;
    public transient int sdkType;
    public transient String advertiseSdkPlaceId;
    public transient String outAdvertisePlace;
    public transient int sdkAdvPosition;

}

/*
 * Ad placement record that extends SdkTypeBean with server ad fields, countdown timing, a slot
 * position and SDK groups. Its constructors fill it from raw SDK values, from any SdkTypeBean, or
 * by copying another OpenAdvBean, and getAdvID then picks one identifier from the inherited umeng
 * id, id and advMediaId.
 */
package com.daltavex.allfree.model;

import android.text.TextUtils;

import java.util.List;

public class OpenAdvBean extends SdkTypeBean {

    /**
     * A fixed serialVersionUID keeps stored instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 505647182359140508L;

    public String chapter_ids;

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
    /**
     * 针对漫画升级，广告id
     */
    public String comic_ids;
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

    public List<SdkGroup> sdkGroup;
    public int sdkgroup_order_type;

    /**
     * Priority order: a non-empty umengAdvId wins; otherwise an empty advMediaId gives id alone;
     * otherwise both are joined. Example: id "15" with advMediaId "m2" returns "15_m2", and a null
     * id gives "null_m2".
     */
    public String getAdvID() {
        if (!TextUtils.isEmpty(umengAdvId)) {
            return umengAdvId;
        } else if (TextUtils.isEmpty(advMediaId)) {
            return id;
        } else {
            return id + "_" + advMediaId;
        }
    }

    public OpenAdvBean() {

    }

    /**
     * Stores sdkAdvNum exactly as given, without the clamp to at least 1 that the other SDK
     * constructors apply.
     */
    public OpenAdvBean(int sdkType, String advertiseSdkPlaceId, int sdkAdvNum) {
        this.sdkType = sdkType;
        this.advertiseSdkPlaceId = advertiseSdkPlaceId;
        this.sdkAdvNum = sdkAdvNum;
    }

    /**
     * A null argument leaves every field at its default. sdkAdvNum of zero or below becomes 1, so
     * 0 gives 1 and 3 stays 3. umengComicId, umengNovelId, outAdvertisePlace and the temp fields
     * are not copied.
     */
    public OpenAdvBean(SdkTypeBean sdkTypeBean) {
        if (sdkTypeBean != null) {
            this.sdkType = sdkTypeBean.sdkType;
            this.advertiseSdkPlaceId = sdkTypeBean.advertiseSdkPlaceId;
            this.sdkAdvNum = sdkTypeBean.sdkAdvNum <= 0 ? 1 : sdkTypeBean.sdkAdvNum;

            this.umengAdvId = sdkTypeBean.umengAdvId;
            this.umengAdvType= sdkTypeBean.umengAdvType;
            this.umengAdvPostion = sdkTypeBean.umengAdvPostion;
            this.sdkAdvPosition = sdkTypeBean.sdkAdvPosition;
        }
    }

    /**
     * Clamps sdkAdvNum to at least 1; sdkAdvPosition stays 0.
     */
    public OpenAdvBean(int sdkType, String advertiseSdkPlaceId, int sdkAdvNum, String umengAdvId, String umengAdvType,String umengAdvPostion) {
        this.sdkType = sdkType;
        this.advertiseSdkPlaceId = advertiseSdkPlaceId;
        this.sdkAdvNum = sdkAdvNum <= 0 ? 1 : sdkAdvNum;

        this.umengAdvId = umengAdvId;
        this.umengAdvType= umengAdvType;
        this.umengAdvPostion = umengAdvPostion;
    }

    /**
     * Copies field by field, and sdkGroup is shared by reference. chapter_ids, questTime,
     * umengNovelId and the temp fields are not copied, and sdkAdvNum is taken without a clamp.
     */
    public OpenAdvBean(OpenAdvBean advBean) {

        if (advBean != null) {
            this.id = advBean.id;
            this.advMediaId = advBean.advMediaId;
            this.sourceurl = advBean.sourceurl;
            this.image_url = advBean.image_url;
            this.localpath = advBean.localpath;
            this.timeout = advBean.timeout;
            this.comic_id = advBean.comic_id;
            this.comic_ids = advBean.comic_ids;
            this.ad_id = advBean.ad_id;
            this.isOwnPlatform = advBean.isOwnPlatform;
            this.isInner = advBean.isInner;
            this.countDown = advBean.countDown;
            this.countDownTime = advBean.countDownTime;
            this.position = advBean.position;
            this.sdkAdvNum = advBean.sdkAdvNum;
            this.sdkType = advBean.sdkType;
            this.advertiseSdkPlaceId = advBean.advertiseSdkPlaceId;
            this.outAdvertisePlace = advBean.outAdvertisePlace;

            this.sdkAdvPosition = advBean.sdkAdvPosition;
            this.umengAdvId = advBean.umengAdvId;
            this.umengAdvType = advBean.umengAdvType;
            this.umengAdvPostion = advBean.umengAdvPostion;
            this.umengComicId = advBean.umengComicId;
            this.sdkGroup = advBean.sdkGroup;
            this.sdkgroup_order_type = advBean.sdkgroup_order_type;
        }
    }

    public OpenAdvBean(ReadBean readBean,int position) {
    }
}

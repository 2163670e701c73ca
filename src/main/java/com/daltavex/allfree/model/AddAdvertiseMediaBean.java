package com.daltavex.allfree.model;

import java.io.Serializable;

/**
 * One media item of an advertise: either an own image/link, or an SDK slot (sdkType > 0) that
 * asks the SDK for sdkNum ads.
 */
public class AddAdvertiseMediaBean implements Serializable {
    public String id;
    public String advMediaId;
    public String image_url;
    public String image_link;
    public String content;
    public int sdkType;
    public String advertiseSdkPlaceId;
    public int sdkNum;
}

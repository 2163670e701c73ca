package com.daltavex.allfree.model;

import java.io.Serializable;
import java.util.List;

/**
 * The advertise part of an AdvertiseBean: where (advertisePlaceId) and how (advertiseTypeId) it
 * is shown, its time window (seconds, 0 = open) and, for SDK ads, the SDK type, slot and weight
 * group.
 */
public class AdvertiseContentBean implements Serializable {
    public int id;
    public String title;
    public String remark;
    public int advertiseTypeId;
    public int advertisePlaceId;
    public long start_time;
    public long end_time;
    public String comic_ids;
    public String chapter_ids;
    /**
     * Seconds that must pass before the ad is shown again; 0 shows it every time.
     */
    public long interval_time;
    /**
     * 1 rotates through the media in order, any other value always shows the first one.
     */
    public int playOrderIntervalId;
    public int countDown;
    public int timeout;
    public int display_type;
    public String display_size;
    public String display_offset;
    public int auto_close_time;
    public String version_number;
    public int sdktype;
    public String advertiseSdkPlaceId;
    public String outAdvertisePlace;
    public List<SdkGroup> sdkgroup;
    public int sdkgroup_order_type;
}

package com.daltavex.allfree.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One advertise entry of the ad list: its settings (advertise) and its media. The getters turn it
 * into the display beans the ad helper keeps. All times are in seconds. showLastTime and
 * lastPosition are copied in from the stored show history before the getters run; lastPosition
 * counts the shows and picks which own media comes next.
 */
public class AdvertiseBean implements Serializable {

    public AdvertiseContentBean advertise;

    public List<AddAdvertiseMediaBean> addAdvertiseMedia;

    public long showLastTime;

    public int lastPosition;

    /**
     * True when time lies in the advertise window and the repeat interval has passed.
     */
    private boolean isShowTime(long time) {
        if (advertise == null) {
            return false;
        }
        if (advertise.start_time > 0 && time < advertise.start_time) {
            return false;
        }
        if (advertise.end_time > 0 && time > advertise.end_time) {
            return false;
        }
        return advertise.interval_time <= 0 || showLastTime <= 0
                || time - showLastTime >= advertise.interval_time;
    }

    /**
     * Own (non-SDK) media, in server order.
     */
    private List<AddAdvertiseMediaBean> getOwnMedia() {
        List<AddAdvertiseMediaBean> own = new ArrayList<>();
        if (addAdvertiseMedia != null) {
            for (AddAdvertiseMediaBean media : addAdvertiseMedia) {
                if (media != null && media.sdkType <= 0) {
                    own.add(media);
                }
            }
        }
        return own;
    }

    /**
     * The own media to show next: with playOrderIntervalId 1 the media rotate by lastPosition,
     * otherwise the first one is always used. Null when there is none.
     */
    private AddAdvertiseMediaBean getShowMedia() {
        List<AddAdvertiseMediaBean> own = getOwnMedia();
        if (own.isEmpty()) {
            return null;
        }
        int index = 0;
        if (advertise.playOrderIntervalId == 1 && lastPosition > 0) {
            index = lastPosition % own.size();
        }
        return own.get(index);
    }

    private OpenAdvBean createOpenAdvBean(AddAdvertiseMediaBean media, long time) {
        OpenAdvBean bean = new OpenAdvBean();
        bean.id = String.valueOf(advertise.id);
        bean.ad_id = advertise.id;
        bean.advMediaId = TextUtils.isEmpty(media.advMediaId) ? media.id : media.advMediaId;
        bean.image_url = media.image_url;
        bean.sourceurl = media.image_link;
        bean.comic_ids = advertise.comic_ids;
        bean.chapter_ids = advertise.chapter_ids;
        if (!TextUtils.isEmpty(advertise.comic_ids)) {
            try {
                bean.comic_id = Long.parseLong(advertise.comic_ids.split(",")[0].trim());
            } catch (NumberFormatException ignored) {
            }
        }
        bean.timeout = advertise.timeout;
        bean.countDown = advertise.countDown;
        bean.isInner = 1;
        bean.isOwnPlatform = true;
        bean.questTime = time;
        bean.sdkGroup = advertise.sdkgroup;
        bean.sdkgroup_order_type = advertise.sdkgroup_order_type;
        bean.outAdvertisePlace = advertise.outAdvertisePlace;
        bean.tempImageUrl = media.image_url;
        bean.tempImageLink = media.image_link;
        bean.tempImageContent = media.content;
        bean.tempImageIsInner = 1;
        return bean;
    }

    /**
     * Display bean for an own banner/image ad, or null outside its time or without own media.
     */
    public OpenAdvBean getOwnBannerBean(long time) {
        if (!isShowTime(time)) {
            return null;
        }
        AddAdvertiseMediaBean media = getShowMedia();
        if (media == null) {
            return null;
        }
        return createOpenAdvBean(media, time);
    }

    /**
     * Display bean for an open-screen or countdown ad. Without own media an SDK entry is answered
     * with its SDK bean.
     */
    public OpenAdvBean getOpenAdvBean(long time) {
        if (!isShowTime(time)) {
            return null;
        }
        AddAdvertiseMediaBean media = getShowMedia();
        if (media != null) {
            return createOpenAdvBean(media, time);
        }
        if (advertise.sdktype > 0) {
            return getSDKAdvBean();
        }
        return null;
    }

    public OpenAdvBean getOpenAdvBean() {
        return getOpenAdvBean(System.currentTimeMillis() / 1000L);
    }

    /**
     * SDK bean for an entry whose sdktype is set. It asks for one ad per position listed in
     * outAdvertisePlace (at least one).
     */
    public OpenAdvBean getSDKAdvBean() {
        int num = 1;
        if (advertise != null && !TextUtils.isEmpty(advertise.outAdvertisePlace)) {
            num = Math.max(1, advertise.outAdvertisePlace.split(",").length);
        }
        OpenAdvBean bean = new OpenAdvBean(advertise == null ? 0 : advertise.sdktype,
                advertise == null ? null : advertise.advertiseSdkPlaceId, num);
        if (advertise != null) {
            bean.id = String.valueOf(advertise.id);
            bean.ad_id = advertise.id;
            bean.outAdvertisePlace = advertise.outAdvertisePlace;
            bean.sdkGroup = advertise.sdkgroup;
            bean.sdkgroup_order_type = advertise.sdkgroup_order_type;
            bean.timeout = advertise.timeout;
            bean.countDown = advertise.countDown;
            bean.comic_ids = advertise.comic_ids;
            bean.chapter_ids = advertise.chapter_ids;
        }
        bean.isInner = 0;
        bean.isOwnPlatform = false;
        return bean;
    }

    private NoticeBean createNoticeBean(long time, int defDisplayType) {
        if (!isShowTime(time)) {
            return null;
        }
        NoticeBean bean = new NoticeBean();
        bean.ad_id = advertise.id;
        bean.remark = TextUtils.isEmpty(advertise.remark) ? advertise.title : advertise.remark;
        bean.display_type = advertise.display_type > 0 ? advertise.display_type : defDisplayType;
        bean.display_size = advertise.display_size;
        bean.display_offset = advertise.display_offset;
        bean.auto_close_time = advertise.auto_close_time;
        bean.comic_ids = advertise.comic_ids;
        if (!TextUtils.isEmpty(advertise.comic_ids)) {
            try {
                bean.comic_id = Long.parseLong(advertise.comic_ids.split(",")[0].trim());
            } catch (NumberFormatException ignored) {
            }
        }
        bean.start_time = advertise.start_time;
        bean.end_time = advertise.end_time;
        bean.version_number = advertise.version_number;
        bean.isInner = 1;
        bean.isOwnPlatform = true;
        bean.ad_content = new ArrayList<>();
        for (AddAdvertiseMediaBean media : getOwnMedia()) {
            NoticeBean.AdContentBean content = bean.createAdcontent();
            content.advMediaId = TextUtils.isEmpty(media.advMediaId) ? media.id : media.advMediaId;
            content.image_url = media.image_url;
            content.image_link = media.image_link;
            bean.ad_content.add(content);
        }
        // An image notice without any image has nothing to show.
        if (bean.display_type == 1 && bean.ad_content.isEmpty()) {
            return null;
        }
        return bean;
    }

    /**
     * An open-screen entry placed on the comic page, shown there as an image notice.
     */
    public NoticeBean getComicAdcBean(long time) {
        return createNoticeBean(time, 1);
    }

    public NoticeBean getHomeNoticeBean(long time) {
        return createNoticeBean(time, 2);
    }

    public NoticeBean getComicNoticeBean(long time) {
        return createNoticeBean(time, 2);
    }
}

/*
 * Notice record that extends the shared ad-placement fields of SdkTypeBean. It adds display type,
 * size and offset settings, an auto-close delay, a start and end time window, comic targeting, and
 * a list of image content items built through createAdcontent.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;
import java.util.List;

public class NoticeBean extends SdkTypeBean {

    public String remark;
    /**
     * 类型（1：图片公告，2：文字公告，3： 图文公告，4： vip专享公告，5：vip过期提醒，6：推广公告）
     */
    public int display_type;
    /**
     * 尺寸样式（1：100%，2：100%左右间距，3：6左右间距 4：88%）
     */
    public String display_size;
    /**
     * 偏移量限制，-1 or int
     */
    public String display_offset;
    /**
     * 自动关闭时间，int(单位：秒)  0 表示不自动关闭
     */
    public int auto_close_time;
    public String comic_ids;
    public long comic_id;
    /**
     * 开始时间戳，int
     */
    public long start_time;
    /**
     * 结束时间戳，int
     */
    public long end_time;
    public int ad_id;
    /**
     * 0-第三方平台，1-自己服务端数据
     */
    public int isInner;

    /**
     * 图文内容
     */
    public List<AdContentBean> ad_content;

    /**
     * 是否是自己的平台的广告
     */
    public boolean isOwnPlatform;

    public String version_number;

    /**
     * Being a non-static inner class, each instance holds a hidden reference to its NoticeBean,
     * and Java serialization writes that outer notice along with it.
     */
    public class AdContentBean implements Serializable {
        public String advMediaId;
        public String image_link;
        public String image_url;
        public String local_path;
    }

    public AdContentBean createAdcontent() {
        return new AdContentBean();
    }
}

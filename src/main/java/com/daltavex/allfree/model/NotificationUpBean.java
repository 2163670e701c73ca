/*
 * Serializable notice item with text, image, link and sender fields; every value except
 * created_time is a string, the status and type codes included.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;

public class NotificationUpBean implements Serializable {
    public String id;
    public String send_type;
    public String target_url;
    public String h5_title;
    public String h5_url;
    public String image;
    public String content;
    public String notice_type;
    public long created_time;
    public String target_type;
    public String from_user_id;
    public String from_user_name;
    public String status;//推送状态(0未读 1已读)
    public String title;
    public String new_notice;
}

/*
 * Serializable notification record with ids, content, action and target codes, time and read
 * status, plus optional book, comic and user details attached to it. The book and comic details
 * are static nested classes made only of public fields.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;
import java.util.List;

public class NotificationBean implements Serializable {
    public int nid;
    /**
     *     通知id
     */
    public int ntid;
    /**
     * 推送消息内容,通知文字,
     */
    public String ncontent;
    /**
     * A CharSequence sits beside the plain ncontent string; if it holds a non-serializable
     * implementation, Java serialization of the whole bean throws.
     */
    public CharSequence csContent;
    /**
     *  推送消息类型,
     */
    public int naction;
    /**
     * 推送目标类型
     */
    public int ntarget;
    /**
     * 推送时间
     */
    public long ntime;
    /**
     * 推送目标id
     */
    public int nuid;
    /**
     * 推送状态，已读，未读
     */
    public int nstatus;
    public BookinfoBean bookinfo;
    public ComicInfoBean comicinfo;
    /**
     * Java serialization of a bean with userinfo set needs UserBean to be serializable too.
     */
    public UserBean userinfo;

    public static class BookinfoBean implements Serializable {
        public int authorid;
        public String book_id;
        public String title;
        public String keyword;
        public int comicnum;
        public int ordernum;
        public int class_id;
        public int share;
        public long updatetime;
        public long createtime;
        public int shoucang;
        public String summary;
        public int status;
        public String groupname;
    }

    public static class ComicInfoBean implements Serializable {
        public String comic_id;
        public String comic_name;
        public String author_name;
        public int chapter_type;
        public int price;
        public List<String> comic_type;
        public String comic_feature;
        public String last_chapter;
        public int chapter_id;
        public String chapter_title;
        public int start_var;
        public String chapter_addr;
        public long update_time;
        public long create_time;
        public int end_var;
        public String chapter_name;
    }
}

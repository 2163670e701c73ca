/*
 * Search result entry with comic ids, name, author, latest topic, grade, cover, view count and a
 * pinyin name.
 */
package com.daltavex.allfree.model;

/**
 * 搜索关键字key
 */
public class SearchKeyBean {

    public String cartoon_newid;
    public String comic_id;
    public String comic_newid;
    public String comic_name;
    public String cartoon_author_list_name;
    public String latest_cartoon_topic_name;
    public String comic_grade;
    public String comic_cover;
    public long total_view_num;

    public String PinYin_name;
}

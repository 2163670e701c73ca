/*
 * Serializable related-comic entry with names, ids and two cover fields; isVideo starts as false.
 */
package com.daltavex.allfree.model;

import java.io.Serializable;

/**
 * 相关漫画
 */
public class RelatedComicBean implements Serializable {

    public String cartoon_name;
    public String cartoon_id;
    public String cover;
    public String last_chapter_name;
    public String comic_cover;
    public String comic_cover_34;//漫画填充的封面大小
    public String cartoon_newid;

    public boolean isVideo = false;//是否是视频
}

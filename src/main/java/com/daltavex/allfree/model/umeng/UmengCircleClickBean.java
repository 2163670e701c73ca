/*
 * Holds the data for one community click event: the clicked element's text and position, the
 * acting user, and the target comic, comment, post and community. Comment and post IDs are ints
 * and every other field is a String, all public and unchecked.
 */
package com.daltavex.allfree.model.umeng;

import java.io.Serializable;

public class UmengCircleClickBean implements Serializable {

    /**
     * 输入当前点击控件的名称（例如“关注”按钮，其element_text为“关注”）
     */
    public String element_text;

    /**
     * 输入当前点击控件在页面上的位置。
     */
    public String element_position;

    /**
     * 输入进行关注、取关动作的用户的userID
     */
    public String user_id;

    /**
     * 输入关注/取关对象（漫画）的精选页漫画的ID（或社区内容上传时的ID）
     */
    public String comic_id;

    /**
     * 输入关注/取关对象（漫画）的名称
     */
    public String comic_name;

    /**
     *输入点赞对象（评论）的评论ID
     */
    public int comment_id;

    /**
     * 输入点击帖子的内容ID
     */
    public int post_id;

    /**
     * 输入当前社区的ID。
     */
    public String community_id;

    /**
     * 输入当前社区的名称
     */
    public String community_name;


}

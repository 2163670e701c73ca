package com.daltavex.allfree.model.umeng;

import java.io.Serializable;

/**
 * Serializable page-view event fields. The first group is common to every page, the second only to
 * some pages. String fields a page does not fill stay null.
 */
public class UmengCommonPvBean implements Serializable {
    //公参
    public String current_page_id ;	// 输入用户当前所在页面的ID
    public String source_page_id ;	//输入用户上一个页面的ID
    public String page_channel ;	//输入用户进入该页面的渠道，值为相关页面ID，或为“推荐”等固有渠道
    public double view_duration ;	//输入用户在该页面的停留时长
    public long enter_time;		//用户进入页面的时间戳 UTC 格式
    public long quit_time;		//输入用户离开页面的时间戳 UTC 格式
    public String goto_url ;		//用户点击页面上的链接时，需要输入页面链接
    public String goto_page_id ;	//输入点击转向页面的ID

    //部分页面公参
    public String exchange_id ;	//输入商城里兑换券的相关信息ID
    public String exchange_name ;	//输入商城里兑换券的相关信息名称
    public String prop_id;	//输入商城里道具的相关信息ID
    public String prop_name;	//输入商城里道具的相关信息名称
    public String giftpack_id;	//输入商城里礼包/月卡的相关信息ID
    public String giftpack_name;	//输入商城里礼包/月卡的相关信息名称
    public String comic_id;	//输入相关页面的漫画的ID
    public String comic_name;	//输入对应的漫画名称
    public String book_id;	//输入相关书籍的id
    public String novel_id;	//输入相关小说的ID
    public String novel_name;	//输入对应的小说名称
    public String topic_id;	//输入话题或者社区的相关ID
    public String topic_name;	//输入话题或者社区的相关名称
    public String post_id;	//输入社区相关的帖子/专辑ID
    public String community_id;	//输入对应的论坛id
    public String community_name;	//输入对应的论坛名称
    public String sort_id;	//输入精选/分类筛选器对应的排序的ID
    public String sort_name;	//输入精选/分类筛选器对应的排序的名称
    public String rank_name;	//输入榜单的名称
    public String label_number;	//输入精选/分类筛选器对应的类型/特征的ID，如果有多个ID，依次输入即可
    public String search_keyword;	//输入搜索的关键词
    public String card_id;	//会员卡名称ID
    public String card_name;  //会员卡名称
    public String copyright_type;  //版权类型
    /**
     * An int, so a bean that never sets it reads as 0, the non-exit case.
     */
    public int exit_screen;  //0 非退屏 1 退屏
    public String uploader_Uname;  //上传人用户名称
}

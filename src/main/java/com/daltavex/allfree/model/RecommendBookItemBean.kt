/*
 * Holds one recommendation entry, with its comic data and the layout flags of its section in one
 * mutable object.
 */
package com.daltavex.allfree.model

import com.canyinghao.canadapter.much.MuchItemBean

/**
 * Only styleType is in the constructor, so the generated equals, hashCode and copy ignore every
 * field below.
 */
data class RecommendBookItemBean(var styleType: Int) : MuchItemBean() {

    var book_id = 0
    var cartoon_author_list_name = ""/*		漫画作者*/
    var bookcomic_imgstyle = 0/*		推荐图标类型*/
    var comic_id = 0/*		本数据是漫画的时候,代表漫画的id*/
    var total_like = ""/*		累积点赞*/
    var comic_name = ""/*		漫画名*/
    var comic_newid = ""
    var comic_type = listOf<String>()/*		漫画标签*/
    var content = ""/*		漫画描述*/
    var img_url = ""/*		漫画图片地址*/
    var last_comic_chapter_name = ""/*		最新章名*/
    var score = ""
    var total_view_num = ""
    var update_time = ""/*		更新时间*/
    var url = ""
    var horizonratio = "1:1"/*		横向比例*/
    var index = 0/*		索引*/
    var interwidth = 0
    var isshowchange = 0/*		是否显示换一换*/
    var isshowdetail = 3/*		是否显示内容*/
    var isshowmore = 1/*		是否显示更多*/
    var isshowtitle = 1/*		是否显示标题*/
    var outerwidth = 0/*		外部宽度*/
    var show_more_url = ""/*		显示更多的URL*/
    var title = ""
    var ordernum = 0
    var order_type = 0
    /**
     * Both lists hold this same type, so an entry can nest further entries; each instance starts
     * with its own empty lists.
     */
    var banner :MutableList<RecommendBookItemBean> = mutableListOf()
    var bannerChild: MutableList<RecommendBookItemBean> = mutableListOf()/*子集合*/
    var isautoslide: Int = 0/*是否自动轮播*/
    var serialize_type: Int = 0
    var showInBookPostion: Int = 0
    var element_image :String = ""
}

/*
 * Wraps the comment service's HTTP endpoints: listing, counting, adding, deleting and liking
 * comments, loading one comment, sensitive words and verification. Each public call first reads
 * App.INSTANCE.userInfo and returns a status -1 response without any request when no user is set.
 * It then calls getConfigAndInitPath when Api.interfaceapi is still null, because every URL is
 * built from that config. Responses are parsed with fromModel, and most calls remap the server
 * status so that 1 becomes 0 and 0 becomes -1. The two list calls then make two more requests, for
 * child replies and for user names, and join the results in memory before turning text into spans.
 */
package com.daltavex.allfree.ui.comment.helper

import android.text.SpannableStringBuilder
import android.text.TextUtils
import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ChildrenCommentBean
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.CommentBean
import com.daltavex.allfree.model.CommentDeleteRequest
import com.daltavex.allfree.model.CommentPraiseRequest
import com.daltavex.allfree.model.CommentPublicRequest
import com.daltavex.allfree.model.CommentUserBean
import com.daltavex.allfree.model.EmptyBean
import com.daltavex.allfree.model.GetVerificationRequest
import com.daltavex.allfree.model.SensitiveWordBean
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.model.VerificationBean
import com.daltavex.allfree.model.VerifyRequest
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.utils.FaceConversionUtil
import com.daltavex.allfree.utils.SensitiveWordsFilter
import java.util.regex.Pattern

/**
 * 评论仓库类
 * 封装了评论相关接口调用
 */
class CommentActRepository : BaseRepository() {

    /**
     * 将json解析为指定类型，解析失败时返回null
     */
    private inline fun <reified T> fromModel(data: String?): T? {
        return try {
            // The anonymous TypeToken subclass keeps the full generic type from the reified T, so
            // nested types such as WanResponse<List<CommentBean>> parse into real beans and not
            // raw maps.
            KODE.GSONA.fromJson<T>(data, object : TypeToken<T>() {}.type)
        } catch (e: Throwable) {
            // Any Throwable, including malformed or null JSON, is logged and turned into null;
            // callers treat a null response as a failed request.
            e.printStackTrace()
            null
        }
    }

    /**
     * 获取热门评论列表
     * @param comicId 漫画id
     * @param chapterId 章节id
     * @param page 页码
     * @param pageSize 每页大小
     * @param comicDBean 漫画数据
     * @return WanResponse<List<CommentBean>> 评论列表
     */
    suspend fun getApiHotComment(
        page: Int,
        pageSize: Int = 20,
        comicId: String?,
        chapterId: String?,
        comicDBean: ComicDBean?,
        fatherId: Int = 0
    ): WanResponse<List<CommentBean>>? {

        // With no logged-in user the method returns status -1 with an empty list and does not
        // touch the network.
        val userInfo = App.INSTANCE.userInfo ?: return WanResponse(-1, "", ArrayList())
        // Api.getUrlByinterfaceapi needs the loaded config, so it is initialised lazily before any
        // URL is built.
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        // appid falls back to "24" when Constants.comment_appid is null; ssidtype "0" and
        // contenttype "3" are always sent as fixed values.
        val response = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("comt_gethotscomment"))
            .addHeader("access-token", userInfo.access_token)
            .add("appid", Constants.comment_appid ?: "24")
            .add("ssid", comicId)
            .add("ssidtype", "0")
            .add("page", page.toString())
            .add("size", pageSize.toString())
            .add("contenttype", "3")
            .add("fatherid", "$fatherId")

        // relateid is sent only for a non-empty chapterId; otherwise the parameter is left out of
        // the query.
        if (!TextUtils.isEmpty(chapterId)) {
            response.add("relateid", chapterId)
        }
        // doNet performs the GET, and its data string is parsed; a parse failure yields a null
        // commentListBean.
        val commentListBean: WanResponse<List<CommentBean>>? =
            fromModel<WanResponse<List<CommentBean>>>(doNet(response.get()).data)

        // Null data is treated as an empty list, so the loops below never see null.
        var list = commentListBean?.data
        if (list == null) {
            list = java.util.ArrayList()
        }
        // With no comments there is nothing to enrich, so the parsed response is returned as is,
        // which may be null.
        if (Utils.isEmpty(list)) {
            return commentListBean
        }
        var commentUserList: List<CommentUserBean>? = null
        var commentChildrenList: List<ChildrenCommentBean>? = null
        var commentIds = HashSet<Int>()
        var commentUserIds = HashSet<Int>()
        // The first pass gives each comment a default name and collects its id and reply target,
        // so that one request can fetch the children and one can fetch the names.
        for (bean in list) {
            if (TextUtils.isEmpty(bean.uname)) {
                // The fallback name is "User_" plus the identifier, e.g. useridentifier 55 gives
                // "User_55".
                bean.uname = "User_" + bean.useridentifier
            }
            // Strips the first parseable {reply:...} token from content and stores its number in
            // replyUserId.
            getReplyUserId(bean)
            if (!commentUserIds.contains(bean.replyUserId)) {
                // The !! needs replyUserId to be non-null after parsing; a comment without a
                // usable reply id makes this throw.
                commentUserIds.add(bean.replyUserId!!)
            }
            if (!commentIds.contains(bean.id)) {
                commentIds.add(bean.id!!)
            }
        }
        // Children and user names are fetched only when at least one comment id was collected.
        if (Utils.isNotEmpty(commentIds)) {
            // 获取热门评论的回复评论
            commentChildrenList = getChildrenCommentInfo(
                commentIds,
                userInfo
            ) as MutableList<ChildrenCommentBean>?
            if (Utils.isNotEmpty(commentChildrenList)) {
                // Child replies carry their own reply tokens; their targets join the same id set,
                // so a single user request covers parents and children.
                for (bean in commentChildrenList!!) {
                    getChildrenReplyUserId(bean)
                    if (!commentUserIds.contains(bean.replyUserId)) {
                        commentUserIds.add(bean.replyUserId!!)
                    }
                    if (TextUtils.isEmpty(bean.uname)) {
                        bean.uname = "User_" + bean.useridentifier
                    }
                }
            }
            // 获取评论用户
            commentUserList = getCommentUsers(
                commentUserIds,
                1, comicId
            )
            if (Utils.isNotEmpty(commentUserList)) {
                for (bean in commentUserList!!) {
                    // A user with no name gets "User_" plus the Uid, e.g. Uid "42" gives
                    // "User_42".
                    if (TextUtils.isEmpty(bean.Uname)) {
                        bean.Uname = "User_" + bean.Uid
                    }
                }
            }
        }
        // Chapter names can be attached only when the comic data has a non-empty chapter list.
        var isKnowChapter =
            comicDBean != null && Utils.isNotEmpty(comicDBean.chapters)
        // The join loop runs only when there is at least one of chapters, children or users to
        // attach.
        if (isKnowChapter || Utils.isNotEmpty(commentChildrenList) || Utils.isNotEmpty(
                commentUserList
            )
        ) {
            for (commentBean in list) {
                // 展示评论所属章节
                if (isKnowChapter && !TextUtils.isEmpty(commentBean.relateid) && "0" != commentBean.relateid) {
                    if (comicDBean != null && Utils.isNotEmpty(comicDBean.chapters)) {
                        val chapters = comicDBean.chapters
                        for (chaptersBean in chapters!!) {
                            // The first chapter whose chapter_id equals relateid supplies
                            // relateInfo, and the search stops there.
                            if (commentBean.relateid == chaptersBean.chapter_id) {
                                commentBean.relateInfo = chaptersBean.chapter_name
                                break
                            }
                        }
                    }
                }
                if (comicDBean != null && Utils.isNotEmpty(comicDBean.chapters)) {
                    val chapters = comicDBean.chapters
                    for (chaptersBean in chapters!!) {
                        if (commentBean.relateid == chaptersBean.chapter_id) {
                            commentBean.relateInfo = chaptersBean.chapter_name
                            break
                        }
                    }
                }
                // Uid is a string and is compared with replyUserId.toString(), e.g. Uid "42"
                // matches replyUserId 42; when several users match, the last one wins.
                if (Utils.isNotEmpty(commentUserList)) {
                    for (userBean in commentUserList!!) {
                        try {
                            if (userBean.Uid == commentBean.replyUserId.toString()) {
                                commentBean.replyUserName = userBean.Uname
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                if (Utils.isNotEmpty(commentChildrenList)) {
                    val childrenList: MutableList<ChildrenCommentBean> = ArrayList()
                    for (childrenCommentBean in commentChildrenList!!) {
                        // At most two children are kept per parent, in the order the server
                        // returned them; e.g. five replies to comment 7 keep only the first two.
                        if (childrenCommentBean.fatherid == commentBean.id && childrenList.size < 2) {
                            childrenList.add(childrenCommentBean)
                        }
                        // Each child's reply name is resolved here from the same user list, the
                        // same way as for the parent.
                        if (Utils.isNotEmpty(commentUserList)) {
                            for (userBean in commentUserList!!) {
                                try {
                                    if (userBean.Uid == childrenCommentBean.replyUserId.toString()) {
                                        childrenCommentBean.replyUserName = userBean.Uname
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    // The list is assigned even when empty, so each parent gets a non-null
                    // children list whenever children were fetched.
                    commentBean.childrenCommentBeans = childrenList
                }
            }
        }
        // 处理表情
        val config = FaceConversionUtil.Config()
        // Large emoji icons are used for every span built below.
        config.isSmallIcon = false
        if (Utils.isNotEmpty(list)) {
            for (bean in list) {
                // replaceAllReply removes any reply tokens that getReplyUserId left behind; the !!
                // means a comment with null content throws here.
                bean.content = replaceAllReply(bean.content!!)
                val result = FaceConversionUtil.parseMultiContent(
                    App.INSTANCE,
                    bean.content, config
                )
                // contentSpan holds the parsed text with emoji for the UI, while content keeps the
                // cleaned plain text.
                bean.contentSpan = result
                if (Utils.isNotEmpty(bean.childrenCommentBeans)) {
                    val list1 = bean.childrenCommentBeans
                    for (childrenCommentBean in list1!!) {
                        childrenCommentBean.content =
                            replaceAllReply(childrenCommentBean.content!!)
                        val result1 = SpannableStringBuilder()
                        // The child header is built from a string resource with the child's
                        // identifier and "name:", e.g. identifier 9 and uname "Ann" pass 9 and
                        // "Ann:".
                        var userName = App.INSTANCE
                            .getString(
                                R.string.comment_children_comment,
                                childrenCommentBean.useridentifier,
                                "${childrenCommentBean.uname}:"
                            )
                        // The reply part, a second resource and a second formatted name, is
                        // appended only when a reply user name was found.
                        if (!TextUtils.isEmpty(childrenCommentBean.replyUserName)) {
                            val replyUserName = App.INSTANCE
                                .getString(
                                    R.string.comment_children_comment,
                                    childrenCommentBean.replyUserId,
                                    childrenCommentBean.replyUserName
                                )
                            userName = userName + App.INSTANCE.getString(R.string.comment_children_comment2) + replyUserName
                        }
                        val spanUser = FaceConversionUtil.parseMultiContent(
                            App.INSTANCE,
                            userName, config
                        )
                        // Header and body are parsed separately and then appended, so a child's
                        // contentSpan is the header followed by its content.
                        result1.append(spanUser)
                        val spanContent = FaceConversionUtil.parseMultiContent(
                            App.INSTANCE,
                            childrenCommentBean.content, config
                        )
                        result1.append(spanContent)
                        childrenCommentBean.contentSpan = result1
                    }
                }
            }
        }
        // Unlike getApiNewComment, this returns the server status unchanged, while the beans in
        // its data list are now enriched.
        return commentListBean
    }

    /**
     * Uses the same fetch, join and span steps as getApiHotComment, but calls the newgetsv2
     * endpoint, sends an iswater flag and no contenttype, and remaps the status on every return
     * path: 1 becomes 0, 0 becomes -1, and other values or null pass through.
     */
    suspend fun getApiNewComment(
        page: Int,
        pageSize: Int = 20,
        comicId: String?,
        chapterId: String?,
        comicDBean: ComicDBean?,
        isWater: Boolean,
        fatherId: Int = 0
    ): WanResponse<List<CommentBean>>? {
        val userInfo = App.INSTANCE.userInfo ?: return WanResponse(-1, "", ArrayList())
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        val newGetRequest = CanOkHttp.getInstance()
            .apply {
                url(Api.getUrlByinterfaceapi("newgetsv2"))
                addHeader("access-token", userInfo.access_token)
                add("appid", Constants.comment_appid ?: "24")
                add("ssid", comicId)
                add("ssidtype", "0")
                add("page", page.toString())
                add("size", pageSize.toString())
                add("fatherid", "$fatherId")
                // isWater is sent as "1" or "0"; the parameter is always present.
                if (isWater) {
                    add("iswater", "1")
                } else {
                    add("iswater", "0")
                }
                if (!TextUtils.isEmpty(chapterId)) {
                    add("relateid", chapterId)
                }
            }
        val commentListResponse: WanResponse<List<CommentBean>>? =
            fromModel<WanResponse<List<CommentBean>>>(doNet(newGetRequest.get()).data)

        var list = commentListResponse?.data

        if (list == null) {
            list = java.util.ArrayList()
        }
        if (Utils.isEmpty(list)) {
            // An empty page still gets the status remapped, so callers can tell a successful empty
            // result (0) from a failure (-1); a null response returns null.
            return when (commentListResponse?.status) {
                1 -> WanResponse(0, commentListResponse.message, list)
                0 -> WanResponse(-1, commentListResponse.message, list)
                else -> commentListResponse
            }
        }
        var commentUserList: List<CommentUserBean>? = null
        var commentChildrenList: List<ChildrenCommentBean>? = null
        var commentIds = HashSet<Int>()
        var commentUserIds = HashSet<Int>()
        // Same first pass as in getApiHotComment: a default name, the extracted reply target, and
        // the id sets for the next two requests.
        for (bean in list) {
            if (TextUtils.isEmpty(bean.uname)) {
                bean.uname = "User_" + bean.useridentifier
            }
            getReplyUserId(bean)
            if (!commentUserIds.contains(bean.replyUserId)) {
                commentUserIds.add(bean.replyUserId!!)
            }
            if (!commentIds.contains(bean.id)) {
                commentIds.add(bean.id!!)
            }
        }
        if (Utils.isNotEmpty(commentIds)) {
            // The cast to MutableList keeps a null result as null, which the isNotEmpty check then
            // skips.
            commentChildrenList = getChildrenCommentInfo(
                commentIds,
                userInfo
            ) as MutableList<ChildrenCommentBean>?
            if (Utils.isNotEmpty(commentChildrenList)) {
                for (bean in commentChildrenList!!) {
                    getChildrenReplyUserId(bean)
                    if (!commentUserIds.contains(bean.replyUserId)) {
                        commentUserIds.add(bean.replyUserId!!)
                    }

                    if (TextUtils.isEmpty(bean.uname)) {
                        bean.uname = "User_" + bean.useridentifier
                    }
                }
            }
            commentUserList = getCommentUsers(
                commentUserIds, 1, comicId
            )
            if (Utils.isNotEmpty(commentUserList)) {
                for (bean in commentUserList!!) {

                    if (TextUtils.isEmpty(bean.Uname)) {
                        bean.Uname = "User_" + bean.Uid
                    }
                }
            }
        }
        val isKnowChapter = comicDBean != null && Utils.isNotEmpty(comicDBean.chapters)
        if (isKnowChapter || Utils.isNotEmpty(commentChildrenList) || Utils.isNotEmpty(
                commentUserList
            )
        ) {
            // Same join as in getApiHotComment: chapter name, reply user name, and at most two
            // children per parent with their reply names.
            for (commentBean in list) {
                // 展示评论所属章节
                if (isKnowChapter && !TextUtils.isEmpty(commentBean.relateid) && "0" != commentBean.relateid) {
                    if (comicDBean != null && Utils.isNotEmpty(comicDBean.chapters)) {
                        val chapters = comicDBean.chapters
                        for (chaptersBean in chapters!!) {
                            if (commentBean.relateid == chaptersBean.chapter_id) {
                                commentBean.relateInfo = chaptersBean.chapter_name
                                break
                            }
                        }
                    }
                }
                if (comicDBean != null && Utils.isNotEmpty(comicDBean.chapters)) {
                    val chapters = comicDBean.chapters
                    for (chaptersBean in chapters!!) {
                        if (commentBean.relateid == chaptersBean.chapter_id) {
                            commentBean.relateInfo = chaptersBean.chapter_name
                            break
                        }
                    }
                }
                if (Utils.isNotEmpty(commentUserList)) {
                    for (userBean in commentUserList!!) {
                        try {
                            if (userBean.Uid == commentBean.replyUserId.toString()) {
                                commentBean.replyUserName = userBean.Uname
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                if (Utils.isNotEmpty(commentChildrenList)) {
                    // A fresh list per parent keeps each parent's children separate, even though
                    // they all come from one shared response.
                    val childrenList: MutableList<ChildrenCommentBean> = ArrayList()
                    for (childrenCommentBean in commentChildrenList!!) {
                        if (childrenCommentBean.fatherid == commentBean.id && childrenList.size < 2) {
                            childrenList.add(childrenCommentBean)
                        }
                        if (Utils.isNotEmpty(commentUserList)) {
                            for (userBean in commentUserList!!) {
                                try {
                                    if (userBean.Uid == childrenCommentBean.replyUserId.toString()) {
                                        childrenCommentBean.replyUserName = userBean.Uname
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    commentBean.childrenCommentBeans = childrenList
                }
            }
        }
        // 处理表情
        val config = FaceConversionUtil.Config()
        config.isSmallIcon = false
        if (Utils.isNotEmpty(list)) {
            for (bean in list) {
                // Leftover reply tokens are removed before emoji parsing, so the raw {reply:...}
                // markup never reaches the span.
                bean.content = replaceAllReply(bean.content!!)
                val result = FaceConversionUtil.parseMultiContent(
                    App.INSTANCE,
                    bean.content, config
                )
                bean.contentSpan = result
                if (Utils.isNotEmpty(bean.childrenCommentBeans)) {
                    val list1 = bean.childrenCommentBeans
                    for (childrenCommentBean in list1!!) {
                        childrenCommentBean.content =
                            replaceAllReply(childrenCommentBean.content!!)
                        val result1 = SpannableStringBuilder()
                        // The child's display text is built as a header (name, plus the reply
                        // target when known) followed by its content, each parsed for emoji.
                        var userName = App.INSTANCE
                            .getString(
                                R.string.comment_children_comment,
                                childrenCommentBean.useridentifier,
                                "${childrenCommentBean.uname}:"
                            )
                        if (!TextUtils.isEmpty(childrenCommentBean.replyUserName)) {
                            val replyUserName = App.INSTANCE
                                .getString(
                                    R.string.comment_children_comment,
                                    childrenCommentBean.replyUserId,
                                    childrenCommentBean.replyUserName
                                )
                            userName = userName + App.INSTANCE.getString(R.string.comment_children_comment2) + replyUserName
                        }
                        val spanUser = FaceConversionUtil.parseMultiContent(
                            App.INSTANCE,
                            userName, config
                        )
                        result1.append(spanUser)
                        val spanContent = FaceConversionUtil.parseMultiContent(
                            App.INSTANCE,
                            childrenCommentBean.content, config
                        )
                        result1.append(spanContent)
                        childrenCommentBean.contentSpan = result1
                    }
                }
            }

        }
        // list is the same object as commentListResponse.data, so the remapped response carries
        // the enriched beans.
        return when (commentListResponse?.status) {
            1 -> WanResponse(0, commentListResponse.message, list)
            0 -> WanResponse(-1, commentListResponse.message, list)
            else -> commentListResponse
        }
    }

    /**
     * 获取热门评论的回复评论内容
     *
     * @param commentIdsSet 评论的Id
     */
    private suspend fun getChildrenCommentInfo(
        commentIdsSet: HashSet<Int>,
        userBean: UserBean
    ): List<ChildrenCommentBean>? {
        // Ids are joined with a trailing comma, e.g. {5, 9} gives "5,9," or "9,5,", since HashSet
        // order is not fixed.
        val commentIdBuilder = StringBuilder()
        for (id in commentIdsSet) {
            commentIdBuilder.append("$id,")
        }
        val response = CanOkHttp.getInstance()
            .apply {
                // This private call does not run getConfigAndInitPath itself; the public list
                // methods do it before reaching this point.
                url(Api.getUrlByinterfaceapi("getchildrencomment"))
                addHeader("access-token", userBean.access_token)
                add("comment_ids", commentIdBuilder.toString())
            }
        val wanResultResponse = doNet(response.get())
        val childrenCommetResponse: WanResponse<List<ChildrenCommentBean>>? =
            fromModel<WanResponse<List<ChildrenCommentBean>>>(wanResultResponse.data)
        // Returns null when parsing fails or data is missing; callers then attach no children.
        return childrenCommetResponse?.data
    }

    /**
     * 获取评论用户
     *
     * @param userIdsSet 评论用户id
     * @param operateType 获取用户的方式
     * @param userRelationId 关联id
     */
    private suspend fun getCommentUsers(
        userIdsSet: HashSet<Int>,
        operateType: Int,
        userRelationId: String?
    ): List<CommentUserBean>? {
        // Unlike the other requests, this one sends no access-token header.
        val response = CanOkHttp.getInstance()
            .apply {
                url(Api.getUrlByinterfaceapi("newcommentuser"))
                add("appid", Constants.comment_appid ?: "24")
                add("opreateType", "$operateType")
                add("relationId", userRelationId)
                // addRepeat adds one userids parameter for each id, so the whole set goes out in a
                // single request.
                for (userId in userIdsSet) {
                    addRepeat("userids", userId.toString())
                }
            }
        val wanResultResponse = doNet(response.get())
        val wanUserResponse: WanResponse<List<CommentUserBean>>? =
            fromModel<WanResponse<List<CommentUserBean>>>(wanResultResponse.data)
        return wanUserResponse?.data
    }

    /**
     * 添加评论
     * @param request 评论请求参数
     * @return WanResponse<String> 评论结果
     */
    suspend fun postAddComment(request: CommentPublicRequest): WanResponse<String>? {
        // With no logged-in user this returns status -1 with empty data.
        val userInfo = App.INSTANCE.userInfo ?: return WanResponse(-1, "", "")
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        val response = CanOkHttp.getInstance()
            .apply {
                // The body is JSON; the request's fields are turned into a map by Utils.obj2Map
                // and sent with putJsonMap.
                setApplicationJson(true)
                url(Api.getUrlByinterfaceapi("newcommentadd"))
                addHeader("access-token", userInfo.access_token)
                add("appid", Constants.comment_appid ?: "24")
            }
        val map = Utils.obj2Map(request)
        response.putJsonMap(map)

        val wanResultResponse = doNet(response.post())

        val wanResponse: WanResponse<String>? =
            fromModel<WanResponse<String>>(wanResultResponse.data)

        // Status 1 becomes 0 and status 0 becomes -1; a null response returns null, and any other
        // status passes through unchanged.
        return when (wanResponse?.status) {
            1 -> WanResponse(0, wanResponse.message, wanResponse.data)
            0 -> WanResponse(-1, wanResponse.message, wanResponse.data)
            else -> wanResponse
        }
    }

    /**
     * 获取评论数量
     * @param comicId 漫画id
     * @param chapterId 章节id
     * @return WanResponse<Long> 评论数量
     */
    suspend fun getCommentCount(comicId: String?, chapterId: String?): WanResponse<Long> {
        // This method never returns null: a missing user, a failed parse or any status other than
        // 1 all give -1 with a count of 0.
        val userInfo = App.INSTANCE.userInfo ?: return WanResponse(-1, "", 0L)
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        val response = CanOkHttp.getInstance()
            .apply {
                url(Api.getUrlByinterfaceapi("newcommentcount"))
                addHeader("access-token", userInfo.access_token)
                add("appid", Constants.comment_appid?: "24")
                // This endpoint uses camelCase keys (ssidType, relateId), unlike the list
                // endpoints, and sends a fixed commentType of "2".
                add("commentType", "2")
                add("ssid", comicId)
                add("ssidType", "0")
            }
        // relateId narrows the count to one chapter only when chapterId is non-empty.
        if (!TextUtils.isEmpty(chapterId)) {
            response.add("relateId", chapterId)
        }
        val wanResultResponse = doNet(response.get())

        val wanResponse: WanResponse<Long>? =
            fromModel<WanResponse<Long>>(wanResultResponse.data)
        return when (wanResponse?.status) {
            1 -> WanResponse(0, wanResponse.message, wanResponse.data)
            else -> WanResponse(-1, "", 0L)
        }
    }

    /**
     * 删除评论接口
     * @param request 删除评论请求参数
     * @return WanResponse<String> 删除评论结果
     */
    suspend fun postDeleteComment(request: CommentDeleteRequest): WanResponse<String>? {
        val userInfo = App.INSTANCE.userInfo ?: return WanResponse(-1, "", "")
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        val response = CanOkHttp.getInstance()
            .apply {
                setApplicationJson(true)
                url(Api.getUrlByinterfaceapi("newcommentdel"))
                addHeader("access-token", userInfo.access_token)
                add("appid", Constants.comment_appid ?: "24")
                // setOtherMethod sets the method to DELETE, so the later post() call sends the
                // JSON body with DELETE.
                setOtherMethod("DELETE")
            }

        val map = Utils.obj2Map(request)
        response.putJsonMap(map)

        val wanResultResponse = doNet(response.post())

        // The raw body is rewritten before parsing, so "msg" becomes "message" and "[]" becomes
        // "false". The replacement works on text, so it applies to every occurrence anywhere in
        // the body.
        var json = wanResultResponse.data
        if (json != null) {
            try {
                json = json.replace("[]", "false").replace("msg", "message")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val wanResponse: WanResponse<String>? = fromModel<WanResponse<String>>(json)

        return when (wanResponse?.status) {
            // Both branches put the server message in data as well, so callers can read the result
            // text from either field.
            1 -> WanResponse(0, wanResponse.message, wanResponse.message)
            0 -> WanResponse(-1, wanResponse.message, wanResponse.message)
            else -> wanResponse
        }
    }

    /**
     * 点赞接口
     * @param comment 点赞评论
     * @return WanResponse<EmptyBean> 点赞结果
     */
    suspend fun postSupport(comment: CommentBean): WanResponse<EmptyBean>? {
        // With no logged-in user this returns status -1 and an empty EmptyBean.
        val userInfo = App.INSTANCE.userInfo ?: return WanResponse(-1, "", EmptyBean())
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        val response = CanOkHttp.getInstance()
            .apply {
                url(Api.getUrlByinterfaceapi("newcommentsupport"))
                addHeader("access-token", userInfo.access_token)
                add("appId", Constants.comment_appid ?: "24")
                add("userIdentifier", userInfo.uid)
            }
        val commentPraiseRequest = CommentPraiseRequest().apply {
            commentId = comment.id
            ssid = comment.ssid
            ssidType = comment.ssidtype
            // The like toggles the current state: issupport 0 sends status 1, and any other value
            // sends 0.
            status =  if (comment.issupport == 0) {
                1
            } else {
                0
            }
        }
        response.setApplicationJson(true)
        val map = Utils.obj2Map(commentPraiseRequest)
        // The method is set to PUT before the JSON body is attached, and post() then sends it with
        // that method.
        response.setOtherMethod("PUT")
        response.putJsonMap(map)

        val wanResultResponse = doNet(response.post())
        val wanResponse: WanResponse<EmptyBean>? =
            fromModel<WanResponse<EmptyBean>>(wanResultResponse.data)

        return when (wanResponse?.status) {
            1 -> WanResponse(0, wanResponse.message, wanResponse.data)
            0 -> WanResponse(-1, wanResponse.message, wanResponse.data)
            else -> wanResponse
        }
    }

    /**
     * 获取单个评论详情
     * @param commentId 评论id
     * @return WanResponse<CommentBean?> 评论详情
     */
    suspend fun getApiCommentDetail(commentId: String?): WanResponse<CommentBean?> {
        val userInfo = App.INSTANCE.userInfo ?: return WanResponse(-1, "", null)
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        // The current time in milliseconds is sent as opreateTime with each request.
        val currentTime = System.currentTimeMillis()
        val instance = CanOkHttp.getInstance()
            .apply {
               url(Api.getUrlByinterfaceapi("newcommentgetcontent"))
                addHeader("access-token", userInfo.access_token)
                add("appId", Constants.comment_appid ?: "24")
                add("userIdentifier",userInfo.uid)
                add("commentId", commentId)
                add("opreateTime", currentTime.toString())
            }
        val wanResultResponse = doNet(instance.get())
        val response: WanResponse<List<CommentBean>>? =
            fromModel<WanResponse<List<CommentBean>>>(wanResultResponse.data)

        // The endpoint returns a list, and only its first element is used; an empty or failed
        // result gives -1 with null data.
        return if (Utils.isNotEmpty(response?.data)) {
            WanResponse(0,response?.message, response?.data?.get(0))
        } else { // 为空
            WanResponse(-1, "", null)
        }
    }


    /**
     * 获取敏感词
     * @return WanResponse<List<SensitiveWordBean>> 敏感词列表
     */
    suspend fun getSensitiveWords(): WanResponse<List<SensitiveWordBean>>? {
        // The time of the last successful fetch is read from the KODE.ACACHEA cache.
        val getSenTime = KODE.ACACHEA.getAsObject("SAVE_COMMENT_SEN_TIME") as Long?
        if (getSenTime != null) {
            // 30分钟内不重复获取
            if (System.currentTimeMillis() - getSenTime <= 1000 * 60 * 30) {
                // Within 30 minutes (1000 * 60 * 30 = 1,800,000 ms) of the last fetch, this
                // returns -1 with an empty list without any request; the words cached earlier stay
                // under SAVE_COMMENT_SEN.
                return WanResponse(-1, "", ArrayList())
            }
        }
        val userInfo = App.INSTANCE.userInfo ?: return WanResponse(-1, "", ArrayList())
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        val instance = CanOkHttp.getInstance()
            .apply {
                url(Api.getUrlByinterfaceapi("sensitivegets"))
                addHeader("access-token", userInfo.access_token)
                add("appId", Constants.comment_appid ?: "24")
          }
        val wanResultResponse = doNet(instance.get())

        val wanResponse: WanResponse<List<SensitiveWordBean>>? =
            fromModel<WanResponse<List<SensitiveWordBean>>>(wanResultResponse.data)

        // Only non-null Value strings are collected; a failed request leaves this list empty.
        val sensitiveBean = ArrayList<String>()
        if (Utils.isNotEmpty(wanResponse?.data)) {
            for (bean in wanResponse!!.data!!) {
                bean.Value?.let { sensitiveBean.add(it) }
            }
        }
        // The list is cached even when empty, and the timestamp below is written either way, so
        // after a failed fetch the next one still waits 30 minutes.
        KODE.ACACHEA.put("SAVE_COMMENT_SEN", sensitiveBean)
        // SensitiveWordsFilter.reset runs only after the new list is in the cache.
        SensitiveWordsFilter.reset()
        KODE.ACACHEA.put("SAVE_COMMENT_SEN_TIME", System.currentTimeMillis())
        return wanResponse

    }

    /**
     * 获取验证接口
     * @param request 请求参数
     * @return WanResponse<VerificationBean> 验证结果
     */
    suspend fun getVerification(request: GetVerificationRequest): WanResponse<VerificationBean>? {
        val userInfo = App.INSTANCE.userInfo ?: return WanResponse(-1, "", VerificationBean())
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        val instance = CanOkHttp.getInstance()
            .apply {
                url(Api.getUrlByinterfaceapi("verificationget"))
                addHeader("access-token", userInfo.access_token)
                add("appid", Constants.comment_appid ?: "24")
                add("userIdentifier", userInfo.uid)
                add("verificaType", request.verificaType.toString())
            }
        val wanResultResponse = doNet(instance.get())
        val wanResponse: WanResponse<VerificationBean>? =
            fromModel<WanResponse<VerificationBean>>(wanResultResponse.data)

        // Only status 1 is remapped, to 0; status 0 and every other status pass through unchanged,
        // and a null response returns null.
        return when (wanResponse?.status) {
            1 -> WanResponse(0, wanResponse.message, wanResponse.data)
            else -> wanResponse
        }
    }

    /**
     * 校验验证接口
     * @param request 请求参数
     * @return WanResponse<String> 校验结果
     */
    suspend fun doVerify(request: VerifyRequest): WanResponse<String>? {
        val userInfo = App.INSTANCE.userInfo ?: return WanResponse(-1, "", "")
        if (Api.interfaceapi == null) {
            getConfigAndInitPath()
        }
        val instance = CanOkHttp.getInstance()
            .apply {
                url(Api.getUrlByinterfaceapi("verificationverify"))
                addHeader("access-token", userInfo.access_token)
                add("appid", Constants.comment_appid?: "24")
            }
        instance.setApplicationJson(true)
        // The request's fields are sent as a JSON body through the same obj2Map and putJsonMap
        // steps as the post calls.
        val map = Utils.obj2Map(request)
        instance.putJsonMap(map)

        val wanResultResponse = doNet(instance.get())

        val wanResponse: WanResponse<String>? =
            fromModel<WanResponse<String>>(wanResultResponse.data)

        // Status 1 becomes 0; every other status passes through unchanged, and a null response
        // returns null.
        return when (wanResponse?.status) {
            1 -> WanResponse(0, wanResponse.message, wanResponse.data)
            else -> wanResponse
        }
    }

    /**
     * Takes the reply target from the content. For example, content "{reply:“123”}hi" ends as "hi"
     * with replyUserId 123. The lazy +? match stops at the first closing brace.
     */
    private fun getReplyUserId(bean: CommentBean): CommentBean {
        var pattern = Pattern.compile("\\{reply:[\\s\\S]+?\\}")
        var m = pattern.matcher(bean.content)
        while (m.find()) {
            try {
                val reply = m.group()
                // Every copy of the matched token is removed from content before parsing, so even
                // a token that fails to parse is gone.
                bean.content = bean.content!!.replace(reply, "")
                // Only the curly-quote wrapper “ ” is stripped; with any other quoting,
                // Integer.valueOf throws, and the loop moves on to the next token.
                val userid = reply.replace("{reply:“", "").replace("”}", "")
                bean.replyUserId = Integer.valueOf(userid)
                // The method stops after the first token that parses; later tokens stay in content
                // until replaceAllReply removes them.
                return bean
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return bean
    }

    /**
     * Does the same as getReplyUserId for child replies, whose bean type is separate but has the
     * same content and replyUserId fields.
     */
    private fun getChildrenReplyUserId(bean: ChildrenCommentBean): ChildrenCommentBean {
        val pattern = Pattern.compile("\\{reply:[\\s\\S]+?\\}")
        val m = pattern.matcher(bean.content)
        while (m.find()) {
            try {
                val reply = m.group()
                bean.content = bean.content!!.replace(reply, "")
                val userid = reply.replace("{reply:“", "").replace("”}", "")
                bean.replyUserId = Integer.valueOf(userid)
                return bean
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return bean
    }

    /**
     * Removes every {reply:...} token without reading it; on any error the original text is
     * returned unchanged.
     */
    private fun replaceAllReply(content: String): String {
        var result = content
        try {
            result = result.replace("\\{reply:[\\s\\S]+?\\}".toRegex(), "")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return result
    }
}

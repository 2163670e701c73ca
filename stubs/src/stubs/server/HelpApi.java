// Stand-in backend (part of the local replacement for the app's unreachable server): the help centre
// and feedback - hot questions and questions by category, each user's feedback list with its
// replies (support acknowledges every new feedback with a reply, which stays unread until the user
// opens the thread), the user's follow-up replies, the unread count, sending feedback and the
// screenshot's upload token.
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Server.Req;
import stubs.server.Server.Res;
import stubs.server.Server.Route;

final class HelpApi {
    private HelpApi() {
    }

    static final String SUPPORT = "客服小漫";
    static final String ACK = "您好，已收到您的反馈，我们会尽快处理，请留意回复。";

    /** The help centre's questions: {id, category, hot (1/0), title, answer}. */
    static final Object[][] FAQ = {
        {1, "账户充值", 1, "积分有什么用？", "积分可在福利中心兑换现金或免广告时长。"},
        {2, "账户充值", 0, "积分为什么会过期？", "积分自获得起30天内有效，过期自动清零。"},
        {3, "日常操作", 1, "如何下载漫画离线看？", "在目录中点击“批量下载”，选择章节后开始下载，可在“我的-我的下载”查看。"},
        {4, "日常操作", 1, "如何删除已下载的漫画？", "进入“我的下载”，点击“编辑”，选中漫画后删除。"},
        {5, "日常操作", 0, "如何修改昵称？", "在“我的”页点击头像进入资料编辑。"},
        {6, "其它问题", 1, "看漫画时卡顿怎么办？", "可在设置中清除缓存，或切换到WiFi网络。"},
    };

    static final class Feedback {
        String id, uid, typeStr, content, imgUrl, contact, phone, qq, appinfo;
        long createTime;
        int isNewReply;
        final List<Map<String, Object>> replies = new ArrayList<>();
    }

    /** Every feedback by id, in the order sent. */
    static final Map<String, Feedback> FEEDBACK = new LinkedHashMap<>();
    private static int nextId = 5001;

    static void register(Map<String, Route> routes, final Store st) {
        routes.put("gethotfeedback", r -> questions(null));
        routes.put("gethelplist", r -> questions(r.get("type")));
        routes.put("getnewnoreadnum", r -> unread(st, r));
        routes.put("getmyfeedback", r -> mine(st, r));
        routes.put("getfeedbackinfo", r -> info(r));
        routes.put("getfeedbackreplylist", r -> replies(r));
        routes.put("addreply", r -> addReply(r));
        routes.put("send_feedbackv2", r -> send(st, r));
        routes.put("getfeedbackimagetoken", r -> imageToken(st));
        routes.put(UPLOAD_PATH, r -> upload(r));
        routes.put("feedback_image", r -> image(r));
    }

    /**
     * An object-store upload slot (screenshot, avatar, ID card): its grant holds until it expires, as
     * an STS token does; bytes arrive by the upload (a later one replaces them), a feedback claims them.
     */
    static final class Upload {
        String key;
        long expires;
        byte[] bytes;
        boolean claimed;
    }

    /** Upload slots by the token's AccessKeyId, in the order handed out. */
    static final Map<String, Upload> UPLOADS = new LinkedHashMap<>();
    static final String UPLOAD_PATH = "feedback_upload";

    /** ImageAuthBean for the feedback screenshot: an upload slot, served once the feedback claims it. */
    static Res imageToken(Store st) {
        return Res.ok(grant(st, newSlot(st), ""));
    }

    /** A new upload slot, good for fifteen minutes. */
    static Upload newSlot(Store st) {
        Upload up = new Upload();
        up.key = st.randomHex(8);
        up.expires = System.currentTimeMillis() + 15 * 60_000L;
        UPLOADS.put("STS." + up.key, up);
        return up;
    }

    /**
     * ImageAuthBean: a short-lived upload token for a slot. The bucket is path-style on this server, so
     * the upload (OSS PutObject) arrives as PUT <endpoint>/api/feedback_upload; link is where it is served.
     */
    static Map<String, Object> grant(Store st, Upload up, String link) {
        return Json.obj("bucket", "api", "domain", st.base, "endpoint", st.base, "filepath", UPLOAD_PATH,
                "filePath", UPLOAD_PATH, "link", link, "region", "local",
                "token", Json.obj("AccessKeyId", "STS." + up.key, "AccessKeySecret", st.randomHex(16),
                        "Expiration", java.time.Instant.ofEpochMilli(up.expires).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString(), "SecurityToken", st.randomHex(16)));
    }

    /** The upload, signed "OSS <AccessKeyId>:...": keeps the bytes in the token's slot. */
    static Res upload(Req r) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("OSS\\s+([^:]+):").matcher(r.header("authorization"));
        Upload up = m.find() ? UPLOADS.get(m.group(1).trim()) : null;
        if (up == null || up.expires < System.currentTimeMillis() || r.body.length == 0) {
            Res res = Res.fail(403, "AccessDenied");
            res.http = 403;
            return res;
        }
        up.bytes = r.body;
        return Res.ok("");
    }

    static Res image(Req r) {
        String key = r.get("key").split("\\?")[0]; // the app adds "?<time>" to an avatar's link to refresh it
        for (Upload up : UPLOADS.values()) {
            if (up.key.equals(key) && up.claimed) return Res.bytes("image/png", up.bytes);
        }
        return Res.notFound();
    }

    /** UserFeedBackNewBean list: the hot questions (category null) or one category's questions. */
    static Res questions(String category) {
        if (category != null && category.trim().isEmpty()) return Res.fail(1, "分类不能为空");
        List<Object> out = new ArrayList<>();
        for (Object[] q : FAQ) {
            if (category == null ? !Integer.valueOf(1).equals(q[2]) : !category.equals(q[1])) continue;
            out.add(Json.obj("id", q[0], "title", q[3], "content", q[4], "type", q[1], "status", 1,
                    "isroll", q[2], "create_time", "1700000000", "update_time", "1700000000"));
        }
        return Res.ok(out);
    }

    static Res unread(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        int n = 0;
        for (Feedback f : FEEDBACK.values()) if (f.uid.equals(u.uid) && f.isNewReply == 1) n++;
        return Res.ok(Json.obj("feedback", n));
    }

    /** UserFeedBackMeBean (model/UserFeedBackMeBean.kt). */
    static Map<String, Object> bean(Feedback f) {
        boolean replied = false;
        for (Map<String, Object> m : f.replies) replied |= Integer.valueOf(1).equals(m.get("type"));
        return Json.obj("id", f.id, "type_str", f.typeStr, "content", f.content, "img_url", f.imgUrl,
                "create_time", String.valueOf(f.createTime), "reply_editer", replied ? SUPPORT : "",
                "is_new_reply", f.isNewReply, "status", replied ? 1 : 0);
    }

    /** The caller's feedback, newest first. */
    static Res mine(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        List<Object> out = new ArrayList<>();
        for (Feedback f : FEEDBACK.values()) if (f.uid.equals(u.uid)) out.add(0, bean(f));
        return Res.ok(out);
    }

    static Res info(Req r) {
        Feedback f = FEEDBACK.get(r.get("id"));
        return f == null ? Res.fail(1, "反馈不存在") : Res.ok(bean(f));
    }

    /** MyFeedbackDetailMuchItemBean list, oldest first; reading it marks support's replies as seen. */
    static Res replies(Req r) {
        Feedback f = FEEDBACK.get(r.get("id"));
        if (f == null) return Res.fail(1, "反馈不存在");
        f.isNewReply = 0;
        return Res.ok(f.replies);
    }

    static Map<String, Object> reply(int type, String content) {
        return Json.obj("type", type, "content", content, "create_time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    /** The user's follow-up in a thread (ResultBean back). */
    static Res addReply(Req r) {
        Feedback f = FEEDBACK.get(r.get("id"));
        if (f == null) return Res.fail(1, "反馈不存在");
        String content = r.get("content").trim();
        if (content.isEmpty()) return Res.fail(1, "回复内容不能为空");
        if (content.length() > 800) return Res.fail(1, "回复内容不能超过800字");
        f.replies.add(reply(0, content));
        return Res.ok(Json.obj("status", 0, "msg", "回复成功", "data", f.id));
    }

    /** A new feedback; support's acknowledgement is added at once and is unread. Data: the new id. */
    static Res send(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        String content = r.get("content").trim();
        if (content.isEmpty()) return Res.fail(1, "反馈内容不能为空");
        if (content.length() > 800) return Res.fail(1, "反馈内容不能超过800字");
        if (r.get("typestr").trim().isEmpty()) return Res.fail(1, "请选择反馈类型");
        String mail = r.get("contact").trim();
        if (!mail.isEmpty() && !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Res.fail(1, "邮箱格式不正确");
        Feedback f = new Feedback();
        f.id = String.valueOf(nextId++);
        f.uid = u.uid;
        f.typeStr = r.get("typestr").trim();
        f.content = content;
        f.imgUrl = "";
        if (!r.get("imgurl").isEmpty()) { // the object just uploaded with this device's latest token
            Upload last = null;
            for (Upload up : UPLOADS.values()) if (up.bytes != null && !up.claimed) last = up;
            if (!UPLOAD_PATH.equals(r.get("imgurl")) || last == null) return Res.fail(1, "图片未上传");
            last.claimed = true;
            f.imgUrl = st.base + "/api/feedback_image?key=" + last.key;
        }
        f.contact = mail;
        f.phone = r.get("phone");
        f.qq = r.get("qq");
        f.appinfo = r.get("appinfo");
        f.createTime = System.currentTimeMillis() / 1000;
        f.replies.add(reply(1, ACK));
        f.isNewReply = 1;
        FEEDBACK.put(f.id, f);
        return Res.ok("提交成功", f.id);
    }
}

// Stand-in backend (part of the local replacement for the app's unreachable server): the comment
// service - hot and new lists, replies, comment users, counts, posting with the length limit and the
// sensitive-word list, likes, deleting, single comment, and its click verification. As the app's
// comment code expects, most of these answer status 1 for success.
package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Server.Req;
import stubs.server.Server.Res;
import stubs.server.Server.Route;

final class CommentApi {
    private CommentApi() {
    }

    static void register(Map<String, Route> routes, final Store st) {
        routes.put("comt_gethotscomment", r -> list(st, r, true));
        routes.put("newgetsv2", r -> list(st, r, false));
        routes.put("getchildrencomment", r -> children(st, r));
        routes.put("newcommentuser", r -> users(st, r));
        routes.put("newcommentcount", r -> count(st, r));
        routes.put("newcommentadd", r -> add(st, r));
        routes.put("newcommentsupport", r -> support(st, r));
        routes.put("newcommentdel", r -> delete(st, r));
        routes.put("newcommentgetcontent", r -> detail(st, r));
        routes.put("sensitivegets", r -> sensitive(st));
        routes.put("verificationget", r -> verifyGet(st, r));
        routes.put("verificationverify", r -> verifyCheck(st, r));
    }

    static String strip(String content) {
        return content.replaceAll("\\{reply:[\\s\\S]+?\\}", "");
    }

    static String uname(Store st, String uid) {
        Store.User u = st.users.get(uid);
        return u == null ? "" : u.uname;
    }

    /** CommentBean (model/CommentBean.kt) as seen by viewer. */
    static Map<String, Object> bean(Store st, Store.Comment c, Store.User viewer) {
        int floor = 0;
        if (c.fatherId == 0) {
            for (Store.Comment o : st.comments) {
                if (o.fatherId == 0 && o.ssid == c.ssid && o.ssidType == c.ssidType && o.id <= c.id) floor++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ssidtype", c.ssidType);
        m.put("ssid", c.ssid);
        m.put("id", c.id);
        m.put("fatherid", String.valueOf(c.fatherId));
        m.put("uname", uname(st, c.uid));
        m.put("relateid", c.relateId);
        m.put("title", c.title);
        m.put("content", c.content);
        m.put("url", c.url);
        m.put("revertcount", st.replies(c));
        m.put("supportcount", c.supporters.size());
        m.put("createtime", c.createTime);
        m.put("istop", 0);
        m.put("issupport", viewer != null && c.supporters.contains(viewer.uid) ? 1 : 0);
        m.put("iselite", 0);
        m.put("images", c.images);
        m.put("useridentifier", Json.num(c.uid, 0));
        m.put("device_tail", c.deviceTail);
        m.put("floor_desc", c.fatherId == 0 ? floor + "楼" : "");
        return m;
    }

    /** ChildrenCommentBean (model/ChildrenCommentBean.kt). */
    static Map<String, Object> child(Store st, Store.Comment c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("appid", Json.num(c.appid, 0));
        m.put("content", c.content);
        m.put("contentlength", strip(c.content).length());
        m.put("createtime", c.createTime);
        m.put("device_tail", c.deviceTail);
        m.put("fatherid", c.fatherId);
        m.put("haveimage", c.images == null || c.images.isEmpty() ? 0 : 1);
        m.put("id", c.id);
        m.put("images", c.images);
        m.put("ip", "");
        m.put("iswater", 0);
        m.put("place", "");
        m.put("relateid", c.relateId);
        m.put("revertcount", st.replies(c));
        m.put("ssid", c.ssid);
        m.put("ssidtype", c.ssidType);
        m.put("supportcount", c.supporters.size());
        m.put("title", c.title);
        m.put("uname", uname(st, c.uid));
        m.put("updatetime", c.createTime);
        m.put("url", c.url);
        m.put("useridentifier", Json.num(c.uid, 0));
        m.put("istop", 0);
        return m;
    }

    static boolean matches(Store.Comment c, Req r, long fatherId) {
        String appid = r.get("appid");
        String relate = r.get("relateid");
        // a thread's replies are found by their father alone when the caller knows no comic (a comment opened by id)
        boolean anyComic = fatherId > 0 && r.get("ssid").isEmpty();
        return c.fatherId == fatherId && (anyComic || c.ssid == r.num("ssid", -1)) && c.ssidType == r.num("ssidtype", 0)
                && (appid.isEmpty() || appid.equals(c.appid))
                && (relate.isEmpty() || relate.equals("0") || relate.equals(c.relateId));
    }

    /**
     * The hot list (status 0; most liked, then most replied, then newest) or the new list (status 1;
     * newest). The new list with iswater=1 asks for the comments folded away as "water"; none is.
     */
    static Res list(Store st, Req r, boolean hot) {
        Store.User viewer = st.user(r.token());
        long father = r.num("fatherid", 0);
        boolean water = !hot && "1".equals(r.get("iswater"));
        List<Store.Comment> l = new ArrayList<>();
        for (Store.Comment c : st.comments) if (!water && matches(c, r, father)) l.add(c);
        Comparator<Store.Comment> newest = (a, b) -> Integer.compare(b.id, a.id);
        if (hot) {
            l.sort((a, b) -> {
                int k = Integer.compare(b.supporters.size(), a.supporters.size());
                if (k == 0) k = Integer.compare(st.replies(b), st.replies(a));
                return k != 0 ? k : newest.compare(a, b);
            });
        } else {
            l.sort(newest);
        }
        int page = (int) Math.max(1, r.num("page", 1)), size = (int) Math.max(1, Math.min(100, r.num("size", 20)));
        List<Object> out = new ArrayList<>();
        for (int k = (page - 1) * size; k < l.size() && out.size() < size; k++) out.add(bean(st, l.get(k), viewer));
        return hot ? Res.ok(out) : Res.ok1("", out);
    }

    static Res children(Store st, Req r) {
        List<Long> ids = new ArrayList<>();
        for (String s : r.get("comment_ids").split(",")) if (!s.trim().isEmpty()) ids.add(Json.num(s.trim(), -1));
        List<Object> out = new ArrayList<>();
        for (Store.Comment c : st.comments) if (ids.contains((long) c.fatherId)) out.add(child(st, c));
        return Res.ok(out);
    }

    /** CommentUserBean per requested id (repeated userids); its keys are the bean's field names (Uid, Uname, ...). */
    static Res users(Store st, Req r) {
        List<Object> out = new ArrayList<>();
        for (String id : r.all("userids")) {
            Store.User u = st.users.get(id.trim());
            if (u == null) continue;
            String level = String.valueOf(1 + u.readMsTotal / 3_600_000L);
            out.add(Json.obj("RoleId", "", "Uid", u.uid, "Uname", u.uname,
                    "Ulevel", level, "IdName", "", "IdUrl", "", "ApplyInfo", "", "view_keywords", 0, "IsVip", 0));
        }
        return Res.ok(out);
    }

    static Res count(Store st, Req r) {
        long ssid = r.num("ssid", -1), type = r.num("ssidType", 0);
        String relate = r.get("relateId");
        long n = 0;
        for (Store.Comment c : st.comments) {
            if (c.ssid == ssid && c.ssidType == type && (relate.isEmpty() || relate.equals(c.relateId))) n++;
        }
        return Res.ok1("", n);
    }

    /** Posts a comment or reply (CommentPublicRequest JSON); status 1 with the new id on success. */
    static Res add(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        if (u.mobile.isEmpty()) return Res.fail(403, "请先绑定手机号");
        long ssid = r.num("ssid", -1), ssidType = r.num("ssidType", 0), father = r.num("fatherId", 0);
        if (ssidType == 0 && !st.comics.containsKey(String.valueOf(ssid))) return Res.fail(404, "评论的漫画不存在");
        String relate = r.get("RelateId");
        if (!relate.isEmpty() && !relate.equals("0")) {
            Store.Chapter ch = st.chapters.get(relate);
            if (ch == null || !ch.comicId.equals(String.valueOf(ssid))) return Res.fail(404, "评论的章节不存在");
        }
        Store.Comment parent = null;
        if (father > 0) {
            parent = st.comment(father);
            if (parent == null || parent.ssid != ssid) return Res.fail(404, "回复的评论不存在");
        }
        String content = r.get("content").trim();
        String text = strip(content).trim();
        if (text.isEmpty()) return Res.fail(400, "评论内容不能为空");
        if (text.codePointCount(0, text.length()) > Json.num(Store.map(st.seed.get("limits")).get("comment_max_chars"), 500)) {
            return Res.fail(413, "评论内容不能超过500字");
        }
        List<String> hits = st.sensitiveHits(content);
        if (hits.size() >= 2) return Res.fail(422, "评论含有敏感词，请修改后再发");
        for (String w : hits) content = content.replaceAll("(?i)" + java.util.regex.Pattern.quote(w), stars(w.length()));
        long now = System.currentTimeMillis();
        if (now - u.lastCommentAt < ReaderApi.limit(st, "comment_interval_s", 10) * 1000) {
            return Res.fail(429, "评论太快了，请稍后再试");
        }
        if (st.count(u, "comment") >= ReaderApi.limit(st, "comments_per_day", 50)) return Res.fail(10002, "今日评论次数已达上限");
        u.lastCommentAt = now;
        st.bump(u, "comment");
        Store.Comment c = st.addComment();
        c.appid = r.get("appid").isEmpty() ? Store.s(st.app(), "comment_appid") : r.get("appid");
        c.ssid = ssid;
        c.ssidType = (int) ssidType;
        c.fatherId = (int) father;
        c.relateId = parent != null ? parent.relateId : relate;
        c.uid = u.uid;
        c.content = content;
        c.url = r.get("Url");
        c.title = r.get("title");
        c.images = r.get("images");
        c.deviceTail = r.get("device_tail");
        return Res.ok1("发表成功", String.valueOf(c.id));
    }

    static String stars(int n) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append('*');
        return b.toString();
    }

    /** Likes (status 1) or unlikes (status 0) a comment; answers status 1 when the state changed. */
    static Res support(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        Store.Comment c = st.comment(r.num("commentId", -1));
        if (c == null) return Res.json(Res.envelope(0, "评论不存在", Json.obj()));
        boolean like = r.num("status", 1) == 1;
        if (like ? !c.supporters.add(u.uid) : !c.supporters.remove(u.uid)) {
            return Res.json(Res.envelope(0, like ? "已经赞过了" : "还没有赞过", Json.obj()));
        }
        return Res.ok1(like ? "点赞成功" : "已取消点赞", Json.obj());
    }

    /** Deletes the caller's own comment and its replies; success carries the message "ok", which the app checks for. */
    static Res delete(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        Store.Comment c = st.comment(r.num("commentId", -1));
        if (c == null) return Res.json(Res.envelope(0, "评论不存在", new ArrayList<Object>()));
        if (!c.uid.equals(u.uid)) return Res.json(Res.envelope(0, "只能删除自己的评论", new ArrayList<Object>()));
        for (Iterator<Store.Comment> it = st.comments.iterator(); it.hasNext(); ) {
            Store.Comment o = it.next();
            if (o == c || o.fatherId == c.id) it.remove();
        }
        return Res.ok1("ok", new ArrayList<Object>());
    }

    static Res detail(Store st, Req r) {
        Store.Comment c = st.comment(r.num("commentId", -1));
        List<Object> out = new ArrayList<>();
        if (c != null) out.add(bean(st, c, st.user(r.token())));
        return Res.ok1("", out);
    }

    static Res sensitive(Store st) {
        List<Object> out = new ArrayList<>();
        int id = 1;
        for (String w : st.sensitiveWords()) {
            out.add(Json.obj("Id", id, "SensitiveType", 1, "Value", w));
            id++;
        }
        return Res.ok(out);
    }

    static Res verifyGet(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        return Res.ok1("", st.newCaptcha("comment:" + u.uid));
    }

    static Res verifyCheck(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        Object points = r.json == null ? null : r.json.get("fontPoints");
        if (points instanceof String) {
            try {
                points = Json.parse((String) points);
            } catch (IllegalArgumentException e) {
                points = null;
            }
        }
        if (!st.checkCaptcha("comment:" + u.uid, Store.list(points))) return Res.json(Res.envelope(0, "验证失败", ""));
        return Res.ok1("验证成功", "");
    }
}

// Stand-in backend (part of the local replacement for the app's unreachable server): the "Mine"
// screens' endpoints - the withdraw ticker, the profile (star signs), profile edits (nickname,
// signature, gender, birthday, avatar), the avatar upload grant, and deleting reading history.
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Server.Req;
import stubs.server.Server.Res;
import stubs.server.Server.Route;

final class MineApi {
    private MineApi() {
    }

    /** uid -> {zodiacs, chinese_zodiacs, birthdate_lunar} sent with the last birthday change. */
    static final Map<String, Map<String, Object>> profiles = new HashMap<>();
    /** uid -> the upload slot of the last avatar grant; only its link is taken as the new avatar. */
    static final Map<String, HelpApi.Upload> avatarGrants = new HashMap<>();

    static void register(Map<String, Route> routes, final Store st) {
        routes.put("share_getprizenotice", r -> prizeNotice(st, r));
        routes.put("getuserprofiles", r -> profile(st, r));
        routes.put("setuserinfo", r -> setInfo(st, r));
        routes.put("getuseruploadauth", r -> uploadAuth(st, r));
        routes.put("deluserread", r -> delRead(st, r));
    }

    /** The newest withdrawals for the ticker (PrizeNoticeBean: uname, cash), names cut as the server shows them. */
    static Res prizeNotice(Store st, Req r) {
        if (st.user(r.token()) == null) return AccountApi.needLogin();
        List<Object> out = new ArrayList<>();
        for (Object o : Store.list(st.seed.get("prize_notices"))) {
            Map<String, Object> m = Store.map(o);
            String name = Store.s(m, "uname");
            if (name.length() > 2) name = name.substring(0, 2) + "***" + name.substring(name.length() - 1);
            out.add(Json.obj("uname", name, "cash", m.get("cash")));
            if (out.size() >= 10) break;
        }
        return Res.ok(out);
    }

    /** UserDataBean (zodiacs, chinese_zodiacs) of the user asked for; empty until a birthday is set. */
    static Res profile(Store st, Req r) {
        if (st.user(r.token()) == null) return AccountApi.needLogin();
        Store.User u = st.users.get(r.get("userId"));
        if (u == null) return Res.fail(1, "用户不存在");
        Map<String, Object> p = profiles.get(u.uid);
        return Res.ok(Json.obj("zodiacs", p == null ? "" : p.get("zodiacs"),
                "chinese_zodiacs", p == null ? "" : p.get("chinese_zodiacs")));
    }

    /** UpdateResponse: "status" is a boolean here (true = saved), as UserInfoEditActRepository parses it. */
    static Res result(boolean ok, String msg, Object data) {
        return Res.json(Json.obj("status", ok, "message", msg, "msg", msg, "data", data, "isenc", 0,
                "server_time", System.currentTimeMillis()));
    }

    static Res setInfo(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return result(false, "登录已失效，请重新登录", null);
        String action = r.get("action"), value = r.get("value").trim();
        switch (action) {
            case "nickname": {
                int n = value.codePointCount(0, value.length());
                if (n < 1 || n > 15 || value.contains(" ")) return result(false, "昵称需为1-15个字符，不能含空格", null);
                if (!st.sensitiveHits(value).isEmpty()) return result(false, "昵称含有敏感词，请修改", null);
                for (Store.User o : st.users.values()) {
                    if (o != u && o.uname.equalsIgnoreCase(value)) return result(false, "该昵称已被使用", null);
                }
                u.uname = value;
                break;
            }
            case "signature":
                if (value.codePointCount(0, value.length()) > 30) return result(false, "签名不能超过30个字", null);
                if (!st.sensitiveHits(value).isEmpty()) return result(false, "签名含有敏感词，请修改", null);
                u.usign = value;
                break;
            case "sex":
                if (!value.matches("[123]")) return result(false, "性别无效", null);
                u.usex = Integer.parseInt(value);
                break;
            case "birthday": {
                long sec = Json.num(value, Long.MIN_VALUE);
                long now = System.currentTimeMillis() / 1000;
                if (sec == Long.MIN_VALUE || sec > now || sec < now - 120L * 365 * 86400) return result(false, "生日无效", null);
                u.ubirthday = sec * 1000; // the app keeps the birthday in milliseconds
                profiles.put(u.uid, Json.obj("zodiacs", r.get("zodiacs"), "chinese_zodiacs", r.get("chinese_zodiacs"),
                        "birthdate_lunar", r.get("birthdate_lunar")));
                break;
            }
            case "head":
                HelpApi.Upload up = avatarGrants.get(u.uid);
                if (up == null || up.bytes == null || !value.endsWith("?key=" + up.key)) return result(false, "头像地址无效，请重新上传", null);
                up.claimed = true;
                u.uhead = value;
                break;
            default:
                return result(false, "不支持的修改项", null);
        }
        return result(true, "修改成功", value);
    }

    /** ImageAuthBean: where the avatar goes in the object store, with a short-lived grant for that one key. */
    static Res uploadAuth(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        if (!"headimg".equals(r.get("authtype"))) return Res.fail(1, "不支持的上传类型");
        HelpApi.Upload up = HelpApi.newSlot(st);
        String link = st.base + "/api/feedback_image?key=" + up.key; // served once taken as the avatar
        avatarGrants.put(u.uid, up);
        return Res.ok(HelpApi.grant(st, up, link));
    }

    /** Deletes one comic from the reading history; a blank comic_id clears all of it. */
    static Res delRead(Store st, Req r) {
        Store.User u = ReaderApi.owner(st, r);
        if (u == null) return AccountApi.needLogin();
        String id = r.get("comic_id").trim();
        if (id.isEmpty()) {
            u.history.clear();
        } else if (u.history.remove(id) == null) {
            return Res.fail(1, "记录不存在");
        }
        return Res.ok("删除成功", "");
    }
}

// Stand-in backend (part of the local replacement for the app's unreachable server): the start-up
// and login endpoints - config, own ads, upgrade check, tokens, SMS codes with the click captcha,
// phone verification, invite codes, account checks, country list, password and phone binding.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Server.Req;
import stubs.server.Server.Res;
import stubs.server.Server.Route;

final class AccountApi {
    private AccountApi() {
    }

    static void register(Map<String, Route> routes, final Store st) {
        routes.put("getqmmhconfig", r -> config(st, r));
        routes.put("newadvertise", r -> ads(st, r));
        routes.put("GetIsUpgrade", r -> upgrade(st, r));
        routes.put("getusertoken", r -> userToken(st, r));
        routes.put("getuserinfobytoken", r -> userInfo(st, r));
        routes.put("sendsms", r -> sendSms(st, r));
        routes.put("mobilebind", r -> mobileBind(st, r));
        routes.put("verifyinvite", r -> verifyInvite(st, r));
        routes.put("checkemailandmobile", r -> checkAccount(st, r));
        routes.put("getsmsconfig", r -> Res.ok(st.seed.get("countries")));
        routes.put("setuserpassword", r -> setPassword(st, r));
        routes.put("binduser", r -> bindUser(st, r));
        routes.put("user_account", r -> account(st, r));
        routes.put("spread_getinviteinfo", r -> inviteInfo(st, r));
        // analytics sinks: accepted and dropped
        routes.put("etracking_page", r -> Res.ok(""));
        routes.put("common_etracking", r -> Res.ok(""));
    }

    static Res needLogin() {
        return Res.fail(1001, "登录已失效，请重新登录");
    }

    // ---- start path ----

    /** The ConfigBean (model/ConfigBean.kt), sent encoded: data = "arsadata" + Base64(JSON). */
    static Res config(Store st, Req r) {
        Map<String, Object> app = st.app();
        String b = st.base;
        Map<String, Object> api = new LinkedHashMap<>();
        for (Object k : Store.list(st.seed.get("interfaceapi_keys"))) api.put(String.valueOf(k), b + "/api/" + k);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("user_share_url", b + "/page/share");
        c.put("user_invite_url", b + "/page/invite");
        c.put("comic_share_url", b + "/page/share?comic_id=");
        for (String k : new String[] {"comic_share_title", "comic_share_content", "chapter_share_title",
                "chapter_share_content", "invitefriend_share_title", "invitefriend_share_content"}) {
            c.put(k, Store.s(app, k));
        }
        c.put("withdraw_notice", app.get("withdraw_notice"));
        c.put("withdraw_alipay_notice", app.get("withdraw_alipay_notice"));
        c.put("withdraw_limit_faq", new ArrayList<Object>());
        c.put("app_log_url", "");
        c.put("urlRewrite", new ArrayList<Object>());
        c.put("adv_appid", app.get("adv_appid"));
        c.put("danmu_appid", Store.s(app, "danmu_appid"));
        c.put("comment_appid", Store.s(app, "comment_appid"));
        c.put("default_search", Store.s(app, "default_search"));
        c.put("score_expire_days", Json.num(app.get("score_expire_days"), 0));
        c.put("score_expire_faq", new ArrayList<Object>());
        c.put("ysxy", b + "/page/privacy");
        c.put("contactus", b + "/page/contact");
        c.put("contactQQ", Store.s(app, "contactQQ"));
        c.put("user_agreement", b + "/page/agreement");
        c.put("product_appkey", Store.s(app, "product_appkey"));
        c.put("ossservice", "");
        c.put("interfaceapi", api);
        if ("0".equals(r.get("isenc"))) return Res.ok(c);
        Map<String, Object> env = Res.envelope(0, "", "arsadata"
                + Base64.getEncoder().encodeToString(Json.write(c).getBytes(StandardCharsets.UTF_8)));
        env.put("isenc", 1);
        return Res.json(env);
    }

    /** The app's own ads: ResultBean with status 10000 and data = JSON text of the ad list. */
    static Res ads(Store st, Req r) {
        String appKey = r.get("appKey");
        if (!appKey.isEmpty() && !appKey.equals(Store.s(st.app(), "product_appkey"))) {
            return Res.json(Res.envelope(10001, "未知的应用", ""));
        }
        List<Object> ads = new ArrayList<>();
        String channel = r.get("channelKey");
        for (Object o : Store.list(st.seed.get("ads"))) {
            List<Object> ch = Store.list(Store.map(o).get("channels"));
            if (ch.isEmpty() || ch.contains(channel)) ads.add(o);
        }
        return Res.json(Res.envelope(10000, "", Json.write(ads)));
    }

    /** Releases newer than the caller's VersionCode for its channel, newest first (ResultBean data text). */
    static Res upgrade(Store st, Req r) {
        long have = r.num("VersionCode", 0);
        String channel = r.get("UpChannels");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Store.list(st.seed.get("releases"))) {
            Map<String, Object> rel = Store.map(o);
            List<Object> ch = Store.list(rel.get("channels"));
            if (Json.num(rel.get("VersionCode"), 0) > have && (ch.isEmpty() || ch.contains(channel))) {
                Map<String, Object> copy = new LinkedHashMap<>(rel);
                copy.remove("channels");
                out.add(copy);
            }
        }
        out.sort((a, b) -> Long.compare(Json.num(b.get("VersionCode"), 0), Json.num(a.get("VersionCode"), 0)));
        return Res.ok(Json.write(out));
    }

    // ---- login ----

    /** Exchanges a platform token for a user token; is_invite 0 means a new account needs an invite code. */
    static Res userToken(Store st, Req r) {
        String type = r.get("type");
        String openid = st.openid(type, r.get("token"));
        if (openid == null) return Res.fail(1, "登录凭证无效，请重新登录");
        String uid = st.identities.get(openid);
        Store.User u = uid == null ? null : st.users.get(uid);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("is_invite", u == null ? 0 : 1);
        d.put("token", u == null ? "" : st.newToken(u));
        d.put("openid", openid);
        d.put("login_type", type);
        return Res.ok(d);
    }

    static Res userInfo(Store st, Req r) {
        String token = r.token();
        Store.User u = st.user(token);
        if (u == null) return needLogin();
        // a phone ticket (reset-password flow) is swapped for a real access token
        String access = st.tokens.containsKey(token) ? token : st.newToken(u);
        return Res.ok(st.userJson(u, access));
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[\\s+-]", "");
    }

    /**
     * Two forms. Login/bind (mobile, service, countryCode, imgCode, refresh) answers a ResultBean:
     * after the free sends per hour a click captcha is required (1031 with the captcha in data, 1028
     * when the taps were wrong). Register/reset (type=mobile|email, code, country) answers 423 for a
     * malformed account.
     */
    static Res sendSms(Store st, Req r) {
        Map<String, Object> lim = Store.map(st.seed.get("limits"));
        long free = Json.num(lim.get("free_sms_per_hour"), 2), max = Json.num(lim.get("max_sms_per_hour"), 10);
        if (!r.all("mobile").isEmpty()) {
            String mobile = digits(r.get("mobile"));
            if (!mobile.matches("\\d{5,15}")) return Res.fail(1, "请输入正确的手机号");
            if ("1".equals(r.get("refresh"))) {
                return Res.json(Res.envelope(1031, "", Json.write(st.newCaptcha(mobile))));
            }
            String img = r.get("imgCode").trim();
            if (!img.isEmpty()) {
                List<Object> points;
                try {
                    points = Store.list(Json.parseObject(img).get("fontPoints"));
                } catch (IllegalArgumentException e) {
                    points = new ArrayList<>();
                }
                if (!st.checkCaptcha(mobile, points)) {
                    return Res.json(Res.envelope(1028, "验证失败，请按顺序点击", Json.write(st.newCaptcha(mobile))));
                }
            } else if (st.recentSends(mobile) >= free) {
                return Res.json(Res.envelope(1031, "请完成安全验证", Json.write(st.newCaptcha(mobile))));
            }
            if (st.recentSends(mobile) >= max) return Res.fail(1, "发送过于频繁，请稍后再试");
            String cc = r.get("countryCode");
            st.sendCode(mobile, (cc.isEmpty() ? "" : cc + " ") + mobile);
            return Res.ok("发送成功", "");
        }
        String type = r.get("type");
        String account = r.get("code").trim();
        if ("email".equals(type)) {
            if (!account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Res.fail(423, "邮箱格式错误");
            account = account.toLowerCase();
        } else if ("mobile".equals(type)) {
            account = digits(account);
            if (!account.matches("\\d{5,15}")) return Res.fail(423, "手机号格式错误");
        } else {
            return Res.fail(1, "不支持的验证方式");
        }
        if (st.recentSends(account) >= max) return Res.fail(1, "发送过于频繁，请稍后再试");
        st.sendCode(account, account);
        return Res.ok("发送成功", "");
    }

    /** Checks the SMS code; on success data is UserMkxqBean JSON text: {user, appToken (phone ticket)}. */
    static Res mobileBind(Store st, Req r) {
        String mobile = digits(r.get("mobile"));
        String err = st.checkCode(mobile, r.get("vcode"));
        if (err != null) return Res.fail(1, err);
        String ticket = st.newTicket(mobile);
        String uid = st.identities.get("mkxq_" + mobile);
        Map<String, Object> user = uid == null ? Json.obj("mobile", mobile, "uid", "", "uname", "")
                : st.userJson(st.users.get(uid), "");
        return Res.ok("验证成功", Json.write(Json.obj("user", user, "appToken", ticket)));
    }

    /** Creates the account for a new login identity when the invite code is valid; data = access token. */
    static Res verifyInvite(Store st, Req r) {
        String type = r.get("type"), token = r.get("token");
        String openid = st.openid(type, token);
        // the app sends one-key ("mobile_token") logins here as type "mkxq" with the carrier token
        if (type.equals("mkxq") && (openid == null || !openid.equals(r.get("openid")))) openid = st.openid("mobile_token", token);
        if (openid == null || !openid.equals(r.get("openid"))) return Res.fail(1, "登录信息已失效，请重新登录");
        String uid = st.identities.get(openid);
        if (uid != null) return Res.ok("已注册", st.newToken(st.users.get(uid)));
        String code = r.get("code").trim().toUpperCase();
        String owner = code.isEmpty() ? null : st.inviteCodes.get(code);
        if (owner == null) return Res.fail(1, "邀请码无效");
        Store.User u = st.createUser(openid, owner);
        return Res.ok("验证成功", st.newToken(u));
    }

    static Res checkAccount(Store st, Req r) {
        String code = r.get("code").trim();
        String type = code.contains("@") ? "email" : "mobile";
        if (type.equals("email") ? !code.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !digits(code).matches("\\d{5,15}")) {
            return Res.fail(423, type.equals("email") ? "邮箱格式错误" : "手机号格式错误");
        }
        String account = type.equals("email") ? code.toLowerCase() : digits(code);
        return Res.ok(Json.obj("code", code, "ifexists", st.userByAccount(account) != null, "type", type));
    }

    static Res setPassword(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return needLogin();
        String pwd = r.get("password");
        // the app's own rule (ResetPwdActivity.verificationPwd): 8-32 of letters, digits and ,.#%'+*-:;^_`,
        // not all digits, all lower-case, all upper-case or all symbols
        String sym = ",.#%'+*\\-:;^_`";
        if (!pwd.matches("[" + sym + "0-9A-Za-z]{8,32}") || pwd.matches("[0-9]+|[a-z]+|[A-Z]+|[" + sym + "]+")) {
            return Res.fail(1, "密码需为8-32位，不能全为数字、全为小写字母、全为大写字母或全为符号");
        }
        u.pwdHash = Store.sha256(u.uid + ":" + pwd);
        return Res.ok("密码设置成功", "");
    }

    /** Links a verified phone (target_type mkxq, target_token = the ticket from mobilebind) to the caller. */
    static Res bindUser(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return needLogin();
        if (!"mkxq".equals(r.get("target_type"))) return Res.fail(1, "不支持的绑定类型");
        String mobile = st.ticketMobile(r.get("target_token"));
        if (mobile == null) return Res.fail(1, "验证已过期，请重新获取验证码");
        String owner = st.identities.get("mkxq_" + mobile);
        if (owner != null && !owner.equals(u.uid)) return Res.fail(1, "该手机号已绑定其他账号");
        st.identities.put("mkxq_" + mobile, u.uid);
        u.mobile = mobile;
        return Res.ok("绑定成功", "");
    }

    /** AccountBean: the points balance, today's points and today's reading minutes. */
    static Res account(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return needLogin();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total_score", u.points);
        m.put("score_today", st.pointsToday(u));
        m.put("score_today_expire", 0);
        m.put("score", u.points);
        m.put("user_id", u.uid);
        m.put("alipay_user", "");
        m.put("alipay_name", "");
        m.put("servers_time", System.currentTimeMillis());
        m.put("is_new", System.currentTimeMillis() - u.regTime < 7 * 86_400_000L);
        m.put("rate", 100.0);
        m.put("limit", 0.0);
        m.put("today_read", st.readMsToday(u) / 60000.0);
        WalletApi.fillAccount(st, u, m); // the Alipay account and limit kept by the wallet
        return Res.ok(m);
    }

    static Res inviteInfo(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return needLogin();
        int n = 0;
        for (Store.User o : st.users.values()) if (u.uid.equals(o.invitedBy)) n++;
        return Res.ok(Json.obj("invite_code", u.inviteCode, "invite_num", n));
    }
}

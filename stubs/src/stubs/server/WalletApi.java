// Stand-in backend (part of the local replacement for the app's unreachable server): the account
// and wallet endpoints - bound phone (mkxq) info and phone change, real-name (ID card) verification
// with its picture uploads, account cancellation, the points/withdrawal/limit records, the cash
// options and withdrawals to Alipay. Real-name checking and Alipay are outside services: this
// stand-in checks what it can (ID number format and checksum, names, bound phone, enough points
// and limit, daily caps) and keeps the state; no payment is made (a withdrawal stays "pending").
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Server.Req;
import stubs.server.Server.Res;
import stubs.server.Server.Route;

final class WalletApi {
    private WalletApi() {
    }

    static final double RATE = 100.0;             // points per yuan
    static final double NEW_USER_LIMIT = 1.0;     // withdrawal limit (yuan) every account starts with
    static final double INVITE_LIMIT = 1.0;       // limit added for each invited friend
    static final int NEW_DAYS = 7;                // days the new-user option is offered
    static final long NEW_READ_MINUTES = 10;      // reading today needed for the new-user option
    static final int USER_DAILY_WITHDRAWALS = 1;
    static final double APP_DAILY_CASH = 1000.0;
    static final long EXPIRE_DAYS = 30;
    static final double[][] OPTIONS = {{1, 100}, {5, 500}, {10, 1000}, {30, 3000}, {50, 5000}};
    static final double[] NEW_OPTION = {0.3, 30};

    /** The wallet and verification state of one user. */
    static final class Wallet {
        double limit;
        final List<Map<String, Object>> limitLog = new ArrayList<>();
        final List<Map<String, Object>> cashLog = new ArrayList<>();
        final List<String> creditedInvites = new ArrayList<>();
        final Map<String, Long> remain = new HashMap<>(); // point record (index|time) -> points left
        String alipayUser = "", alipayName = "";
        boolean newOptionUsed, realBound;
        String realName = "", idNum = "";
    }

    private static final Map<Store.User, Wallet> wallets = new WeakHashMap<>();
    private static final Map<String, HelpApi.Upload> cardSlots = new HashMap<>(); // link -> the object store's slot
    private static final Map<String, Double> appCashByDay = new HashMap<>();

    static void register(Map<String, Route> routes, final Store st) {
        routes.put("getuserbindinfo", r -> bindInfo(st, r));
        routes.put("mkxq_getuserinfo", r -> mkxqInfo(st, r));
        routes.put("mobilechange", r -> mobileChange(st, r));
        routes.put("logoffuser", r -> logoff(st, r));
        routes.put("idauth_realnameinfo", r -> realNameInfo(st, r));
        routes.put("idauth_uploadauth", r -> uploadAuth(st, r));
        routes.put("idauth_idcard", r -> idCard(st, r));
        routes.put("user_cashopt", r -> cashOptions(st, r));
        routes.put("user_score", r -> scoreRecords(st, r));
        routes.put("user_withdrawdetail", r -> cashRecords(st, r));
        routes.put("user_limit", r -> limitRecords(st, r));
        routes.put("user_withdraw", r -> withdraw(st, r));
    }

    static Wallet wallet(Store st, Store.User u) {
        Wallet w = wallets.get(u);
        if (w == null) {
            wallets.put(u, w = new Wallet());
            addLimit(w, NEW_USER_LIMIT, "新用户提现额度", u.regTime);
        }
        for (Store.User o : st.users.values()) { // each friend who joined with the user's code
            if (u.uid.equals(o.invitedBy) && !w.creditedInvites.contains(o.uid)) {
                w.creditedInvites.add(o.uid);
                addLimit(w, INVITE_LIMIT, "邀请好友" + o.uname + "获得提现额度", o.regTime);
            }
        }
        return w;
    }

    static void addLimit(Wallet w, double got, String desc, long timeMs) {
        w.limit = round2(w.limit + got);
        w.limitLog.add(Json.obj("id", w.limitLog.size() + 1, "opt_type", 1, "got_num", got, "cost_num", 0.0,
                "status", 1, "desc", desc, "created_time", timeMs / 1000, "updated_time", timeMs / 1000));
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** Puts the wallet's Alipay account and limit into user_account's AccountBean. */
    static void fillAccount(Store st, Store.User u, Map<String, Object> m) {
        Wallet w = wallet(st, u);
        m.put("alipay_user", w.alipayUser);
        m.put("alipay_name", w.alipayName);
        m.put("limit", w.limit);
        m.put("rate", RATE);
    }

    // ---- bound phone ----

    /** BindUserBean text: mkxq is a fresh phone ticket for the bound number, "" when none. */
    static Res bindInfo(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        return Res.ok(Json.write(Json.obj("mkxq", u.mobile.isEmpty() ? "" : st.newTicket(u.mobile))));
    }

    /** UserMkxqBean text for a phone ticket: the account bound to the number and its mobile. */
    static Res mkxqInfo(Store st, Req r) {
        String ticket = r.get("token");
        String mobile = st.ticketMobile(ticket);
        String uid = mobile == null ? null : st.identities.get("mkxq_" + mobile);
        if (uid == null) return Res.fail(1, "手机号信息已失效，请重试");
        return Res.ok(Json.write(Json.obj("user", Json.obj("uid", uid, "mobile", mobile), "appToken", ticket)));
    }

    /** Moves an account's bound phone to a new number proven by its SMS code. */
    static Res mobileChange(Store st, Req r) {
        Store.User u = st.users.get(r.get("uid"));
        if (u == null || u.mobile.isEmpty()) return Res.fail(1, "账号未绑定手机号");
        String mobile = AccountApi.digits(r.get("mobile"));
        if (mobile.equals(u.mobile)) return Res.fail(1, "新手机号不能与原手机号相同");
        String owner = st.identities.get("mkxq_" + mobile);
        if (owner != null) return Res.fail(1, "该手机号已绑定其他账号");
        String err = st.checkCode(mobile, r.get("vcode"));
        if (err != null) return Res.fail(1, err);
        st.identities.remove("mkxq_" + u.mobile);
        st.identities.put("mkxq_" + mobile, u.uid);
        u.mobile = mobile;
        return Res.ok("修改成功", "");
    }

    /** Cancels the caller's account: its tokens and login identities stop working. 422: already gone. */
    static Res logoff(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return Res.fail(422, "账号不存在或已注销");
        for (Iterator<Map.Entry<String, String>> it = st.tokens.entrySet().iterator(); it.hasNext(); ) {
            if (u.uid.equals(it.next().getValue())) it.remove();
        }
        for (Iterator<Map.Entry<String, String>> it = st.identities.entrySet().iterator(); it.hasNext(); ) {
            if (u.uid.equals(it.next().getValue())) it.remove();
        }
        st.inviteCodes.remove(u.inviteCode);
        st.users.remove(u.uid);
        wallets.remove(u);
        return Res.ok("注销成功", "");
    }

    // ---- real-name verification ----

    static Res realNameInfo(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        Wallet w = wallet(st, u);
        return Res.ok(Json.write(Json.obj("isBind", w.realBound, "name", w.realName, "num", w.idNum)));
    }

    /** ImageAuthIdCardBean text: an upload slot of the object store (HelpApi's) for each side of the card. */
    static Res uploadAuth(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        return Res.ok(Json.write(Json.obj("face", slot(st, u, "face"), "back", slot(st, u, "back"))));
    }

    static Map<String, Object> slot(Store st, Store.User u, String side) {
        HelpApi.Upload up = HelpApi.newSlot(st);
        String link = st.base + "/oss/idcard/" + u.uid + "/" + side + "_" + up.key + ".jpg";
        cardSlots.put(link, up);
        return HelpApi.grant(st, up, link);
    }

    /**
     * Reads the card: the stand-in for the recognition service takes the printed text fields from
     * the uploaded picture ("姓名" and "公民身份号码" on the front, "有效期限" on the back).
     */
    static String field(byte[] picture, String label) {
        if (picture == null) return "";
        Matcher m = Pattern.compile(label + "[:：\\s]*([^\\s;；]+)").matcher(new String(picture, StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : "";
    }

    /** null when the number is a valid 18-digit resident ID number (GB 11643), else the reason. */
    static String checkIdNumber(String id) {
        if (!id.matches("\\d{17}[0-9X]")) return "身份证号码格式错误";
        int[] wt = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) sum += (id.charAt(k) - '0') * wt[k];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return "身份证号码校验失败";
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            Date birth = f.parse(id.substring(6, 14));
            if (birth.after(new Date()) || id.compareTo(id.substring(0, 6) + "1900") < 0) return "身份证号码出生日期错误";
        } catch (ParseException e) {
            return "身份证号码出生日期错误";
        }
        return null;
    }

    /** Recognises the uploaded card (isbind=0), or binds it to the account (isbind=1). */
    static Res idCard(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        Wallet w = wallet(st, u);
        if (w.realBound) return Res.fail(1, "您已完成实名认证");
        String faceLink = r.get("image_face"), backLink = r.get("image_back");
        String own = st.base + "/oss/idcard/" + u.uid + "/";
        byte[] face = faceLink.startsWith(own) && cardSlots.containsKey(faceLink) ? cardSlots.get(faceLink).bytes : null;
        byte[] back = backLink.startsWith(own) && cardSlots.containsKey(backLink) ? cardSlots.get(backLink).bytes : null;
        if (face == null || back == null) return Res.fail(1, "请上传身份证正反面照片");
        String name = field(face, "姓名");
        String id = field(face, "公民身份号码").toUpperCase();
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}") || id.isEmpty()) return Res.fail(1, "无法识别身份证信息，请重新上传");
        String err = checkIdNumber(id);
        if (err != null) return Res.fail(1, err);
        Matcher valid = Pattern.compile("-(\\d{4})\\.(\\d{2})\\.(\\d{2})").matcher(field(back, "有效期限"));
        if (valid.find() && (valid.group(1) + valid.group(2) + valid.group(3)).compareTo(Store.day()) < 0) {
            return Res.fail(1, "身份证已过有效期");
        }
        if ("1".equals(r.get("isbind"))) {
            if (u.mobile.isEmpty()) return Res.fail(1, "请先绑定手机号");
            for (Map.Entry<Store.User, Wallet> e : wallets.entrySet()) {
                if (e.getKey() != u && e.getValue().realBound && e.getValue().idNum.equals(id)) {
                    return Res.fail(1, "该身份证已认证其他账号");
                }
            }
            w.realBound = true;
            w.realName = name;
            w.idNum = id;
        }
        return Res.ok(Json.write(Json.obj("real_name", name, "idcard_num", id, "image_face", faceLink, "image_back", backLink)));
    }

    // ---- points, limit and withdrawals ----

    static List<Map<String, Object>> options(Store st, Store.User u) {
        List<Map<String, Object>> l = new ArrayList<>();
        long days = (System.currentTimeMillis() - u.regTime) / 86_400_000L;
        if (days < NEW_DAYS && !wallet(st, u).newOptionUsed) {
            l.add(Json.obj("cash", NEW_OPTION[0], "score", (int) NEW_OPTION[1], "is_new", true, "remain_day", NEW_DAYS - days));
        }
        for (double[] o : OPTIONS) l.add(Json.obj("cash", o[0], "score", (int) o[1], "is_new", false, "remain_day", 0));
        return l;
    }

    static Res cashOptions(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        return Res.ok(options(st, u));
    }

    static Map<String, Object> page(Req r, List<Map<String, Object>> all) {
        int page = (int) Math.max(1, r.num("page", 1)), size = (int) Math.min(100, Math.max(1, r.num("size", 20)));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        return Json.obj("data", new ArrayList<>(all.subList(from, to)), "pager", Json.obj("total", all.size(), "page", page));
    }

    /** Points records, newest first; overdue=1 lists the expired ones that still had points left. */
    static Res scoreRecords(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        Wallet w = wallet(st, u);
        boolean overdue = "1".equals(r.get("overdue"));
        long now = System.currentTimeMillis();
        List<Map<String, Object>> l = new ArrayList<>();
        for (int k = u.pointLog.size() - 1; k >= 0; k--) {
            long[] p = u.pointLog.get(k);
            long expire = p[1] + EXPIRE_DAYS * 86_400_000L;
            long left = w.remain.getOrDefault(k + "|" + p[1], p[0]);
            if (overdue != (expire < now && left > 0)) continue;
            l.add(Json.obj("id", k + 1, "user_id", Json.num(u.uid, 0), "got_num", p[0], "remain_num", left,
                    "got_mode", 1, "status", 1, "desc", "获得积分", "expire_time", expire / 1000,
                    "created_time", p[1] / 1000, "updated_time", p[1] / 1000));
        }
        return Res.ok(page(r, l));
    }

    static Res cashRecords(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        List<Map<String, Object>> l = new ArrayList<>(wallet(st, u).cashLog);
        java.util.Collections.reverse(l);
        return Res.ok(page(r, l));
    }

    static Res limitRecords(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        List<Map<String, Object>> l = new ArrayList<>(wallet(st, u).limitLog);
        java.util.Collections.reverse(l);
        return Res.ok(page(r, l));
    }

    /** Takes points from the oldest unexpired records first. */
    static void spend(Store.User u, Wallet w, long score) {
        long now = System.currentTimeMillis();
        for (int k = 0; k < u.pointLog.size() && score > 0; k++) {
            long[] p = u.pointLog.get(k);
            String key = k + "|" + p[1];
            long left = w.remain.getOrDefault(key, p[0]);
            if (left <= 0 || p[1] + EXPIRE_DAYS * 86_400_000L < now) continue;
            long take = Math.min(left, score);
            w.remain.put(key, left - take);
            score -= take;
        }
    }

    /** A withdrawal to Alipay: checked against every rule, then recorded as pending review (no payment). */
    static Res withdraw(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        Wallet w = wallet(st, u);
        if (!"2".equals(r.get("type"))) return Res.fail(1, "暂不支持该提现方式");
        double cash = Double.parseDouble(r.get("number").isEmpty() ? "0" : r.get("number"));
        long score = r.num("score", -1);
        Map<String, Object> option = null;
        for (Map<String, Object> o : options(st, u)) {
            if (Math.abs(((Number) o.get("cash")).doubleValue() - cash) < 0.001 && Json.num(o.get("score"), 0) == score) option = o;
        }
        if (option == null) return Res.fail(434, "提现档位不存在");
        if (u.mobile.isEmpty()) return Res.fail(434, "请先绑定手机号");
        if (!w.realBound) return Res.fail(434, "请先完成实名认证");
        String account = r.get("dest_account").trim(), name = r.get("dest_name").trim();
        if (!account.matches("1\\d{10}|[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Res.fail(434, "支付宝账号格式错误");
        if (!w.alipayUser.isEmpty() && !w.alipayUser.equals(account)) return Res.fail(434, "已绑定其他支付宝账号");
        if (!name.equals(w.realName)) return Res.fail(434, "支付宝姓名须与实名认证姓名一致");
        for (Map.Entry<Store.User, Wallet> e : wallets.entrySet()) {
            if (e.getKey() != u && account.equals(e.getValue().alipayUser)) return Res.fail(434, "该支付宝账号已绑定其他账号");
        }
        if (u.points < score) return Res.fail(434, "积分不足");
        if (w.limit + 0.001 < cash) return Res.fail(434, "提现额度不足");
        if (Boolean.TRUE.equals(option.get("is_new")) && st.readMsToday(u) / 60_000L < NEW_READ_MINUTES) {
            return Res.fail(434, "今日阅读满" + NEW_READ_MINUTES + "分钟才能提现");
        }
        if (st.count(u, "withdraw") >= USER_DAILY_WITHDRAWALS) return Res.fail(424, "今日提现次数已达上限");
        String day = Store.day();
        if (appCashByDay.getOrDefault(day, 0.0) + cash > APP_DAILY_CASH) return Res.fail(426, "今日提现总额已达上限");
        appCashByDay.merge(day, cash, Double::sum);
        st.bump(u, "withdraw");
        spend(u, w, score);
        u.points -= score;
        w.limit = round2(w.limit - cash);
        if (Boolean.TRUE.equals(option.get("is_new"))) w.newOptionUsed = true;
        w.alipayUser = account;
        w.alipayName = name;
        long now = System.currentTimeMillis() / 1000;
        w.cashLog.add(Json.obj("cash", cash, "withdraw_way", 2, "created_time", now, "updated_time", now,
                "dest_account", account, "status", 0));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("user_id", Json.num(u.uid, 0));
        d.put("score", u.points);
        d.put("limit", w.limit);
        d.put("ecy_coin", 0.0);
        return Res.ok("提现申请已提交", d);
    }
}

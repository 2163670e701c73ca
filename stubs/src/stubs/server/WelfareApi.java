// Stand-in backend (part of the local replacement for the app's unreachable server): the welfare
// centre - the daily sign-in over a 7-day week with its points, the sign-in video points, and the
// lottery (draws left today, the winners' ticker, a draw, and claiming a prize that needs a share or
// a video first), and the points tasks (the daily reading ladder: its list, today's progress, claiming).
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Server.Req;
import stubs.server.Server.Res;
import stubs.server.Server.Route;

final class WelfareApi {
    private WelfareApi() {
    }

    /** Points for the 1st..7th day of a sign-in week. */
    static final long[] SIGN_POINTS = {10, 20, 30, 40, 50, 60, 100};
    static final int DRAWS_PER_DAY = 3;
    /** Prizes in the order the draws of a day give them: id (the app's prize type), name, points. */
    static final Object[][] PRIZES = {
            {1, "888积分", 888}, {3, "分享漫画领积分", 50}, {5, "看视频领积分", 30}, {2, "邀请好友领现金", 0}, {4, "分享群聊领积分", 40}};

    static final class Sign {
        String lastDay = "", weekStart = "";
        int continueDays, totalDays;
        long createdTime, updatedTime;
    }

    static final class Prize {
        String uid, transactionId;
        int type;
        long points;
        boolean claimed;
    }

    static final Map<String, Sign> SIGNS = new HashMap<>();        // uid -> sign-in state
    static final Map<String, Prize> PRIZES_WON = new LinkedHashMap<>(); // transaction id -> prize
    static final List<Object> WINNERS = new ArrayList<>();          // the ticker, newest first

    static void register(Map<String, Route> routes, final Store st) {
        routes.put("usersign_continue", r -> sign(st, r));
        routes.put("usersign_info", r -> signInfo(st, r));
        routes.put("advertiseaddscore", r -> ReaderApi.adScore(st, r));
        routes.put("luckdraw_getinfo", r -> lotteryInfo(st, r));
        routes.put("luckdraw_luckdraw", r -> draw(st, r));
        routes.put("luckdraw_awardprize", r -> claim(st, r));
        routes.put("getspacedays", r -> Res.ok(Json.write(Json.obj("days", 1))));
        routes.put("getusertasklist", r -> taskList(st, r));
        routes.put("getusertaskprocess", r -> taskProcess(st, r));
        routes.put("validatetask", r -> validateTask(st, r));
    }

    static String yesterday() {
        return new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() - 86_400_000L));
    }

    /** The days signed in a row that still count today (0 once a day was missed or the week is full and unsigned today). */
    static int runningDays(Sign s) {
        if (s.lastDay.equals(Store.day())) return s.continueDays;
        if (s.lastDay.equals(yesterday()) && s.continueDays < 7) return s.continueDays;
        return 0;
    }

    static Map<String, Object> reward(long points) {
        return Json.obj("name", "积分", "unit", 4, "num", points, "type", 1, "unit_name", "分",
                "showToSign", false, "isSigned", false, "isResign", false);
    }

    /** Signs today in (MySignWeekBean); a second sign-in the same day gives nothing and says so. */
    static Res sign(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        if (!"1".equals(r.get("sign_type"))) return Res.fail(1, "签到类型无效");
        Sign s = SIGNS.computeIfAbsent(u.uid, k -> new Sign());
        String today = Store.day();
        List<Object> week = new ArrayList<>();
        for (long p : SIGN_POINTS) week.add(java.util.Collections.singletonList(reward(p)));
        if (today.equals(s.lastDay)) {
            return Res.ok("今日已签到", Json.obj("msg", "今日已签到", "success", false, "has_sign", 1,
                    "continue_days", s.continueDays, "mutiple", 1, "start_date_flag", s.weekStart,
                    "sign_date_flag", s.lastDay, "sign_rewards", week, "current_rewards", new ArrayList<Object>()));
        }
        int days = runningDays(s) + 1;
        if (days == 1) s.weekStart = today;
        s.continueDays = days;
        s.lastDay = today;
        s.totalDays++;
        long now = System.currentTimeMillis();
        if (s.createdTime == 0) s.createdTime = now;
        s.updatedTime = now;
        long pts = SIGN_POINTS[days - 1];
        st.addPoints(u, pts);
        List<Object> current = new ArrayList<>();
        current.add(reward(pts));
        return Res.ok("签到成功", Json.obj("msg", "签到成功", "success", true, "has_sign", 1, "continue_days", days,
                "mutiple", 1, "start_date_flag", s.weekStart, "sign_date_flag", today, "sign_rewards", week,
                "current_rewards", current));
    }

    static Res signInfo(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        Sign s = SIGNS.computeIfAbsent(u.uid, k -> new Sign());
        return Res.ok(Json.obj("continue_days", runningDays(s), "created_time", String.valueOf(s.createdTime / 1000),
                "sign_date_flag", s.lastDay, "today_sign", s.lastDay.equals(Store.day()), "total_days", s.totalDays,
                "user_id", Json.num(u.uid, 0), "total_continue_days", s.totalDays, "start_date_flag", s.weekStart,
                "updated_time", String.valueOf(s.updatedTime / 1000)));
    }

    // ---- lottery ----

    static int drawsLeft(Store st, Store.User u) {
        return Math.max(0, DRAWS_PER_DAY - st.count(u, "luckdraw"));
    }

    static Res lotteryInfo(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        return Res.ok(Json.obj("award_limit", drawsLeft(st, u), "award_list", WINNERS.subList(0, Math.min(10, WINNERS.size()))));
    }

    /**
     * One draw (GoLotteryBean). Points prizes are paid at once; the share, group-share and video
     * prizes wait for luckdraw_awardprize with their transaction id; none is left after the day's draws.
     */
    static Res draw(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        if (drawsLeft(st, u) <= 0) return Res.fail(1, "今日抽奖次数已用完");
        Object[] p = PRIZES[st.count(u, "luckdraw") % PRIZES.length];
        st.bump(u, "luckdraw");
        Prize won = new Prize();
        won.uid = u.uid;
        won.type = (Integer) p[0];
        won.points = ((Integer) p[2]).longValue();
        won.transactionId = st.randomHex(8);
        if (won.type == 1) {
            st.addPoints(u, won.points);
            won.claimed = true;
        }
        PRIZES_WON.put(won.transactionId, won);
        WINNERS.add(0, Json.obj("uname", u.uname, "uhead_image", u.uhead, "award", p[1]));
        return Res.ok(Json.obj("id", won.type, "name", p[1], "icon", "", "expire", 0, "point", won.points,
                "comic_id", "", "comic_name", "", "transaction_id", won.transactionId, "type", 0));
    }

    /** Pays a share/video prize once, to the user who won it (data true). */
    static Res claim(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        Prize p = PRIZES_WON.get(r.get("transaction_id"));
        if (p == null || !p.uid.equals(u.uid) || p.type == 2) return Res.fail(1, "奖品不存在");
        if (p.claimed) return Res.fail(1, "奖品已领取");
        p.claimed = true;
        st.addPoints(u, p.points);
        return Res.ok("领取成功", true);
    }

    // ---- points tasks: the daily reading ladder (trigger type 74, minutes read today) ----

    static final int READ_TASK = 501, READ_TRIGGER = 74;
    /** The ladder's awards: id, minutes to read today, points. */
    static final long[][] READ_AWARDS = {{5011, 10, 20}, {5012, 30, 40}, {5013, 60, 60}, {5014, 120, 100}};
    static final Map<String, Long> CLAIMED = new HashMap<>(); // uid|awardId -> claim time (ms)

    static boolean claimedToday(Store.User u, long awardId) {
        Long t = CLAIMED.get(u.uid + "|" + awardId);
        return t != null && new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(t)).equals(Store.day());
    }

    /** TaskDataBean as JSON text: one daily task whose awards are the reading ladder; claimed awards carry finish_time. */
    static Res taskList(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        List<Object> awards = new ArrayList<>();
        int order = 1;
        for (long[] a : READ_AWARDS) {
            List<Object> prize = new ArrayList<>();
            prize.add(Json.obj("award_name", "积分", "target_type", 1, "target_unit", 1, "amount", a[2], "description", a[2] + "积分", "icon", ""));
            awards.add(Json.obj("id", a[0], "task_id", READ_TASK, "action_type", 1, "trigger_type", READ_TRIGGER, "order_num", order++,
                    "target_limit", "", "min_value", a[1], "max_value", a[1], "is_delete", 0, "progress_add", 1, "award_list", prize,
                    "finish_time", claimedToday(u, a[0]) ? CLAIMED.get(u.uid + "|" + a[0]) / 1000 : 0, "type", 1));
        }
        Map<String, Object> task = Json.obj("id", READ_TASK, "name", "每日阅读", "desc", "每天阅读漫画领积分", "start_time", 0, "end_time", 0,
                "time_type", 0, "time_span_value", 1, "time_span_unit", "day", "order_num", 1, "sort_id", 1, "task_type", 3,
                "is_auto_popup", 0, "is_hidden", 0, "is_show_step", 1, "action_awards", awards, "finish_awards", new ArrayList<Object>());
        List<Object> tasks = new ArrayList<>();
        tasks.add(task);
        List<Object> sorts = new ArrayList<>();
        sorts.add(Json.obj("id", 1, "name", "日常任务", "status", 1, "order_num", 1, "task_list", tasks));
        return Res.ok(Json.write(Json.obj("limit_tasks", new ArrayList<Object>(), "sort_tasks", sorts,
                "service_time", System.currentTimeMillis() / 1000)));
    }

    /** TaskProcessBean list as JSON text: the minutes read today for the reading task. */
    static Res taskProcess(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        List<Object> out = new ArrayList<>();
        out.add(Json.obj("user_id", u.uid, "trigger_type", READ_TRIGGER, "task_id", READ_TASK,
                "current_value", st.readMsToday(u) / 60_000L, "can_award", 0));
        return Res.ok(Json.write(out));
    }

    /**
     * Claims ladder awards (JSON: taskid, task_award_ids): each must be reached by today's reading and
     * not yet claimed today. Data is ReceiveTaskResult JSON text; a refusal is status 3 with the reason.
     */
    static Res validateTask(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        if (r.num("taskid", -1) != READ_TASK) return Res.fail(3, "任务不存在");
        long minutes = st.readMsToday(u) / 60_000L;
        List<long[]> wanted = new ArrayList<>();
        for (String id : r.all("task_award_ids")) {
            long[] hit = null;
            for (long[] a : READ_AWARDS) if (a[0] == Json.num(id, -1)) hit = a;
            if (hit == null) return Res.fail(3, "任务奖励不存在");
            if (minutes < hit[1]) return Res.fail(3, "今日阅读还不满" + hit[1] + "分钟");
            if (claimedToday(u, hit[0])) return Res.fail(3, "今日已领取过该奖励");
            wanted.add(hit);
        }
        if (wanted.isEmpty()) return Res.fail(3, "没有要领取的奖励");
        List<Object> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (long[] a : wanted) {
            CLAIMED.put(u.uid + "|" + a[0], now);
            st.addPoints(u, a[2]);
            result.add(Json.obj("description", a[2] + "积分", "name", "积分", "target_unit", 1, "target_type", 1, "number", a[2],
                    "times", 1, "extranumber", 0, "icon", "", "ismultiple", 0, "task_award_id", a[0]));
        }
        return Res.ok("领取成功", Json.write(Json.obj("awardresult", result, "achievetime", now / 1000)));
    }
}

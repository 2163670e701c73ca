// Stand-in backend (part of the local replacement for the app's unreachable server): the reader's
// endpoints - recommended feed, comic and chapter data, history, follows, chapter likes, danmu, rank
// tags, the comic's author, hot list, search and categories, read time, rewarded tasks and ad points, sharing and the new-user gift.
package stubs.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import stubs.server.Server.Req;
import stubs.server.Server.Res;
import stubs.server.Server.Route;

/**
 * Serves the reader's endpoints. register puts one lambda per route name into the given map, and
 * each lambda closes over the same Store, so the handlers read and change that Store's comics,
 * chapters, users and counters, plus the static LIMIT_GIFTS set. Most handlers first look up the
 * caller from the request token and answer with AccountApi.needLogin when none is found; owner
 * also refuses a myuid that names someone else. Caps such as follow_limit, danmu_max_chars and
 * danmu_interval_s come from the seed's limits map through limit, which falls back to the default
 * it is given.
 */
final class ReaderApi {
    private ReaderApi() {
    }

    static void register(Map<String, Route> routes, final Store st) {
        routes.put("flow_recommend", r -> recommend(st, r));
        routes.put("getcomicdata", r -> comicData(st, r));
        routes.put("getchapterdata", r -> chapterData(st, r));
        routes.put("getuserrecord", r -> userRecord(st, r));
        routes.put("adduserread", r -> addRead(st, r));
        routes.put("setusercollect", r -> collect(st, r));
        routes.put("getchapterlike", r -> chapterLike(st, r, false));
        routes.put("addchapterlike", r -> chapterLike(st, r, true));
        routes.put("send_danmu", r -> sendDanmu(st, r));
        routes.put("receive_danmu", r -> receiveDanmu(st, r));
        routes.put("getcomicranktags", r -> rankTags(st, r));
        routes.put("getcomicinfo_role_detail", r -> roleDetail(st, r));
        routes.put("gettopsearch", r -> topSearch(st));
        routes.put("getsortlist", r -> sortList(st, r));
        routes.put("getsortconfig", r -> sortConfig(st, r));
        routes.put("tasks_getuserreadtime", r -> readTime(st, r));
        routes.put("etracking_readtime", r -> trackReadTime(st, r));
        routes.put("rewards_list", r -> rewardsList(st, r));
        routes.put("rewards_validate", r -> rewardsValidate(st, r));
        routes.put("share", r -> share(st, r));
        routes.put("advertise_addscore", r -> adScore(st, r));
        routes.put("newusergift", r -> giftInfo(st, r));
        routes.put("getnewusergift", r -> giftGet(st, r));
    }

    static long limit(Store st, String key, long def) {
        return Json.num(Store.map(st.seed.get("limits")).get(key), def);
    }

    // ---- feed, comic, chapter ----

    /** Comic ids for the swipe feed: ones the reader has not opened (hottest first), then the rest by oldest read. */
    static Res recommend(Store st, Req r) {
        final Store.User u = st.user(r.token());
        List<Store.Comic> fresh = new ArrayList<>(), seen = new ArrayList<>();
        for (Store.Comic c : st.byHeat()) {
            if (u != null && u.history.containsKey(c.id)) seen.add(c); else fresh.add(c);
        }
        seen.sort((a, b) -> Long.compare(u.history.get(a.id).time, u.history.get(b.id).time));
        List<String> ids = new ArrayList<>();
        for (Store.Comic c : fresh) ids.add(c.id);
        for (Store.Comic c : seen) ids.add(c.id);
        return Res.ok(ids.size() > 10 ? ids.subList(0, 10) : ids);
    }

    static Res comicData(Store st, Req r) {
        Store.Comic c = st.comics.get(r.get("comic_id"));
        if (c == null) return Res.fail(1, "漫画不存在或已下架");
        return Res.ok(st.comicJson(c, st.user(r.token())));
    }

    /** Image addresses for one chapter, served by this server; reading a chapter adds to the comic's heat. */
    static Res chapterData(Store st, Req r) {
        Store.Chapter ch = st.chapters.get(r.get("chapter_id"));
        if (ch == null || !ch.comicId.equals(r.get("comic_id"))) return Res.fail(1, "章节不存在");
        String q = r.get("quality");
        if (!q.matches("low|middle|high")) q = "middle";
        st.comics.get(ch.comicId).heat++;
        List<String> urls = new ArrayList<>();
        for (int p = 1; p <= ch.pages; p++) {
            urls.add(st.base + "/img/" + ch.comicId + "_" + ch.id + "_" + p + ".png?quality=" + q);
        }
        return Res.ok(urls);
    }

    // ---- history and follows ----

    static Store.User owner(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return null;
        String my = r.get("myuid");
        return my.isEmpty() || my.equals(u.uid) ? u : null;
    }

    /** CollectionAndHistoryBean, read from the top level of the body (and repeated in data). */
    static Res userRecord(Store st, Req r) {
        Store.User u = owner(st, r);
        if (u == null) return AccountApi.needLogin();
        List<Store.History> hs = new ArrayList<>(u.history.values());
        hs.sort((a, b) -> Long.compare(b.time, a.time));
        List<Object> read = new ArrayList<>();
        for (Store.History h : hs) {
            Store.Comic c = st.comics.get(h.comicId);
            if (c == null) continue;
            Store.Chapter last = c.chapters.get(c.chapters.size() - 1);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("comic_id", c.id);
            m.put("comic_name", c.name);
            m.put("cover_img", st.cover(c));
            m.put("update_time", c.updateTime);
            m.put("chapter_id", h.chapterId);
            m.put("last_chapter_name", last.name);
            m.put("read_time", h.time / 1000);
            m.put("chapter_name", h.chapterName);
            m.put("chapter_page", h.page);
            m.put("status", c.updateTime > h.time ? 1 : 0);
            m.put("read_page", h.page);
            m.put("last_chapter_id", last.id);
            read.add(m);
        }
        List<Object> coll = new ArrayList<>();
        for (Map.Entry<String, Long> f : u.follows.entrySet()) {
            Store.Comic c = st.comics.get(f.getKey());
            if (c == null) continue;
            Store.Chapter last = c.chapters.get(c.chapters.size() - 1);
            Store.History h = u.history.get(c.id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("comic_id", c.id);
            m.put("collect_time", f.getValue());
            m.put("comic_name", c.name);
            m.put("cover_img", st.cover(c));
            m.put("update_time", c.updateTime);
            m.put("chapter_id", last.id);
            m.put("last_chapter_name", last.name);
            m.put("read_time", h == null ? 0 : h.time / 1000);
            m.put("chapter_name", h == null ? "" : h.chapterName);
            m.put("chapter_page", h == null ? 0 : h.page);
            m.put("status", h == null || c.updateTime > h.time ? 1 : 0);
            coll.add(m);
        }
        Map<String, Object> d = Json.obj("collectnum", coll.size(), "limit_collect", limit(st, "follow_limit", 500),
                "user_read", read, "user_collect", coll);
        Map<String, Object> env = Res.envelope(0, "", d);
        env.putAll(d);
        return Res.json(env);
    }

    static Res addRead(Store st, Req r) {
        Store.User u = owner(st, r);
        if (u == null) return AccountApi.needLogin();
        Store.Chapter ch = st.chapters.get(r.get("chapter_id"));
        if (ch == null || !ch.comicId.equals(r.get("comic_id"))) return Res.fail(1, "章节不存在");
        Store.History h = new Store.History();
        h.comicId = ch.comicId;
        h.chapterId = ch.id;
        h.chapterName = r.get("chapter_name").isEmpty() ? ch.name : r.get("chapter_name");
        h.page = (int) Math.max(0, r.num("chapter_page", 0));
        h.time = System.currentTimeMillis();
        u.history.remove(ch.comicId);
        u.history.put(ch.comicId, h);
        return Res.ok("", "");
    }

    /** PostResultBean: here "status" is a boolean, as FocusHelper parses it. */
    static Res collect(Store st, Req r) {
        Store.User u = owner(st, r);
        if (u == null) return postResult(false, "请先登录");
        if (r.get("action").equals("dels")) { // the follow list's multi-delete: comic_id_list="a,b"
            for (String id : r.get("comic_id_list").split(",")) u.follows.remove(id.trim());
            return postResult(true, "已取消追更");
        }
        Store.Comic c = st.comics.get(r.get("comic_id"));
        if (c == null) return postResult(false, "漫画不存在");
        String action = r.get("action");
        if (action.equals("add")) {
            if (!u.follows.containsKey(c.id) && u.follows.size() >= limit(st, "follow_limit", 500)) {
                return postResult(false, "追更数量已达上限");
            }
            if (!u.follows.containsKey(c.id)) u.follows.put(c.id, System.currentTimeMillis());
            return postResult(true, "追更成功");
        }
        if (action.equals("del")) {
            u.follows.remove(c.id);
            return postResult(true, "已取消追更");
        }
        return postResult(false, "未知操作");
    }

    static Res postResult(boolean ok, String msg) {
        return Res.json(Json.obj("status", ok, "msg", msg, "message", msg, "isenc", 0, "server_time", System.currentTimeMillis()));
    }

    // ---- chapter likes ----

    /** ResultBean whose data is ChapterLikeBean JSON text {ispraize, num}; a second like is refused. */
    static Res chapterLike(Store st, Req r, boolean add) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        Store.Chapter ch = st.chapters.get(r.get("chapter_id"));
        if (ch == null || !ch.comicId.equals(r.get("comic_id"))) return Res.fail(1, "章节不存在");
        Set<String> likes = st.chapterLikes.get(ch.id);
        if (likes == null) st.chapterLikes.put(ch.id, likes = new HashSet<>());
        if (add) {
            if (likes.contains(u.uid)) return Res.fail(1, "您已赞过了");
            likes.add(u.uid);
        }
        return Res.ok(add ? "送花成功" : "", Json.write(Json.obj("ispraize", likes.contains(u.uid), "num", likes.size())));
    }

    // ---- danmu ----

    static Store.Chapter source(Store st, String sourceId) {
        int us = sourceId.lastIndexOf('_');
        if (us < 0) return null;
        Store.Chapter ch = st.chapters.get(sourceId.substring(us + 1));
        return ch != null && ch.comicId.equals(sourceId.substring(0, us)) ? ch : null;
    }

    static Res sendDanmu(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        Store.Chapter ch = source(st, r.get("sourceId"));
        if (ch == null) return Res.fail(1, "章节不存在");
        long page = r.num("pageId", 0);
        if (page < 1 || page > ch.pages + 1) return Res.fail(1, "页码无效");
        String uId = r.get("uId");
        if (!uId.isEmpty() && !uId.equals(u.uid)) return Res.fail(1, "用户信息不一致");
        String msg = r.get("msg").trim();
        if (msg.isEmpty()) return Res.fail(1, "弹幕内容不能为空");
        if (msg.codePointCount(0, msg.length()) > limit(st, "danmu_max_chars", 40)) return Res.fail(1, "弹幕太长了");
        if (!st.sensitiveHits(msg).isEmpty()) return Res.fail(1, "弹幕含有敏感词，请修改后再发");
        long now = System.currentTimeMillis();
        if (now - u.lastDanmuAt < limit(st, "danmu_interval_s", 3) * 1000) return Res.fail(1, "发送太频繁，请稍后再试");
        u.lastDanmuAt = now;
        Store.Danmu d = new Store.Danmu();
        d.pageId = (int) page;
        d.uid = u.uid;
        d.msg = msg;
        d.fontColor = r.get("fontColor").matches("[0-9a-fA-F]{6}") ? r.get("fontColor") : "ffffff";
        d.isVip = (int) r.num("isVIP", 0);
        d.time = now;
        String key = ch.comicId + "_" + ch.id;
        List<Store.Danmu> l = st.danmu.get(key);
        if (l == null) st.danmu.put(key, l = new ArrayList<>());
        l.add(d);
        return Res.ok("发送成功", String.valueOf(l.size()));
    }

    /** BarrageBean per page between endPageId and startPageId; order 2 = newest first within a page. */
    static Res receiveDanmu(Store st, Req r) {
        String src = r.get("sourceId");
        if (src.isEmpty()) src = r.get("comic_id") + "_" + r.get("chapter_id");
        Store.Chapter ch = source(st, src);
        if (ch == null) return Res.fail(1, "章节不存在");
        long a = r.num("startPageId", ch.pages), b = r.num("endPageId", 1);
        long lo = Math.min(a, b), hi = Math.max(a, b);
        boolean newestFirst = "2".equals(r.get("order"));
        TreeMap<Integer, List<Object>> pages = new TreeMap<>();
        List<Store.Danmu> all = st.danmu.get(ch.comicId + "_" + ch.id);
        if (all != null) {
            for (Store.Danmu d : all) {
                if (d.pageId < lo || d.pageId > hi) continue;
                List<Object> l = pages.get(d.pageId);
                if (l == null) pages.put(d.pageId, l = new ArrayList<>());
                Map<String, Object> info = Json.obj("msg", d.msg, "uId", d.uid, "fontColor", d.fontColor,
                        "isVIP", d.isVip, "size_type", 0, "speed", 0);
                if (newestFirst) l.add(0, info); else l.add(info);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, List<Object>> e : pages.entrySet()) {
            out.add(Json.obj("data", e.getValue(), "pageId", e.getKey(), "count", e.getValue().size()));
        }
        return Res.ok(out);
    }

    // ---- rank tags, hot list ----

    /** comic id -> rank label for the requested ids (comma separated), ranked by heat. */
    static Res rankTags(Store st, Req r) {
        List<Store.Comic> ranked = st.byHeat();
        Map<String, Object> out = new LinkedHashMap<>();
        for (String id : r.get("comic_ids").split(",")) {
            id = id.trim();
            for (int k = 0; k < ranked.size(); k++) {
                if (ranked.get(k).id.equals(id)) out.put(id, k < 10 ? "人气榜第" + (k + 1) + "名" : "");
            }
        }
        return Res.ok(out);
    }

    /** AuthorDetailBean list of a comic's creators: its author, with a head picture, a summary and the author's comics. */
    static Res roleDetail(Store st, Req r) {
        Store.Comic c = st.comics.get(r.get("comic_id"));
        if (c == null) return Res.fail(1, "漫画不存在");
        List<Object> works = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (Store.Comic o : st.comics.values()) {
            if (!o.author.equals(c.author)) continue;
            Store.Chapter last = o.chapters.get(o.chapters.size() - 1);
            works.add(Json.obj("cartoon_id", o.id, "cartoon_name", o.name, "cartoon_newid", o.id, "cover", st.cover(o),
                    "comic_cover", st.cover(o), "comic_cover_34", st.cover(o), "last_chapter_name", last.name));
            names.append('《').append(o.name).append('》');
        }
        String head = st.base + "/img/avatar_a" + Integer.toHexString(c.author.hashCode()) + ".png";
        List<Object> out = new ArrayList<>();
        out.add(Json.obj("name", c.author, "sculpture", head, "typename", "作者",
                "summary", c.author + "的作品：" + names + "。", "related_comic", works));
        return Res.ok(out);
    }

    static Res topSearch(Store st) {
        List<Object> out = new ArrayList<>();
        for (Store.Comic c : st.byHeat()) {
            if (out.size() >= 10) break;
            List<String> sorts = new ArrayList<>();
            for (Map<String, String> s : c.sorts) sorts.addAll(s.values());
            Store.Chapter last = c.chapters.get(c.chapters.size() - 1);
            out.add(Json.obj("comic_id", c.id, "comic_name", c.name, "last_chapter_name", last.name,
                    "comic_newid", c.id, "cover_img", st.cover(c), "sort_typelist", sorts));
        }
        return Res.ok(out);
    }

    /**
     * A page of comics (ClassifyNewListBean): those whose name or author holds search_key, of the status
     * (serialize type), category (sort id) and readership (human type) chosen, where 0 or "" means any;
     * ordered by follows for orderby=shoucang, else by last update.
     */
    static Res sortList(Store st, Req r) {
        String key = r.get("search_key"), sort = r.get("comic_sort");
        long status = r.num("status_id", 0), human = r.num("human_type", 0);
        List<Store.Comic> found = new ArrayList<>();
        for (Store.Comic c : st.byHeat()) {
            boolean inSort = sort.isEmpty();
            for (Map<String, String> s : c.sorts) inSort |= s.containsKey(sort);
            if ((c.name.contains(key) || c.author.contains(key)) && inSort
                    && (status == 0 || c.serialize == status) && (human == 0 || c.human == human)) found.add(c);
        }
        boolean byFollows = "shoucang".equals(r.get("orderby"));
        found.sort((a, b) -> byFollows ? Long.compare(st.collectCount(b), st.collectCount(a)) : Long.compare(b.updateTime, a.updateTime));
        int page = (int) Math.max(1, r.num("page", 1)), size = (int) Math.max(1, r.num("pagesize", 30));
        List<Object> out = new ArrayList<>();
        for (Store.Comic c : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))) {
            out.add(Json.obj("comic_id", c.id, "comic_name", c.name, "last_chapter_name", c.chapters.get(c.chapters.size() - 1).name,
                    "comic_type", c.sorts.isEmpty() ? "" : c.sorts.get(0).values().iterator().next(), "comic_newid", c.id,
                    "comic_author", c.author, "shoucang", st.collectCount(c), "update_time", c.updateTime, "cover_img", st.cover(c)));
        }
        return Res.ok(Json.obj("data", out, "pager", Json.obj("count", found.size(), "page", page), "total", found.size()));
    }

    /** The categories (SortConfigBean: name, urlid = the sort id) of the comics there are, for a signed-in user. */
    static Res sortConfig(Store st, Req r) {
        if (st.user(r.token()) == null) return AccountApi.needLogin();
        Map<String, String> sorts = new TreeMap<>();
        for (Store.Comic c : st.comics.values()) for (Map<String, String> s : c.sorts) sorts.putAll(s);
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String> e : sorts.entrySet()) out.add(Json.obj("name", e.getValue(), "urlid", e.getKey()));
        return Res.ok(out);
    }

    // ---- read time ----

    static Res readTime(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        return Res.ok(Json.obj("total", u.readMsTotal, "today", st.readMsToday(u)));
    }

    /**
     * The app reports reading time as a protobuf body with a "temp" header: eventKey(32 hex) + isWifi
     * + uid + comicId + version + channel + chapterId + beginTime(13 digits) + seconds + "qmmhandroid",
     * where eventKey = md5(uid + chapterId + beginTime + seconds). The seconds are read from that
     * header and only counted when the key matches and the event is new (a day's report is capped
     * at 24 h, as the app caps it).
     */
    static Res trackReadTime(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        String temp = r.header("temp");
        String tail = "qmmhandroid";
        if (temp.length() < 32 + tail.length() || !temp.endsWith(tail)) return Res.fail(1, "上报数据无效");
        String key = temp.substring(0, 32).toLowerCase();
        String body = temp.substring(32, temp.length() - tail.length());
        int ds = body.length();
        while (ds > 0 && Character.isDigit(body.charAt(ds - 1))) ds--;
        String digits = body.substring(ds);
        for (int rl = 1; rl <= 6 && rl + 13 < digits.length(); rl++) {
            String sec = digits.substring(digits.length() - rl);
            String begin = digits.substring(digits.length() - rl - 13, digits.length() - rl);
            String before = digits.substring(0, digits.length() - rl - 13);
            // the md5 input is a plain concatenation, so a split only counts when its begin time is
            // within a week of now and its chapter exists
            if (Math.abs(Long.parseLong(begin) - System.currentTimeMillis()) > 7 * 86_400_000L) continue;
            for (int cl = 1; cl <= Math.min(18, before.length()); cl++) {
                String chapter = String.valueOf(Long.parseLong(before.substring(before.length() - cl)));
                if (!st.chapters.containsKey(chapter) && !chapter.equals("0")) continue;
                if (Store.md5(u.uid + chapter + begin + sec).equals(key)) {
                    if (st.readEvents.add(key)) {
                        long s = Long.parseLong(sec);
                        if (s > 0 && s <= 24 * 3600) st.addReadMs(u, s * 1000);
                    }
                    return Res.ok("", "");
                }
            }
        }
        return Res.fail(1, "上报数据校验失败");
    }

    // ---- rewarded tasks, ad points, share, new-user gift ----

    static Map<String, Object> task(Store st, Store.User u, String name) {
        Map<String, Object> t = Store.map(Store.map(st.seed.get("rewards")).get(name));
        long id = Json.num(t.get("task_id"), 0);
        return Json.obj("name", Store.s(t, "name"), "score", Json.num(t.get("score"), 0), "task_id", id,
                "total_number", Json.num(t.get("total_number"), 0), "used_number", st.count(u, "task" + id),
                "user_id", Json.num(u.uid, 0));
    }

    static Res rewardsList(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        return Res.ok(Json.obj("share", task(st, u, "share"), "video", task(st, u, "video")));
    }

    /** Claims one go of a daily task; ResultBean data is TaskOnlineReceiveBean JSON text. */
    static Res rewardsValidate(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        long id = r.num("task_id", -1);
        Map<String, Object> t = null;
        for (String name : new String[] {"share", "video"}) {
            Map<String, Object> cand = task(st, u, name);
            if (Json.num(cand.get("task_id"), 0) == id) t = cand;
        }
        if (t == null) return Res.fail(1, "任务不存在");
        long total = Json.num(t.get("total_number"), 0), used = Json.num(t.get("used_number"), 0);
        if (used >= total) return Res.fail(1, "今日次数已用完");
        long score = Json.num(t.get("score"), 0);
        st.bump(u, "task" + id);
        st.addPoints(u, score);
        return Res.ok("领取成功", Json.write(Json.obj("user_id", u.uid, "score", String.valueOf(u.points),
                "score_today", String.valueOf(st.pointsToday(u)), "score_today_expire", "0",
                "total_score", String.valueOf(u.points), "limit", String.valueOf(total - used - 1), "getscore", score)));
    }

    static Res share(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        Store.Comic c = st.comics.get(r.get("comicid"));
        if (c == null) return Res.fail(1, "漫画不存在");
        c.shares++;
        st.bump(u, "share:" + r.get("platform"));
        return Res.ok("分享成功", "");
    }

    /** Points for a finished rewarded video; data is the points given. */
    static Res adScore(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        Map<String, Object> cfg = Store.map(st.seed.get("ad_score"));
        if (r.num("times", 0) < Json.num(cfg.get("min_seconds"), 15)) return Res.fail(1, "观看时长不足，未获得奖励");
        if (st.count(u, "adscore") >= Json.num(cfg.get("daily_limit"), 10)) return Res.fail(1, "今日奖励次数已用完");
        long pts = Json.num(cfg.get("points"), 10);
        st.bump(u, "adscore");
        st.addPoints(u, pts);
        return Res.ok("获得" + pts + "积分", pts);
    }

    /** Users who took the red packet of withdrawal limit (gift type 2), beside the points gift (type 1, User.giftGot). */
    static final Set<String> LIMIT_GIFTS = new HashSet<>();

    static boolean giftGot(Store.User u, String type) {
        return "2".equals(type) ? LIMIT_GIFTS.contains(u.uid) : u.giftGot;
    }

    static boolean giftOpen(Store.User u, String type) {
        return !giftGot(u, type) && System.currentTimeMillis() - u.regTime < 7 * 86_400_000L;
    }

    static Res giftInfo(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        String type = r.get("gift_type");
        if (!"1".equals(type) && !"2".equals(type)) return Res.fail(1, "礼包不存在");
        return Res.ok(Json.obj("inviter_uid", Json.num(u.invitedBy, 0), "is_got", giftOpen(u, type) ? 0 : 1));
    }

    /** The one-time new-user gifts (first 7 days): points, the inviter getting points too; or withdrawal limit (yuan). */
    static Res giftGet(Store st, Req r) {
        Store.User u = st.user(r.token());
        if (u == null) return AccountApi.needLogin();
        String type = r.get("gift_type");
        if (!"1".equals(type) && !"2".equals(type)) return Res.fail(1, "礼包不存在");
        if (giftGot(u, type)) return Res.fail(1, "你已领取过新人礼包");
        if (!giftOpen(u, type)) return Res.fail(1, "新人礼包已过期");
        Map<String, Object> cfg = Store.map(st.seed.get("new_user_gift"));
        if ("2".equals(type)) {
            double limit = Store.toDouble(cfg.get("limit"));
            LIMIT_GIFTS.add(u.uid);
            WalletApi.addLimit(WalletApi.wallet(st, u), limit, "新人红包提现额度", System.currentTimeMillis());
            return Res.ok("领取成功", Json.obj("score_num", String.valueOf(limit)));
        }
        long pts = Json.num(cfg.get("score"), 100);
        u.giftGot = true;
        st.addPoints(u, pts);
        Store.User inviter = st.users.get(u.invitedBy);
        if (inviter != null) st.addPoints(inviter, Json.num(cfg.get("inviter_score"), 0));
        return Res.ok("领取成功", Json.obj("inviter_uhead", inviter == null ? "" : inviter.uhead,
                "inviter_uid", inviter == null ? 0 : Json.num(inviter.uid, 0),
                "inviter_uname", inviter == null ? "" : inviter.uname, "score_num", String.valueOf(pts)));
    }
}

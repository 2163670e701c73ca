// Stand-in backend (part of the local replacement for the app's unreachable server): the in-memory
// state - users, tokens, login identities, SMS codes and captchas, invite codes, comics, reading
// history, follows, likes, comments, danmu, read time and points - seeded from seed.json.
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** All server state. Callers hold the Store's monitor while they use it (Server does this). */
final class Store {
    final Map<String, Object> seed;
    final String base;
    final boolean log = Boolean.getBoolean("stubs.server.log");
    private final SecureRandom rnd = new SecureRandom();

    // ---- users and login ----
    static final class User {
        String uid, uname, uhead, usign = "", mobile = "", email = "", pwdHash = "", inviteCode, invitedBy = "";
        int usex;
        long ubirthday, regTime, points, readMsTotal, lastCommentAt, lastDanmuAt;
        boolean giftGot;
        final Map<String, Long> pointsByDay = new HashMap<>();
        final List<long[]> pointLog = new ArrayList<>(); // each grant: {points, time ms}
        final Map<String, Long> readMsByDay = new HashMap<>();
        final Map<String, Integer> countByDay = new HashMap<>();
        final LinkedHashMap<String, History> history = new LinkedHashMap<>();
        final LinkedHashMap<String, Long> follows = new LinkedHashMap<>();
    }

    static final class History {
        String comicId, chapterId, chapterName;
        int page;
        long time;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();       // access token -> uid
    final Map<String, String> identities = new HashMap<>();   // openid -> uid
    final Map<String, String[]> tickets = new HashMap<>();    // phone ticket -> {mobile, expiry ms}
    final Map<String, String> inviteCodes = new HashMap<>();  // upper-case code -> owner uid ("" = seeded)
    private int nextUid = 10001;

    // ---- SMS / e-mail codes and the click captcha ----
    static final class Code {
        String code;
        long expires;
        int tries;
    }

    static final class Captcha {
        int[][] rects;
        long expires;
    }

    static final class Msg {
        String to, text;
        long time;
    }

    final Map<String, Code> codes = new HashMap<>();
    final Map<String, List<Long>> sendLog = new HashMap<>();
    final Map<String, Captcha> captchas = new HashMap<>();
    final List<Msg> outbox = new ArrayList<>();

    // ---- comics ----
    static final class Comic {
        String id, name, author, desc, shortdesc, feature, updateRule;
        List<String> tags = new ArrayList<>();
        List<Map<String, String>> sorts = new ArrayList<>();
        int serialize, human, color, area;
        long heat, shares, updateTime;
        final List<Chapter> chapters = new ArrayList<>();
    }

    static final class Chapter {
        String id, comicId, name, title;
        int pages, order;
        long updateTime;
    }

    final LinkedHashMap<String, Comic> comics = new LinkedHashMap<>();
    final Map<String, Chapter> chapters = new HashMap<>();
    final Map<String, Set<String>> chapterLikes = new HashMap<>(); // chapter id -> uids
    final Set<String> readEvents = new HashSet<>();                // read-time reports already counted

    // ---- comments and danmu ----
    static final class Comment {
        int id, fatherId, ssidType;
        long ssid, createTime;
        String appid, relateId, uid, content, url, title, images, deviceTail;
        final Set<String> supporters = new HashSet<>();
    }

    static final class Danmu {
        int pageId, isVip;
        String uid, msg, fontColor;
        long time;
    }

    final List<Comment> comments = new ArrayList<>();
    private int nextCommentId = 1;
    final Map<String, List<Danmu>> danmu = new HashMap<>(); // sourceId (comic_chapter) -> items

    Store(Map<String, Object> seed, String base) {
        this.seed = seed;
        this.base = base;
        for (Object c : list(seed.get("invite_codes"))) inviteCodes.put(String.valueOf(c).toUpperCase(), "");
        long now = System.currentTimeMillis();
        for (Object o : list(seed.get("comics"))) {
            Map<String, Object> m = map(o);
            Comic c = new Comic();
            c.id = s(m, "comic_id");
            c.name = s(m, "comic_name");
            c.author = s(m, "author_name");
            c.desc = s(m, "comic_desc");
            c.shortdesc = s(m, "comic_shortdesc");
            c.feature = s(m, "comic_feature");
            c.updateRule = s(m, "update_rule");
            for (Object t : list(m.get("comic_taglist"))) c.tags.add(String.valueOf(t));
            for (Object t : list(m.get("sort_typelist"))) {
                Map<String, String> sm = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : map(t).entrySet()) sm.put(e.getKey(), String.valueOf(e.getValue()));
                c.sorts.add(sm);
            }
            c.serialize = (int) Json.num(m.get("serialize_type"), 0);
            c.human = (int) Json.num(m.get("human_type"), 0);
            c.color = (int) Json.num(m.get("color_type"), 1);
            c.area = (int) Json.num(m.get("area_type"), 0);
            c.heat = Json.num(m.get("total_heat"), 0);
            int order = 0;
            long days = list(m.get("chapters")).size();
            for (Object co : list(m.get("chapters"))) {
                Map<String, Object> cm = map(co);
                Chapter ch = new Chapter();
                ch.id = s(cm, "chapter_id");
                ch.comicId = c.id;
                ch.name = s(cm, "chapter_name");
                ch.title = cm.containsKey("chapter_title") ? s(cm, "chapter_title") : ch.name;
                ch.pages = (int) Json.num(cm.get("pages"), 5);
                ch.order = ++order;
                // chapters came out one week apart, the newest a day ago (milliseconds, as the app reads it)
                ch.updateTime = now - 86_400_000L - (days - order) * 7 * 86_400_000L;
                c.chapters.add(ch);
                chapters.put(ch.id, ch);
                c.updateTime = Math.max(c.updateTime, ch.updateTime);
            }
            comics.put(c.id, c);
        }
    }

    // ---- seed loading ----

    /**
     * Reads seed.json: from the file named by -Dstubs.server.seed, else the class-path resource
     * stubs/server/seed.json, else stubs/src/stubs/server/seed.json found from the working directory
     * or one of its parents.
     */
    static Map<String, Object> loadSeed() throws IOException {
        String prop = System.getProperty("stubs.server.seed");
        InputStream in = null;
        if (prop != null && !prop.isEmpty()) in = new FileInputStream(prop);
        if (in == null) in = Store.class.getResourceAsStream("/stubs/server/seed.json");
        List<File> starts = new ArrayList<>();
        starts.add(new File("").getAbsoluteFile());
        try { // the classes' own location, e.g. <project>/target/... when built by the project
            starts.add(new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory is searched alone
        }
        for (File start : starts) {
            for (File d = start; d != null && in == null; d = d.getParentFile()) {
                for (String rel : new String[] {"stubs/src/stubs/server/seed.json", "src/stubs/server/seed.json",
                        "main/stubs/src/stubs/server/seed.json"}) {
                    File f = new File(d, rel);
                    if (f.isFile()) { in = new FileInputStream(f); break; }
                }
            }
        }
        if (in == null) throw new IOException("seed.json not found: set -Dstubs.server.seed=<path>");
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) o.write(b, 0, n);
            return Json.parseObject(new String(o.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    static String s(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : Json.str(v);
    }

    Map<String, Object> app() {
        return map(seed.get("app"));
    }

    // ---- time, random, hashing ----

    static String day() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    int randomInt(int bound) {
        return rnd.nextInt(bound);
    }

    static String sha256(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users, tokens, identities ----

    /** The user a token stands for: an access token, or a phone ticket whose number has an account. */
    User user(String token) {
        if (token == null || token.isEmpty()) return null;
        String uid = tokens.get(token);
        if (uid != null) return users.get(uid);
        String mobile = ticketMobile(token);
        if (mobile != null) {
            String owner = identities.get("mkxq_" + mobile);
            if (owner != null) return users.get(owner);
        }
        return null;
    }

    String newToken(User u) {
        String t = randomHex(16);
        tokens.put(t, u.uid);
        return t;
    }

    /** A short-lived ticket proving a phone number was verified by an SMS code (30 minutes). */
    String newTicket(String mobile) {
        String t = "mk" + randomHex(16);
        tickets.put(t, new String[] {mobile, String.valueOf(System.currentTimeMillis() + 30 * 60_000L)});
        return t;
    }

    String ticketMobile(String ticket) {
        String[] t = tickets.get(ticket);
        if (t == null) return null;
        if (Long.parseLong(t[1]) < System.currentTimeMillis()) {
            tickets.remove(ticket);
            return null;
        }
        return t[0];
    }

    /**
     * The login identity for a platform token. "mkxq" tokens are phone tickets; a one-key
     * ("mobile_token") token that is itself a phone number stands for that number; any other token
     * is an opaque third-party credential, so the same token always maps to the same account.
     */
    String openid(String type, String token) {
        if (token == null || token.trim().isEmpty() || type == null || type.isEmpty()) return null;
        token = token.trim();
        if (type.equals("mkxq")) {
            if (token.startsWith("{")) { // the whole mobilebind data (UserMkxqBean JSON) passed on as is
                try {
                    token = s(Json.parseObject(token), "appToken");
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
            String mobile = ticketMobile(token);
            return mobile == null ? null : "mkxq_" + mobile;
        }
        if (type.equals("mobile_token") && token.matches("\\+?\\d{5,15}")) {
            return "mkxq_" + token.replace("+", "");
        }
        return type + "_" + sha256(type + ":" + token).substring(0, 20);
    }

    User createUser(String openid, String inviter) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.uname = "用户" + u.uid;
        u.uhead = base + "/img/avatar_" + u.uid + ".png";
        u.regTime = System.currentTimeMillis();
        u.invitedBy = inviter == null ? "" : inviter;
        do {
            u.inviteCode = randomHex(3).toUpperCase();
        } while (inviteCodes.containsKey(u.inviteCode));
        inviteCodes.put(u.inviteCode, u.uid);
        if (openid.startsWith("mkxq_")) u.mobile = openid.substring(5);
        users.put(u.uid, u);
        identities.put(openid, u.uid);
        return u;
    }

    User userByAccount(String account) {
        for (User u : users.values()) {
            if (!account.isEmpty() && (account.equals(u.mobile) || account.equalsIgnoreCase(u.email))) return u;
        }
        return null;
    }

    /** The UserBean the app parses (model/UserBean.kt); token is the access token to hand back. */
    Map<String, Object> userJson(User u, String token) {
        long regDays = (System.currentTimeMillis() - u.regTime) / 86_400_000L + 1;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", token);
        m.put("account", Json.obj("coins", 0, "ecy_coin", 0, "ecy_coin_ios", 0,
                "exp", u.readMsTotal / 60_000L, "gold", u.points));
        m.put("auth_token", Json.obj("appid", s(app(), "product_appkey"), "authcode", sha256(token).substring(0, 16),
                "expiry", System.currentTimeMillis() / 1000 + 30L * 86400, "imagedomain", base, "imagelimit", ""));
        m.put("is_can_logoff", 1);
        m.put("isclose", 0);
        m.put("ismkxq", u.mobile.isEmpty() ? 0 : 1);
        m.put("mkxqaes", "");
        m.put("regdays", regDays);
        m.put("ubirthday", u.ubirthday);
        m.put("uid", u.uid);
        m.put("ulevel", 1 + (int) (u.readMsTotal / 3_600_000L));
        m.put("uname", u.uname);
        m.put("usex", u.usex);
        m.put("usign", u.usign);
        m.put("ustatus", 1);
        m.put("utype", 0);
        m.put("view_keywords", 0);
        m.put("isguest", 0);
        m.put("token", token);
        m.put("uhead", u.uhead);
        m.put("mobile", u.mobile);
        return m;
    }

    // ---- points and daily counters ----

    void addPoints(User u, long n) {
        u.points += n;
        u.pointsByDay.merge(day(), n, Long::sum);
        u.pointLog.add(new long[] {n, System.currentTimeMillis()});
    }

    long pointsToday(User u) {
        return u.pointsByDay.getOrDefault(day(), 0L);
    }

    int count(User u, String what) {
        Integer n = u.countByDay.get(day() + "|" + what);
        return n == null ? 0 : n;
    }

    void bump(User u, String what) {
        u.countByDay.put(day() + "|" + what, count(u, what) + 1);
    }

    void addReadMs(User u, long ms) {
        u.readMsTotal += ms;
        u.readMsByDay.merge(day(), ms, Long::sum);
    }

    long readMsToday(User u) {
        return u.readMsByDay.getOrDefault(day(), 0L);
    }

    // ---- SMS and e-mail codes ----

    /** How many codes went to an account within the last hour (older entries are dropped). */
    int recentSends(String account) {
        List<Long> l = sendLog.get(account);
        if (l == null) return 0;
        long cut = System.currentTimeMillis() - 3_600_000L;
        for (Iterator<Long> it = l.iterator(); it.hasNext(); ) if (it.next() < cut) it.remove();
        return l.size();
    }

    /** Issues a fresh 6-digit code for the account (valid 5 minutes) and "delivers" it to the outbox. */
    String sendCode(String account, String display) {
        Code c = new Code();
        c.code = String.format("%06d", randomInt(1_000_000));
        c.expires = System.currentTimeMillis() + 5 * 60_000L;
        codes.put(account, c);
        List<Long> l = sendLog.get(account);
        if (l == null) sendLog.put(account, l = new ArrayList<>());
        l.add(System.currentTimeMillis());
        Msg m = new Msg();
        m.to = account;
        m.time = System.currentTimeMillis();
        m.text = "【AllFree】验证码 " + c.code + "，5分钟内有效，请勿告诉他人。";
        outbox.add(m);
        if (outbox.size() > 200) outbox.remove(0);
        System.out.println("[stub sms] to " + display + ": " + m.text);
        return c.code;
    }

    /** null when the code is right (and it is used up), else the reason to show. */
    String checkCode(String account, String code) {
        Code c = codes.get(account);
        if (c == null || c.expires < System.currentTimeMillis()) {
            codes.remove(account);
            return "验证码已失效，请重新获取";
        }
        if (!c.code.equals(code == null ? "" : code.trim())) {
            if (++c.tries >= 5) {
                codes.remove(account);
                return "验证码错误次数过多，请重新获取";
            }
            return "验证码错误";
        }
        codes.remove(account);
        return null;
    }

    String lastCodeFor(String account) {
        for (int k = outbox.size() - 1; k >= 0; k--) {
            Msg m = outbox.get(k);
            if (m.to.equals(account)) {
                Code c = codes.get(account);
                return c == null ? null : c.code;
            }
        }
        return null;
    }

    List<Msg> outbox(String to) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : outbox) if (to == null || to.isEmpty() || m.to.equals(to)) l.add(m);
        return l;
    }

    static List<Object> outboxJson(List<Msg> msgs) {
        List<Object> l = new ArrayList<>();
        for (Msg m : msgs) l.add(Json.obj("to", m.to, "text", m.text, "time", m.time));
        return l;
    }

    // ---- the click captcha (sendsms 1031/1028) ----

    static final int CAPTCHA_W = 300, CAPTCHA_H = 150, CAPTCHA_BOX = 36;
    static final int[] CAPTCHA_COLOURS = {0xE53935, 0x1E88E5};

    /** Makes a new captcha for the account: two squares to tap in order (red, then blue). */
    Map<String, Object> newCaptcha(String account) {
        Captcha c = new Captcha();
        c.rects = new int[2][];
        int half = CAPTCHA_W / 2;
        for (int k = 0; k < 2; k++) {
            int x = k * half + 8 + randomInt(half - CAPTCHA_BOX - 16);
            int y = 8 + randomInt(CAPTCHA_H - CAPTCHA_BOX - 16);
            c.rects[k] = new int[] {x, y, CAPTCHA_BOX, CAPTCHA_BOX};
        }
        if (randomInt(2) == 0) { // the red square is not always on the left
            int[] t = c.rects[0]; c.rects[0] = c.rects[1]; c.rects[1] = t;
        }
        c.expires = System.currentTimeMillis() + 5 * 60_000L;
        captchas.put(account, c);
        byte[] png = Png.captcha(CAPTCHA_W, CAPTCHA_H, c.rects, CAPTCHA_COLOURS);
        return Json.obj("Image", java.util.Base64.getEncoder().encodeToString(png),
                "Width", CAPTCHA_W, "Height", CAPTCHA_H, "Content", "请依次点击：红色方块、蓝色方块");
    }

    /** True when the points hit the pending captcha's squares in order; the captcha is used up. */
    boolean checkCaptcha(String account, List<Object> points) {
        Captcha c = captchas.remove(account);
        if (c == null || c.expires < System.currentTimeMillis() || points.size() != c.rects.length) return false;
        int slack = 6;
        for (int k = 0; k < c.rects.length; k++) {
            Map<String, Object> p = map(points.get(k));
            double x = toDouble(p.get("x")), y = toDouble(p.get("y"));
            int[] r = c.rects[k];
            if (x < r[0] - slack || x > r[0] + r[2] + slack || y < r[1] - slack || y > r[1] + r[3] + slack) return false;
        }
        return true;
    }

    static double toDouble(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try { return Double.parseDouble(String.valueOf(o)); } catch (NumberFormatException e) { return -1; }
    }

    // ---- comics as the app parses them ----

    String cover(Comic c) {
        return base + "/img/cover_" + c.id + ".png";
    }

    long collectCount(Comic c) {
        long n = 0;
        for (User u : users.values()) if (u.follows.containsKey(c.id)) n++;
        return n;
    }

    Map<String, Object> chapterJson(Chapter ch, User reader) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("position", ch.order - 1);
        m.put("chapter_id", ch.id);
        m.put("chapter_urlid", ch.id);
        m.put("chapter_name", ch.name);
        m.put("chapter_title", ch.title);
        m.put("update_time", ch.updateTime);
        m.put("ordernum", ch.order);
        m.put("chapter_type", 0);
        m.put("chapter_status", 1);
        m.put("chapter_feature", "");
        m.put("feature_position", 0);
        m.put("feature_font_color", "");
        m.put("feature_border_color", "");
        m.put("feature_font_size", 0);
        m.put("feature_border_size", 0);
        m.put("chapter_cover", base + "/img/" + ch.comicId + "_" + ch.id + "_1.png");
        m.put("outlink_url", "");
        m.put("show_spiltline", 0);
        History h = reader == null ? null : reader.history.get(ch.comicId);
        boolean read = h != null && chapters.containsKey(h.chapterId) && chapters.get(h.chapterId).order >= ch.order;
        m.put("read_pages", h != null && h.chapterId.equals(ch.id) ? h.page : 0);
        m.put("is_read", read);
        m.put("chapter_img_num", ch.pages);
        return m;
    }

    /** The ComicDBean the app parses (model/ComicDBean.kt). */
    Map<String, Object> comicJson(Comic c, User reader) {
        Map<String, Object> m = new LinkedHashMap<>();
        List<Object> chs = new ArrayList<>();
        for (Chapter ch : c.chapters) chs.add(chapterJson(ch, reader));
        Chapter last = c.chapters.isEmpty() ? null : c.chapters.get(c.chapters.size() - 1);
        m.put("area_type", c.area);
        m.put("author_name", c.author);
        m.put("author_notice", "");
        m.put("avgscore", 0.0);
        m.put("chapters", chs);
        m.put("color_type", c.color);
        m.put("comic_desc", c.desc);
        m.put("comic_feature", c.feature);
        m.put("comic_grade", 0);
        m.put("cover_img", cover(c));
        m.put("comic_id", c.id);
        m.put("comic_name", c.name);
        m.put("comic_shortdesc", c.shortdesc);
        m.put("comic_taglist", c.tags);
        m.put("comic_urlid", c.id);
        m.put("copyright_type", 1);
        m.put("copyright_type_str", "独家");
        m.put("human_type", c.human);
        m.put("lastchapter_id", last == null ? "" : last.id);
        m.put("lastchapter_title", last == null ? "" : last.title);
        m.put("lastchapter_urlid", last == null ? "" : last.id);
        m.put("readmode_type", 1);
        for (int k = 1; k <= 5; k++) m.put("score_" + k + "star", 0);
        m.put("score_anystar", 0);
        m.put("seo_desc", c.shortdesc);
        m.put("seo_keywords", c.name);
        m.put("seo_title", c.name);
        m.put("serialize_type", c.serialize);
        m.put("show_type", 0);
        m.put("site_type", 0);
        m.put("sort_typelist", c.sorts);
        m.put("spell_name", c.id);
        m.put("total_collect", collectCount(c));
        m.put("total_heat", c.heat);
        m.put("update_rule", c.updateRule);
        m.put("update_time", c.updateTime);
        m.put("share_count", c.shares);
        m.put("top_chapter", null);
        List<Object> related = new ArrayList<>();
        for (Comic o : comics.values()) {
            if (o != c && o.author.equals(c.author)) related.add(Json.obj("comic_id", o.id, "comic_name", o.name, "cover_img", cover(o)));
        }
        m.put("author_detail", Json.obj("name", c.author, "sculpture", base + "/img/avatar_a" + Math.abs(c.author.hashCode() % 1000) + ".png",
                "summary", c.author + " 的作品", "typename", "作者", "related_comic", related));
        return m;
    }

    /** Comics by heat, hottest first. */
    List<Comic> byHeat() {
        List<Comic> l = new ArrayList<>(comics.values());
        l.sort((a, b) -> Long.compare(b.heat, a.heat));
        return l;
    }

    // ---- images and pages ----

    private final Map<String, byte[]> imageCache = new LinkedHashMap<String, byte[]>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> e) {
            return size() > 256;
        }
    };

    /**
     * Serves /img/NAME.png: "cover_COMIC", "avatar_ID", or "COMIC_CHAPTER_PAGE" for a page that
     * exists; quality low/middle/high picks the page width. Unknown names give null (404).
     */
    byte[] image(String name, String quality) {
        String key = name + "|" + quality;
        byte[] cached = imageCache.get(key);
        if (cached != null) return cached;
        byte[] png = null;
        if (name.startsWith("cover_")) {
            Comic c = comics.get(name.substring(6));
            if (c != null) png = Png.cover(c.id, 300, 400);
        } else if (name.startsWith("avatar_")) {
            String id = name.substring(7);
            if (id.matches("[A-Za-z0-9]{1,20}")) png = Png.avatar(id, 120);
        } else {
            String[] p = name.split("_");
            if (p.length == 3) {
                Chapter ch = chapters.get(p[1]);
                int page = (int) Json.num(p[2], -1);
                if (ch != null && ch.comicId.equals(p[0]) && page >= 1 && page <= ch.pages) {
                    int w = "high".equals(quality) ? 720 : "low".equals(quality) ? 240 : 480;
                    png = Png.page(p[0], p[1], page, w, w * 3 / 2);
                }
            }
        }
        if (png != null) imageCache.put(key, png);
        return png;
    }

    /** The tiny agreement/privacy pages the config links to. */
    String page(String which) {
        Map<String, Object> pages = map(seed.get("pages"));
        Map<String, Object> p = map(pages.get(which));
        if (p.isEmpty()) return null;
        StringBuilder b = new StringBuilder();
        b.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(esc(s(p, "title"))).append("</title></head><body><h1>").append(esc(s(p, "title"))).append("</h1>");
        for (Object para : list(p.get("paragraphs"))) b.append("<p>").append(esc(String.valueOf(para))).append("</p>");
        return b.append("</body></html>").toString();
    }

    static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- comments ----

    Comment addComment() {
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.createTime = System.currentTimeMillis() / 1000;
        comments.add(c);
        return c;
    }

    Comment comment(long id) {
        for (Comment c : comments) if (c.id == id) return c;
        return null;
    }

    int replies(Comment c) {
        int n = 0;
        for (Comment o : comments) if (o.fatherId == c.id) n++;
        return n;
    }

    List<String> sensitiveWords() {
        List<String> l = new ArrayList<>();
        for (Object o : list(seed.get("sensitive_words"))) l.add(String.valueOf(o));
        return l;
    }

    /** The sensitive words found in text (case-insensitive). */
    List<String> sensitiveHits(String text) {
        List<String> hits = new ArrayList<>();
        String low = text.toLowerCase();
        for (String w : sensitiveWords()) if (!w.isEmpty() && low.contains(w.toLowerCase())) hits.add(w);
        return hits;
    }
}

// Part of the stand-in for the app's backend servers (see BackendServer).
package com.evletix.stub.backend;

import java.io.File;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend stand-in: the app's JSON-RPC methods (user service, ring union, SMS codes, counters),
 * answered from the state the calls build up; operator data comes from stubs/backend-data.json.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
final class Rpc {
    static final class User {
        String pid, phone = "", pwd = "", unionid = "", name, sex = "0", sig = "", img = "", area = "", master = "0";
        int flowers, diamonds, wealth, charm;
        final Set<String> follows = new LinkedHashSet<String>(), collects = new LinkedHashSet<String>(),
                bought = new HashSet<String>(), claimed = new HashSet<String>(), blacks = new HashSet<String>();
        final Map<String, String> rewarded = new HashMap<String, String>();
        final List<String> ledger = new ArrayList<String>();
    }

    static final class Ring {
        String id, uid, rtype = "", ptype = "1", memo = "", url = "", icon = "", price = "0", giftid = "", demandid = "", free = "";
        long made;
        int downs, plays, shares;
        boolean deleted;
    }

    static final class Comment { String id, rid, uid, text, second; long made; }
    static final class Room { String id, code, title, memo, icon, video, uid, type; }
    static final class Note { String kind, to, from, rid, text, cid; long made; boolean read; }
    static final class GiftRec { String from, to, rid, giftid; int count; long made; }
    static final class Sms { String code; long at; boolean checked; }

    final Map<String, Object> data;
    final File files;
    final String base, basePath;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final List<Ring> rings = new ArrayList<Ring>();
    final List<Comment> comments = new ArrayList<Comment>();
    final List<Room> rooms = new ArrayList<Room>();
    final List<Note> notes = new ArrayList<Note>();
    final List<GiftRec> gifts = new ArrayList<GiftRec>();
    final Map<String, Sms> sms = new HashMap<String, Sms>();
    final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>(), reports = new ArrayList<Map<String, Object>>(),
            pays = new ArrayList<Map<String, Object>>();
    final Map<String, String> devices = new HashMap<String, String>();
    Map<String, Integer> lastRanks = new HashMap<String, Integer>(), dayRanks = lastRanks;
    String rankDay = "";
    int seq = 100000, userSeq = 10000;
    final SecureRandom rnd = new SecureRandom();

    private Map<String, Object> q;
    private User me;

    Rpc(Map<String, Object> data, File files) throws Exception {
        this.data = data;
        this.files = files;
        base = str(data.get("resourceBase"));
        basePath = new URL(base).getPath();
        for (Map<String, Object> r : list(data.get("rooms"))) {
            Room room = new Room();
            room.id = next(); room.uid = "0"; room.code = str(r.get("roomcode")); room.title = str(r.get("title"));
            room.memo = str(r.get("memo")); room.icon = str(r.get("iconurl")); room.video = str(r.get("videourl"));
            room.type = str(r.get("type"));
            rooms.add(room);
        }
    }

    // ---------------------------------------------------------------- helpers

    static String str(Object o) { return o == null ? "" : o instanceof Double && (Double) o == Math.floor((Double) o) ? String.valueOf(((Double) o).longValue()) : o.toString(); }
    static List<Map<String, Object>> list(Object o) { return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<Map<String, Object>>(); }
    static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>(); }
    static int num(Object o) { try { return (int) Double.parseDouble(str(o).trim()); } catch (Exception e) { return 0; } }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1] instanceof Integer ? kv[i + 1].toString() : kv[i + 1]);
        return r;
    }

    static Map<String, Object> rc(String code) { return m("retcode", code); }

    /** Data-file object as a map of strings (the app casts most fields to String). */
    static Map<String, Object> strings(Map<String, Object> src) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : src.entrySet()) r.put(e.getKey(), e.getValue() instanceof Map || e.getValue() instanceof List ? e.getValue() : str(e.getValue()));
        return r;
    }

    String p(String k) { return str(q.get(k)); }
    String next() { return String.valueOf(++seq); }
    /** Wall-clock time; not System.currentTimeMillis, which Robolectric replaces with its fake clock in loaded classes. */
    static long now() { return new Date().getTime(); }
    static String day() { return new SimpleDateFormat("yyyyMMdd").format(new Date()); }
    static String date(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms)); }

    /** MD5 hex as the app's RingApi.md5 computes it (each char cut to its low byte). */
    static String md5(String s) {
        try {
            byte[] in = new byte[s.length()];
            for (int i = 0; i < in.length; i++) in[i] = (byte) s.charAt(i);
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(in)) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static <T> List<T> page(List<T> l, String index, String size) {
        int n = num(size) > 0 ? num(size) : 20, from = Math.max(0, num(index)) * n;
        return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + n)));
    }

    /** Items after the cursor id (the app's datadbid), or the page by index when there is no cursor. */
    static List<Ring> after(List<Ring> l, String cursor, String index, String size) {
        for (int i = 0; i < l.size() && !cursor.isEmpty(); i++)
            if (l.get(i).id.equals(cursor)) return page(l.subList(i + 1, l.size()), "0", size);
        return page(l, index, size);
    }

    String abs(String key) { return key == null || key.isEmpty() || key.startsWith("http") ? (key == null ? "" : key) : base + key; }
    String rel(String url) { return url.startsWith(base) ? url.substring(base.length()) : url; }

    File fileFor(String urlPath) {
        File f = new File(files, urlPath.replaceFirst("^/+", ""));
        return f.toPath().normalize().startsWith(files.toPath()) ? f : null;
    }

    long size(String key) {
        if (key.isEmpty()) return 0;
        String path = key.startsWith("http") ? (key.startsWith(base) ? basePath + key.substring(base.length()) : "") : basePath + key;
        File f = path.isEmpty() ? null : fileFor(path);
        return f != null && f.isFile() ? f.length() : 0;
    }

    User byPhone(String phone) { for (User u : users.values()) if (!phone.isEmpty() && phone.equals(u.phone)) return u; return null; }
    User byUnion(String id) { for (User u : users.values()) if (!id.isEmpty() && id.equals(u.unionid)) return u; return null; }
    Ring ring(String id) { for (Ring r : rings) if (r.id.equals(id) && !r.deleted) return r; return null; }
    Room room(String id, String code) { for (Room r : rooms) if (r.id.equals(id) || (id.isEmpty() && r.code.equals(code))) return r; return null; }

    boolean pwdOk(User u, String pwd) {
        return !pwd.isEmpty() && (pwd.equals(u.pwd) || (!u.unionid.isEmpty() && (pwd.equals(u.unionid) || pwd.equals(md5(u.unionid)))));
    }

    User newUser(String name) {
        User u = new User();
        u.pid = String.valueOf(++userSeq);
        u.name = name.isEmpty() ? str(data.get("defaultUserName")) + u.pid : name;
        users.put(u.pid, u);
        return u;
    }

    void ledger(User u, String what, int flowers) { u.ledger.add(date(now()) + "  " + what + "  " + (flowers >= 0 ? "+" : "") + flowers); }

    /** Gives the reward of the data file once (per day for daily keys); puts isreward/words into the reply. */
    void reward(User u, String key, boolean daily, Map<String, Object> reply) {
        Map<String, Object> r = map(map(data.get("rewards")).get(key.replaceAll("\\d+$", "")));
        String mark = daily ? day() : "once";
        if (r.isEmpty() || mark.equals(u.rewarded.get(key))) return;
        u.rewarded.put(key, mark);
        u.flowers += num(r.get("flowers"));
        ledger(u, str(r.get("words")), num(r.get("flowers")));
        reply.put("isreward", "1");
        reply.put("words", str(r.get("words")));
    }

    List<User> fans(User u) { List<User> l = new ArrayList<User>(); for (User x : users.values()) if (x.follows.contains(u.pid)) l.add(x); return l; }
    List<Ring> ringsOf(String pid) { List<Ring> l = new ArrayList<Ring>(); for (Ring r : newest()) if (r.uid.equals(pid) && !"3".equals(r.ptype)) l.add(r); return l; }
    int roomsOf(String pid) { int n = 0; for (Room r : rooms) if (r.uid.equals(pid)) n++; return n; }

    List<Ring> newest() {
        List<Ring> l = new ArrayList<Ring>();
        for (Ring r : rings) if (!r.deleted) l.add(r);
        Collections.reverse(l);
        return l;
    }

    List<Ring> published() { List<Ring> l = new ArrayList<Ring>(); for (Ring r : newest()) if (!"3".equals(r.ptype)) l.add(r); return l; }

    int giftSum(String rid, String to, String giftid) {
        int n = 0;
        for (GiftRec g : gifts) if ((rid == null || rid.equals(g.rid)) && (to == null || to.equals(g.to)) && (giftid == null || giftid.equals(g.giftid))) n += g.count;
        return n;
    }

    int commentCount(String rid) { int n = 0; for (Comment c : comments) if (c.rid.equals(rid)) n++; return n; }

    List<Ring> ordered(List<Ring> l, final String order) {
        l = new ArrayList<Ring>(l);
        if (!"new".equals(order)) Collections.sort(l, new Comparator<Ring>() {
            public int compare(Ring a, Ring b) { return score(b) - score(a); }
            int score(Ring r) { return "plays".equals(order) ? r.plays : "gifts".equals(order) ? giftSum(r.id, null, null) : "comments".equals(order) ? commentCount(r.id) : r.downs; }
        });
        return l;
    }

    /** Rings an operator sort, label or dub tag selects: by ring type and/or a keyword in the text. */
    List<Ring> matching(Map<String, Object> sel) {
        List<Ring> l = new ArrayList<Ring>();
        String t = str(sel.get("rtype")), k = str(sel.get("keyword"));
        for (Ring r : published())
            if ((t.isEmpty() || t.equals(r.rtype)) && (k.isEmpty() || r.memo.contains(k))) l.add(r);
        return l;
    }

    Map<String, Object> find(String listKey, String idKey, String id) {
        for (Map<String, Object> e : list(data.get(listKey))) if (str(e.get(idKey)).equals(id)) return e;
        return null;
    }

    // ---------------------------------------------------------------- reply shapes

    Map<String, Object> person(User u) {
        int fans = fans(u).size(), rc = ringsOf(u.pid).size(), rooms = roomsOf(u.pid), dyn = 0;
        for (Ring r : published()) if (u.follows.contains(r.uid)) dyn++;
        Map<String, Object> o = m("pid", u.pid, "uname", u.name, "usex", u.sex, "signature", u.sig, "imageurl", abs(u.img),
                "area", u.area, "ismaster", u.master, "fanscount", fans, "attentioncount", u.follows.size(), "ringcount", rc,
                "wealthval", u.wealth, "charmval", u.charm, "roomcount", rooms, "rosecount", u.flowers,
                "fans_count", fans, "concern_count", u.follows.size(), "ring_count", rc, "wealth_lv", u.wealth,
                "charm_lv", u.charm, "room_count", rooms, "flower_count", u.flowers, "dynamic_num", dyn, "diamond_num", u.diamonds);
        if (me != null) o.put("isattention", me.follows.contains(u.pid) ? "1" : "0");
        if (u == me) o.put("phone", u.phone);
        return o;
    }

    Map<String, Object> ringJson(Ring r, boolean search) {
        User u = users.get(r.uid);
        if (u == null) u = new User();
        return m("rid", r.id, "rname", r.memo.isEmpty() ? r.id : r.memo, "rmemo", r.memo,
                "rurl", search ? rel(r.url) : abs(r.url), "ricon", search ? rel(r.icon) : abs(r.icon),
                "rsize", String.valueOf(size(r.url)), "rdowntimes", r.downs,
                "rmakedate", search ? String.valueOf(r.made) : date(r.made),
                "iscollect", me != null && me.collects.contains(r.id) ? "1" : "0", "rtype", r.rtype,
                "price", r.price, "rgiftid", r.giftid, "rtalkcount", commentCount(r.id), "rsharecount", r.shares,
                "listencount", r.plays, "rgiftcount", giftSum(r.id, null, null), "upid", r.uid, "uname", str(u.name),
                "uimageurl", search ? rel(abs(u.img)) : abs(u.img), "usex", u.sex, "uismaster", u.master,
                "ringuserwealthvalue", u.wealth, "ucharmvalue", u.charm, "uarea", u.area);
    }

    List<Object> ringList(List<Ring> l) { List<Object> o = new ArrayList<Object>(); for (Ring r : l) o.add(ringJson(r, false)); return o; }

    Map<String, Object> roomJson(Room r) {
        User u = users.get(r.uid);
        return m("roomid", r.id, "roomcode", r.code, "roommemo", r.memo, "roomtitile", r.title, "iconurl", abs(r.icon),
                "videourl", abs(r.video), "upid", r.uid, "uname", u == null ? "" : u.name, "uimageurl", u == null ? "" : abs(u.img), "type", r.type);
    }

    Map<String, Object> commentJson(Comment c) {
        User u = users.get(c.uid), s = users.get(c.second);
        return m("commtid", c.id, "rid", c.rid, "firstuid", c.uid, "firstcontent", c.text, "firstuname", u.name,
                "firstuimageurl", abs(u.img), "seconduid", s == null ? "" : s.pid, "seconduname", s == null ? "" : s.name,
                "commentdate", date(c.made));
    }

    Map<String, Object> sortJson(Map<String, Object> s) {
        Map<String, Object> o = strings(s);
        o.remove("rtype"); o.remove("keyword");
        o.put("iscollect", me != null && me.collects.contains(str(s.get("sortid"))) ? "1" : "0");
        return o;
    }

    boolean valid(Ring d) { return now() - d.made < num(data.get("demandValidDays")) * 86400000L; }

    List<Ring> responses(Ring d) { List<Ring> l = new ArrayList<Ring>(); for (Ring r : published()) if (d.id.equals(r.demandid)) l.add(r); return l; }

    Map<String, Object> seekJson(Ring d) {
        boolean resp = false;
        for (Ring r : responses(d)) resp |= me != null && r.uid.equals(me.pid);
        Map<String, Object> o = person(users.get(d.uid));
        o.putAll(m("ringid", d.id, "seekdate", date(d.made), "seekmemo", d.memo, "seekmoneyreward", d.price,
                "seekgiftid", d.giftid, "isvalid", valid(d) ? "1" : "0", "isresp", resp ? "1" : "0", "resplist", ringList(responses(d))));
        return o;
    }

    void note(String kind, String to, String rid, String text, String cid) {
        if (to == null || me == null || to.equals(me.pid) || !users.containsKey(to)) return;
        Note n = new Note();
        n.kind = kind; n.to = to; n.from = me.pid; n.rid = rid; n.text = text; n.cid = cid; n.made = now();
        notes.add(n);
    }

    static final String[] KINDS = {"atme", "comt", "gift", "gzme"};

    /** The user has read his own list of this kind (gifts, fans): its unread count clears. */
    void read(String kind) {
        for (Note x : notes) if (me != null && x.to.equals(me.pid) && x.kind.equals(kind)) x.read = true;
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Map<String, Object> call(String method, Map<String, Object> params) {
        q = params;
        me = users.get(p("pid"));
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        switch (method) {
            // ---- SMS codes (6003)
            case "getCaptcha": {
                if (!p("phone").matches("1\\d{10}")) return rc("-2");
                Sms s = new Sms();
                s.code = String.format("%06d", rnd.nextInt(1000000));
                s.at = now();
                sms.put(p("phone"), s);
                BackendServer.log("SMS to " + p("phone") + ": code " + s.code);
                return rc("1");
            }
            case "checkCaptcha": {
                Sms s = sms.get(p("phone"));
                if (s == null || !s.code.equals(p("code"))) return rc("-2");
                if (expired(s)) return rc("-3");
                s.checked = true;
                return rc("1");
            }
            // ---- users (6001)
            case "userRegister": {
                if (byPhone(p("phone")) != null) return rc("-3");
                Sms s = sms.get(p("phone"));
                if (s == null || !s.checked || expired(s) || p("password").isEmpty()) return rc("-2");
                sms.remove(p("phone"));
                User u = newUser("");
                u.phone = p("phone"); u.pwd = p("password"); u.area = p("citycode");
                o = m("retcode", "1", "pid", u.pid);
                reward(u, "register", false, o);
                return o;
            }
            case "checkPhoneRegister": return rc(byPhone(p("phone")) != null ? "1" : "-2");
            case "userLogin": {
                User u = byPhone(p("phone"));
                if (u == null) return rc("-4");
                if (!u.pwd.equals(p("password"))) return rc("-3");
                me = u;
                o = person(u);
                o.put("retcode", "1");
                reward(u, "login", true, o);
                return o;
            }
            case "weChat": {
                if (p("unionid").isEmpty()) return rc("-5");
                User u = byUnion(p("unionid"));
                boolean fresh = u == null;
                if (fresh) {
                    u = newUser(p("nickname"));
                    u.unionid = p("unionid"); u.sex = p("sex").isEmpty() ? "0" : p("sex"); u.img = p("uimageurl");
                }
                me = u;
                o = person(u);
                o.put("retcode", "1");
                reward(u, fresh ? "register" : "login", !fresh, o);
                return o;
            }
            case "passwordRest": {
                Sms s = sms.get(p("phone"));
                User u = byPhone(p("phone"));
                if (u == null || s == null || !s.code.equals(p("code")) || expired(s) || p("pw").isEmpty()) return rc("-1");
                sms.remove(p("phone"));
                u.pwd = p("pw");
                return rc("1");
            }
            case "pwdModify": {
                User u = byPhone(p("phone"));
                if (u == null) return rc("-2");
                if (!u.pwd.equals(p("oldpwd"))) return rc("-3");
                if (p("newpwd").isEmpty()) return rc("-4");
                u.pwd = p("newpwd");
                return rc("1");
            }
            case "getUserAttribute": {
                if (me == null) return rc("-1");
                o = person(me);
                o.put("retcode", "1");
                return o;
            }
            case "checkMentioned": {
                if (me == null) return rc("-1");
                Map<String, Object> c = new LinkedHashMap<String, Object>();
                for (String k : KINDS) {
                    int n = 0;
                    for (Note x : notes) if (x.to.equals(me.pid) && x.kind.equals(k) && !x.read) n++;
                    c.put(k, String.valueOf(n));
                }
                return m("retcode", "1", "ringlist", c);
            }
            case "getMentionInfo": {
                if (me == null) return rc("-1");
                String kind = p("type");
                for (int i = 0; i < KINDS.length; i++) if (kind.equals(String.valueOf(i + 1))) kind = KINDS[i];
                List<Note> l = new ArrayList<Note>();
                for (Note x : notes) if (x.to.equals(me.pid) && x.kind.equals(kind)) l.add(0, x);
                List<Object> out = new ArrayList<Object>();
                for (Note x : page(l, p("pageindex"), p("pagesize"))) {
                    x.read = true;
                    Ring r = ring(x.rid);
                    User f = users.get(x.from);
                    out.add(m("rid", x.rid == null ? "" : x.rid, "ruid", r == null ? "" : r.uid, "rtype", r == null ? "" : r.rtype,
                            "rcontent", r == null ? "" : r.memo, "commtid", x.cid == null ? "" : x.cid, "firstuid", f.pid,
                            "firstuname", f.name, "firstuimageurl", abs(f.img), "firstcontent", x.text, "seconduid", me.pid,
                            "seconduname", me.name, "commentdate", date(x.made)));
                }
                return m("retcode", "1", "mentionList", out);
            }
            case "getUserInfo": {
                User u = users.get(p("otherpid"));
                return u == null ? o : m("user", person(u), "isattention", me != null && me.follows.contains(u.pid) ? "1" : "0");
            }
            case "getFansOrGZList": {
                User u = users.get(p("otherpid").isEmpty() ? p("pid") : p("otherpid"));
                if (u == null) return rc("-1");
                List<User> l = new ArrayList<User>();
                if ("1".equals(p("type"))) for (String f : u.follows) l.add(users.get(f));
                else {
                    l = fans(u);
                    if (u == me) read("gzme");
                }
                List<Object> out = new ArrayList<Object>();
                for (User x : page(l, p("pageindex"), p("pagesize"))) out.add(person(x));
                return out.isEmpty() ? rc("-2") : m("retcode", "1", "list", out);
            }
            case "getSearchUserList": {
                String kw = p("inputvalue").trim();
                List<User> l = new ArrayList<User>();
                for (User u : users.values()) if (!kw.isEmpty() && (u.name.contains(kw) || kw.equals(u.phone) || kw.equals(u.pid))) l.add(u);
                List<Object> out = new ArrayList<Object>();
                for (User u : page(l, p("pageindex"), p("pagesize"))) out.add(person(u));
                return m("personlist", out);
            }
            case "updateUserInfo": {
                User u = users.get(p("pid"));
                if (u == null) return rc("-1");
                if (q.containsKey("username") && !p("username").isEmpty()) u.name = p("username");
                if (q.containsKey("userheadurl")) u.img = p("userheadurl");
                if (q.containsKey("userlocation")) u.area = p("userlocation");
                if (q.containsKey("usersex")) u.sex = p("usersex");
                if (q.containsKey("signature")) u.sig = p("signature");
                return rc("1");
            }
            case "exchangeFlower": {
                if (me == null) return rc("-1");
                if (!pwdOk(me, p("pwd"))) return rc("-3");
                int n = num(p("giftnum"));
                if (n <= 0) return rc("-2");
                if (me.diamonds < n) return rc("-4");
                me.diamonds -= n;
                me.flowers += n * num(data.get("exchangeRate"));
                ledger(me, "钻石兑换鲜花 (" + n + "钻石)", n * num(data.get("exchangeRate")));
                return rc("1");
            }
            case "activity": {
                if (me == null) return rc("-1");
                Object amount = map(data.get("activities")).get(p("type"));
                if (amount == null) return rc("-1");
                if (!me.claimed.add(p("type"))) return rc("-2");
                me.flowers += num(amount);
                ledger(me, "活动奖励", num(amount));
                return m("retcode", "1", "num", str(amount));
            }
            case "checkDemandBe": {
                Ring d = ring(p("ringid"));
                if (me == null || d == null || !"3".equals(d.ptype) || !valid(d) || d.uid.equals(me.pid)) return rc("-1");
                for (Ring r : responses(d)) if (r.uid.equals(me.pid)) return rc("-2");
                return rc("1");
            }
            case "getUserGiftList": {
                List<GiftRec> l = new ArrayList<GiftRec>();
                for (GiftRec g : gifts) if (me != null && g.to.equals(me.pid)) l.add(0, g);
                read("gift");
                List<Object> out = new ArrayList<Object>();
                for (GiftRec g : page(l, p("pageindex"), p("pagesize"))) {
                    Map<String, Object> x = person(users.get(g.from));
                    x.putAll(m("gcount", g.count, "gdata", date(g.made), "giftid", g.giftid));
                    out.add(x);
                }
                return m("giftlist", out);
            }
            case "billboard": {
                List<User> l = new ArrayList<User>();
                for (User u : users.values()) if (giftSum(null, u.pid, "1") > 0) l.add(u);
                Collections.sort(l, new Comparator<User>() {
                    public int compare(User a, User b) { return giftSum(null, b.pid, "1") - giftSum(null, a.pid, "1"); }
                });
                Map<String, Integer> ranks = new HashMap<String, Integer>();
                for (int i = 0; i < l.size(); i++) ranks.put(l.get(i).pid, i + 1);
                if (!day().equals(rankDay)) { rankDay = day(); lastRanks = dayRanks; }
                dayRanks = ranks;
                List<Object> out = new ArrayList<Object>();
                for (User u : page(l, p("pageindex"), p("pagesize")))
                    out.add(m("upid", u.pid, "uname", u.name, "uimageurl", abs(u.img), "flowernum", giftSum(null, u.pid, "1"), "trend", trend(ranks, u.pid)));
                String mine = me == null || !ranks.containsKey(me.pid) ? "0" : String.valueOf(ranks.get(me.pid));
                return m("retcode", "1", "myrank", mine, "mytrend", me == null ? "0" : trend(ranks, me.pid), "billList", out);
            }
            case "addReport": {
                for (Map<String, Object> r : reports)
                    if (r.get("pid").equals(p("pid")) && r.get("bid").equals(p("bid")) && r.get("type").equals(p("type"))) return rc("-2");
                reports.add(m("kind", "report", "pid", p("pid"), "bid", p("bid"), "type", p("type"), "memo", p("memo")));
                return rc("1");
            }
            case "userFeedback":
                reports.add(m("kind", "feedback", "pid", p("pid"), "bid", "", "type", p("type"), "phone", p("phone"), "memo", p("memo")));
                return rc("1");
            case "addBlack":
                if (me == null || p("bid").isEmpty()) return rc("-2");
                me.blacks.add(p("bid"));
                return rc("1");
            case "collectList": {
                List<Object> out = new ArrayList<Object>();
                List<String> ids = new ArrayList<String>(me == null ? new ArrayList<String>() : me.collects);
                Collections.reverse(ids);
                for (String id : ids) {
                    Ring r = ring(id);
                    Map<String, Object> s = find("sorts", "sortid", id), b = find("bangs", "bangid", id);
                    if (r != null) out.add(ringJson(r, false));
                    else if (s != null) out.add(sortJson(s));
                    else if (b != null) out.add(m("sortid", id, "name", str(b.get("name")), "iconurl", "", "imgurl", "", "memo", "", "sorttype", "bang"));
                }
                return m("list", page(out, p("pageindex"), p("pagesize")));
            }
            case "getDemandList": {
                for (Ring d : newest())
                    if ("3".equals(d.ptype) && d.uid.equals(p("otherpid")))
                        return m("seekringid", d.id, "seekdate", date(d.made), "seekmemo", d.memo, "seekmoneyreward", d.price,
                                "seekgiftid", d.giftid, "seekvalidity", valid(d) ? "1" : "0");
                return o;
            }
            case "myRingList": return m("ringlist", ringList(page(ringsOf(p("otheruid")), p("pageindex"), p("pagesize"))));
            case "getFrameList": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> f : list(data.get("frames"))) if (!f.containsKey("type") || str(f.get("type")).equals(p("type"))) out.add(strings(f));
                return m("frameList", out);
            }
            case "orderRequest": {
                if (me == null) return rc("-1");
                if (find("recharge", "bid", p("bid")) == null) return rc("-2");
                String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + next();
                orders.add(m("orderid", id, "pid", me.pid, "bid", p("bid"), "btype", p("btype"), "paytype", p("paytype"), "paid", "0", "date", date(now())));
                return m("retcode", "1", "orderid", id);
            }
            case "userCheck": {
                List<Object> l = new ArrayList<Object>();
                for (Map<String, Object> lb : list(data.get("labels"))) l.add(m("recid", str(lb.get("recid")), "name", str(lb.get("name"))));
                return m("reclist", l, "ALICLOUDPRE", str(data.get("aliCloudPre")));
            }
            case "addOrDeleteGZ": {
                User u = users.get(p("gzpid"));
                if (me == null || u == null || u == me) return rc("-1");
                if ("1".equals(p("type"))) { if (me.follows.add(u.pid)) note("gzme", u.pid, null, me.name, null); }
                else me.follows.remove(u.pid);
                return rc("1");
            }
            case "getDbUrl":
                if (me == null) return rc("-1");
                return m("retcode", "1", "url", "http://consume.example/wap/ring/consume.htm?ucode=" + me.pid);
            case "getRoomListInfo": {
                List<Object> out = new ArrayList<Object>();
                for (Room r : rooms)
                    if (q.containsKey("typeid") ? r.type.equals(p("typeid")) : !q.containsKey("otherpid") || r.uid.equals(p("otherpid"))) out.add(roomJson(r));
                return m("roomList", out);
            }
            case "getDubList": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> t : page(list(data.get("dubTags")), p("pageindex"), p("pagesize"))) {
                    List<Object> tracks = new ArrayList<Object>();
                    for (Ring r : matching(t)) {
                        Map<String, Object> x = ringJson(r, false);
                        x.putAll(m("dubid", r.id, "dubname", x.get("rname"), "duburl", x.get("rurl"), "dubsize", x.get("rsize"), "dubtag", str(t.get("tagname"))));
                        tracks.add(x);
                    }
                    out.add(m("tagname", str(t.get("tagname")), "tagList", tracks));
                }
                return m("dublist", out);
            }
            case "setDeviceInfo":
                devices.put(p("deviceid"), p("citycode"));
                return rc("1");
            // ---- ring union (6000)
            case "createRoom": {
                if (me == null) return rc("-1");
                if (p("title").isEmpty()) return rc("-5");
                if (roomsOf(me.pid) >= num(data.get("maxRoomsPerUser"))) return rc("-3");
                if (!p("roomcode").isEmpty() && room("", p("roomcode")) != null) return rc("-2");
                Room r = new Room();
                r.id = next(); r.uid = me.pid; r.code = p("roomcode").isEmpty() ? r.id : p("roomcode"); r.title = p("title");
                r.memo = p("memo"); r.icon = p("iconurl"); r.video = p("videourl"); r.type = p("type");
                rooms.add(r);
                return rc("1");
            }
            case "canCreateRoom":
                if (me == null) return rc("-1");
                if (me.wealth < num(data.get("roomMinWealth"))) return rc("-2");
                return rc(roomsOf(me.pid) >= num(data.get("maxRoomsPerUser")) ? "-3" : "1");
            case "delRoom": {
                Room r = room(p("roomid"), "");
                if (r == null) return rc("-3");
                if ("0".equals(r.uid)) return rc("-2");
                if (me == null || !r.uid.equals(me.pid)) return rc("-4");
                rooms.remove(r);
                return rc("1");
            }
            case "getRecommendLoverList": {
                List<User> l = new ArrayList<User>();
                for (User u : users.values()) if (u != me && (me == null || !me.follows.contains(u.pid))) l.add(u);
                Collections.sort(l, new Comparator<User>() {
                    public int compare(User a, User b) { return fans(b).size() - fans(a).size(); }
                });
                List<Object> out = new ArrayList<Object>();
                for (User u : page(l, "0", str(data.get("pagesize")))) out.add(person(u));
                return m("loverlist", out);
            }
            case "getRoomList": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> s : list(data.get("roomSorts"))) {
                    List<Object> l = new ArrayList<Object>();
                    for (Room r : rooms) if (r.type.equals(str(s.get("sortID")))) l.add(roomJson(r));
                    out.add(m("sortID", str(s.get("sortID")), "sortName", str(s.get("sortName")), "roomList", l));
                }
                return m("sortList", out);
            }
            case "getRoomInfo": {
                Room r = room(p("roomid"), p("roomcode"));
                if (r == null) return rc("-2");
                o = roomJson(r);
                o.put("retcode", "1");
                return o;
            }
            case "rewardGift": {
                if (me == null) return rc("-1");
                if (!pwdOk(me, p("pwd"))) return rc("-3");
                Map<String, Object> g = find("gifts", "giftid", p("giftid"));
                Ring r = ring(p("ringid"));
                User to = users.get(r != null ? r.uid : p("ringuid"));
                int n = num(p("giftcount"));
                if (g == null || n <= 0 || to == null || to == me) return rc("-4");
                int cost = n * num(g.get("price"));
                if (me.flowers < cost) return rc("-2");
                me.flowers -= cost; me.wealth += cost; to.charm += cost; to.diamonds += cost;
                ledger(me, "赠送" + n + str(g.get("name")) + "给" + to.name, -cost);
                GiftRec rec = new GiftRec();
                rec.from = me.pid; rec.to = to.pid; rec.rid = r == null ? "" : r.id; rec.giftid = p("giftid"); rec.count = n; rec.made = now();
                gifts.add(rec);
                if (r != null && p("giftid").equals(r.giftid.isEmpty() ? "1" : r.giftid) && n >= num(r.price)) me.bought.add(r.id);
                note("gift", to.pid, rec.rid, n + str(g.get("name")), null);
                return rc("1");
            }
            case "rewardUserGift": {
                if (me == null) return rc("-1");
                Ring r = ring(p("ringid"));
                reward(me, "share" + p("type"), true, o);
                if (o.isEmpty()) return rc("-4");
                if (r != null) r.shares++;
                o.put("retcode", "1");
                return o;
            }
            case "rechargeList": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> r : page(list(data.get("recharge")), p("pageindex"), p("pagesize"))) out.add(strings(r));
                return m("rcList", out);
            }
            case "versionCheck": {
                Map<String, Object> v = map(data.get("version"));
                o.put("deviceid", p("deviceid").isEmpty() ? "D" + next() : p("deviceid"));
                o.put("pagesize", str(data.get("pagesize")));
                o.put("time", String.valueOf(now() / 1000));
                for (Map.Entry<String, Object> e : v.entrySet()) o.put(e.getKey(), e.getValue() instanceof Map ? strings(map(e.getValue())) : str(e.getValue()));
                return o;
            }
            case "isNeedPay": {
                Ring r = ring(p("ringid"));
                if (r == null) return rc("-1");
                if (num(r.price) <= 0) return rc("1");
                if (me != null && (r.uid.equals(me.pid) || me.bought.contains(r.id) || ("," + r.free + ",").contains("," + me.pid + ","))) return rc("2");
                return rc("-2");
            }
            case "squareList": {
                List<Ring> l = new ArrayList<Ring>();
                String see = p("seetype"), city = p("citycode");
                for (Ring r : published()) {
                    User u = users.get(r.uid);
                    if (!p("otherpid").isEmpty() && !r.uid.equals(p("otherpid"))) continue;
                    if ("1".equals(see) && (me == null || !me.follows.contains(r.uid))) continue;
                    if (("2".equals(see) && !"1".equals(u.sex)) || ("3".equals(see) && !"2".equals(u.sex))) continue;
                    if (!city.isEmpty() && !"0".equals(city) && !"null".equals(city) && !city.equals(u.area)) continue;
                    l.add(r);
                }
                return m("ringlist", ringList(after(l, p("datadbid"), p("pageindex"), p("pagesize"))));
            }
            case "requestCollect": {
                if (me == null) return m("retcode", "-1", "retcontent", "请先登录");
                String id = p("ringid");
                if (ring(id) == null && find("sorts", "sortid", id) == null && find("bangs", "bangid", id) == null)
                    return m("retcode", "-2", "retcontent", "铃声不存在");
                boolean add = "1".equals(p("tocollect"));
                if (add) me.collects.add(id); else me.collects.remove(id);
                return m("retcode", "1", "retcontent", add ? "收藏成功" : "取消收藏成功");
            }
            case "publish": {
                if (me == null) return m("retcode", "-1", "retcontent", "请先登录");
                if (p("ringurl").isEmpty() && p("picurl").isEmpty() && p("memo").isEmpty()) return m("retcode", "-2", "retcontent", "发布内容为空");
                Ring d = ring(p("demandid"));
                if ("2".equals(p("publishtype")) && (d == null || !valid(d))) return m("retcode", "-3", "retcontent", "该求铃已失效");
                Ring r = new Ring();
                r.id = next(); r.uid = me.pid; r.rtype = p("ringtype"); r.ptype = p("publishtype").isEmpty() ? "1" : p("publishtype");
                r.memo = p("memo"); r.url = p("ringurl"); r.icon = p("picurl"); r.price = p("paynum").isEmpty() ? "0" : p("paynum");
                r.giftid = p("giftid"); r.demandid = d == null ? "" : d.id; r.free = p("freelist"); r.made = now();
                rings.add(r);
                for (String who : p("remindlist").split(",")) note("atme", who.trim(), r.id, r.memo, null);
                if (d != null) note("atme", d.uid, r.id, r.memo, null);
                o = m("retcode", "1", "retcontent", "发布成功", "rid", r.id);
                reward(me, "publish", true, o);
                return o;
            }
            case "IsPublished": {
                Ring r = ring(p("ringid"));
                if (r == null) r = ring(p("publishtype"));
                return r == null ? m("retcode", "-1", "retcontent", "发布失败") : m("retcode", "1", "retcontent", "发布成功");
            }
            case "ringSort": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> s : list(data.get("sorts"))) out.add(sortJson(s));
                return m("sortlist", out);
            }
            case "sortList": {
                Map<String, Object> s = find("sorts", "sortid", p("sortid"));
                return m("ringlist", ringList(s == null ? new ArrayList<Ring>() : page(matching(s), p("pageindex"), p("pagesize"))));
            }
            case "bangList": {
                Map<String, Object> b = find("bangs", "bangid", p("bangid"));
                List<Ring> l = b == null ? new ArrayList<Ring>() : page(ordered(published(), str(b.get("order"))), "0", str(b.get("size")));
                return m("iscollect", me != null && me.collects.contains(p("bangid")) ? "1" : "0", "ringlist", ringList(l));
            }
            case "cliassicList": {
                Map<String, Object> c = map(data.get("classic"));
                List<Object> ads = new ArrayList<Object>();
                if (num(p("pageindex")) == 0) for (Map<String, Object> col : list(c.get("columns"))) {
                    Map<String, Object> s = find("sorts", "sortid", str(col.get("sortid")));
                    Map<String, Object> x = s == null ? new LinkedHashMap<String, Object>() : sortJson(s);
                    x.putAll(strings(col));
                    ads.add(x);
                }
                return m("adlist", ads, "ringlist", ringList(page(ordered(published(), str(c.get("order"))), p("pageindex"), p("pagesize"))));
            }
            case "getLabelList": {
                Map<String, Object> lb = find("labels", "recid", p("recid"));
                List<Object> all = new ArrayList<Object>();
                if (lb != null) {
                    for (Map<String, Object> e : list(lb.get("entries"))) {
                        Map<String, Object> x = strings(e), s = find("sorts", "sortid", str(e.get("listid")));
                        if (s != null) { x.put("iconurl", str(s.get("iconurl"))); x.put("listmemo", str(s.get("name"))); }
                        all.add(x);
                    }
                    for (Room r : rooms)
                        if (r.type.equals(str(lb.get("roomtype")))) { Map<String, Object> x = roomJson(r); x.put("datatype", "2"); x.put("addiconurl", abs(r.icon)); all.add(x); }
                    if (lb.containsKey("rings"))
                        for (Ring r : ordered(published(), str(lb.get("rings")))) { Map<String, Object> x = ringJson(r, false); x.put("datatype", "0"); all.add(x); }
                }
                return m("lablelist", page(all, p("pageindex"), p("pagesize")));
            }
            case "getSeekRingSquareList":
            case "getMyDemandList": {
                List<Ring> l = new ArrayList<Ring>();
                for (Ring d : newest()) if ("3".equals(d.ptype) && (method.startsWith("getSeek") || (me != null && d.uid.equals(me.pid)))) l.add(d);
                List<Object> out = new ArrayList<Object>();
                for (Ring d : after(l, p("datadbid"), p("pageindex"), p("pagesize"))) out.add(seekJson(d));
                return m("datalist", out);
            }
            case "getRingDetailInfo": {
                Ring r = ring(p("ringid"));
                if (r == null) return rc("-3");
                if ("3".equals(p("gettype"))) o.putAll(ringJson(r, false));
                Map<String, int[]> praise = new LinkedHashMap<String, int[]>();
                for (GiftRec g : gifts) if (g.rid.equals(r.id)) {
                    String k = g.from + "," + g.giftid;
                    if (!praise.containsKey(k)) praise.put(k, new int[1]);
                    praise.get(k)[0] += g.count;
                }
                List<Object> pl = new ArrayList<Object>();
                for (Map.Entry<String, int[]> e : praise.entrySet()) {
                    String[] k = e.getKey().split(",");
                    pl.add(m("uid", k[0], "imageurl", abs(users.get(k[0]).img), "giftcount", e.getValue()[0], "giftid", k[1]));
                }
                o.putAll(m("retcode", "1", "iscollect", me != null && me.collects.contains(r.id) ? "1" : "0",
                        "isstar", me != null && me.follows.contains(r.uid) ? "1" : "0", "getflowernum", giftSum(r.id, null, "1"),
                        "getdiamondnum", giftSum(r.id, null, "2"), "comment_num", commentCount(r.id), "rdowntimes", r.downs,
                        "listen_num", r.plays, "praiselist", pl));
                return o;
            }
            case "getCommentList": {
                List<Comment> l = new ArrayList<Comment>();
                for (Comment c : comments) if (c.rid.equals(p("ringid"))) l.add(0, c);
                List<Object> out = new ArrayList<Object>();
                for (Comment c : page(l, p("pageindex"), p("pagesize"))) out.add(commentJson(c));
                return m("respinselist", out);
            }
            case "getRespRingList": {
                Ring d = ring(p("ringid"));
                return m("datalist", ringList(d == null ? new ArrayList<Ring>() : page(responses(d), p("pageindex"), p("pagesize"))));
            }
            case "getMyResponseList": {
                List<Object> out = new ArrayList<Object>();
                List<Ring> mine = new ArrayList<Ring>();
                for (Ring r : published()) if (me != null && r.uid.equals(me.pid) && ring(r.demandid) != null) mine.add(r);
                for (Ring r : page(mine, p("pageindex"), p("pagesize")))
                    out.add(m("response_info", ringJson(r, false), "request_info", ringJson(ring(r.demandid), false)));
                return m("respinselist", out);
            }
            case "delMyDemandResponse": {
                Ring r = ring(p("response_ringid"));
                if (me == null || r == null || !r.uid.equals(me.pid) || !r.demandid.equals(p("request_ringid"))) return rc("-1");
                r.deleted = true;
                return rc("1");
            }
            case "userDelRing": {
                Ring r = ring(p("rid"));
                if (me == null) return rc("-1");
                if (r == null || !r.uid.equals(me.pid)) return rc("-2");
                r.deleted = true;
                return rc("1");
            }
            case "delCommit": {
                for (Comment c : comments) {
                    Ring r = ring(c.rid);
                    if (c.id.equals(p("commtid")) && me != null && (c.uid.equals(me.pid) || (r != null && r.uid.equals(me.pid)))) {
                        comments.remove(c);
                        return rc("1");
                    }
                }
                return rc("-1");
            }
            case "setComment": {
                Ring r = ring(p("ringid"));
                if (me == null) return rc("-1");
                if (r == null) return rc("-2");
                if (p("firstcontent").trim().isEmpty()) return rc("-3");
                Comment c = new Comment();
                c.id = next(); c.rid = r.id; c.uid = me.pid; c.text = p("firstcontent");
                c.second = users.containsKey(p("secondid")) ? p("secondid") : ""; c.made = now();
                comments.add(c);
                note("comt", r.uid, r.id, c.text, c.id);
                if (!c.second.equals(r.uid)) note("comt", c.second, r.id, c.text, c.id);
                return m("retcode", "1", "commtid", c.id);
            }
            case "getHotSearchList": {
                List<Object> out = new ArrayList<Object>();
                for (Object w : (List<Object>) data.get("hotWords")) out.add(m("keyword", str(w)));
                return m("datalist", out);
            }
            // ---- counters (5090)
            case "downReport": {
                String id = p("downid");
                Ring r = ring(id);
                if (r != null && "2".equals(p("downtype"))) r.downs++; // AppConstants.REPORT_DOWNLOAD_SUCCESS: a finished download
                return rc("1");
            }
            case "bellRingPay":
                pays.add(m("pid", p("pid"), "ringid", p("ringid"), "money", p("money"), "type", p("type"), "status", p("status")));
                return rc("1");
            case "upFlow": {
                for (String ev : p("content").split(";")) {
                    Map<String, String> e = new HashMap<String, String>();
                    for (String kv : ev.split(",")) { int c = kv.indexOf(':'); if (c > 0) e.put(kv.substring(0, c), kv.substring(c + 1)); }
                    Ring r = ring(str(e.get("param")));
                    if (r == null || !"ARING,BRING".contains(str(e.get("pos")))) continue;
                    if ("1".equals(e.get("tag"))) r.plays++;
                    if ("5".equals(e.get("tag")) && "0".equals(e.get("state"))) r.shares++;
                }
                return rc("1");
            }
            default: return null;
        }
    }

    boolean expired(Sms s) { return now() - s.at > num(data.get("smsCodeMinutes")) * 60000L; }

    /** Places gained since the last ranking of an earlier day ("0" when unranked then or now). */
    String trend(Map<String, Integer> ranks, String pid) {
        return ranks.containsKey(pid) && lastRanks.containsKey(pid) ? String.valueOf(lastRanks.get(pid) - ranks.get(pid)) : "0";
    }

    // ---------------------------------------------------------------- plain GETs

    /** Aliyun OpenSearch stand-in: query "config=...start:N,hit:M&&query=default:'kw'&&filter=...&&sort=-field". */
    synchronized Map<String, Object> search(String query) {
        me = null;
        int start = 0, hit = 20;
        String kw = "", sort = "";
        for (String clause : query.split("&&")) {
            if (clause.startsWith("config=")) for (String kv : clause.substring(7).split(",")) {
                if (kv.startsWith("start:")) start = num(kv.substring(6));
                if (kv.startsWith("hit:")) hit = num(kv.substring(4));
            }
            if (clause.startsWith("query=")) kw = clause.replaceAll("^query=default:'(.*)'$", "$1");
            if (clause.startsWith("sort=")) sort = clause.substring(5);
        }
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Ring r : published()) {
            User u = users.get(r.uid);
            if (kw.isEmpty() || r.memo.contains(kw) || (u != null && u.name.contains(kw))) found.add(ringJson(r, true));
        }
        for (final String key : sort.isEmpty() ? new String[0] : sort.split(";")) {
            final boolean desc = key.startsWith("-");
            final String f = key.replaceFirst("^[-+]", "");
            Collections.sort(found, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    int c = Long.compare(num(a.get(f)), num(b.get(f)));
                    if (f.equals("rmakedate")) c = Long.compare(Long.parseLong(str(a.get(f))), Long.parseLong(str(b.get(f))));
                    return desc ? -c : c;
                }
            });
        }
        List<Map<String, Object>> items = start >= found.size() ? new ArrayList<Map<String, Object>>() : found.subList(start, Math.min(found.size(), start + hit));
        return m("status", "OK", "result", m("searchtime", "0", "total", found.size(), "num", items.size(), "viewtotal", found.size(), "items", items));
    }

    synchronized Map<String, Object> phoneArea(String number) {
        Map<String, Object> best = null;
        for (Map<String, Object> a : list(data.get("phoneAreas"))) {
            String pre = str(a.get("prefix"));
            if (number.startsWith(pre) && (best == null || pre.length() > str(best.get("prefix")).length())) best = a;
        }
        Map<String, Object> d = m("province", best == null ? "" : str(best.get("province")), "city", best == null ? "" : str(best.get("city")), "sp", best == null ? "" : str(best.get("sp")));
        return m("code", best == null ? "1" : "0", "data", d);
    }
}

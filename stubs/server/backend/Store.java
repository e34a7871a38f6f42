// Part of the backend stand-in: the one data model, kept in memory and seeded from seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Store {
    static class User {
        int uid;
        String phone;
        String password;
        String uname;
        int sex;
        String intro = "";
        int userGroupId;
        String openid = "";
        int verified;
        int portraitId;
        int isSysTeacher;
        String avatar = "";
        String realname = "";
        /** the teacher's or school's accreditation status, as getUserMsg answers it for the user's group */
        int verifiedStatus;
        /** the accreditation's submitted details, as getVerify answers them */
        JsonObject accreditation;
        /** the ID card's front and back photos */
        int[] identityIds = new int[2];
        String idcard = "";
        List<Integer> schoolIds = new ArrayList<>();
    }

    static class Code {
        final String code;
        final String purpose;

        Code(String code, String purpose) {
            this.code = code;
            this.purpose = purpose;
        }
    }

    final List<User> users = new ArrayList<>();
    final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    final Map<String, Code> codes = new ConcurrentHashMap<>();
    final Map<Integer, JsonObject> attachments = new ConcurrentHashMap<>();
    final List<JsonObject> schools = new ArrayList<>();
    final List<JsonObject> classes = new ArrayList<>();
    /** uid -> (class id -> membership status: 0 pending, 1 approved, 2 rejected) */
    final Map<Integer, Map<Integer, Integer>> classMembers = new HashMap<>();
    final Map<String, String> pages = new HashMap<>();
    JsonArray categories = new JsonArray();
    JsonArray help = new JsonArray();
    String about = "";
    JsonArray teacherLevels = new JsonArray();
    final List<JsonObject> courses = new ArrayList<>();
    /** uid -> courses that user signed up for */
    final Map<Integer, java.util.Set<Integer>> enrollments = new HashMap<>();
    /** "uid:section id" -> [play time in seconds, played through 0/1, seconds learned] */
    final Map<String, int[]> progress = new HashMap<>();
    /** [uid, course id, photo attachment id, time] of each face check passed */
    final List<long[]> faceChecks = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** orders: uid, course id, num, amount, pay_type, status (0 pending), out_trade_no */
    final List<JsonObject> orders = new ArrayList<>();
    /** course id -> its chapters' PDF materials (file records as getvideoFiles answers them) */
    final Map<Integer, List<JsonObject>> files = new HashMap<>();
    /** the app ids the payment SDKs are handed: "alipay", "wechat", "wechat_partner" */
    final Map<String, String> payAppIds = new HashMap<>();
    JsonArray seededFiles = new JsonArray();
    JsonArray examModules = new JsonArray();
    /** papers with their questions, each question keeping its right answer */
    JsonArray examPapers = new JsonArray();
    final List<JsonObject> examAttempts = new ArrayList<>();
    /** uid, album_id, status (0 pending, 1 issued, 2 rejected), create_time and, once issued, code and study period */
    final List<JsonObject> certificates = new ArrayList<>();
    /** newest first: id, uid, content, contact_way, is_open, type, ctime */
    final List<JsonObject> feedback = new ArrayList<>();
    /** id, uid, box (1 live reminder, 2 private, 3 system, 4 comment) and the fields that box shows */
    final List<JsonObject> messages = new ArrayList<>();
    /** "uid:yyyy-mm-dd" -> seconds learned that day */
    final Map<String, Integer> learnedPerDay = new HashMap<>();
    /** keyword -> [times searched, last search time] */
    final Map<String, long[]> searches = new HashMap<>();
    private int nextUid = 1;
    private int nextAttachId = 1;

    static Store load(InputStream seed) {
        Store s = new Store();
        JsonObject json = new JsonParser().parse(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : json.getAsJsonArray("schools")) s.schools.add(e.getAsJsonObject());
        for (JsonElement e : json.getAsJsonArray("classes")) s.classes.add(e.getAsJsonObject());
        s.categories = json.getAsJsonArray("categories");
        s.help = json.getAsJsonArray("help");
        s.about = json.get("about").getAsString();
        s.teacherLevels = json.getAsJsonArray("teacher_levels");
        for (JsonElement e : json.getAsJsonArray("courses")) s.courses.add(e.getAsJsonObject());
        for (JsonElement e : json.getAsJsonArray("hot_searches")) s.searches.put(e.getAsString(), new long[]{1, 0});
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("pages").entrySet()) s.pages.put(e.getKey(), e.getValue().getAsString());
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("pay_app_ids").entrySet()) s.payAppIds.put(e.getKey(), e.getValue().getAsString());
        s.seededFiles = json.getAsJsonArray("files");
        s.examModules = json.getAsJsonArray("exam_modules");
        for (JsonElement e : json.getAsJsonArray("feedback")) s.feedback.add(e.getAsJsonObject());
        for (JsonElement e : json.getAsJsonArray("messages")) s.messages.add(e.getAsJsonObject());
        s.examPapers = json.getAsJsonArray("exam_papers");
        for (JsonElement e : json.getAsJsonArray("certificates")) s.certificates.add(e.getAsJsonObject());
        for (JsonElement e : json.getAsJsonArray("class_members")) {
            JsonObject m = e.getAsJsonObject();
            s.classMembers.computeIfAbsent(m.get("uid").getAsInt(), k -> new HashMap<>()).put(m.get("class").getAsInt(), m.get("status").getAsInt());
        }
        for (JsonElement e : json.getAsJsonArray("users")) {
            User u = new Gson().fromJson(e, User.class);
            s.users.add(u);
            s.nextUid = Math.max(s.nextUid, u.uid + 1);
        }
        for (JsonElement e : json.getAsJsonArray("study")) {
            JsonObject r = e.getAsJsonObject();
            s.recordStudy(r.get("uid").getAsInt(), r.get("course").getAsInt(), r.get("section").getAsInt(), r.get("time").getAsInt(), r.get("learn_time").getAsInt());
        }
        return s;
    }

    synchronized User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    synchronized User userByOpenid(String openid) {
        for (User u : users) if (!openid.isEmpty() && openid.equals(u.openid)) return u;
        return null;
    }

    synchronized User user(int uid) {
        for (User u : users) if (u.uid == uid) return u;
        return null;
    }

    synchronized User addUser(String phone, String password, int group) {
        User u = new User();
        u.uid = nextUid++;
        u.phone = phone;
        u.password = password;
        u.uname = phone;
        u.userGroupId = group;
        users.add(u);
        return u;
    }

    synchronized JsonObject addAttachment(int uid, String name, String saveName, String ext, long size) {
        JsonObject a = new JsonObject();
        int id = nextAttachId++;
        a.addProperty("attach_id", id);
        a.addProperty("app_name", "public");
        a.addProperty("attach_type", "attach");
        a.addProperty("ctime", (int) (System.currentTimeMillis() / 1000));
        a.addProperty("extension", ext);
        a.addProperty("from", "app");
        a.addProperty("hash", Integer.toHexString(saveName.hashCode()));
        a.addProperty("height", 0);
        a.addProperty("input_id", "upfile");
        a.addProperty("is_del", 0);
        a.addProperty("key", saveName);
        a.addProperty("name", name);
        a.addProperty("private", 0);
        a.addProperty("row_id", "0");
        a.addProperty("save_name", saveName);
        a.addProperty("save_path", saveName);
        a.addProperty("size", String.valueOf(size));
        a.addProperty("src", saveName);
        a.addProperty("table", "attach");
        a.addProperty("type", ext);
        a.addProperty("uid", uid);
        a.addProperty("width", 0);
        attachments.put(id, a);
        return a;
    }

    JsonArray classesOf(int schoolId, Integer uid) {
        JsonArray list = new JsonArray();
        for (JsonObject c : classes) {
            if (c.get("mhm_id").getAsInt() != schoolId) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", c.get("id").getAsInt());
            row.addProperty("album_title", c.get("album_title").getAsString());
            Map<Integer, Integer> mine = uid == null ? null : classMembers.get(uid);
            row.addProperty("status", mine == null ? -1 : mine.getOrDefault(c.get("id").getAsInt(), -1));
            list.add(row);
        }
        return list;
    }

    /** Whether the category is the given one or lies below it. */
    boolean categoryWithin(int id, int ancestor) {
        for (JsonElement top : categories) {
            JsonObject node = find(top.getAsJsonObject(), ancestor);
            if (node != null) return find(node, id) != null;
        }
        return false;
    }

    private static JsonObject find(JsonObject node, int id) {
        if (node.get("zy_currency_category_id").getAsInt() == id) return node;
        if (!node.has("child") || !node.get("child").isJsonArray()) return null;
        for (JsonElement c : node.getAsJsonArray("child")) {
            JsonObject hit = find(c.getAsJsonObject(), id);
            if (hit != null) return hit;
        }
        return null;
    }

    String categoryTitle(int id) {
        for (JsonElement top : categories) {
            JsonObject node = find(top.getAsJsonObject(), id);
            if (node != null) return node.get("title").getAsString();
        }
        return "";
    }

    private String topCategoryTitle(int id) {
        for (JsonElement top : categories) if (find(top.getAsJsonObject(), id) != null) return top.getAsJsonObject().get("title").getAsString();
        return "";
    }

    synchronized String teacherName(JsonObject course) {
        User u = user(course.get("teacher_uid").getAsInt());
        return u == null ? "" : u.uname;
    }

    /** 1 upcoming, 2 live now, 3 over (a replay) for a live course; 0 for an on-demand one. */
    int liveStatus(JsonObject course) {
        if (course.get("type").getAsInt() != 2) return 0;
        long now = System.currentTimeMillis() / 1000, start = course.get("start_date").getAsLong();
        if (start > now) return 1;
        return now - start < 7200 ? 2 : 3;
    }

    synchronized JsonObject courseRow(JsonObject c, String baseUrl) {
        JsonObject row = new JsonObject();
        row.addProperty("id", c.get("id").getAsString());
        row.addProperty("cover", baseUrl + "data/upload/" + c.get("cover").getAsString());
        row.addProperty("follower_count", enrolled(c.get("id").getAsInt()));
        row.addProperty("name", teacherName(c));
        row.addProperty("teacher_name", teacherName(c));
        row.addProperty("type", c.get("type").getAsInt());
        row.addProperty("video_count", c.has("planned") ? c.get("planned").getAsInt() : c.get("chapters").getAsInt());
        row.addProperty("cur_count", c.get("chapters").getAsInt());
        row.addProperty("video_title", c.get("video_title").getAsString());
        row.addProperty("video_intro", c.get("intro").getAsString());
        row.addProperty("video_binfo", c.get("intro").getAsString());
        row.addProperty("live_status", liveStatus(c));
        row.addProperty("video_category_name", categoryTitle(c.get("category_id").getAsInt()));
        row.addProperty("base_currency_name", topCategoryTitle(c.get("category_id").getAsInt()));
        row.addProperty("startDate", c.get("type").getAsInt() == 2 ? c.get("start_date").getAsLong() : 0);
        row.addProperty("is_open", c.get("is_open").getAsInt());
        row.addProperty("t_price", c.get("t_price").getAsFloat());
        return row;
    }

    synchronized void countSearch(String keyword) {
        long[] seen = searches.computeIfAbsent(keyword, k -> new long[2]);
        seen[0]++;
        seen[1] = System.currentTimeMillis() / 1000;
    }

    /** The ten keywords searched most. */
    synchronized JsonArray hotSearches() {
        List<Map.Entry<String, long[]>> all = new ArrayList<>(searches.entrySet());
        all.sort((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0]));
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(10, all.size()); i++) {
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(i + 1));
            row.addProperty("text", all.get(i).getKey());
            row.addProperty("count", String.valueOf(all.get(i).getValue()[0]));
            row.addProperty("ctime", String.valueOf(all.get(i).getValue()[1]));
            list.add(row);
        }
        return list;
    }

    /** Seconds of an on-demand chapter; every seeded chapter runs 10:00. */
    static final int CHAPTER_SECONDS = 600;

    /** A study report: the play position, played through near the end, the time learned; enrols the user in a free course. */
    synchronized void recordStudy(int uid, int courseId, int sectionId, int time, int learnTime) {
        int[] p = progress.computeIfAbsent(uid + ":" + sectionId, k -> new int[3]);
        p[0] = time;
        if (time >= CHAPTER_SECONDS - 2) p[1] = 1;
        p[2] += learnTime;
        learnedPerDay.merge(uid + ":" + java.time.LocalDate.now(), learnTime, Integer::sum);
        for (JsonObject c : courses) if (c.get("id").getAsInt() == courseId && c.get("is_open").getAsInt() != 1) enroll(uid, courseId);
    }

    /** Seconds learned [today, in all]. */
    synchronized int[] studyTotals(int uid) {
        int total = 0;
        for (Map.Entry<String, Integer> e : learnedPerDay.entrySet()) if (e.getKey().startsWith(uid + ":")) total += e.getValue();
        return new int[]{learnedPerDay.getOrDefault(uid + ":" + java.time.LocalDate.now(), 0), total};
    }

    synchronized String classTitle(int id) {
        for (JsonObject c : classes) if (c.get("id").getAsInt() == id) return c.get("album_title").getAsString();
        return "";
    }

    synchronized JsonObject certificate(int uid, int albumId) {
        for (JsonObject c : certificates) if (c.get("uid").getAsInt() == uid && c.get("album_id").getAsInt() == albumId) return c;
        return null;
    }

    synchronized int[] progressOf(Integer uid, String sectionId) {
        return uid == null ? new int[3] : progress.getOrDefault(uid + ":" + sectionId, new int[3]);
    }

    synchronized void enroll(int uid, int courseId) { enrollments.computeIfAbsent(uid, k -> new java.util.HashSet<>()).add(courseId); }

    synchronized boolean isEnrolled(int uid, int courseId) { return enrollments.getOrDefault(uid, java.util.Set.of()).contains(courseId); }

    synchronized int enrolled(int courseId) {
        int n = 0;
        for (java.util.Set<Integer> courses : enrollments.values()) if (courses.contains(courseId)) n++;
        return n;
    }
}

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
    private int nextUid = 1;
    private int nextAttachId = 1;

    static Store load(InputStream seed) {
        Store s = new Store();
        JsonObject json = new JsonParser().parse(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : json.getAsJsonArray("schools")) s.schools.add(e.getAsJsonObject());
        for (JsonElement e : json.getAsJsonArray("classes")) s.classes.add(e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("pages").entrySet()) s.pages.put(e.getKey(), e.getValue().getAsString());
        for (JsonElement e : json.getAsJsonArray("users")) {
            User u = new Gson().fromJson(e, User.class);
            s.users.add(u);
            s.nextUid = Math.max(s.nextUid, u.uid + 1);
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
}

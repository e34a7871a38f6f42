// Part of the backend stand-in: accounts (register, log in, codes, passwords), schools and classes,
// the profile and uploads.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AccountApi {
    private final BackendServer server;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    AccountApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register(Map<String, BackendServer.Handler> h) {
        h.put("Login/login", this::login);
        h.put("Login/login_wechat", this::loginWechat);
        h.put("Login/getRegphoneCode", r -> sendCode(r.q("phone"), "register"));
        h.put("Login/clickPhoneCode", r -> {
            check(r.s("login"), r.s("code"), "register", false);
            return List.of();
        });
        h.put("Login/app_regist", this::registerStudent);
        h.put("Teacher/verified", r -> newAccount(r, 3, this::teacherApplication));
        h.put("User/updateTeacher", r -> {
            teacherApplication(store.user(BackendServer.auth(r)), r);
            return List.of();
        });
        h.put("School/apply", r -> newAccount(r, 4, this::schoolApplication));
        h.put("School/updateApply", r -> {
            schoolApplication(store.user(BackendServer.auth(r)), r);
            return List.of();
        });
        h.put("Login/phoneGetPwd", r -> sendCode(r.q("phone"), "reset"));
        h.put("Login/savePwd", this::savePassword);
        h.put("School/schoolSelect", r -> store.schools);
        h.put("Album/getAlbumList", r -> store.classesOf(r.i("mhm_id"), r.uid));
        h.put("User/getMyInfo", this::myInfo);
        h.put("Upload/saveFile", this::upload);
        h.put("Home/about", r -> {
            JsonObject about = new JsonObject();
            about.addProperty("about", store.about);
            return about;
        });
        h.put("Home/getHelp", r -> store.help);
    }

    private Object login(BackendServer.Request r) throws BackendServer.ApiError {
        Store.User u = store.userByPhone(r.s("uname"));
        if (u == null || !u.password.equals(r.s("upwd"))) throw new BackendServer.ApiError(1, "账号或密码错误");
        String openid = r.s("openid");
        if (!openid.isEmpty()) {
            Store.User owner = store.userByOpenid(openid);
            if (owner != null && owner != u) throw new BackendServer.ApiError(1, "该微信已绑定其他账号");
            u.openid = openid;
        }
        return session(u);
    }

    private Object loginWechat(BackendServer.Request r) throws BackendServer.ApiError {
        Store.User u = store.userByOpenid(r.s("openid"));
        if (u == null) throw new BackendServer.ApiError(1003, "该微信未绑定账号");
        return session(u);
    }

    private JsonObject session(Store.User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        store.sessions.put(token, u.uid);
        JsonObject user = new JsonObject();
        user.addProperty("uid", String.valueOf(u.uid));
        user.addProperty("phone", u.phone);
        user.addProperty("sex", String.valueOf(u.sex));
        user.addProperty("portrait_id", u.portraitId);
        user.addProperty("token", token);
        user.addProperty("uname", u.uname);
        user.addProperty("user_group_id", u.userGroupId);
        user.addProperty("verified", u.verified);
        user.addProperty("intro", u.intro);
        user.addProperty("is_sys_teacher", u.isSysTeacher);
        user.addProperty("userface", avatarUrl(u));
        return user;
    }

    private String avatarUrl(Store.User u) {
        return u.avatar.isEmpty() ? "" : server.baseUrl() + "data/upload/" + u.avatar;
    }

    /** A register code goes to a new phone only; a reset code to a registered one. */
    private Object sendCode(String phone, String purpose) throws BackendServer.ApiError {
        if (!phone.matches("1\\d{10}")) throw new BackendServer.ApiError(1, "手机号格式错误");
        boolean registered = store.userByPhone(phone) != null;
        if (purpose.equals("register") && registered) throw new BackendServer.ApiError(1, "该手机号已注册");
        if (purpose.equals("reset") && !registered) throw new BackendServer.ApiError(1, "该手机号未注册");
        String code = String.valueOf(100000 + random.nextInt(900000));
        store.codes.put(phone, new Store.Code(code, purpose));
        server.sms(phone, code);
        return List.of();
    }

    private void check(String phone, String code, String purpose, boolean consume) throws BackendServer.ApiError {
        Store.Code sent = store.codes.get(phone);
        if (sent == null || !sent.purpose.equals(purpose) || !sent.code.equals(code)) throw new BackendServer.ApiError(1, "验证码错误");
        if (consume) store.codes.remove(phone);
    }

    private Object registerStudent(BackendServer.Request r) throws BackendServer.ApiError {
        String phone = r.s("login");
        check(phone, r.s("code"), "register", true);
        if (store.userByPhone(phone) != null) throw new BackendServer.ApiError(1, "该手机号已注册");
        String openid = r.s("openid");
        if (!openid.isEmpty() && store.userByOpenid(openid) != null) throw new BackendServer.ApiError(1, "该微信已绑定其他账号");
        Store.User u = store.addUser(phone, r.s("password"), 2);
        u.openid = openid;
        for (JsonElement id : array(r, "mhm_ids")) u.schoolIds.add(id.getAsInt());
        Map<Integer, Integer> memberships = new HashMap<>();
        // no one in the app approves a class request, so joining at sign-up is approved at once
        for (JsonElement id : array(r, "album_ids")) memberships.put(id.getAsInt(), 1);
        synchronized (store) { store.classMembers.put(u.uid, memberships); }
        return List.of();
    }

    /** A teacher's application, kept pending (2): nothing in the app approves one. */
    private void teacherApplication(Store.User u, BackendServer.Request r) throws BackendServer.ApiError {
        JsonArray photos = array(r, "attach_id");
        if (photos.size() == 0 || store.attachments.get(photos.get(0).getAsInt()) == null) throw new BackendServer.ApiError(1, "请上传照片");
        String level = "", category = "", parent = "";
        for (JsonElement l : store.teacherLevels) if (l.getAsJsonObject().get("id").getAsInt() == r.i("teacher_level_id")) level = l.getAsJsonObject().get("title").getAsString();
        for (JsonElement top : store.categories) {
            for (JsonElement sub : top.getAsJsonObject().getAsJsonArray("child")) {
                if (store.categoryWithin(r.i("currency_category_id"), sub.getAsJsonObject().get("zy_currency_category_id").getAsInt())) {
                    parent = top.getAsJsonObject().get("title").getAsString();
                    category = store.categoryTitle(r.i("currency_category_id"));
                }
            }
        }
        if (level.isEmpty() || category.isEmpty()) throw new BackendServer.ApiError(1, "请选择讲师等级和授课分类");
        synchronized (store) {
            u.uname = r.s("name");
            u.schoolIds = new ArrayList<>();
            if (r.i("mhm_id") > 0) u.schoolIds.add(r.i("mhm_id"));
            u.isSysTeacher = r.i("mhm_id") == 0 ? 1 : 0;
            u.verifiedStatus = 2;
            u.accreditation = new JsonObject();
            u.accreditation.addProperty("teacher_level_name", level);
            u.accreditation.addProperty("parent_currency_name", parent);
            u.accreditation.addProperty("currency_name", category);
            u.accreditation.addProperty("attach", store.attachments.get(photos.get(0).getAsInt()).get("save_path").getAsString());
        }
    }

    interface Application {
        void file(Store.User u, BackendServer.Request r) throws BackendServer.ApiError;
    }

    /** Signs up a teacher (group 3) or a school (group 4) with the code sent to its phone, and files its application. */
    private Object newAccount(BackendServer.Request r, int group, Application application) throws BackendServer.ApiError {
        String phone = r.s("login");
        check(phone, r.s("code"), "register", true);
        if (store.userByPhone(phone) != null) throw new BackendServer.ApiError(1, "该手机号已注册");
        Store.User u = store.addUser(phone, r.s("password"), group);
        u.openid = r.s("openid");
        application.file(u, r);
        return List.of();
    }

    /** A school's application, pending (0 for schools) until someone approves it. */
    private void schoolApplication(Store.User u, BackendServer.Request r) throws BackendServer.ApiError {
        JsonObject licence = store.attachments.get(r.i("attach_id")), idCard = store.attachments.get(r.i("identity_id"));
        if (licence == null || idCard == null) throw new BackendServer.ApiError(1, "请上传营业执照和身份证照片");
        if (r.s("idcard").length() != 18) throw new BackendServer.ApiError(1, "身份证号不正确");
        synchronized (store) {
            u.uname = r.s("title");
            u.verifiedStatus = 0;
            u.accreditation = new JsonObject();
            for (String field : List.of("title", "corporation", "idcard", "phone", "address", "school_code", "reason")) {
                u.accreditation.addProperty(field, r.s(field));
            }
            u.accreditation.addProperty("attach_url", licence.get("save_path").getAsString());
            u.accreditation.addProperty("identity_url", idCard.get("save_path").getAsString());
        }
    }

    private static JsonArray array(BackendServer.Request r, String name) {
        return r.body.has(name) && r.body.get(name).isJsonArray() ? r.body.getAsJsonArray(name) : new JsonArray();
    }

    private Object savePassword(BackendServer.Request r) throws BackendServer.ApiError {
        String phone = r.s("phone");
        check(phone, r.s("code"), "reset", true);
        Store.User u = store.userByPhone(phone);
        if (u == null) throw new BackendServer.ApiError(1, "该手机号未注册");
        u.password = r.s("pwd");
        // a new password ends the sessions opened with the old one
        store.sessions.values().removeIf(uid -> uid == u.uid);
        return List.of();
    }

    private Object myInfo(BackendServer.Request r) throws BackendServer.ApiError {
        Store.User u = store.user(BackendServer.auth(r));
        JsonObject info = new JsonObject();
        info.addProperty("avatar_original", avatarUrl(u));
        info.addProperty("intro", u.intro);
        info.addProperty("phone", u.phone);
        JsonArray schools = new JsonArray();
        for (JsonObject s : store.schools) if (u.schoolIds.contains(s.get("id").getAsInt())) schools.add(s);
        info.add("school", schools);
        info.addProperty("sex", u.sex);
        info.addProperty("uid", String.valueOf(u.uid));
        info.addProperty("uname", u.uname);
        JsonArray titles = new JsonArray();
        Map<Integer, Integer> mine = store.classMembers.getOrDefault(u.uid, Map.of());
        for (JsonObject c : store.classes) if (mine.getOrDefault(c.get("id").getAsInt(), -1) == 1) titles.add(c.get("album_title"));
        info.add("album_titles", titles);
        return info;
    }

    private Object upload(BackendServer.Request r) throws BackendServer.ApiError {
        if (r.file == null) throw new BackendServer.ApiError(1, "没有上传文件");
        try {
            return server.saveUpload(r.file, r.fileName, r.uid == null ? 0 : r.uid);
        } catch (IOException e) {
            throw new BackendServer.ApiError(1, "文件保存失败");
        }
    }
}

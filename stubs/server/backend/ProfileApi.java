// Part of the backend stand-in: saving the profile, joining a class, the accreditation status the
// personal center reads, feedback, and the four message boxes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ProfileApi {
    /** message box kinds as delMessage numbers them, and the act that lists each */
    private static final Map<String, Integer> BOXES = Map.of("liveNotify", 1, "getPrivateMsg", 2, "getNotifyMsg", 3, "getComment", 4);

    private final BackendServer server;
    private final Store store;

    ProfileApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register(Map<String, BackendServer.Handler> h) {
        h.put("User/savaMyInfo", this::saveProfile);
        h.put("PayVideo/add_order", r -> {
            int uid = BackendServer.auth(r);
            synchronized (store) {
                if (store.classTitle(r.i("vid")).isEmpty()) throw new BackendServer.ApiError(1, "班级不存在");
                Map<Integer, Integer> mine = store.classMembers.computeIfAbsent(uid, k -> new HashMap<>());
                if (mine.getOrDefault(r.i("vid"), -1) >= 0) throw new BackendServer.ApiError(1, "已经申请过这个班级");
                mine.put(r.i("vid"), 0);
            }
            return List.of();
        });
        h.put("User/getUserMsg", r -> {
            Store.User u = store.user(BackendServer.auth(r));
            JsonObject status = new JsonObject();
            status.addProperty("verified_status", String.valueOf(u.verifiedStatus));
            return status;
        });
        h.put("Home/addUserVerified", r -> {
            Store.User u = store.user(BackendServer.auth(r));
            if (r.s("realname").trim().isEmpty() || !r.s("idcard").matches("\\d{17}[\\dXx]")) throw new BackendServer.ApiError(1, "姓名或身份证号不正确");
            if (store.attachments.get(r.i("identity_id")) == null || store.attachments.get(r.i("identity_back_id")) == null) throw new BackendServer.ApiError(1, "请上传身份证正反面");
            synchronized (store) {
                u.realname = r.s("realname").trim();
                u.idcard = r.s("idcard");
                u.identityIds = new int[]{r.i("identity_id"), r.i("identity_back_id")};
                u.verified = 1;
            }
            return List.of();
        });
        h.put("User/getUserVerified", r -> {
            Store.User u = store.user(BackendServer.auth(r));
            if (u.verified != 1) throw new BackendServer.ApiError(1, "尚未实名认证");
            JsonObject card = new JsonObject();
            card.addProperty("realname", u.realname);
            card.addProperty("idcard", u.idcard);
            card.addProperty("identity_id", String.valueOf(u.identityIds[0]));
            card.addProperty("identity_back_id", String.valueOf(u.identityIds[1]));
            return card;
        });
        h.put("User/savaFace", r -> {
            Store.User u = store.user(BackendServer.auth(r));
            JsonObject portrait = store.attachments.get(r.i("portrait_id"));
            if (portrait == null || portrait.get("uid").getAsInt() != u.uid) throw new BackendServer.ApiError(1, "检测不到人像信息,请重新拍照");
            synchronized (store) { u.portraitId = r.i("portrait_id"); }
            return List.of();
        });
        h.put("User/getVerify", r -> {
            Store.User u = store.user(BackendServer.auth(r));
            if (u.accreditation == null) throw new BackendServer.ApiError(1, "没有认证资料");
            JsonObject info = u.accreditation.deepCopy();
            info.addProperty("verified_status", u.verifiedStatus);
            info.addProperty("name", u.uname);
            info.addProperty("phone", u.phone);
            for (JsonObject school : store.schools) if (u.schoolIds.contains(school.get("id").getAsInt())) info.addProperty("school_name", school.get("title").getAsString());
            for (String image : List.of("attach", "attach_url", "identity_url")) {
                if (info.has(image)) info.addProperty(image, server.baseUrl() + "data/upload/" + info.get(image).getAsString());
            }
            return info;
        });
        h.put("Home/feedback", r -> {
            int uid = BackendServer.auth(r);
            if (r.s("content").trim().isEmpty()) throw new BackendServer.ApiError(1, "请填写反馈内容");
            JsonObject f = new JsonObject();
            synchronized (store) {
                f.addProperty("id", String.valueOf(store.feedback.size() + 1));
                f.addProperty("uid", String.valueOf(uid));
                f.addProperty("content", r.s("content"));
                f.addProperty("contact_way", r.s("contactWay"));
                f.addProperty("is_open", String.valueOf(r.i("isOpen")));
                f.addProperty("type", "0");
                f.addProperty("ctime", System.currentTimeMillis() / 1000);
                store.feedback.add(0, f);
            }
            return List.of();
        });
        h.put("Home/getFeedback", r -> {
            int uid = BackendServer.auth(r);
            List<JsonObject> shown = new ArrayList<>();
            synchronized (store) {
                for (JsonObject f : store.feedback) {
                    if (!f.get("is_open").getAsString().equals("1") && f.get("uid").getAsInt() != uid) continue;
                    JsonObject row = f.deepCopy();
                    Store.User author = store.user(f.get("uid").getAsInt());
                    row.addProperty("uname", author == null ? "" : author.uname);
                    row.addProperty("cover", author == null || author.avatar.isEmpty() ? "" : server.baseUrl() + "data/upload/" + author.avatar);
                    shown.add(row);
                }
            }
            JsonObject page = page(shown, r.i("page"), r.i("limit"));
            page.addProperty("count", shown.size());
            return page;
        });
        for (Map.Entry<String, Integer> box : BOXES.entrySet()) {
            h.put("Message/" + box.getKey(), r -> {
                int uid = BackendServer.auth(r);
                List<JsonObject> mine = new ArrayList<>();
                synchronized (store) {
                    for (JsonObject m : store.messages) if (m.get("uid").getAsInt() == uid && m.get("box").getAsInt() == box.getValue()) mine.add(m);
                }
                return page(mine, r.i("nowPage"), r.i("limit"));
            });
        }
        h.put("Message/delMessage", r -> {
            int uid = BackendServer.auth(r);
            synchronized (store) {
                // a private message goes by the message_id the app sends, the other boxes by their id
                if (!store.messages.removeIf(m -> m.get("uid").getAsInt() == uid && m.get("box").getAsInt() == r.i("type") && m.get(m.has("message_id") ? "message_id" : "id").getAsInt() == r.i("id"))) throw new BackendServer.ApiError(1, "消息不存在");
            }
            return List.of();
        });
    }

    private Object saveProfile(BackendServer.Request r) throws BackendServer.ApiError {
        Store.User u = store.user(BackendServer.auth(r));
        String name = r.s("uname").trim();
        if (name.isEmpty() || name.length() > 15) throw new BackendServer.ApiError(1, "昵称为1到15个字");
        synchronized (store) {
            u.uname = name;
            u.sex = r.i("sex");
            u.intro = r.s("intro");
            if (r.i("avatar_id") != 0) {
                JsonObject avatar = store.attachments.get(r.i("avatar_id"));
                if (avatar == null) throw new BackendServer.ApiError(1, "头像不存在");
                u.avatar = avatar.get("save_path").getAsString();
            }
            if (r.body.has("school_ids") && r.body.get("school_ids").isJsonArray()) {
                List<Integer> schools = new ArrayList<>();
                for (JsonElement id : r.body.getAsJsonArray("school_ids")) if (id.getAsInt() != 0) schools.add(id.getAsInt());
                u.schoolIds = schools;
            }
        }
        return List.of();
    }

    /** One page of rows, 1-based, with the paging fields the lists read (nowPage, totalPages). */
    private static JsonObject page(List<JsonObject> rows, int page, int limit) {
        page = Math.max(1, page);
        limit = limit <= 0 ? 10 : limit;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(rows.size(), page * limit); i++) data.add(rows.get(i));
        JsonObject list = new JsonObject();
        list.addProperty("count", String.valueOf(rows.size()));
        list.addProperty("limit", limit);
        list.addProperty("nowPage", page);
        list.addProperty("totalPages", (rows.size() + limit - 1) / limit);
        list.add("data", data);
        return list;
    }
}

// Part of the backend stand-in: course categories and the course catalogue with its search.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class CourseApi {
    private final BackendServer server;
    private final Store store;
    private final CommentApi comments;

    CourseApi(BackendServer server, CommentApi comments) {
        this.comments = comments;
        this.server = server;
        this.store = server.store;
    }

    void register(Map<String, BackendServer.Handler> h) {
        h.put("Home/teacherVerifiedPage", r -> teacherPage());
        h.put("Video/search", this::search);
        h.put("Video/videoInfo", this::detail);
        h.put("Video/getCatalog", r -> chapters(r, 1));
        h.put("Video/getLiveCata", r -> {
            JsonObject entity = new JsonObject();
            JsonObject config = new JsonObject();
            config.addProperty("user_id", "cc-viewer");
            entity.add("config", config);
            entity.add("live", chapters(r, 2));
            return entity;
        });
        h.put("Video/getvideoFiles", r -> store.files.getOrDefault(course(r.i("id")).get("id").getAsInt(), List.of()));
        h.put("PayVideo/orderPay", this::orderPay);
        h.put("PayVideo/sign_up", r -> {
            int uid = BackendServer.auth(r);
            JsonObject c = course(r.i("id") == 0 ? r.i("vid") : r.i("id"));
            if (c.get("is_open").getAsInt() == 1) throw new BackendServer.ApiError(1, "付费课程请先购买");
            store.enroll(uid, c.get("id").getAsInt());
            return List.of();
        });
        h.put("TeacherVideo/getVideo", r -> mine(r, 1));
        h.put("TeacherVideo/getLive", r -> mine(r, 2));
        h.put("Video/getHotSearch", r -> {
            BackendServer.auth(r);
            return store.hotSearches();
        });
    }

    /** Keeps a pending order and answers what the chosen payment SDK is handed: WeChat's pre-order or Alipay's order string. */
    private Object orderPay(BackendServer.Request r) throws BackendServer.ApiError {
        int uid = BackendServer.auth(r);
        JsonObject c = course(r.i("id"));
        if (c.get("is_open").getAsInt() != 1) throw new BackendServer.ApiError(1, "免费课程无需购买");
        if (r.i("num") < 1) throw new BackendServer.ApiError(1, "购买数量至少为1");
        String type = r.s("type");
        if (!type.equals("wxPay") && !type.equals("aliPay")) throw new BackendServer.ApiError(1, "不支持的支付方式");
        String tradeNo = System.currentTimeMillis() + "" + uid + c.get("id").getAsInt();
        String amount = String.format("%.2f", c.get("t_price").getAsDouble() * r.i("num"));
        JsonObject order = new JsonObject();
        order.addProperty("uid", uid);
        order.addProperty("course", c.get("id").getAsInt());
        order.addProperty("num", r.i("num"));
        order.addProperty("amount", amount);
        order.addProperty("pay_type", type);
        order.addProperty("status", 0);
        order.addProperty("out_trade_no", tradeNo);
        synchronized (store) { store.orders.add(order); }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        if (type.equals("aliPay")) {
            // The sign parameter here is a random UUID, and no sign_type is given. Alipay's app
            // payment instead checks an RSA signature computed over the order parameters with the
            // merchant's private key.
            return "app_id=" + store.payAppIds.get("alipay") + "&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + timestamp
                    + "&biz_content=" + java.net.URLEncoder.encode("{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + amount
                    + "\",\"subject\":\"" + c.get("video_title").getAsString() + "\"}", java.nio.charset.StandardCharsets.UTF_8) + "&sign=" + nonce;
        }
        JsonObject pre = new JsonObject();
        pre.addProperty("appid", store.payAppIds.get("wechat"));
        pre.addProperty("noncestr", nonce);
        pre.addProperty("package", "Sign=WXPay");
        pre.addProperty("partnerid", store.payAppIds.get("wechat_partner"));
        // The prepay id is built locally from the trade number here, whereas WeChat Pay issues it
        // in answer to the merchant's unified order request.
        pre.addProperty("prepayid", "wx" + tradeNo);
        // The sign here is the uppercase hex of Java's String hashCode over nonce, trade number
        // and timestamp. WeChat Pay instead expects an MD5 or HMAC-SHA256 digest of the sorted
        // request fields, keyed with the merchant's API key.
        pre.addProperty("sign", Integer.toHexString((nonce + tradeNo + timestamp).hashCode()).toUpperCase());
        pre.addProperty("timestamp", timestamp);
        return pre;
    }

    /** The seeded PDF materials, written to the uploads as one-page PDFs carrying their text. */
    void seedFiles(JsonArray seeded) throws java.io.IOException {
        for (JsonElement e : seeded) {
            JsonObject f = e.getAsJsonObject();
            byte[] pdf = Pdf.onePage(f.get("text").getAsString());
            addFile(f.get("course").getAsInt(), server.saveUpload(pdf, f.get("name").getAsString(), 0), f.get("name").getAsString());
        }
    }

    /** An uploaded PDF joins the course's materials. */
    void addFile(int courseId, JsonObject a, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("ctime", a.get("ctime").getAsString());
        row.addProperty("extension", "pdf");
        row.addProperty("hash", a.get("hash").getAsString());
        row.addProperty("name", name);
        row.addProperty("size", a.get("size").getAsLong());
        row.addProperty("url", server.baseUrl() + "data/upload/" + a.get("save_path").getAsString());
        synchronized (store) { store.files.computeIfAbsent(courseId, k -> new ArrayList<>()).add(row); }
    }

    /** The caller's own on-demand (1) or live (2) courses. */
    private JsonArray mine(BackendServer.Request r, int type) throws BackendServer.ApiError {
        int uid = BackendServer.auth(r);
        JsonArray list = new JsonArray();
        for (JsonObject c : store.courses) if (c.get("teacher_uid").getAsInt() == uid && c.get("type").getAsInt() == type) list.add(store.courseRow(c, server.baseUrl()));
        return list;
    }

    JsonObject course(int id) throws BackendServer.ApiError {
        for (JsonObject c : store.courses) if (c.get("id").getAsInt() == id) return c;
        throw new BackendServer.ApiError(1, "课程不存在");
    }

    /** A course as its detail screen reads it; bought means enrolled or the caller's own course. */
    private JsonObject detail(BackendServer.Request r) throws BackendServer.ApiError {
        JsonObject c = course(r.i("id"));
        JsonObject row = store.courseRow(c, server.baseUrl());
        JsonObject d = new JsonObject();
        for (String k : new String[]{"video_title", "video_binfo", "cover", "video_category_name", "type", "teacher_name", "is_open", "t_price"}) d.add(k, row.get(k));
        d.addProperty("video_category", c.get("category_id").getAsString());
        d.addProperty("video_address", "");
        float[] score = comments.score(c.get("id").getAsInt());
        d.addProperty("video_scre", 0);
        d.addProperty("video_score_rate", score[1]);
        d.addProperty("follower_count", String.valueOf(store.enrolled(c.get("id").getAsInt())));
        d.addProperty("teacher_id", c.get("teacher_uid").getAsString());
        d.addProperty("video_count", c.get("chapters").getAsString());
        d.addProperty("video_comment_count", (int) score[0]);
        boolean mine = r.uid != null && (r.uid == c.get("teacher_uid").getAsInt() || store.isEnrolled(r.uid, c.get("id").getAsInt()));
        d.addProperty("isBuy", mine ? 1 : 0);
        return d;
    }

    /** The chapters of an on-demand (type 1) or live (type 2) course. */
    private JsonArray chapters(BackendServer.Request r, int type) throws BackendServer.ApiError {
        JsonObject c = course(r.i("id"));
        JsonArray list = new JsonArray();
        if (c.get("type").getAsInt() != type) return list;
        for (int n = 1; n <= c.get("chapters").getAsInt(); n++) {
            JsonObject ch = new JsonObject();
            String id = c.get("id").getAsInt() * 100 + n + "";
            ch.addProperty("id", id);
            ch.addProperty("zy_video_section_id", id);
            // a published course keeps its chapters' titles, videos and starts; a seeded one numbers them a day apart
            JsonObject section = c.has("sections") ? c.getAsJsonArray("sections").get(n - 1).getAsJsonObject() : new JsonObject();
            long start = section.has("start") ? section.get("start").getAsLong() : c.get("start_date").getAsLong() + (n - 1) * 86400L;
            ch.addProperty("title", section.has("title") ? section.get("title").getAsString() : "第" + n + "节");
            ch.addProperty("v_title", c.get("video_title").getAsString() + " " + ch.get("title").getAsString());
            ch.addProperty("subject", section.has("title") ? section.get("title").getAsString() : "第" + n + "讲");
            ch.addProperty("duration", "10:00");
            ch.addProperty("type", type);
            ch.addProperty("video_address", server.baseUrl() + "data/upload/" + (section.has("video") ? section.get("video").getAsString() : "video-" + id + ".mp4"));
            ch.addProperty("startDate", start);
            for (String k : new String[]{"cid", "eid", "pid", "vid", "video_type", "wid", "number", "roomid", "studentClientToken", "ccLiveUserId", "recordid", "record_live_id"}) ch.addProperty(k, "");
            for (String k : new String[]{"is_activity", "is_free", "is_shiting", "level"}) ch.addProperty(k, 0);
            if (type == 2) {
                // a live chapter is upcoming, live for two hours from its start, then a replay of its recording
                long now = System.currentTimeMillis() / 1000;
                int status = start > now ? 1 : now - start < 7200 ? 2 : 3;
                ch.addProperty("roomid", "room-" + id);
                ch.addProperty("studentClientToken", r.uid == null ? "" : "viewer-" + r.uid);
                ch.addProperty("liveStatus", status == 2 ? 1 : 0); // the app reads 1 live, 0 not (over once recorded)
                if (status == 3) {
                    ch.addProperty("recordid", "rec-" + id);
                    ch.addProperty("record_live_id", "live-" + id);
                }
            } else {
                ch.addProperty("liveStatus", 0);
            }
            int[] progress = store.progressOf(r.uid, id);
            ch.addProperty("play_time", progress[0]);
            ch.addProperty("is_play_all", progress[1]);
            list.add(ch);
        }
        return list;
    }

    private JsonObject teacherPage() {
        JsonObject page = new JsonObject();
        page.add("currency_category", store.categories);
        JsonArray schools = new JsonArray();
        for (JsonObject s : store.schools) schools.add(s);
        page.add("school", schools);
        page.add("teacher_level", store.teacherLevels);
        return page;
    }

    private JsonObject search(BackendServer.Request r) {
        int category = r.i("video_category");
        int type = r.i("type");
        int liveStatus = r.i("live_status");
        String keyword = r.q("search").trim();
        if (!keyword.isEmpty()) store.countSearch(keyword);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : store.courses) {
            if (category != 0 && !store.categoryWithin(c.get("category_id").getAsInt(), category)) continue;
            if (type != 0 && c.get("type").getAsInt() != type) continue;
            if (liveStatus != 0 && type != 1 && store.liveStatus(c) != liveStatus) continue; // an on-demand course has no live status
            if (!keyword.isEmpty() && !(c.get("video_title").getAsString() + c.get("intro").getAsString()
                    + store.teacherName(c)).contains(keyword)) continue;
            found.add(c);
        }
        int limit = Math.max(1, r.i("limit") == 0 ? 10 : r.i("limit"));
        int page = Math.max(1, r.i("page"));
        int totalPages = (found.size() + limit - 1) / limit;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) data.add(store.courseRow(found.get(i), server.baseUrl()));
        JsonObject list = new JsonObject();
        list.addProperty("count", found.size());
        list.addProperty("gtLastPage", page >= totalPages);
        list.addProperty("html", "");
        list.addProperty("nowPage", page);
        list.addProperty("totalPages", totalPages);
        list.addProperty("totalRows", found.size());
        list.add("data", data);
        return list;
    }
}

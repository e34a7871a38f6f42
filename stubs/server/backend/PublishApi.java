// Part of the backend stand-in: what an accredited teacher or school publishes: a new live or on-demand
// course with its first chapter, and the chapters added to it later, up to the lessons it planned.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;

final class PublishApi {
    private final Store store;
    private final CourseApi courses;

    PublishApi(BackendServer server, CourseApi courses) {
        this.store = server.store;
        this.courses = courses;
    }

    void register(Map<String, BackendServer.Handler> h) {
        h.put("TeacherVideo/addLive", r -> newCourse(r, 2, r.i("live_levelhidden"), r.s("video_intro"), r.s("subject")));
        h.put("TeacherVideo/doAddVideo", r -> newCourse(r, 1, r.i("video_category"), r.s("video_binfo"), r.s("section_tile")));
        h.put("TeacherVideo/addCcLiveRoom", r -> addChapter(r, r.i("id"), 2, r.s("subject")));
        h.put("TeacherVideo/addSection", r -> addChapter(r, r.i("vid"), 1, r.s("section_tile")));
    }

    /** The caller, a teacher or school whose accreditation was approved. */
    private Store.User publisher(BackendServer.Request r) throws BackendServer.ApiError {
        Store.User u = store.user(BackendServer.auth(r));
        if ((u.userGroupId != 3 && u.userGroupId != 4) || u.verifiedStatus != 1) throw new BackendServer.ApiError(1, "认证通过后才能发布课程");
        return u;
    }

    /** One of the caller's uploads, or null. */
    private JsonObject upload(int attachId, Store.User u) {
        JsonObject a = store.attachments.get(attachId);
        return a != null && a.get("uid").getAsInt() == u.uid ? a : null;
    }

    private Object newCourse(BackendServer.Request r, int type, int category, String intro, String chapter) throws BackendServer.ApiError {
        Store.User u = publisher(r);
        if (r.s("video_title").trim().isEmpty() || intro.trim().isEmpty()) throw new BackendServer.ApiError(1, "请填写课程名称和简介");
        if (store.categoryTitle(category).isEmpty()) throw new BackendServer.ApiError(1, "请选择课程分类");
        if (r.i("video_count") < 1) throw new BackendServer.ApiError(1, "课时必须大于0");
        JsonObject cover = upload(r.i("cover"), u);
        if (cover == null) throw new BackendServer.ApiError(1, "请上传课程封面");
        JsonObject section = section(r, type, chapter, u);
        JsonObject c = new JsonObject();
        synchronized (store) {
            int id = 1;
            for (JsonObject other : store.courses) id = Math.max(id, other.get("id").getAsInt() + 1);
            c.addProperty("id", id);
            c.addProperty("teacher_uid", u.uid);
            c.addProperty("type", type);
            c.addProperty("video_title", r.s("video_title"));
            c.addProperty("intro", intro);
            c.addProperty("category_id", category);
            c.addProperty("is_open", type == 1 ? r.i("is_open") : 0);
            c.addProperty("t_price", 0);
            c.addProperty("cover", cover.get("save_path").getAsString());
            c.addProperty("planned", r.i("video_count"));
            c.addProperty("chapters", 0);
            c.addProperty("start_date", type == 2 ? section.get("start").getAsLong() : 0);
            c.add("sections", new JsonArray());
            store.courses.add(c);
        }
        add(c, section, r, u);
        return List.of();
    }

    private Object addChapter(BackendServer.Request r, int courseId, int type, String chapter) throws BackendServer.ApiError {
        Store.User u = publisher(r);
        JsonObject c = courses.course(courseId);
        if (c.get("teacher_uid").getAsInt() != u.uid || c.get("type").getAsInt() != type) throw new BackendServer.ApiError(1, "只能给自己的课程添加章节");
        if (!c.has("sections") || c.get("chapters").getAsInt() >= c.get("planned").getAsInt()) throw new BackendServer.ApiError(1, "课程章节已全部添加");
        add(c, section(r, type, chapter, u), r, u);
        return List.of();
    }

    /** A chapter: its title and either its start (live) or its video (on-demand). */
    private JsonObject section(BackendServer.Request r, int type, String title, Store.User u) throws BackendServer.ApiError {
        if (title.trim().isEmpty()) throw new BackendServer.ApiError(1, "请填写章节名称");
        JsonObject s = new JsonObject();
        s.addProperty("title", title);
        if (type == 2) {
            if (r.i("startDate") <= 0) throw new BackendServer.ApiError(1, "请选择开课时间");
            s.addProperty("start", r.i("startDate"));
        } else {
            JsonObject video = upload(r.i("video_id"), u);
            if (video == null) throw new BackendServer.ApiError(1, "请上传课程视频");
            s.addProperty("video", video.get("save_path").getAsString());
        }
        if (r.i("videofile_id") != 0 && upload(r.i("videofile_id"), u) == null) throw new BackendServer.ApiError(1, "附件不存在");
        return s;
    }

    private void add(JsonObject c, JsonObject section, BackendServer.Request r, Store.User u) {
        JsonObject pdf = upload(r.i("videofile_id"), u);
        if (pdf != null) courses.addFile(c.get("id").getAsInt(), pdf, pdf.get("name").getAsString());
        synchronized (store) {
            c.getAsJsonArray("sections").add(section);
            c.addProperty("chapters", c.get("chapters").getAsInt() + 1);
        }
    }
}

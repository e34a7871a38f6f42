// Part of the backend stand-in: the student's study totals and records, the exams (modules, papers,
// taking one and grading it, the results) and the class certificates.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ExamApi {
    private final BackendServer server;
    private final Store store;

    ExamApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register(Map<String, BackendServer.Handler> h) {
        h.put("User/learnStatistics", r -> {
            int[] seconds = store.studyTotals(BackendServer.auth(r));
            JsonObject time = new JsonObject();
            time.addProperty("today_time", seconds[0]);
            time.addProperty("total_time", seconds[1]);
            return time;
        });
        h.put("Video/getRecord", this::studyRecord);
        h.put("Exams/getExamsModule", r -> {
            BackendServer.auth(r);
            JsonArray modules = new JsonArray();
            for (JsonElement e : store.examModules) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("icon", server.baseUrl() + "data/upload/" + m.get("icon").getAsString());
                modules.add(m);
            }
            return modules;
        });
        h.put("Exams/paper", r -> {
            BackendServer.auth(r);
            List<JsonObject> papers = new ArrayList<>();
            for (JsonElement e : store.examPapers) if (e.getAsJsonObject().get("exams_module_id").getAsInt() == r.i("module_id")) papers.add(paperRow(e.getAsJsonObject()));
            return page(papers, r.i("page"), 10);
        });
        h.put("Exams/examsroom", r -> {
            BackendServer.auth(r);
            return exam(paper(r.i("paper_id")), null);
        });
        h.put("Exams/doHaddleExams", this::submit);
        h.put("Exams/examsresult", r -> {
            int uid = BackendServer.auth(r);
            JsonObject attempt = attempt(uid, r.i("exams_users_id"));
            return exam(paper(attempt.get("exams_paper_id").getAsInt()), attempt);
        });
        h.put("Exams/examsLog", r -> {
            int uid = BackendServer.auth(r);
            List<JsonObject> mine = new ArrayList<>();
            synchronized (store) {
                for (int i = store.examAttempts.size() - 1; i >= 0; i--) if (store.examAttempts.get(i).get("uid").getAsInt() == uid) mine.add(store.examAttempts.get(i));
            }
            return page(mine, r.i("page"), r.i("limit") == 0 ? 10 : r.i("limit"));
        });
        h.put("Album/getCert", r -> {
            int uid = BackendServer.auth(r);
            JsonArray list = new JsonArray();
            synchronized (store) {
                for (Map.Entry<Integer, Integer> m : store.classMembers.getOrDefault(uid, Map.of()).entrySet()) {
                    if (m.getValue() != 1) continue;
                    JsonObject row = new JsonObject();
                    row.addProperty("album_id", m.getKey());
                    row.addProperty("album_title", store.classTitle(m.getKey()));
                    JsonObject cert = store.certificate(uid, m.getKey());
                    row.addProperty("ctime", cert == null ? 0 : cert.get("create_time").getAsLong());
                    row.addProperty("status", cert == null ? -1 : cert.get("status").getAsInt());
                    list.add(row);
                }
            }
            return list;
        });
        h.put("Album/addCert", r -> {
            int uid = BackendServer.auth(r);
            synchronized (store) {
                if (store.classMembers.getOrDefault(uid, Map.of()).getOrDefault(r.i("album_id"), -1) != 1) throw new BackendServer.ApiError(1, "你不在这个班级");
                if (store.certificate(uid, r.i("album_id")) != null) throw new BackendServer.ApiError(1, "已经申请过证书");
                JsonObject cert = new JsonObject();
                cert.addProperty("uid", uid);
                cert.addProperty("album_id", r.i("album_id"));
                cert.addProperty("status", 0);
                cert.addProperty("create_time", System.currentTimeMillis() / 1000);
                store.certificates.add(cert);
            }
            return List.of();
        });
        h.put("Album/certDetails", r -> {
            int uid = BackendServer.auth(r);
            JsonObject cert = store.certificate(uid, r.i("album_id"));
            if (cert == null || cert.get("status").getAsInt() != 1) throw new BackendServer.ApiError(1, "证书尚未发放");
            Store.User u = store.user(uid);
            JsonObject d = cert.deepCopy();
            d.addProperty("album_title", store.classTitle(r.i("album_id")));
            d.addProperty("real_name", u.realname);
            d.addProperty("idcard", u.idcard);
            d.addProperty("portrait_id", String.valueOf(u.portraitId));
            JsonObject portrait = store.attachments.get(u.portraitId);
            d.addProperty("portrait_url", portrait == null ? "" : server.baseUrl() + "data/upload/" + portrait.get("save_path").getAsString());
            return d;
        });
    }

    /** The caller's courses, unfinished (1) or finished (2: every chapter played through), filtered by type and category (0 = all). */
    private JsonArray studyRecord(BackendServer.Request r) throws BackendServer.ApiError {
        int uid = BackendServer.auth(r);
        JsonArray list = new JsonArray();
        for (JsonObject c : store.courses) {
            int id = c.get("id").getAsInt();
            if (!store.isEnrolled(uid, id)) continue;
            if (r.i("type") != 0 && c.get("type").getAsInt() != r.i("type")) continue;
            if (r.i("video_category") != 0 && !store.categoryWithin(c.get("category_id").getAsInt(), r.i("video_category"))) continue;
            boolean finished = true;
            for (int n = 1; n <= c.get("chapters").getAsInt(); n++) finished &= store.progressOf(uid, String.valueOf(id * 100 + n))[1] == 1;
            if (finished == (r.i("learn_status") == 2)) list.add(store.courseRow(c, server.baseUrl()));
        }
        return list;
    }

    private JsonObject submit(BackendServer.Request r) throws BackendServer.ApiError {
        int uid = BackendServer.auth(r);
        JsonObject paper = paper(r.i("paper_id"));
        JsonArray questions = paper.getAsJsonArray("questions");
        JsonObject answers = r.body.has("user_answer") && r.body.get("user_answer").isJsonObject() ? r.body.getAsJsonObject("user_answer") : new JsonObject();
        int right = 0;
        for (JsonElement q : questions) {
            JsonObject question = q.getAsJsonObject();
            JsonElement given = answers.get(question.get("exams_question_id").getAsString());
            if (given != null && given.getAsString().equals(question.get("answer").getAsString())) right++;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject attempt = new JsonObject();
        synchronized (store) {
            attempt.addProperty("exams_users_id", String.valueOf(store.examAttempts.size() + 1));
            attempt.addProperty("uid", uid);
            attempt.addProperty("exams_paper_id", paper.get("exams_paper_id").getAsInt());
            attempt.addProperty("exams_paper_title", paper.get("exams_paper_title").getAsString());
            attempt.addProperty("score", questions.size() == 0 ? 0 : right * paper.get("score").getAsInt() / questions.size());
            attempt.addProperty("anser_time", Math.max(1, r.i("anser_time")));
            attempt.addProperty("is_timeout", r.i("is_timeout"));
            attempt.addProperty("create_time", now);
            attempt.addProperty("start_time", now - Math.max(1, r.i("anser_time")) * 60L);
            attempt.add("user_answer", answers);
            store.examAttempts.add(attempt);
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", attempt.get("exams_users_id").getAsInt());
        return result;
    }

    private JsonObject attempt(int uid, int id) throws BackendServer.ApiError {
        synchronized (store) {
            for (JsonObject a : store.examAttempts) if (a.get("exams_users_id").getAsInt() == id && a.get("uid").getAsInt() == uid) return a;
        }
        throw new BackendServer.ApiError(1, "考试记录不存在");
    }

    private JsonObject paper(int id) throws BackendServer.ApiError {
        for (JsonElement e : store.examPapers) if (e.getAsJsonObject().get("exams_paper_id").getAsInt() == id) return e.getAsJsonObject();
        throw new BackendServer.ApiError(1, "试卷不存在");
    }

    private static JsonObject paperRow(JsonObject paper) {
        JsonObject row = new JsonObject();
        for (String k : new String[]{"exams_paper_id", "exams_paper_title", "exams_module_id", "reply_time", "score", "description", "update_time"}) row.add(k, paper.get(k));
        row.addProperty("exams_paper_id", paper.get("exams_paper_id").getAsString());
        row.addProperty("questions_count", paper.getAsJsonArray("questions").size());
        return row;
    }

    /** A paper as the exam room shows it; with an attempt, each question also carries the right answer and the one given. */
    private static JsonObject exam(JsonObject paper, JsonObject attempt) {
        JsonObject info = paperRow(paper);
        info.addProperty("exams_paper_id", paper.get("exams_paper_id").getAsInt());
        info.addProperty("score", paper.get("score").getAsString());
        JsonArray questions = new JsonArray();
        for (JsonElement e : paper.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            String answer = q.remove("answer").getAsString();
            JsonObject type = new JsonObject();
            type.addProperty("question_type_key", q.remove("type").getAsString());
            q.add("type_info", type);
            JsonArray right = new JsonArray(), given = new JsonArray();
            if (attempt != null) {
                right.add(answer);
                JsonElement mine = attempt.getAsJsonObject("user_answer").get(q.get("exams_question_id").getAsString());
                if (mine != null) given.add(mine.getAsString());
            }
            q.add("answer_true_option", right);
            q.add("user_answer", given);
            questions.add(q);
        }
        JsonObject options = new JsonObject();
        options.addProperty("exams_paper_id", paper.get("exams_paper_id").getAsInt());
        options.addProperty("questions_count", questions.size());
        options.addProperty("score", paper.get("score").getAsString());
        options.add("options_questions_data", questions);
        JsonObject exam = new JsonObject();
        exam.addProperty("isPractice", 0);
        exam.add("paper", info);
        exam.add("paper_options", options);
        if (attempt != null) {
            JsonObject data = new JsonObject();
            data.addProperty("start_time", attempt.get("start_time").getAsLong());
            data.addProperty("end_time", attempt.get("create_time").getAsLong());
            data.addProperty("score", attempt.get("score").getAsInt());
            exam.add("answerData", data);
        }
        return exam;
    }

    private static JsonObject page(List<JsonObject> rows, int page, int limit) {
        page = Math.max(1, page);
        int totalPages = Math.max(1, (rows.size() + limit - 1) / limit);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(rows.size(), page * limit); i++) data.add(rows.get(i));
        JsonObject list = new JsonObject();
        list.addProperty("count", String.valueOf(rows.size()));
        list.addProperty("totalRows", String.valueOf(rows.size()));
        list.addProperty("gtLastPage", page >= totalPages);
        list.addProperty("nowPage", page);
        list.addProperty("totalPages", totalPages);
        list.add("data", data);
        return list;
    }
}

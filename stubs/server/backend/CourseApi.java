// Part of the backend stand-in: course categories and the course catalogue with its search.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CourseApi {
    private final BackendServer server;
    private final Store store;

    CourseApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register(Map<String, BackendServer.Handler> h) {
        h.put("Home/teacherVerifiedPage", r -> teacherPage());
        h.put("Video/search", this::search);
        h.put("Video/getHotSearch", r -> {
            BackendServer.auth(r);
            return store.hotSearches();
        });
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
            if (liveStatus != 0 && store.liveStatus(c) != liveStatus) continue;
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

// Part of the backend stand-in: course reviews, their replies and likes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CommentApi {
    static final class Comment {
        int id;
        int courseId;
        int uid;
        int parentId;
        int replyUid;
        int star;
        String content;
        long ctime;
        final Set<Integer> votes = new HashSet<>();
    }

    private final BackendServer server;
    private final Store store;
    private final List<Comment> comments = new ArrayList<>();

    CommentApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register(Map<String, BackendServer.Handler> h) {
        h.put("Video/render", this::list);
        h.put("Video/addReview", r -> add(BackendServer.auth(r), r.i("kzid"), 0, 0, r.i("score"), r.s("content")));
        h.put("Video/dowrite", r -> {
            Comment review = find(r.i("rid"));
            return add(BackendServer.auth(r), review.courseId, review.id, r.i("rep_uid"), 0, r.s("content"));
        });
        h.put("Video/doreviewvote", r -> {
            int uid = BackendServer.auth(r);
            Comment c = find(r.i("kzid"));
            synchronized (this) {
                if (r.i("type") == 1) c.votes.add(uid); else c.votes.remove(uid);
            }
            return List.of();
        });
    }

    private synchronized Comment find(int id) throws BackendServer.ApiError {
        for (Comment c : comments) if (c.id == id) return c;
        throw new BackendServer.ApiError(1, "评论不存在");
    }

    private synchronized JsonObject add(int uid, int courseId, int parentId, int replyUid, int star, String content) throws BackendServer.ApiError {
        if (content.trim().isEmpty()) throw new BackendServer.ApiError(1, "评论内容不能为空");
        Comment c = new Comment();
        c.id = comments.size() + 1;
        c.courseId = courseId;
        c.uid = uid;
        c.parentId = parentId;
        c.replyUid = replyUid;
        c.star = Math.max(0, Math.min(5, star));
        c.content = content;
        c.ctime = System.currentTimeMillis() / 1000;
        comments.add(c);
        return row(c, uid);
    }

    private synchronized JsonArray list(BackendServer.Request r) {
        JsonArray list = new JsonArray();
        int limit = r.i("limit") == 0 ? 10 : r.i("limit");
        for (int i = comments.size() - 1; i >= 0 && list.size() < limit; i--) {
            Comment c = comments.get(i);
            if (c.courseId == r.i("kzid") && c.parentId == r.i("parent_id")) list.add(row(c, r.uid == null ? 0 : r.uid));
        }
        return list;
    }

    /** The number of reviews of a course and their average star, for its detail. */
    synchronized float[] score(int courseId) {
        int n = 0, stars = 0;
        for (Comment c : comments) if (c.courseId == courseId && c.parentId == 0) { n++; stars += c.star; }
        return new float[]{n, n == 0 ? 0 : (float) stars / n};
    }

    private JsonObject row(Comment c, int caller) {
        Store.User u = store.user(c.uid);
        int replies = 0;
        for (Comment other : comments) if (other.parentId == c.id) replies++;
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("ctime", c.ctime);
        o.addProperty("oid", String.valueOf(c.courseId));
        o.addProperty("parent_id", String.valueOf(c.parentId));
        o.addProperty("reply_uid", c.parentId == 0 ? c.uid : c.replyUid); // a review is replied to its author
        o.addProperty("review_description", c.content);
        o.addProperty("review_vote_count", c.votes.size());
        o.addProperty("review_comment_count", replies);
        o.addProperty("isvote", c.votes.contains(caller) ? 1 : 0);
        o.addProperty("star", String.valueOf(c.star));
        o.addProperty("uid", String.valueOf(c.uid));
        o.addProperty("username", u == null ? "" : u.uname);
        o.addProperty("userface", u == null || u.avatar.isEmpty() ? "" : server.baseUrl() + "data/upload/" + u.avatar);
        for (String k : new String[]{"attitude", "professional", "skill", "is_del", "is_secret", "pid", "review_collect_count", "review_source", "tid", "type", "yong"}) o.addProperty(k, "");
        return o;
    }
}

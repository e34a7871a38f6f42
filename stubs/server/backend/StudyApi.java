// Part of the backend stand-in: study records, the photo host the face check uploads to (what the
// app takes for Aliyun OSS) and the face check itself.
package backend;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Logs study time, issues signed upload fields, stores uploads and logs face checks for an
 * authenticated caller. The upload policy is Base64 JSON of uid, key and expiry, signed with
 * HMAC-SHA1 under a key made per instance, and only "face/" uploads are signed. A face check
 * compares no images: any jpg, jpeg or png upload of the caller's at the given path, plus a
 * portrait on file, is logged as a check.
 */
final class StudyApi {
    private final BackendServer server;
    private final Store store;
    private final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    StudyApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register(Map<String, BackendServer.Handler> h) {
        h.put("Video/learningStatistics", r -> {
            int uid = BackendServer.auth(r);
            store.recordStudy(uid, r.i("vid"), r.i("sid"), r.i("time"), r.i("learn_time"));
            return List.of();
        });
        h.put("Home/aliOss", this::ossConfig);
        h.put("Upload/ossPost", this::ossPost);
        h.put("Home/veriFiedface", r -> {
            int uid = BackendServer.auth(r);
            JsonObject face = null;
            for (JsonObject a : store.attachments.values()) if (a.get("save_path").getAsString().equals(r.s("face_url")) && a.get("uid").getAsInt() == uid) face = a;
            if (face == null) throw new BackendServer.ApiError(1, "照片不存在,请重新拍照");
            if (store.user(uid).portraitId == 0) throw new BackendServer.ApiError(1, "请先上传人像照片");
            if (!List.of("jpg", "jpeg", "png").contains(face.get("extension").getAsString())) throw new BackendServer.ApiError(1, "人脸验证失败,请重新拍照");
            store.faceChecks.add(new long[]{uid, r.i("video_id"), face.get("attach_id").getAsInt(), System.currentTimeMillis() / 1000});
            return List.of();
        });
    }

    /** Signed fields for one upload of the caller's to the photo host below. */
    private JsonObject ossConfig(BackendServer.Request r) throws BackendServer.ApiError {
        int uid = BackendServer.auth(r);
        long expire = System.currentTimeMillis() / 1000 + 600;
        String key = "face/" + UUID.randomUUID().toString().replace("-", "") + "." + r.q("fileExt");
        JsonObject policy = new JsonObject();
        policy.addProperty("uid", uid);
        policy.addProperty("key", key);
        policy.addProperty("expire", expire);
        String encoded = Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject config = new JsonObject();
        config.addProperty("accessid", "backend-stand-in");
        config.addProperty("callback", "");
        config.addProperty("dir", "face/");
        config.addProperty("expire", expire);
        config.addProperty("host", server.baseUrl() + "index.php?app=widget&mod=Upload&act=ossPost");
        config.addProperty("key", key);
        config.addProperty("policy", encoded);
        config.addProperty("signature", sign(encoded));
        return config;
    }

    /** The upload itself: a valid, unexpired signature, then the file is kept as the policy's user's. */
    private JsonObject ossPost(BackendServer.Request r) throws BackendServer.ApiError {
        if (!sign(r.s("policy")).equals(r.s("Signature")) || r.file == null) throw new BackendServer.ApiError(403, "签名无效");
        JsonObject policy = new com.google.gson.JsonParser().parse(new String(Base64.getDecoder().decode(r.s("policy")), StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("expire").getAsLong() < System.currentTimeMillis() / 1000 || !policy.get("key").getAsString().equals(r.s("key"))) throw new BackendServer.ApiError(403, "签名已过期");
        try {
            return server.saveUpload(r.file, r.fileName, policy.get("uid").getAsInt());
        } catch (IOException e) {
            throw new BackendServer.ApiError(500, "保存失败");
        }
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

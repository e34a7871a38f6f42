// Stand-in for the app's PHP backend (not to be had here): a small HTTP server on this machine that
// answers index.php?app=..&mod=..&act=.. in the {code, msg, data} envelope, keeps one data model in
// memory (seeded from seed.json), issues a token per login, stores uploads under data/upload/ and
// serves them back. SMS codes are printed on its console ("SMS <phone> <code>") instead of sent.
// Run alone: java backend.BackendServer [port]
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    private static BackendServer running;

    Store store;
    final Path uploadDir;
    private final HttpServer http;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, String> smsOutbox = new ConcurrentHashMap<>();

    interface Handler { Object handle(Request request) throws ApiError; }

    /** A request: its query, its JSON or form body, its multipart file, and the caller's uid (or null). */
    static class Request {
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] file;
        String fileName;
        Integer uid;
        String token = "";

        String q(String name) { return query.getOrDefault(name, ""); }

        String s(String name) { return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : ""; }

        int i(String name) {
            String v = s(name);
            if (v.isEmpty()) v = q(name);
            try { return v.isEmpty() ? 0 : (int) Double.parseDouble(v); } catch (NumberFormatException e) { return 0; }
        }
    }

    static class ApiError extends Exception {
        final Object code;

        ApiError(Object code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Starts the one server of this JVM on a free loopback port, once; answers its base URL. */
    public static synchronized String start() throws IOException {
        if (running == null) running = new BackendServer(0);
        return running.baseUrl();
    }

    /** Puts the running server's data back to the seed file's, so that a test starts from it. */
    public static synchronized void reset() throws IOException { running.load(); }

    /** The last code texted to this phone, as the console shows it. */
    public static String smsCode(String phone) { return running.smsOutbox.get(phone); }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + server.baseUrl());
    }

    BackendServer(int port) throws IOException {
        uploadDir = Files.createTempDirectory("backend-uploads");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        load();
        http.start();
    }

    /** The seed's data, and the handlers that serve it. */
    private synchronized void load() throws IOException {
        store = Store.load(BackendServer.class.getResourceAsStream("seed.json"));
        handlers.clear();
        new AccountApi(this).register(handlers);
        CommentApi comments = new CommentApi(this);
        comments.register(handlers);
        CourseApi courses = new CourseApi(this, comments);
        courses.register(handlers);
        new PublishApi(this, courses).register(handlers);
        courses.seedFiles(store.seededFiles);
        seedMedia();
        new StudyApi(this).register(handlers);
        new ExamApi(this).register(handlers);
        new ProfileApi(this).register(handlers);
    }

    /**
     * The pictures and lesson videos the seed names, stored as uploads: one-colour placeholder PNGs (a colour for
     * covers, teachers' photos, module icons, licences and ID cards, portraits) and one short MP4 for every lesson.
     */
    private void seedMedia() throws IOException {
        byte[] video = BackendServer.class.getResourceAsStream("lesson.mp4").readAllBytes();
        for (JsonObject c : store.courses) {
            placeholder(c.get("cover").getAsString(), 0x3d7ec9);
            for (int n = 1; n <= c.get("chapters").getAsInt(); n++) Files.write(uploadDir.resolve("video-" + (c.get("id").getAsInt() * 100 + n) + ".mp4"), video);
        }
        for (JsonElement m : store.examModules) placeholder(m.getAsJsonObject().get("icon").getAsString(), 0xe8893a);
        for (Store.User u : store.users) {
            if (u.accreditation != null && u.accreditation.has("attach")) placeholder(u.accreditation.get("attach").getAsString(), 0x4caf50);
            for (String card : new String[]{"attach_url", "identity_url"}) {
                if (u.accreditation != null && u.accreditation.has(card)) placeholder(u.accreditation.get(card).getAsString(), 0x8e7cc3);
            }
            // a seeded portrait is the user's own photo
            if (u.portraitId != 0) u.portraitId = saveUpload(png(0xc9a27e), "portrait.png", u.uid).get("attach_id").getAsInt();
        }
    }

    private void placeholder(String name, int rgb) throws IOException { Files.write(uploadDir.resolve(name), png(rgb)); }

    private static byte[] png(int rgb) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++) for (int y = 0; y < 120; y++) image.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    void sms(String phone, String code) {
        smsOutbox.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/data/upload/")) {
                Path file = uploadDir.resolve(path.substring("/data/upload/".length())).normalize();
                if (!file.startsWith(uploadDir) || !Files.isRegularFile(file)) { send(ex, 404, "text/plain", new byte[0]); return; }
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
                return;
            }
            if (path.startsWith("/view/")) {
                String page = store.pages.get(path.substring("/view/".length()));
                if (page == null) { send(ex, 404, "text/plain", new byte[0]); return; }
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = parse(ex);
            String route = request.q("mod") + "/" + request.q("act");
            Handler handler = handlers.get(route);
            JsonObject envelope = new JsonObject();
            int status = 200;
            if (handler == null) {
                envelope.addProperty("code", 404);
                envelope.addProperty("msg", "no such api");
            } else {
                try {
                    Object data = handler.handle(request);
                    envelope.addProperty("code", 0);
                    envelope.addProperty("msg", "success");
                    envelope.add("data", new Gson().toJsonTree(data));
                } catch (ApiError e) {
                    // the photo host answers a refusal with its HTTP status, as the app checks it
                    if (route.equals("Upload/ossPost")) status = (Integer) e.code;
                    if (e.code instanceof String) envelope.addProperty("code", (String) e.code);
                    else envelope.addProperty("code", (Number) e.code);
                    envelope.addProperty("msg", e.getMessage());
                    envelope.add("data", new JsonArray());
                }
            }
            send(ex, status, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) r.query.putAll(form(rawQuery));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) r.token = auth.substring(7).trim();
        r.uid = store.sessions.get(r.token);
        byte[] bytes = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/json") && bytes.length > 0) {
            JsonElement json = new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
            if (json.isJsonObject()) r.body = json.getAsJsonObject();
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(bytes, StandardCharsets.UTF_8)).forEach(r.body::addProperty);
        } else if (type.startsWith("multipart/form-data")) {
            Multipart.parse(bytes, type, r);
        }
        return r;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** The caller's uid: an empty token is 401, an unknown one is the expired-token code "00001". */
    static int auth(Request r) throws ApiError {
        if (r.token.isEmpty()) throw new ApiError(401, "请先登录");
        if (r.uid == null) throw new ApiError("00001", "登录已失效，请重新登录");
        return r.uid;
    }

    /** Stores an uploaded file and answers its attachment record. */
    JsonObject saveUpload(byte[] data, String name, int uid) throws IOException {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String saveName = UUID.randomUUID().toString().replace("-", "") + (ext.isEmpty() ? "" : "." + ext);
        Files.write(uploadDir.resolve(saveName), data);
        return store.addAttachment(uid, name, saveName, ext, data.length);
    }
}

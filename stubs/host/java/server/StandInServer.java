/*
 * Stand-in for the app's servers: the account and device server (api.signcloud.example), the
 * WeChat open platform (api.weixin.qq.com), the feedback server, and the download servers for
 * scan files, fonts, firmware, card model lists and picture/video sources. One small HTTP server
 * on 127.0.0.1 answers them all; the app reaches it through its server setting (the system
 * property fenvinor.server, which start() sets).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The app's server setting, which start() points at this server. */
    public static final String SERVER_PROPERTY = "fenvinor.server";
    /** Where the files it serves lie (default stubs/host/files under the working folder). */
    public static final String FILES_PROPERTY = "standin.files";
    /** The region that the location lookup gives callers on this machine (default "overseas"). */
    public static final String LOCATION_PROPERTY = "standin.location";

    private static final Gson GSON = new Gson();
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());

    private static HttpServer server;
    private static ExecutorService executor;
    private static SignCloud signCloud;
    private static WeChatOpen weChat;
    private static Path filesDir;
    private static Path dataDir;
    private static String location;

    private StandInServer() {
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 takes a free one), points the app's server setting
     * at it and returns the port. A second call returns the running server's port.
     */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            LOG.clear();
            filesDir = Paths.get(System.getProperty(FILES_PROPERTY, "stubs/host/files")).toAbsolutePath();
            dataDir = Files.createTempDirectory("standin-server");
            location = System.getProperty(LOCATION_PROPERTY, "overseas");
            weChat = new WeChatOpen();
            signCloud = new SignCloud(weChat);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StandInServer::handle);
            executor = Executors.newFixedThreadPool(4);
            server.setExecutor(executor);
            server.start();
            log("listening on 127.0.0.1:" + server.getAddress().getPort() + ", files from " + filesDir
                    + ", data in " + dataDir);
        }
        int actual = server.getAddress().getPort();
        System.setProperty(SERVER_PROPERTY, "http://127.0.0.1:" + actual);
        return actual;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            System.clearProperty(SERVER_PROPERTY);
            deleteAll(dataDir.toFile());
            log("stopped");
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** Sets the region that the location lookup gives callers on this machine. */
    public static synchronized void setLocation(String region) {
        location = region;
    }

    static synchronized String location() {
        return location;
    }

    /** The server's log since it started: requests, SMS texts sent, devices seen, feedback and program records stored. */
    public static List<String> log() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    static void log(String line) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String stamped = format.format(new Date()) + " " + line;
        LOG.add(stamped);
        System.out.println("[stand-in server] " + stamped);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            log(call.method + " " + exchange.getRequestURI());
            Reply reply = route(call);
            byte[] body = reply.body;
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (RuntimeException e) {
            log("error: " + e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Reply route(Call call) throws IOException {
        String path = call.path;
        if (path.startsWith("/sns/")) {
            return weChat.handle(call);
        }
        if (path.equals("/oauth/token") || path.equals("/location") || path.startsWith("/machine/")
                || path.equals("/sms/send") || path.startsWith("/v2/wechat/") || path.equals("/card/program")) {
            return signCloud.handle(call);
        }
        if (path.equals("/v1/system/feedback")) {
            return storeFeedback(call);
        }
        if (call.method.equals("GET")) {
            return serveFile(path);
        }
        return Reply.json(404, error("no such call"));
    }

    /** Keeps each feedback as a JSON file in the data folder. Title and content are required. */
    private static Reply storeFeedback(Call call) throws IOException {
        if (!call.method.equals("POST")) {
            return Reply.json(405, error("POST only"));
        }
        JsonObject feedback = call.json();
        if (feedback == null || !feedback.has("content") || !feedback.has("title")
                || !feedback.has("signature")) {
            return Reply.json(400, error("title, content and signature are required"));
        }
        store("feedback", call.body);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "ok");
        return Reply.json(200, reply);
    }

    /** Keeps a body of the given kind (feedback, program) as the next JSON file of its folder. */
    static void store(String kind, byte[] body) throws IOException {
        Path dir = Files.createDirectories(dataDir.resolve(kind));
        Path file;
        synchronized (StandInServer.class) {
            file = dir.resolve(kind + "-" + (listCount(dir) + 1) + ".json");
            Files.write(file, body);
        }
        log(kind + " stored in " + file);
    }

    private static long listCount(Path dir) throws IOException {
        try (java.util.stream.Stream<Path> files = Files.list(dir)) {
            return files.count();
        }
    }

    /** The feedback stored so far, oldest first. */
    public static List<String> feedback() throws IOException {
        return stored("feedback");
    }

    /** The records of programs sent to cards stored so far, oldest first. */
    public static List<String> programs() throws IOException {
        return stored("program");
    }

    private static List<String> stored(String kind) throws IOException {
        List<String> result = new ArrayList<>();
        Path dir = dataDir.resolve(kind);
        if (Files.isDirectory(dir)) {
            for (long i = 1; i <= listCount(dir); i++) {
                result.add(new String(Files.readAllBytes(dir.resolve(kind + "-" + i + ".json")), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static Reply serveFile(String path) throws IOException {
        Path file = filesDir.resolve(path.substring(1)).normalize();
        if (!file.startsWith(filesDir) || !Files.isRegularFile(file)) {
            return Reply.json(404, error("no such file"));
        }
        return new Reply(200, typeOf(file.getFileName().toString()), Files.readAllBytes(file));
    }

    private static String typeOf(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        if (lower.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (lower.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    static JsonObject error(String message) {
        JsonObject object = new JsonObject();
        object.addProperty("error", message);
        return object;
    }

    /** One request as the handlers read it. */
    static final class Call {
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;
        private final HttpExchange exchange;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String remoteAddress() {
            return exchange.getRemoteAddress().getAddress().getHostAddress();
        }

        /** The bearer token of the Authorization header, else the access_token query value. */
        String token() {
            String auth = header("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                return auth.substring(7).trim();
            }
            return query.get("access_token");
        }

        JsonObject json() {
            try {
                return GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The fields of a multipart or URL-encoded form body. */
        Map<String, String> form() {
            String type = header("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                return parseMultipart(type, body);
            }
            return parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** A status and a body to send. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonObject object) {
            return new Reply(status, "application/json; charset=utf-8",
                    GSON.toJson(object).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static Map<String, String> parseMultipart(String type, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return fields;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so the parts can be cut and turned back into bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}

// Stand-in for the signage server the TV app reaches through its base_url setting: the web player
// page, the remote tv-config, heartbeats, schedule configs and their media. A schedule is read
// from <dataDir>/schedules/<id>/schedule.json plus the media files beside it on every request,
// so tests change a schedule by writing files.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * Serves a signage API over HTTP on the loopback address from files under dataDir, while tests
 * change its state through synchronized admin methods. Each request goes through handle, which
 * dispatches on method and path segments to the player page, tv-config, heartbeat, schedule
 * config, media or image responses, turning IllegalArgumentException into 400 and other exceptions
 * into 500. schedule rebuilds a config from disk on each call: its id is the first 16 hex digits
 * of a SHA-256 over schedule.json plus each media file's name and hash in sorted path order, and
 * serverTime is the newest modification time among those files. Heartbeat bodies are recorded
 * first; for a known schedule, its queued commands are then handed out once and removed, and
 * config_updated is true unless the reported lastManifestId equals the current id. The commands,
 * engines, heartbeats and tvConfig collections share the instance lock.
 */
public final class SignageServer {
    private static final Map<String, String> MIME = Map.of("png", "image/png", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "gif", "image/gif", "webp", "image/webp", "mp4", "video/mp4",
            "webm", "video/webm", "mov", "video/quicktime");

    private final Path dataDir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(SignageServer::daemon);
    // Guarded by this.
    private final Map<String, Deque<Map<String, Object>>> commands = new HashMap<>();
    private final Map<String, String> engines = new HashMap<>();
    private final List<String> heartbeats = new ArrayList<>();
    private final Map<String, Object> tvConfig = new LinkedHashMap<>();

    private SignageServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        setTvConfig(900_000, true, 5);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on an ephemeral port of 127.0.0.1 (port 0) or on the given one. */
    public static SignageServer start(Path dataDir) throws IOException {
        return new SignageServer(dataDir, 0);
    }

    public static SignageServer start(Path dataDir, int port) throws IOException {
        return new SignageServer(dataDir, port);
    }

    /** Usage: java stubs.SignageServer [dataDir] [port]; stays up until killed. */
    public static void main(String[] args) throws IOException {
        Path dir = Path.of(args.length > 0 ? args[0] : "stubs/data");
        SignageServer s = start(dir, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Signage stand-in at " + s.baseUrl() + " serving " + dir.toAbsolutePath());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    }

    // ---- admin calls for tests ----

    /** Queues a command for the schedule's next heartbeat: a JSON object or a bare command name. */
    public synchronized void queueCommand(String scheduleId, String command) {
        String c = command.trim();
        commands.computeIfAbsent(scheduleId, k -> new ArrayDeque<>())
                .add(c.startsWith("{") ? Json.parseObject(c) : Map.of("command", c));
    }

    /** Names the engine in the schedule's heartbeat replies; null stops naming one. */
    public synchronized void setEngine(String scheduleId, String engine) {
        if (engine == null) engines.remove(scheduleId);
        else engines.put(scheduleId, engine);
    }

    public synchronized void setTvConfig(long heartbeatIntervalMs, boolean hwAccelerationEnabled, int crashThresholdCount) {
        tvConfig.put("heartbeat_interval_ms", heartbeatIntervalMs);
        tvConfig.put("hw_acceleration_enabled", hwAccelerationEnabled);
        tvConfig.put("crash_threshold_count", crashThresholdCount);
    }

    /** Raw bodies of all heartbeats received, oldest first. */
    public synchronized List<String> heartbeats() {
        return new ArrayList<>(heartbeats);
    }

    // ---- schedules ----

    /** A schedule's config as now on disk: id from its content, serverTime = newest file mtime. */
    public record Schedule(String id, long serverTime, String name, String configJson) {}

    /** Null when the schedule has no schedule.json. */
    public Schedule schedule(String scheduleId) throws IOException {
        if (!scheduleId.matches("\\w[\\w.-]*")) return null;
        Path dir = dataDir.resolve("schedules").resolve(scheduleId);
        Path json = dir.resolve("schedule.json");
        if (!Files.isRegularFile(json)) return null;
        byte[] jsonBytes = Files.readAllBytes(json);
        Map<String, Object> source = Json.parseObject(new String(jsonBytes, StandardCharsets.UTF_8));
        MessageDigest idDigest = sha256();
        idDigest.update(jsonBytes);
        long newest = Files.getLastModifiedTime(json).toMillis();
        Map<String, Object> assets = new LinkedHashMap<>();
        List<Path> files;
        try (Stream<Path> list = Files.list(dir)) {
            files = list.filter(f -> Files.isRegularFile(f) && isMedia(f.getFileName().toString())).sorted().toList();
        }
        for (Path f : files) {
            String name = f.getFileName().toString();
            String hash = hex(sha256().digest(Files.readAllBytes(f)));
            idDigest.update((name + ":" + hash + "\n").getBytes(StandardCharsets.UTF_8));
            newest = Math.max(newest, Files.getLastModifiedTime(f).toMillis());
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("id", name);
            a.put("url", baseUrl() + "/media/" + scheduleId + "/" + name);
            a.put("hash", hash);
            a.put("size_bytes", Files.size(f));
            a.put("type", mimeType(name));
            a.put("name", name);
            assets.put(name, a);
        }
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("id", hex(idDigest.digest()).substring(0, 16));
        config.put("meta", source.get("meta"));
        config.put("assets", assets);
        for (String key : List.of("playlists", "playlist_names", "time_slots")) config.put(key, source.get(key));
        Object name = source.get("meta") instanceof Map<?, ?> meta ? meta.get("name") : null;
        return new Schedule((String) config.get("id"), newest, name == null ? scheduleId : name.toString(), Json.write(config));
    }

    private static boolean isMedia(String name) {
        return !name.equals("schedule.json") && !name.startsWith(".");
    }

    static String mimeType(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MIME.getOrDefault(ext, "application/octet-stream");
    }

    static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] p = path.substring(1).split("/");
            boolean get = ex.getRequestMethod().equals("GET");
            Schedule s;
            if (get && p.length == 2 && p[0].equals("tv")) {
                if ((s = schedule(p[1])) == null) sendError(ex, 404, "Unknown schedule");
                else send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>"
                        + escape("Player: " + s.name() + " (" + p[1] + ")") + "</title></head><body></body></html>");
            } else if (get && path.equals("/api/v2/tv-config")) {
                synchronized (this) {
                    send(ex, 200, "application/json", Json.write(tvConfig));
                }
            } else if (ex.getRequestMethod().equals("POST") && path.equals("/api/v2/heartbeat")) {
                heartbeat(ex);
            } else if (get && p.length == 4 && path.startsWith("/api/v2/schedules/")) {
                if ((s = schedule(p[3])) == null) sendError(ex, 404, "Unknown schedule");
                else send(ex, 200, "application/json", s.configJson());
            } else if (get && p.length == 3 && p[0].equals("media") && schedule(p[1]) != null && isMedia(p[2])) {
                sendFile(ex, dataDir.resolve("schedules").resolve(p[1]).resolve(p[2]));
            } else if (get && p.length == 2 && p[0].equals("images") && !p[1].startsWith(".")) {
                sendFile(ex, dataDir.resolve("images").resolve(p[1]));
            } else {
                sendError(ex, 404, "Not found");
            }
        } catch (IllegalArgumentException e) {
            sendError(ex, 400, e.getMessage());
        } catch (Exception e) {
            sendError(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void heartbeat(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            heartbeats.add(body);
        }
        Map<String, Object> hb = Json.parseObject(body);
        Schedule s = hb.get("scheduleId") instanceof String id ? schedule(id) : null;
        if (s == null) {
            sendError(ex, 404, "Unknown schedule");
            return;
        }
        Object lastManifestId = hb.get("metadata") instanceof Map<?, ?> meta
                && meta.get("sync") instanceof Map<?, ?> sync ? sync.get("lastManifestId") : null;
        Map<String, Object> reply = new LinkedHashMap<>();
        synchronized (this) {
            Deque<Map<String, Object>> queued = commands.remove(hb.get("scheduleId"));
            if (queued != null) reply.put("commands", new ArrayList<>(queued));
            if (engines.containsKey(hb.get("scheduleId"))) reply.put("engine", engines.get(hb.get("scheduleId")));
        }
        reply.put("config_server_time", s.serverTime());
        reply.put("config_updated", !s.id().equals(lastManifestId));
        send(ex, 200, "application/json", Json.write(reply));
    }

    private static void sendFile(HttpExchange ex, Path f) throws IOException {
        if (Files.isRegularFile(f)) send(ex, 200, mimeType(f.toString()), Files.readAllBytes(f));
        else sendError(ex, 404, "Not found");
    }

    static void sendError(HttpExchange ex, int code, String message) throws IOException {
        send(ex, code, "application/json", Json.write(Map.of("error", message)));
    }

    static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        send(ex, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

// Stand-in for the app's config server, the SoundCloud API, QQ Music search and their media
// (audio and covers). The app's URLs stay as they are: start() makes this server the JVM's HTTP
// proxy, so each plain-http request arrives with an absolute URI and is routed by host and path.
// Every answer is computed from the request and the files in the data dir (re-read per request).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern STREAMS = Pattern.compile("/i1/tracks/(\\d+)/streams");
    private static final Pattern SC_AUDIO = Pattern.compile("/(?:preview/)?(\\d+)\\.128\\.mp3");
    private static final Pattern QQ_AUDIO = Pattern.compile("/(\\d+)\\.m4a");
    private static final Pattern ARTWORK = Pattern.compile("/artworks-(\\d+)-(?:large|t500x500)\\.jpg");
    private static HttpServer server;
    private static volatile String config;

    /** Starts the server once, makes it this JVM's HTTP proxy and returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so the dispatcher thread it makes is a daemon too and
            // the server never keeps the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** The AppConfig JSON the config page serves from now on; null goes back to config.json. */
    public static void setConfig(String json) {
        config = json;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            route(ex, host, uri.getPath() == null ? "" : uri.getPath(), query(uri.getRawQuery()));
        } catch (RuntimeException | IOException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String host, String path, Map<String, String> q)
            throws IOException {
        Path dir = Path.of(System.getProperty("stub.data", "stubs/data"));
        if (host.equals("config.cydanor.example") && path.equals("/appplayer/config.html")) {
            String json = config != null ? config : Files.readString(dir.resolve("config.json"));
            String html = "<!DOCTYPE html>\n<html><head><title>AppPlayer config</title></head>\n<body><p>#JSON#"
                    + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    + "</p></body></html>\n";
            sendText(ex, 200, "text/html; charset=utf-8", html);
            return;
        }
        if (host.equals("config.cydanor.example") && path.equals("/appplayer/promo.jpg")) {
            send(ex, 200, "image/jpeg", Files.readAllBytes(dir.resolve("cover.jpg")));
            return;
        }
        JsonObject cat = GSON.fromJson(Files.readString(dir.resolve("catalogue.json")), JsonObject.class);
        Matcher m;
        // Search here keeps each track whose title or uploader name contains any query word as a
        // plain substring, in catalogue order with no ranking, and fills kind, streamable, size,
        // artwork and permalink with values made from the track; the public SoundCloud search
        // ranks its results.
        if (host.equals("api.soundcloud.com") && path.equals("/tracks.json")) {
            long size = Files.size(dir.resolve("song.mp3"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : find(cat, q.getOrDefault("q", ""))) {
                if (out.size() >= number(q.get("limit"), 50)) {
                    break;
                }
                JsonObject o = t.deepCopy();
                String id = o.get("id").getAsString();
                o.addProperty("kind", "track");
                o.addProperty("streamable", true);
                o.addProperty("original_content_size", size);
                o.addProperty("artwork_url", "http://i1.sndcdn.com/artworks-" + id + "-large.jpg");
                o.addProperty("permalink_url", "http://soundcloud.com/" + slug(username(o)) + "/" + slug(title(o)));
                out.add(o);
            }
            sendText(ex, 200, "application/json; charset=utf-8", GSON.toJson(out));
        } else if (host.equals("api.soundcloud.com") && (m = STREAMS.matcher(path)).matches()
                && track(cat, m.group(1)) != null && listed(cat, "acceptedClientIds", q.get("client_id"))) {
            // Ids on slowClientIds get their answer 2 s late, a delay the public API does not
            // impose.
            if (listed(cat, "slowClientIds", q.get("client_id"))) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            String link = m.group(1) + ".128.mp3?client_id=" + q.get("client_id") + "&format=mp3_128";
            Map<String, String> links = new LinkedHashMap<>();
            links.put("http_mp3_128_url", "http://cf-media.sndcdn.com/" + link);
            links.put("preview_mp3_128_url", "http://cf-media.sndcdn.com/preview/" + link);
            // JSON writers send & as \u0026; the app turns it back.
            sendText(ex, 200, "application/json; charset=utf-8", GSON.toJson(links).replace("&", "\\u0026"));
        } else if (host.equals("open.music.qq.com") && path.equals("/fcgi-bin/fcg_weixin_music_search.fcg")) {
            String w = q.getOrDefault("w", "");
            int per = Math.max(1, number(q.get("perpage"), 50));
            int page = Math.max(1, number(q.get("curpage"), 1));
            List<JsonObject> hits = find(cat, w);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = (page - 1) * per; i < Math.min(hits.size(), page * per); i++) {
                JsonObject t = hits.get(i);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", t.get("id").getAsInt());
                item.put("songname", title(t));
                item.put("singername", username(t));
                item.put("m4a", "http://ws.stream.qqmusic.qq.com/" + t.get("id").getAsString() + ".m4a");
                list.add(item);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("curnum", list.size());
            result.put("perpage", per);
            result.put("totalnum", hits.size());
            result.put("curpage", page);
            result.put("keyword", w);
            result.put("retcode", 0);
            result.put("list", list);
            String callback = q.getOrDefault("jsonCallback", "MusicJsonCallback");
            sendText(ex, 200, "application/javascript; charset=utf-8", callback + "( " + GSON.toJson(result) + " )");
        } else if ((host.equals("cf-media.sndcdn.com") && (m = SC_AUDIO.matcher(path)).matches()
                || host.equals("ws.stream.qqmusic.qq.com") && (m = QQ_AUDIO.matcher(path)).matches())
                && track(cat, m.group(1)) != null) {
            send(ex, 200, "audio/mpeg", Files.readAllBytes(dir.resolve("song.mp3")));
        } else if (host.equals("i1.sndcdn.com") && (m = ARTWORK.matcher(path)).matches()
                && track(cat, m.group(1)) != null) {
            send(ex, 200, "image/jpeg", Files.readAllBytes(dir.resolve("cover.jpg")));
        } else {
            sendText(ex, 404, "text/html; charset=utf-8", "404 - Not Found");
        }
    }

    /** Tracks whose title or username contains any word of the query, ignoring case. */
    private static List<JsonObject> find(JsonObject cat, String query) {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : cat.getAsJsonArray("tracks")) {
            JsonObject t = e.getAsJsonObject();
            String text = (title(t) + "\n" + username(t)).toLowerCase(Locale.ROOT);
            for (String word : words) {
                if (text.contains(word)) {
                    hits.add(t);
                    break;
                }
            }
        }
        return hits;
    }

    private static JsonObject track(JsonObject cat, String id) {
        for (JsonElement e : cat.getAsJsonArray("tracks")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean listed(JsonObject cat, String list, String clientId) {
        for (JsonElement e : cat.getAsJsonArray(list)) {
            if (e.getAsString().equals(clientId)) {
                return true;
            }
        }
        return false;
    }

    private static String title(JsonObject t) {
        return t.get("title").getAsString();
    }

    private static String username(JsonObject t) {
        return t.getAsJsonObject("user").get("username").getAsString();
    }

    private static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                q.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void sendText(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}

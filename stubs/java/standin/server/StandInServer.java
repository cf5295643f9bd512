// Stand-in for the app's backend (RepostService) and Instagram's tag media API, working on stubs/data/server.json.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StandInServer {
    private static final int PAGE = 12, FOLLOW_PAGE = 50, POPULAR = 24;
    private static final Map<String, Object> OK = Map.of("resultCode", "0000"), FAIL = Map.of("resultCode", "9999");
    private static final Pattern TAG = Pattern.compile("#(\\w+)");
    private static final String FORM = "<html><body><form action=\"/api/auth/login\" method=\"post\">User name "
            + "<input name=\"username\"> <input type=\"submit\" value=\"Sign in\"></form></body></html>";

    private static class Media {
        String id, user, type, text;
        long num, time;
        int img;
        List<String> tags = new ArrayList<>();
        Set<String> likers = new LinkedHashSet<>();
    }

    private final HttpServer server;
    private final File dir;
    private final JsonObject data;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();
    private final List<Media> media = new ArrayList<>();

    public static StandInServer start(int port) {
        return start(port, "stubs/data/server.json");
    }

    public static StandInServer start(int port, String dataFile) {
        try {
            return new StandInServer(port, new File(dataFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StandInServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/data/server.json");
        System.out.println("Stand-in server at " + s.url());
    }

    private StandInServer(int port, File file) throws IOException {
        dir = file.getParentFile();
        data = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String id = u.get("id").getAsString();
            users.put(id, u);
            tokens.put(u.get("instagram_access_token").getAsString(), id);
            follows.put(id, new LinkedHashSet<>(strings(u.remove("follows"))));
        }
        // Listed newest first: ids count down from 1040, ages grow from 3 minutes to about 4 months.
        JsonArray list = data.getAsJsonArray("media");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < list.size(); i++) {
            JsonArray a = list.get(i).getAsJsonArray();
            Media m = new Media();
            m.num = 1000 + list.size() - i;
            m.user = a.get(0).getAsString();
            m.id = m.num + "_" + m.user;
            m.type = a.get(1).getAsString();
            m.text = a.get(2).getAsString();
            m.time = now - (long) (180 * Math.pow(1.33, i));
            m.img = i % 6 + 1;
            Matcher t = TAG.matcher(m.text);
            while (t.find()) m.tags.add(t.group(1).toLowerCase());
            m.likers.addAll(strings(a.get(3)));
            media.add(m);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        int code = 200;
        Object out;
        try {
            Map<String, String> q = params(x.getRequestURI().getRawQuery());
            q.putAll(params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.startsWith("/media/")) {
                File f = new File(dir, path.substring(7));
                String type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png" : "image/jpeg";
                send(x, f.isFile() ? 200 : 404, type, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
                return;
            }
            if (path.equals("/api/auth/login") || path.equals("/api/auth/callback")) {
                String user = users.values().stream().filter(u -> u.get("username").getAsString().equals(q.get("username")))
                        .map(u -> u.get("id").getAsString()).findFirst().orElse(null);
                if (path.endsWith("/login") && user != null) {
                    String c = UUID.randomUUID().toString().replace("-", "");
                    codes.put(c, user);
                    x.getResponseHeaders().set("Location", "http://" + x.getRequestHeaders().getFirst("Host") + "/api/auth/callback?code=" + c);
                    send(x, 302, "text/html", new byte[0]);
                } else {
                    send(x, 200, "text/html; charset=UTF-8", (path.endsWith("/login") ? FORM : "<html><body>Signed in.</body></html>").getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (path.startsWith("/v1/tags/")) {
                String me = tokens.get(q.get("access_token")), tag = path.split("/")[3].toLowerCase();
                if (me == null) {
                    code = 400;
                    out = Map.of("meta", Map.of("code", 400, "error_type", "OAuthAccessTokenException", "error_message", "The access_token provided is invalid."));
                } else {
                    Map<String, Object> r = page(me, media.stream().filter(m -> m.tags.contains(tag)), q.get("max_tag_id"),
                            Math.min(PAGE, Integer.parseInt(q.getOrDefault("count", "" + PAGE))),
                            url() + path + "?access_token=" + q.get("access_token") + "&max_tag_id=", "next_max_tag_id");
                    out = map("meta", Map.of("code", 200), "data", r.get("mediaFeedDatas"), "pagination", r.get("pagination"));
                }
            } else {
                out = path.startsWith("/api/") ? api(x.getRequestMethod(), path.substring(5), q) : FAIL;
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = FAIL;
        }
        send(x, code, "application/json; charset=UTF-8", new Gson().toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private Object api(String method, String p, Map<String, String> q) {
        String arg = p.substring(p.lastIndexOf('/') + 1);
        JsonObject rec = users.get(arg);
        if (p.startsWith("auth/authInfo/")) {
            String u = codes.remove(arg);
            if (u == null) return FAIL;
            String token = u + "." + UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, u);
            users.get(u).addProperty("instagram_access_token", token);
            return account(u);
        }
        if (p.startsWith("management/appinfo/")) {
            JsonElement flag = data.getAsJsonObject("versions").get(arg);
            return map("resultCode", "0000", "updateFlag", flag == null ? "N" : flag.getAsString(),
                    "adDupTime", data.get("adDupTime"), "purchases", data.get("purchases"));
        }
        if (p.startsWith("users/myInfo/")) return rec == null ? FAIL : account(arg);
        if (p.startsWith("users/push/")) return store(rec, q, "gcm_registration_id", "gcm_registration_id");
        if (p.startsWith("users/notification/")) return store(rec, q, "notificationyn", "notificationyn");
        if (p.startsWith("purchase/")) return store(rec, q, "fullPkgYn", "fullpkg_purchase_yn", "removeCaptionYn", "remove_caption_purchase_yn",
                "removeAuthorYn", "remove_author_purchase_yn", "removeWatermarkYn", "remove_watermark_purchase_yn");

        String me = tokens.get(q.get("accessToken")), next = url() + "/api/" + p + "?accessToken=" + q.get("accessToken");
        if (me == null) return FAIL;
        if (p.equals("media/self/feed"))
            return page(me, media.stream().filter(m -> follows.get(me).contains(m.user)), q.get("maxId"), PAGE, next + "&maxId=", "next_max_id");
        if (p.equals("media/self/liked"))
            return page(me, media.stream().filter(m -> m.likers.contains(me)), q.get("maxLikeId"), PAGE, next + "&maxLikeId=", null);
        if (p.equals("media/popular"))
            return map("resultCode", "0000", "pagination", Map.of(), "mediaFeedDatas", media.stream()
                    .sorted(Comparator.comparingInt((Media m) -> -m.likers.size())).limit(POPULAR).map(m -> json(m, me)).collect(Collectors.toList()));
        if (p.startsWith("media/likes/")) {
            Media m = media(arg);
            if (m == null) return FAIL;
            if (method.equals("DELETE")) m.likers.remove(me); else m.likers.add(me);
            return OK;
        }
        if (p.startsWith("media/recent/"))
            return rec == null ? FAIL : page(me, media.stream().filter(m -> m.user.equals(arg)), q.get("maxId"), PAGE, next + "&maxId=", "next_max_id");
        if (p.startsWith("media/")) return media(arg) == null ? FAIL : map("resultCode", "0000", "mediaFeedData", json(media(arg), me));
        if (p.equals("users/search")) {
            String s = q.getOrDefault("q", "").toLowerCase();
            return map("resultCode", "0000", "pagination", Map.of(), "userFeedDatas", users.keySet().stream()
                    .filter(u -> (users.get(u).get("username").getAsString() + " " + users.get(u).get("full_name").getAsString()).toLowerCase().contains(s))
                    .map(this::user).collect(Collectors.toList()));
        }
        if (p.startsWith("users/relationship/")) {
            String action = method.equals("GET") ? "" : q.getOrDefault("action", "?");
            if (rec == null || !List.of("", "follow", "unfollow").contains(action)) return FAIL;
            if (action.equals("follow")) follows.get(me).add(arg);
            if (action.equals("unfollow")) follows.get(me).remove(arg);
            return map("resultCode", "0000", "relationshipData", Map.of("outgoing_status", follows.get(me).contains(arg) ? "follows" : "none",
                    "incoming_status", follows.get(arg).contains(me) ? "followed_by" : "none", "target_user_is_private", false));
        }
        if (p.endsWith("/more")) {
            URI u = URI.create(q.get("nurl"));
            Map<String, String> q2 = params(u.getRawQuery());
            q2.put("accessToken", q.get("accessToken"));
            return api(method, u.getPath().substring(5), q2);
        }
        if (p.startsWith("users/followedBy/") || p.startsWith("users/follows/")) {
            if (rec == null) return FAIL;
            List<String> list = p.startsWith("users/follows/") ? new ArrayList<>(follows.get(arg))
                    : users.keySet().stream().filter(u -> follows.get(u).contains(arg)).collect(Collectors.toList());
            int from = Integer.parseInt(q.getOrDefault("cursor", "0")), to = Math.min(list.size(), from + FOLLOW_PAGE);
            return map("resultCode", "0000", "userFeedDatas", list.subList(from, to).stream().map(this::user).collect(Collectors.toList()),
                    "pagination", to < list.size() ? Map.of("next_url", next + "&cursor=" + to) : Map.of());
        }
        if (p.startsWith("users/")) {
            if (rec == null) return FAIL;
            Map<String, Object> u = user(arg);
            u.put("counts", Map.of("media", media.stream().filter(m -> m.user.equals(arg)).count(), "follows", follows.get(arg).size(),
                    "followed_by", follows.values().stream().filter(f -> f.contains(arg)).count()));
            return map("resultCode", "0000", "userInfoData", u);
        }
        if (p.equals("tags/search")) {
            Map<String, Long> count = media.stream().flatMap(m -> m.tags.stream()).collect(Collectors.groupingBy(t -> t, TreeMap::new, Collectors.counting()));
            return map("resultCode", "0000", "pagination", Map.of(), "tagInfoDatas", count.keySet().stream()
                    .filter(t -> t.contains(q.getOrDefault("q", "").toLowerCase())).sorted(Comparator.comparingLong(t -> -count.get(t)))
                    .map(t -> Map.of("name", t, "media_count", count.get(t))).collect(Collectors.toList()));
        }
        return FAIL;
    }

    /** One page of media older than the cursor (the number before "_" of a media id), newest first. */
    private Map<String, Object> page(String me, Stream<Media> all, String cursor, int size, String next, String idKey) {
        long max = cursor == null || cursor.isEmpty() ? Long.MAX_VALUE : Long.parseLong(cursor.split("_")[0]);
        List<Media> list = all.filter(m -> m.num < max).collect(Collectors.toList());
        Map<String, Object> pagination = new LinkedHashMap<>();
        if (list.size() > size) {
            Media last = list.get(size - 1);
            String c = "next_max_id".equals(idKey) ? last.id : "" + last.num;
            pagination.put("next_url", next + c);
            if (idKey != null) pagination.put(idKey, c);
        }
        return map("resultCode", "0000", "pagination", pagination,
                "mediaFeedDatas", list.stream().limit(size).map(m -> json(m, me)).collect(Collectors.toList()));
    }

    private Map<String, Object> json(Media m, String me) {
        Map<String, Object> img = Map.of("url", file("img" + m.img + ".jpg"), "width", 320, "height", 320);
        Map<String, Object> r = map("id", m.id, "type", m.type, "created_time", "" + m.time, "link", url() + "/p/" + m.id + "/",
                "tags", m.tags, "user_has_liked", m.likers.contains(me), "user", user(m.user),
                "caption", map("text", m.text, "created_time", "" + m.time, "from", user(m.user)),
                "likes", map("count", m.likers.size(), "data", m.likers.stream().map(this::user).collect(Collectors.toList())),
                "images", map("thumbnail", img, "low_resolution", img, "standard_resolution", img));
        if (m.type.equals("video")) {
            Map<String, Object> v = Map.of("url", file("video.mp4"), "width", 160, "height", 160);
            r.put("videos", map("low_resolution", v, "standard_resolution", v));
        }
        return r;
    }

    private Map<String, Object> user(String id) {
        JsonObject u = users.get(id);
        return map("id", id, "username", u.get("username").getAsString(), "full_name", u.get("full_name").getAsString(),
                "profile_picture", file(u.get("profileurl").getAsString()), "bio", u.get("bio").getAsString(), "website", "");
    }

    private JsonObject account(String id) {
        JsonObject u = users.get(id).deepCopy();
        u.addProperty("profileurl", file(u.get("profileurl").getAsString()));
        u.addProperty("resultCode", "0000");
        return u;
    }

    private Object store(JsonObject rec, Map<String, String> q, String... keys) {
        if (rec == null) return FAIL;
        for (int i = 0; i < keys.length; i += 2) rec.addProperty(keys[i + 1], q.get(keys[i]));
        return OK;
    }

    private Media media(String id) {
        return media.stream().filter(m -> m.id.equals(id)).findFirst().orElse(null);
    }

    private String file(String name) {
        return url() + "/media/" + name;
    }

    private static List<String> strings(JsonElement a) {
        List<String> r = new ArrayList<>();
        a.getAsJsonArray().forEach(e -> r.add(e.getAsString()));
        return r;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static Map<String, String> params(String s) {
        Map<String, String> r = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
        x.close();
    }
}

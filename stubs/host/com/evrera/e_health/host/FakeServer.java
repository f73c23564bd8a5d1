/*
 * Stand-in for the app's server and the map web API (directions, snap to roads): a small HTTP
 * server on a free loopback port, in the same process as the app, answering every call of
 * api.NetApi and api.GoogleWebApi from what it has been sent (users, tokens, avatars, workouts),
 * kept in memory. The map calls reach it through a small relay that writes the "|" of snapToRoads'
 * path as %7C, since the JDK server refuses a request line holding a bare "|".
 */
package com.evrera.e_health.host;

import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportDataCount;
import com.evrera.e_health.entity.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paths (relative to ehealth.server.url): user/pre-register, user/register, user/login,
 * user/logout, user/info, user/modify, user/avatar, sport/upload, sport/day,
 * sport/count/each-day|each-week|each-month, and GET avatar/&lt;name&gt;; under maps/:
 * directions/json and snapToRoads. Replies are {"code","text","data"}; the token travels in the
 * "token" header. Paging is ignored: one page holds everything.
 */
public class FakeServer {

    public static final int SUCCESS = 0;
    public static final int WRONG_PASSWORD = 1001;
    public static final int UNKNOWN_USER = 1002;
    public static final int EMAIL_REGISTERED = 1003;
    public static final int UNKNOWN_TOKEN = -1000;

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static FakeServer shared;

    private final Gson gson = new Gson();
    private HttpServer server;
    private ServerSocket mapRelay;
    private final Map<String, UserInfo> users = new HashMap<>();      // by email
    private final Map<String, UserInfo> tokens = new HashMap<>();     // by token
    private final Map<String, byte[]> avatars = new HashMap<>();      // by file name
    private final List<SportData> workouts = new ArrayList<>();
    private int lastId;
    /**
     * Directions find no route (status ZERO_RESULTS), as between points no road joins.
     */
    public volatile boolean noRoute;
    /**
     * A map call's path ("/maps/directions/json", "/maps/snapToRoads") answered HTTP 400, as a
     * request the service refuses.
     */
    public volatile String refused;

    /**
     * The one server of this class loader, started on first use. Call it before anything loads
     * base.Constant, which reads the URLs once.
     */
    public static synchronized FakeServer shared() throws IOException {
        if (shared == null) {
            shared = new FakeServer();
            shared.start();
        }
        return shared;
    }

    /**
     * Listens on 127.0.0.1 at a free port and points ehealth.server.url and ehealth.mapapi.url at it.
     */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        mapRelay = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::relayMapCalls);
        System.setProperty("ehealth.server.url", getUrl());
        System.setProperty("ehealth.mapapi.url", "http://127.0.0.1:" + mapRelay.getLocalPort() + "/maps/");
    }

    public synchronized void stop() throws IOException {
        mapRelay.close();
        server.stop(0);
    }

    /**
     * "http://127.0.0.1:port/".
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Forgets every user, token, avatar and workout, and answers map calls again.
     */
    public synchronized void reset() {
        users.clear();
        tokens.clear();
        avatars.clear();
        workouts.clear();
        lastId = 0;
        noRoute = false;
        refused = null;
    }

    private void relayMapCalls() {
        try {
            while (true) {
                Socket client = mapRelay.accept();
                Socket backend = new Socket("127.0.0.1", server.getAddress().getPort());
                daemon(() -> pipe(client, backend, true));
                daemon(() -> pipe(backend, client, false));
            }
        } catch (IOException closed) {
            // stop() closed the relay.
        }
    }

    /**
     * Copies from one socket to the other until either side closes, then closes both.
     */
    private static void pipe(Socket from, Socket to, boolean escapeBars) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                String chunk = new String(buffer, 0, n, StandardCharsets.ISO_8859_1);
                out.write((escapeBars ? chunk.replace("|", "%7C") : chunk).getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
        } catch (IOException closed) {
            // The other side closed.
        }
        try {
            from.close();
            to.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/avatar/") && avatars.containsKey(path.substring(8))) {
            send(ex, "application/octet-stream", avatars.get(path.substring(8)));
            return;
        }
        Object reply = null;
        if (path.equals(refused)) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        } else if (path.equals("/maps/directions/json")) {
            reply = route(latLng(query.get("origin")), latLng(query.get("destination")));
        } else if (path.equals("/maps/snapToRoads")) {
            reply = snap(query.get("path").split("\\|"), "true".equals(query.get("interpolate")));
        } else if (path.startsWith("/user/") || path.startsWith("/sport/")) {
            reply = api(ex, path, query, body);
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        send(ex, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> api(HttpExchange ex, String path, Map<String, String> query, byte[] body) {
        switch (path) {
            case "/user/pre-register": {
                String email = params(new String(body, StandardCharsets.UTF_8)).get("email");
                if (users.containsKey(email)) {
                    return reply(EMAIL_REGISTERED, "email already registered", null);
                }
                return reply(SUCCESS, "email can be registered", null);
            }
            case "/user/register": {
                Map<String, Part> parts = multipart(ex, body);
                String email = parts.get("email").text();
                if (users.containsKey(email)) {
                    return reply(EMAIL_REGISTERED, "email already registered", null);
                }
                UserInfo user = new UserInfo();
                user.setUid("u" + (++lastId));
                user.setEmail(email);
                user.setPassword(parts.get("password").text());
                user.setNickName(parts.get("nickName").text());
                user.setGender(parts.get("gender").text());
                user.setHeight(Integer.parseInt(parts.get("height").text()));
                user.setWeight(parts.get("weight").text());
                user.setBirthday(Long.parseLong(parts.get("birthday").text()));
                user.setRegion(parts.get("region").text());
                user.setHeadImg("");
                saveAvatar(user, parts.get("upload"));
                users.put(email, user);
                newToken(user);
                return reply(SUCCESS, "register success", userJson(user));
            }
            case "/user/login": {
                UserInfo login = gson.fromJson(new String(body, StandardCharsets.UTF_8), UserInfo.class);
                UserInfo user = users.get(login.getEmail());
                if (user == null) {
                    return reply(UNKNOWN_USER, "user does not exist", null);
                }
                if (!user.getPassword().equals(login.getPassword())) {
                    return reply(WRONG_PASSWORD, "wrong password", null);
                }
                newToken(user);
                return reply(SUCCESS, "login success", userJson(user));
            }
            default:
                break;
        }
        String token = ex.getRequestHeaders().getFirst("token");
        UserInfo user = token == null ? null : tokens.get(token);
        if (user == null) {
            return reply(UNKNOWN_TOKEN, "token invalid, please log in again", null);
        }
        switch (path) {
            case "/user/logout":
                tokens.remove(token);
                return reply(SUCCESS, "logout success", null);
            case "/user/info":
                return reply(SUCCESS, "ok", userJson(user));
            case "/user/modify": {
                UserInfo info = gson.fromJson(new String(body, StandardCharsets.UTF_8), UserInfo.class);
                user.setNickName(info.getNickName());
                user.setGender(info.getGender());
                user.setHeight(info.getHeight());
                user.setWeight(info.getWeight());
                user.setBirthday(info.getBirthday());
                user.setRegion(info.getRegion());
                return reply(SUCCESS, "modify success", userJson(user));
            }
            case "/user/avatar":
                saveAvatar(user, multipart(ex, body).get("upload"));
                return reply(SUCCESS, "avatar saved", null);
            case "/sport/upload": {
                SportData data = gson.fromJson(new String(body, StandardCharsets.UTF_8), SportData.class);
                data.setId("s" + (++lastId));
                data.setUserId(user.getUid());
                if (data.getStartTime() == 0) {
                    data.setStartTime(System.currentTimeMillis());
                }
                workouts.add(data);
                return reply(SUCCESS, "upload success", null);
            }
            case "/sport/day": {
                long from = Long.parseLong(query.get("date"));
                List<SportData> list = new ArrayList<>();
                for (SportData data : workouts(user, Integer.parseInt(query.get("etype")))) {
                    if (data.getStartTime() >= from && data.getStartTime() < from + DAY) {
                        list.add(data);
                    }
                }
                Collections.sort(list, (a, b) -> Long.compare(a.getStartTime(), b.getStartTime()));
                return reply(SUCCESS, "ok", list);
            }
            case "/sport/count/each-day":
                return reply(SUCCESS, "ok", counts(user, "yyyyMMdd", query));
            case "/sport/count/each-week":
                return reply(SUCCESS, "ok", counts(user, "YYYYww", query));
            case "/sport/count/each-month":
                return reply(SUCCESS, "ok", counts(user, "yyyyMM", query));
            default:
                return null;
        }
    }

    /**
     * Totals per period (gtime in the given pattern, in the time zone whose ID is "tz") and device
     * type, newest period first. Weeks go by week-year, which the app reads back as "yyyyww".
     */
    private List<SportDataCount> counts(UserInfo user, String pattern, Map<String, String> query) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(query.get("tz")));
        TreeMap<String, SportDataCount> rows = new TreeMap<>(Collections.reverseOrder());
        for (SportData data : workouts(user, Integer.parseInt(query.get("etype")))) {
            String gtime = format.format(new Date(data.getStartTime()));
            String key = gtime + String.format("%03d", data.getEtype());
            SportDataCount row = rows.get(key);
            if (row == null) {
                row = new SportDataCount();
                row.setGtime(gtime);
                row.setEtype(data.getEtype());
                rows.put(key, row);
            }
            row.setScount(row.getScount() + 1);
            row.setDistance(row.getDistance() + (int) data.getDistance());
            row.setSportTime(row.getSportTime() + data.getSportTime());
            row.setCalories(row.getCalories() + data.getCalory());
            row.setSpeeds(row.getSpeeds() + (int) data.getSpeed());
            row.setStrokes(row.getStrokes() + data.getStrokes());
        }
        return new ArrayList<>(rows.values());
    }

    /**
     * The user's workouts of one device type, or of all for etype 0.
     */
    private List<SportData> workouts(UserInfo user, int etype) {
        List<SportData> list = new ArrayList<>();
        for (SportData data : workouts) {
            if (user.getUid().equals(data.getUserId()) && (etype == 0 || data.getEtype() == etype)) {
                list.add(data);
            }
        }
        return list;
    }

    /**
     * The profile as sent back: with scount and stypes [{etype, tcount}], without the password.
     */
    private JsonObject userJson(UserInfo user) {
        Map<Integer, Integer> perType = new TreeMap<>();
        for (SportData data : workouts(user, 0)) {
            perType.merge(data.getEtype(), 1, Integer::sum);
        }
        List<Map<String, Object>> stypes = new ArrayList<>();
        int count = 0;
        for (Map.Entry<Integer, Integer> entry : perType.entrySet()) {
            Map<String, Object> type = new HashMap<>();
            type.put("etype", entry.getKey());
            type.put("tcount", entry.getValue());
            stypes.add(type);
            count += entry.getValue();
        }
        user.setScount(count);
        user.setStypes(stypes);
        JsonObject json = gson.toJsonTree(user).getAsJsonObject();
        json.remove("password");
        return json;
    }

    private void newToken(UserInfo user) {
        user.setToken(UUID.randomUUID().toString());
        tokens.put(user.getToken(), user);
    }

    /**
     * Keeps an uploaded image, served at avatar/&lt;uid&gt;_&lt;file name&gt;.
     */
    private void saveAvatar(UserInfo user, Part upload) {
        if (upload != null) {
            String name = user.getUid() + "_" + upload.fileName;
            avatars.put(name, upload.bytes);
            user.setHeadImg(name);
        }
    }

    /**
     * Directions JSON: one route, one leg, four steps on the straight line from a to b (or none).
     */
    private Map<String, Object> route(double[] a, double[] b) {
        // Real Directions API steps also carry distance, duration, polyline and instructions, and
        // they follow roads. Here each of the four steps holds only a start and an end location,
        // each a quarter of the straight line: from (0,0) to (4,8) the steps end at (1,2), (2,4),
        // (3,6) and (4,8).
        List<Map<String, Object>> steps = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Map<String, Object> step = new HashMap<>();
            step.put("start_location", location(a, b, i / 4.0, "lat", "lng"));
            step.put("end_location", location(a, b, (i + 1) / 4.0, "lat", "lng"));
            steps.add(step);
        }
        Map<String, Object> json = new HashMap<>();
        json.put("routes", noRoute ? new ArrayList<>() : Collections.singletonList(Collections.singletonMap("legs",
                Collections.singletonList(Collections.singletonMap("steps", steps)))));
        json.put("status", noRoute ? "ZERO_RESULTS" : "OK");
        return json;
    }

    /**
     * snapToRoads JSON: the given points as they are, with two more between each pair when
     * interpolating (those have no originalIndex).
     */
    private Map<String, Object> snap(String[] path, boolean interpolate) {
        // The Roads API moves each point onto the nearest road, gives real place IDs and takes at
        // most 100 points per call. Here every point comes back at its own coordinates with
        // placeId "place" plus its index, and any number of points is accepted.
        List<Map<String, Object>> points = new ArrayList<>();
        for (int i = 0; i < path.length; i++) {
            double[] p = latLng(path[i]);
            // Real interpolation follows the road's shape and adds as many points as it needs.
            // Here exactly two go between each pair, at one and two thirds of the straight line;
            // between latitudes 0 and 3 they fall at 1 and 2.
            for (int k = 1; interpolate && i > 0 && k <= 2; k++) {
                points.add(Collections.singletonMap("location", location(latLng(path[i - 1]), p, k / 3.0, "latitude", "longitude")));
            }
            Map<String, Object> point = new HashMap<>();
            point.put("location", location(p, p, 0, "latitude", "longitude"));
            point.put("originalIndex", i);
            point.put("placeId", "place" + i);
            points.add(point);
        }
        return Collections.singletonMap("snappedPoints", points);
    }

    private static Map<String, Object> location(double[] a, double[] b, double f, String latKey, String lngKey) {
        Map<String, Object> location = new HashMap<>();
        location.put(latKey, a[0] + (b[0] - a[0]) * f);
        location.put(lngKey, a[1] + (b[1] - a[1]) * f);
        return location;
    }

    private static double[] latLng(String s) {
        String[] parts = s.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static Map<String, Object> reply(int code, String text, Object data) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("code", code);
        json.put("text", text);
        json.put("data", data);
        return json;
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A query string or urlencoded form.
     */
    private static Map<String, String> params(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        try {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static class Part {
        String fileName;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * multipart/form-data by name; bytes are carried through ISO-8859-1 unchanged.
     */
    private static Map<String, Part> multipart(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, Part> parts = new HashMap<>();
        for (String chunk : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = chunk.substring(0, split);
            Part part = new Part();
            part.fileName = attribute(head, "filename");
            part.bytes = chunk.substring(split + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            parts.put(attribute(head, "name"), part);
        }
        return parts;
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
